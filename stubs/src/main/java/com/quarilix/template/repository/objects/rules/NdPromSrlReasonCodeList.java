/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlReasonCodeList {

    private final String name;
    private final NdPromSrlReasonCode[] reasonCodes;

    public NdPromSrlReasonCodeList(String name, NdPromSrlReasonCode[] reasonCodes) {
        this.name = name;
        this.reasonCodes = reasonCodes;
    }

    public String getName() {
        return name;
    }

    public NdPromSrlReasonCode[] getSrlReasonCodes() {
        return reasonCodes;
    }
}
