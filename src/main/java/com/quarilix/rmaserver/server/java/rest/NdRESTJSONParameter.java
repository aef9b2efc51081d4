/*
 * Base type for REST request parameters that arrive as JSON text. fromString parses the text into
 * the requested subclass with a fresh ObjectMapper.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class NdRESTJSONParameter {

  protected NdRESTJSONParameter() {}

  public static <T extends NdRESTJSONParameter> T fromString( String json, Class<T> clazz ) throws JsonMappingException, JsonParseException, IOException {
    // A new mapper per call means no shared configuration; malformed JSON or a mismatched
    // structure surfaces as the declared Jackson exceptions.
    ObjectMapper mapper = new ObjectMapper();
    return ( T )mapper.readValue( json, clazz );
  }
}
