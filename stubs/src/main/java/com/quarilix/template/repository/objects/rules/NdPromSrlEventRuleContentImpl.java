/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlEventRuleContentImpl extends com.quarilix.template.repository.objects.NdPromEntity implements com.quarilix.template.repository.objects.group.NdPromGroupItem {

    private final String name;

    public NdPromSrlEventRuleContentImpl(com.quarilix.template.repository.NdPromItem item, String name) {
        super(item, null);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
