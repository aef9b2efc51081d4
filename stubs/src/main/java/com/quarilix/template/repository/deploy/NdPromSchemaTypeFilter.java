/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter, which is not available to this build.
 * Plain stand-in: keeps the entities of one schema type (and, when given, of the listed sub-types).
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.objects.NdPromEntity;

public class NdPromSchemaTypeFilter implements NdPromEntityFilter {
    private final int type;
    private final int[] subTypes;

    public NdPromSchemaTypeFilter(int type, int[] subTypes) {
        this.type = type;
        this.subTypes = subTypes;
    }

    public boolean isEntityIncluded(NdPromEntity entity) {
        if (entity.getType() != type) {
            return false;
        }
        if (subTypes == null) {
            return true;
        }
        for (int subType : subTypes) {
            if (entity.getSubType() == subType) {
                return true;
            }
        }
        return false;
    }
}
