/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class NdTemplateManager {
    private NdProviderContext providerContext = new NdProviderContext();
    private com.quarilix.template.repository.NdPromProject project;

    public NdTemplateManager() {
    }

    /** The template manager of a project: providers working in its context see the project's items. */
    public NdTemplateManager(com.quarilix.template.repository.NdPromProject project) {
        this.project = project;
        providerContext.setTemplateManager(this);
    }

    /** The project this manager works for (null when it was made without one). */
    public com.quarilix.template.repository.NdPromProject getProject() {
        return project;
    }

    public NdProviderContext getProviderContext() {
        return providerContext;
    }

    public ReferenceFactory getReferenceFactory() {
        return new ReferenceFactory();
    }

    public ReferenceResolver getReferenceResolver() {
        return new ReferenceResolver(project);
    }

    /**
     * Resolves references by id to locations: an id names the project or an entry under it by its location with
     * every non-alphanumeric character as '_' (the form of project ids, see PromProjectInfo.getGUID); other
     * references (and ids naming nothing) resolve to null.
     */
    public static class ReferenceResolver {
        private final com.quarilix.template.repository.NdPromProject project;

        public ReferenceResolver() {
            this(null);
        }

        ReferenceResolver(com.quarilix.template.repository.NdPromProject project) {
            this.project = project;
        }

        public com.quarilix.repository.naming.NdLocation resolveReference(Object reference) {
            if (project == null || !(reference instanceof NdIdReference))
                return null;
            String id = ((NdIdReference) reference).getId();
            if (idOf(project.getLocation()).equals(id))
                return project.getLocation();
            try {
                return find(project.getRomRoot(), id);
            } catch (com.quarilix.template.repository.NdRomException e) {
                return null;
            }
        }

        private static com.quarilix.repository.naming.NdLocation find(com.quarilix.template.repository.NdRomDirectory directory,
            String id) throws com.quarilix.template.repository.NdRomException {
            for (com.quarilix.template.repository.NdRomEntry entry : directory.getEntries()) {
                if (idOf(entry.getLocation()).equals(id))
                    return entry.getLocation();
                if (entry instanceof com.quarilix.template.repository.NdRomDirectory) {
                    com.quarilix.repository.naming.NdLocation found = find((com.quarilix.template.repository.NdRomDirectory) entry, id);
                    if (found != null)
                        return found;
                }
            }
            return null;
        }

        private static String idOf(com.quarilix.repository.naming.NdLocation location) {
            return location.toString().replaceAll("[^A-Za-z0-9]", "_");
        }
    }

    /** Makes references to repository items from their ids. */
    public static class ReferenceFactory {
        public NdRepositoryItemReference createRepositoryItemReference(String id) {
            return new NdRepositoryItemReference(id);
        }
    }
}
