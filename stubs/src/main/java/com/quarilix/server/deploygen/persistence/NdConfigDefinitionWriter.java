/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.persistence.NdConfigDefinitionWriter, which is not available to this build.
 * Plain stand-in: records a saved definition for its project so the entity extractor gives it back.
 */
package com.quarilix.server.deploygen.persistence;

import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

public class NdConfigDefinitionWriter {
    public void saveDefinition(NdPromXmlEntity entity, Object definition, Object project) {
        NdConfigDefinitionLoader.remember(entity, definition);
        NdDeploymentEntityExtractor.record(project, definition);
    }
}
