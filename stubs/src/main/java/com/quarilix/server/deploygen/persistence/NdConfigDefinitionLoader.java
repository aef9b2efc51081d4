/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader, which is not available to this build.
 * Plain stand-in: gives back the definition last saved into an XML entity, else the one a definition file holds.
 */
package com.quarilix.server.deploygen.persistence;

import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

import java.util.Map;
import java.util.WeakHashMap;

public class NdConfigDefinitionLoader {
    private static final Map<Object, Object> SAVED = new WeakHashMap<>();

    public NdConfigDefinitionLoader(NdDeploymentEnvironmentMgr environment) {
    }

    static synchronized void remember(Object entity, Object definition) {
        SAVED.put(entity, definition);
    }

    /** The definition saved into the entity; else that of a definition file's entity (see NdDeploymentEntityExtractor), read from its text. */
    public Object loadConfigDefinition(NdPromXmlEntity entity) {
        synchronized (NdConfigDefinitionLoader.class) {
            if (SAVED.containsKey(entity) || entity.getItem() == null || entity.getItem().getLocation() == null) {
                return SAVED.get(entity);
            }
        }
        return com.quarilix.server.deploygen.NdDeploymentEntityExtractor.readDefinition(entity.getItem().getStorageName(),
            entity.getItem().getLocation().toString(), String.valueOf(entity));
    }
}
