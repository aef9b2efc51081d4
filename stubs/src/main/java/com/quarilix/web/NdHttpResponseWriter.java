/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpResponseWriter, which is not available to this build.
 * A working replacement handing on to the response's PrintWriter.
 */
package com.quarilix.web;

import java.io.PrintWriter;

public class NdHttpResponseWriter {

    private final PrintWriter writer;

    public NdHttpResponseWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public void print(String s) {
        writer.print(s);
    }

    public void println(String s) {
        writer.println(s);
    }

    public void flush() {
        writer.flush();
    }

    public void close() {
        writer.close();
    }
}
