/*
 * Stand-in for the message digest support the platform SDK's com.quarilix.objects.dotnet.NdDotNETLib hands out (the
 * SDK type is not available to this build). It holds only the members that this project calls. Working replacement
 * over java.security.MessageDigest.
 */
package com.quarilix.objects.dotnet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NdMessageDigestSupport {

    /** The SHA-1 hash of the file's content, as lower-case hex. */
    public String getSHA1Hash(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
