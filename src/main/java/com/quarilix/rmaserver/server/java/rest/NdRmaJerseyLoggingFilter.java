package com.quarilix.rmaserver.server.java.rest;

import java.util.logging.Logger;

import org.glassfish.jersey.logging.LoggingFeature;

/**
 * Jersey logging feature that logs HTTP traffic through a logger named after this class.
 */

public class NdRmaJerseyLoggingFilter extends LoggingFeature {
  private static final Logger logger = Logger.getLogger( NdRmaJerseyLoggingFilter.class.getName() );

  public NdRmaJerseyLoggingFilter() {
    // Gives the Jersey LoggingFeature a java.util.logging logger, so traffic logging is set
    // through that logger's level.
    super( logger );
  }
}
