/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromSrlBusinessTermsetContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromSrlBusinessTermsetContentImpl extends NdPromSrlClassContentImpl {

    public NdPromSrlBusinessTermsetContentImpl(com.quarilix.template.repository.NdPromItem item, String name) {
        super(item, name, null);
    }
}
