/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.BTMUtil, which is not available to this build.
 * Plain stand-in: file checksums are computed (SHA-256, hex); the business terms manager at btmUrl (here the one
 * standin.LocalPlatformServices serves) is asked over HTTP, with the access token as a bearer token:
 * GET <btmUrl>/libraries/default (the default library's id, as text; 404: none), GET <btmUrl>/libraries/<id>
 * (its attributes as a JSON object: fileName, checksum, url; 404: none) and GET of the url attribute, resolved
 * against <btmUrl>/ (the library jar).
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
        byte[] id = get(btmUrl, "libraries/default");
        return id == null ? null : new String(id, java.nio.charset.StandardCharsets.UTF_8).trim();
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getLibraryAttributes(String btmUrl, String libraryId) throws DMPWebClientException {
        byte[] attributes = libraryId == null ? null : get(btmUrl, "libraries/" + encode(libraryId));
        if (attributes == null) {
            return new HashMap<>();
        }
        try {
            return new com.fasterxml.jackson.databind.ObjectMapper().readValue(attributes, HashMap.class);
        } catch (java.io.IOException e) {
            throw new DMPWebClientException("Invalid library attributes from " + btmUrl + ": " + e.getMessage());
        }
    }

    public InputStream getBTLArtifact(String btmUrl, String url) throws DMPWebClientException {
        byte[] jar = get(btmUrl, url);
        if (jar == null) {
            throw new DMPWebClientException("No artifact " + url + " at " + btmUrl);
        }
        return new java.io.ByteArrayInputStream(jar);
    }

    /** The body of a GET of path (resolved against btmUrl/), null on 404. */
    private byte[] get(String btmUrl, String path) throws DMPWebClientException {
        try {
            java.net.URL url = java.net.URI.create(btmUrl.endsWith("/") ? btmUrl : btmUrl + "/").resolve(path).toURL();
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            String token = authorization == null ? null : authorization.call();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            int status = connection.getResponseCode();
            if (status == 404) {
                return null;
            }
            if (status != 200) {
                throw new DMPWebClientException("GET " + url + " answered " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (DMPWebClientException e) {
            throw e;
        } catch (Exception e) {
            throw new DMPWebClientException("GET " + path + " from " + btmUrl + " failed: " + e);
        }
    }

    private static String encode(String segment) {
        try {
            return java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
