/*
 * Stand-in for the platform SDK type com.quarilix.util.NdProductInfo, which is not available to this build.
 * It holds only the members that this project calls: product install folders, from system properties.
 */
package com.quarilix.util;

public class NdProductInfo {

    private final String productName;

    public NdProductInfo(String productName) {
        this.productName = productName;
    }

    public static NdProductInfo getProductInfo(String productName) throws NdProductInfoException {
        return new NdProductInfo(productName);
    }

    /**
     * The folder a product is installed in: system property nd.install.dir.&lt;product&gt;, else nd.install.dir;
     * null when neither is set.
     */
    public static String getInstallDirectory(String productName) {
        String dir = NdSystemProperties.getSystemProperty("nd.install.dir." + productName);
        return dir != null ? dir : NdSystemProperties.getSystemProperty("nd.install.dir");
    }

    public String getInstallDirectory() {
        return getInstallDirectory(productName);
    }

    /** The product version: system property nd.version.&lt;product&gt;; null when not set. */
    public String getVersion() {
        return NdSystemProperties.getSystemProperty("nd.version." + productName);
    }

    /** The product build number: system property nd.build.&lt;product&gt;; null when not set. */
    public String getBuildNumber() {
        return NdSystemProperties.getSystemProperty("nd.build." + productName);
    }

    private static final java.util.Set<String> initializedProducts =
        java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<String>());

    /** Records the product as initialized; there is nothing else to prepare here. */
    public static void initializeProduct(String productName) {
        initializedProducts.add(productName);
    }

    /** Records the products of the class (its package) as initialized. */
    public static void initializeProductsForClass(String className) {
        int dot = className == null ? -1 : className.lastIndexOf('.');
        initializedProducts.add(dot < 0 ? String.valueOf(className) : className.substring(0, dot));
    }

    /** The product runs from its build, not from a development tree. */
    public static boolean isInDevelopmentTree() {
        return false;
    }

    /** Code bases of applet classes in a development tree; there is none (see isInDevelopmentTree). */
    public static String[] getRMAAppletDevelopmentClassesCodeBases() {
        return new String[0];
    }
}
