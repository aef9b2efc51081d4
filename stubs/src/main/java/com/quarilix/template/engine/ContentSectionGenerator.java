/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.ContentSectionGenerator, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class ContentSectionGenerator {

    public String generate(NdContentSection arg0, Object arg1) {
        return null;
    }
}
