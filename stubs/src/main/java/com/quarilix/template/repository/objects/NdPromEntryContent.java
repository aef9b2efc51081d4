/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromEntryContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class NdPromEntryContent {

    private final com.quarilix.template.repository.NdPromEntry entry;
    private final com.quarilix.template.engine.NdContentElement contentContainer;

    public NdPromEntryContent(com.quarilix.template.repository.NdPromEntry entry, com.quarilix.template.engine.NdContentElement contentContainer) {
        this.entry = entry;
        this.contentContainer = contentContainer;
    }

    public com.quarilix.template.repository.NdPromEntry getEntry() {
        return entry;
    }

    public com.quarilix.template.engine.NdContentElement getContentContainer() {
        return contentContainer;
    }
}
