/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromTextContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class NdPromTextContent {

    private final String text;

    public NdPromTextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }

    /** The text as it is written out. */
    public String generate() {
        return text;
    }
}
