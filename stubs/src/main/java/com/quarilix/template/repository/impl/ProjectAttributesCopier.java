/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.ProjectAttributesCopier, which is not available to this build.
 * Plain stand-in: copies classpath attributes into a project's own attributes.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromRulesProject;

public class ProjectAttributesCopier {
    public static void copyAttributes(NdPromRulesProject project, ClasspathProjectAttributes attributes) {
        Object target = project.getProjectAttributes();
        if (target instanceof ClasspathProjectAttributes && target != attributes)
            ((ClasspathProjectAttributes) target).setAdditionalClasspathEntries(attributes.getAdditionalClasspathEntries());
    }
}
