/*
 * Stand-in for the platform SDK type com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper, which is not available to this build.
 * Working replacement: hands on to one shared Jackson ObjectMapper.
 */
package com.quarilix.util.jackson.objectMapper;

public class NdJacksonObjectMapper {

    private static final com.fasterxml.jackson.databind.ObjectMapper INSTANCE = new com.fasterxml.jackson.databind.ObjectMapper();

    /** The shared Jackson object mapper. */
    public static com.fasterxml.jackson.databind.ObjectMapper getInstance() {
        return INSTANCE;
    }
}
