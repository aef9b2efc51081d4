/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdDefaultFilteredPromProjectExtractor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdPromProject;
public class NdDefaultFilteredPromProjectExtractor implements NdFilteredPromProjectExtractor {

    private NdPromItemFilterConfig itemFilterConfig;

    private NdPromEntityFilterConfig entityFilterConfig;

    public NdDefaultFilteredPromProjectExtractor(NdRomExtractorConfig config, NdRomConnectionContext context) {
        this.itemFilterConfig = config.getPromItemFilterConfig();
        this.entityFilterConfig = config.getPromEntityFilterConfig();
    }

    public void setItemFilterConfig(NdPromItemFilterConfig config) {
        this.itemFilterConfig = config;
    }

    public void setEntityFilterConfig(NdPromEntityFilterConfig config) {
        this.entityFilterConfig = config;
    }

    public NdPromItemFilterConfig getItemFilterConfig() {
        return itemFilterConfig;
    }

    /** The project itself: its items are narrowed by the item filter when they are extracted. */
    public NdPromProject extractFilteredProject(NdPromProject project) throws NdRomException {
        return project;
    }
}
