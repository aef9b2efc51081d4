/*
 * Stand-in for the platform SDK type com.fico.dmp.functions.descriptor.ErrorResponse, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.functions.descriptor;

public class ErrorResponse {
}
