/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.ClasspathProjectAttributes, which is not available to this build.
 * Plain stand-in: the extra classpath entries of a rules project.
 */
package com.quarilix.template.repository.impl;

public class ClasspathProjectAttributes extends com.quarilix.engines.rules.NdProjectAttributes {
    private String[] additionalClasspathEntries = new String[0];

    public String[] getAdditionalClasspathEntries() { return additionalClasspathEntries.clone(); }

    public void setAdditionalClasspathEntries(String[] entries) {
        this.additionalClasspathEntries = entries == null ? new String[0] : entries.clone();
    }
}
