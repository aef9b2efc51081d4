/*
 * Stand-in for the platform SDK type com.fico.dmp.core.DMPClient, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.core;

public class DMPClient {
}
