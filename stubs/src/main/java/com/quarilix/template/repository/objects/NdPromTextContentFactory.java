/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromTextContentFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class NdPromTextContentFactory {

    public static NdPromTextContent newTextContent(String text) {
        return new NdPromTextContent(text);
    }
}
