/*
 * Stand-in for the platform SDK type com.quarilix.objects.dotnet.NdDotNETLib, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.dotnet;

public class NdDotNETLib {

    /** .NET support is never available in this Java build. */
    public static boolean isDotNETSupportEnabled() {
        return false;
    }

    /** As isDotNETSupportEnabled (nothing to initialize in this Java build). */
    public static boolean isDotNETSupportEnabledForceInitialization() {
        return isDotNETSupportEnabled();
    }

    private static final NdFileSupport FILE_SUPPORT = new NdFileSupport();

    public static NdFileSupport getFileSupport() {
        return FILE_SUPPORT;
    }

    private static final DotNetEnvironmentSupport ENVIRONMENT_SUPPORT = new DotNetEnvironmentSupport();

    private static final NdMessageDigestSupport MESSAGE_DIGEST_SUPPORT = new NdMessageDigestSupport();

    private static final NdNativeIOSupport NATIVE_IO_SUPPORT = new NdNativeIOSupport();

    public static DotNetEnvironmentSupport getEnvironmentSupport() {
        return ENVIRONMENT_SUPPORT;
    }

    public static NdMessageDigestSupport getMessageDigestSupport() {
        return MESSAGE_DIGEST_SUPPORT;
    }

    public static NdNativeIOSupport getNativeIOSupport() {
        return NATIVE_IO_SUPPORT;
    }
}
