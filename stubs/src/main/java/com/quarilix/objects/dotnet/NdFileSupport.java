/*
 * Stand-in for the file support the platform SDK's NdDotNETLib.getFileSupport() answers (its type is not named by
 * this project). Working replacement: gives java.io files.
 */
package com.quarilix.objects.dotnet;

public class NdFileSupport {

    public NdFile getFile(String path) {
        return new NdFile(path);
    }

    public NdFile getFile(java.io.File parent, String name) {
        return new NdFile(new java.io.File(parent, name).getPath());
    }
}
