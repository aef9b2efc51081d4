/*
 * Stand-in for the platform SDK type com.quarilix.codegen.NdDiagnosticListener, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.codegen;

public class NdDiagnosticListener {
}
