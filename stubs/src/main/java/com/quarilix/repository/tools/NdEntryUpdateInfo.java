/*
 * Stand-in for the platform SDK type com.quarilix.repository.tools.NdEntryUpdateInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.tools;

public class NdEntryUpdateInfo {
}
