/*
 * Stand-in for the native I/O support the platform SDK's com.quarilix.objects.dotnet.NdDotNETLib hands out (the SDK
 * type is not available to this build). It holds only the members that this project calls. Working replacement
 * over java.nio.file.
 */
package com.quarilix.objects.dotnet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class NdNativeIOSupport {

    public void copyFile(String source, String target) throws IOException {
        Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
