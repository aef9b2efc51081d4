/*
 * Stand-in for the platform SDK type com.quarilix.util.NdJsonUtil, which is not available to this build.
 * A working replacement handing on to Jackson.
 */
package com.quarilix.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class NdJsonUtil {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static String toJSON(Object value, ObjectMapper mapper) throws IOException {
        return (mapper != null ? mapper : objectMapper).writeValueAsString(value);
    }

    public static <T> T fromJSON(String json, Class<T> type, ObjectMapper mapper) throws IOException {
        return (mapper != null ? mapper : objectMapper).readValue(json, type);
    }

    public static <T> T fromJSON(String json, TypeReference<T> type, ObjectMapper mapper) throws IOException {
        return (mapper != null ? mapper : objectMapper).readValue(json, type);
    }
}
