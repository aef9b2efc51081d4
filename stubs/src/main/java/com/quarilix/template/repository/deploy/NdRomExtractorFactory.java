/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdRomExtractorFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomConnectionContext;
public class NdRomExtractorFactory {

    private final String className;

    private final Object[] args;

    public NdRomExtractorFactory() {
        this(null, null);
    }

    public NdRomExtractorFactory(String className) {
        this(className, null);
    }

    public NdRomExtractorFactory(String className, Object[] args) {
        this.className = className;
        this.args = args;
    }

    /** Builds the extractor class named at construction, from (config, context); null when no class is named. */
    public synchronized NdRomExtractor newExtractor(NdRomExtractorConfig config, NdRomConnectionContext context) {
        if (className == null) {
            return null;
        }
        try {
            return (NdRomExtractor) Class.forName(className)
                .getConstructor(NdRomExtractorConfig.class, NdRomConnectionContext.class).newInstance(config, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
