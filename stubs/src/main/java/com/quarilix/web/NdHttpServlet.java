/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpServlet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.web;

public interface NdHttpServlet {
}
