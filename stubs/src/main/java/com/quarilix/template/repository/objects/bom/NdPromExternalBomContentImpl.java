/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromExternalBomContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromExternalBomContentImpl extends NdPromExternalBomContent {

    private final int kind;

    private com.quarilix.template.repository.objects.NdPromTextContent nameContent;

    /** A BOM content of the kind (21: external Java classes) with no BOM loaded yet. */
    public NdPromExternalBomContentImpl(int kind) {
        super(null);
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public com.quarilix.template.repository.objects.NdPromTextContent getNameContent() {
        return nameContent;
    }

    public void setNameContent(com.quarilix.template.repository.objects.NdPromTextContent nameContent) {
        this.nameContent = nameContent;
    }

    /** The content's text: its name. */
    @Override
    public String toString() {
        return nameContent == null ? "" : nameContent.getText();
    }
}
