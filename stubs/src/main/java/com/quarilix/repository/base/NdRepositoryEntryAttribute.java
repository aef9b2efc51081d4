/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryEntryAttribute, which is not available to this build.
 * Plain stand-in: a named attribute value of a repository entry.
 */
package com.quarilix.repository.base;

public class NdRepositoryEntryAttribute {
    private final String attbId;
    private final String attbValue;

    public NdRepositoryEntryAttribute(String attbId, String attbValue) {
        this.attbId = attbId;
        this.attbValue = attbValue;
    }

    public String getAttbId() { return attbId; }
    public String getAttbValue() { return attbValue; }
}
