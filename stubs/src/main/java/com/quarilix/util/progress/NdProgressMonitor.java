/*
 * Stand-in for the platform SDK type com.quarilix.util.progress.NdProgressMonitor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.progress;

public class NdProgressMonitor {
}
