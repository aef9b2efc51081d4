/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdResourceReader, which is not available to this
 * build. A working replacement: reads a text resource from a file path.
 */
package com.quarilix.engines.rules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NdResourceReader {

    public String readResource(String path) throws NdResourceException {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new NdResourceException(e.getMessage());
        }
    }
}
