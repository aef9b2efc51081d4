/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromExternalBomContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromExternalBomContent implements com.quarilix.template.repository.NdPromItemContent {
    private final NdPromBom bom;

    public NdPromExternalBomContent(NdPromBom bom) {
        this.bom = bom;
    }

    public NdPromBom getBom() {
        return bom;
    }

    private com.quarilix.template.repository.NdPromItem item;

    /** The item holding this content. */
    public com.quarilix.template.repository.NdPromItem getItem() {
        return item;
    }

    public void setItem(com.quarilix.template.repository.NdPromItem item) {
        this.item = item;
    }

}
