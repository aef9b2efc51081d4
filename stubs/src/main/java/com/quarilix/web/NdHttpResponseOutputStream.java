/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpResponseOutputStream, which is not available to this build.
 * A working replacement handing on to the response's output stream.
 */
package com.quarilix.web;

import java.io.IOException;
import java.io.OutputStream;

public class NdHttpResponseOutputStream {

    private final OutputStream stream;

    public NdHttpResponseOutputStream(OutputStream stream) {
        this.stream = stream;
    }

    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }

    public void flush() throws IOException {
        stream.flush();
    }

    public void close() throws IOException {
        stream.close();
    }
}
