/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdRangeTableCellEditingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdRangeTableCellEditingInfo {
}
