/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaImportContext extends NdImportContext {

    String[] getFileNames();

    java.io.InputStream[] getInputStreams();
}
