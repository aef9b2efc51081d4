/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.DMPWebClientException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.rest.client;

public class DMPWebClientException extends Exception {
}
