/*
 * Stand-in for the platform SDK type com.quarilix.objects.dotnet.NdFile, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.dotnet;

public class NdFile extends java.io.File {

    public NdFile(String path) {
        super(path);
    }
}
