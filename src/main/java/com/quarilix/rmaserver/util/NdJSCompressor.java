package com.quarilix.rmaserver.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;

public abstract class NdJSCompressor {

    /**
     * 
     * @return NdJSCompressor default JavaScript compressor
     * 
     * @throws ClassNotFoundException
     *             thrown if the class could not be found
     * @throws IllegalAccessException
     *             thrown only when instantiating using Class.newInstance()
     * @throws InstantiationException
     *             thrown only when instantiating using Class.newInstance()
     */
    public static NdJSCompressor createDefaultJSCompressor() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        NdJSCompressor compressor;

        // On .NET the compressor only copies the source file to the target path unchanged, so
        // callers still get an output file.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // Dummy implementation for .NET
            compressor = new NdJSCompressor() {
                @Override
                public void compress(String jsFilePath, String compressedJSFilePath, String[] parameters) throws IOException {
                    // A notice is printed first so it is visible that the output was not minified.
                    System.out.println(NdStrings.getString("JavaScriptCompressionNotImplementedDotNET"));
                    NdIOUtil.copyFile(jsFilePath, compressedJSFilePath);
                }
            };
        } else {
            // Loaded by name rather than constructed directly, so this class carries no
            // compile-time link to the YUI compressor classes.
            compressor = (NdJSCompressor) Class.forName("com.quarilix.rmaserver.util.NdJavaJSCompressor").newInstance();
        }

        return compressor;
    }

    /**
     * Compress JS files.
     * 
     * @param jsFilePath
     *            - File path to original JS file.
     * @param compressedJSFilePath
     *            - File path to save minified JS file.
     * @param customParams
     *            - Any additional compression parameters.
     * @throws IOException
     */
    public abstract void compress(String jsFilePath, String compressedJSFilePath, String[] customParams) throws IOException;

}
