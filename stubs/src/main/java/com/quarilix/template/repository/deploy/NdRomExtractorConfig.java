/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdRomExtractorConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

public class NdRomExtractorConfig {

    private NdRomExtractorFactory romExtractorFactory;

    private NdPromEntityFilterConfig promEntityFilterConfig;

    private NdPromItemFilterConfig promItemFilterConfig;

    public void setRomExtractorFactory(NdRomExtractorFactory factory) {
        this.romExtractorFactory = factory;
    }

    public NdRomExtractorFactory getRomExtractorFactory() {
        return romExtractorFactory;
    }

    public NdPromEntityFilterConfig getPromEntityFilterConfig() {
        return promEntityFilterConfig;
    }

    public void setPromEntityFilterConfig(NdPromEntityFilterConfig config) {
        this.promEntityFilterConfig = config;
    }

    public NdPromItemFilterConfig getPromItemFilterConfig() {
        return promItemFilterConfig;
    }

    public void setPromItemFilterConfig(NdPromItemFilterConfig config) {
        this.promItemFilterConfig = config;
    }
}
