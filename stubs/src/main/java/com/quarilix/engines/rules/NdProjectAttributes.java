/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdProjectAttributes, which is not available to this build.
 * A plain stand-in: the attributes of a rules project that callers set, here its additional class path entries.
 */
package com.quarilix.engines.rules;

public class NdProjectAttributes {

    private String[] additionalClasspathEntries = new String[0];

    public String[] getAdditionalClasspathEntries() {
        return additionalClasspathEntries;
    }

    public void setAdditionalClasspathEntries(String[] entries) {
        this.additionalClasspathEntries = entries == null ? new String[0] : entries;
    }
}
