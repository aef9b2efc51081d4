/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.ItemHolder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class ItemHolder {

    private final com.quarilix.template.repository.NdPromItem item;

    public ItemHolder(com.quarilix.template.repository.NdPromItem item) {
        this.item = item;
    }

    public com.quarilix.template.repository.NdPromItem getItem() {
        return item;
    }
}
