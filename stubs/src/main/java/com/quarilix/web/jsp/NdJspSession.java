/*
 * Stand-in for the platform SDK type com.quarilix.web.jsp.NdJspSession, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.web.jsp;

public class NdJspSession {
}
