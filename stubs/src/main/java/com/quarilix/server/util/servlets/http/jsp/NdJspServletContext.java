/*
 * Stand-in for the platform SDK type com.quarilix.server.util.servlets.http.jsp.NdJspServletContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.util.servlets.http.jsp;

public class NdJspServletContext {
}
