/*
 * Stand-in for the platform SDK type com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.jackson.objectMapper;

public class NdJacksonObjectMapper {
}
