/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.group.NdPromGroupContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.group;

public class NdPromGroupContentImpl extends com.quarilix.template.repository.objects.NdPromEntity implements NdPromGroupContent {

    private final java.util.List<NdPromGroupItem> groupItems = new java.util.ArrayList<>();

    public NdPromGroupContentImpl(com.quarilix.template.repository.NdPromItem item) {
        super(item, null);
    }

    public void addGroupItem(NdPromGroupItem groupItem) {
        groupItems.add(groupItem);
    }

    public NdPromGroupItem[] getGroupItems() {
        return groupItems.toArray(new NdPromGroupItem[0]);
    }
}
