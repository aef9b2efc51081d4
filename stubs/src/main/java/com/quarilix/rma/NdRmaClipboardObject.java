/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaClipboardObject, which is not available to this build.
 * A plain stand-in: what the clipboard holds (instance element nodes are clipboard objects).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaClipboardObject {
}
