/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdResourceFileReader, which is not available to this build.
 * Working replacement: reads a file's text (UTF-8).
 */
package com.quarilix.engines.rules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NdResourceFileReader {
    public String readFileContent(String path) throws NdResourceException {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new NdResourceException(path + ": " + e);
        }
    }
}
