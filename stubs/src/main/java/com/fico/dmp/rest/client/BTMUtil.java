/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.BTMUtil, which is not available to this build.
 * Plain stand-in: file checksums are computed (SHA-256, hex); there is no business terms service to ask here,
 * so no default library is known and no artifact can be fetched.
 */
package com.fico.dmp.rest.client;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class BTMUtil {
    private final Callable<String> authorization;

    public BTMUtil(Callable<String> authorization) {
        this.authorization = authorization;
    }

    /** The SHA-256 of a file in hex, or null when there is no such file. */
    public String getFileChecksum(String path) throws java.security.NoSuchAlgorithmException, java.io.IOException {
        File f = new File(path);
        if (!f.isFile()) return null;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public String getDefaultLibraryId(String btmUrl) throws DMPWebClientException {
        return null;
    }

    public Map<String, String> getLibraryAttributes(String btmUrl, String libraryId) throws DMPWebClientException {
        return new HashMap<>();
    }

    public InputStream getBTLArtifact(String btmUrl, String url) throws DMPWebClientException {
        throw new DMPWebClientException("No business terms service: " + btmUrl);
    }
}
