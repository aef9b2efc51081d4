/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryItemContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryItemContent {

    private final String content;

    public NdRepositoryItemContent(String content) {
        this.content = content;
    }

    /** The item's text. */
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
