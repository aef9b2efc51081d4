/*
 * Stand-in for the platform SDK type com.quarilix.metaphor.code.NdCodeSyntaxCompletion, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.metaphor.code;

public class NdCodeSyntaxCompletion {
    private final String type;
    private final String text;
    private final String annotation;

    public NdCodeSyntaxCompletion(String type, String text, String annotation) {
        this.type = type;
        this.text = text;
        this.annotation = annotation;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getAnnotation() {
        return annotation;
    }
}
