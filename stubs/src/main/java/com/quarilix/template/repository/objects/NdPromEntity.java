/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromEntity, which is not available to this build.
 * Plain stand-in: a piece of content held by a repository item.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromItem;

public class NdPromEntity implements NdPromItemContent {
    private final NdPromItem item;
    private final NdPromEntityContent container;

    protected NdPromEntity() {
        this(null, null);
    }

    public NdPromEntity(NdPromItem item, NdPromEntityContent container) {
        this.item = item;
        this.container = container;
    }

    public NdPromItem getItem() { return item; }

    public NdPromEntityContent getContentContainer() { return container; }

    private int type;

    /** The schema type of the entity, as set by whoever made it (0 until then). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int subType;

    /** The kind of entity, as set by whoever made it (0 until then). */
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
