/*
 * Stand-in for the platform SDK type com.quarilix.util.data.NdDataSetParser, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data;

import java.io.InputStream;



public interface NdDataSetParser {

    NdDataSet parse(InputStream in) throws NdDataSetParserException;
}
