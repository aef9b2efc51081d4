/*
 * Stand-in for the platform SDK type com.quarilix.util.NdSystemProperties, which is not available to this build.
 * It holds only the members that this project calls. Working replacement: a value is looked up as a Java system
 * property first, then as an environment variable of the same name.
 */
package com.quarilix.util;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdSystemProperties {

    /** Java feature version 16, for isJavaVersionLessThan. */
    public static final int JAVA_VERSION_16 = 16;

    private static final Pattern ENV_REF = Pattern.compile("\\$\\{([^}]+)\\}");

    /** The value of a Java system property, or, if none, of the environment variable of that name; null if neither. */
    public static String getSystemProperty(String name) {
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name);
        }
        return value;
    }

    public static void setSystemProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    public static boolean getBooleanSystemProperty(String name) {
        return getBooleanSystemProperty(name, false);
    }

    public static boolean getBooleanSystemProperty(String name, boolean defaultValue) {
        String value = getSystemProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** Replaces each ${NAME} in value by getSystemProperty(NAME); references with no value are left as written. */
    public static String replaceAllEnv(String value) throws IOException {
        if (value == null) {
            return null;
        }
        Matcher m = ENV_REF.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replacement = getSystemProperty(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    /** True if the running Java feature version is below the given one (e.g. JAVA_VERSION_16). */
    public static boolean isJavaVersionLessThan(int version) {
        return Runtime.version().feature() < version;
    }

    public static String getLineSeparator() {
        return System.lineSeparator();
    }

    public static boolean isDebugModeEnabled() {
        return getBooleanSystemProperty("nd.debugMode");
    }

    public static boolean isRMADebugModeEnabled() {
        return getBooleanSystemProperty("nd.rmaDebugMode");
    }

    public static boolean isRunningInEclipse() {
        return getBooleanSystemProperty("nd.runningInEclipse");
    }

    public static boolean includeAppletJars() {
        return getBooleanSystemProperty("nd.includeAppletJars");
    }

    public static boolean isDynamicOverridePartialXMLEnabled() {
        return getBooleanSystemProperty("nd.dynamicOverridePartialXML");
    }

    public static boolean isHideLocalizedOperatorsInSyntaxCompletions() {
        return getBooleanSystemProperty("nd.hideLocalizedOperatorsInSyntaxCompletions");
    }

    public static boolean isRetainNonAsciiCharsInZipEntryName() {
        return getBooleanSystemProperty("nd.retainNonAsciiCharsInZipEntryName");
    }

    public static boolean useRMACasePersistiveUserNames() {
        return getBooleanSystemProperty("nd.rmaCasePersistiveUserNames");
    }
}
