/*
 * Stand-in for the platform SDK type com.quarilix.rma.EntryInstanceProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.objects.NdPromInstance;

public interface EntryInstanceProvider {

    default Object getInstanceContent() throws NdRMAException {
        return null;
    }

    default NdPromInstance getPromInstance() throws NdRMAException {
        return null;
    }

    default Object loadPromInstance() throws NdRMAException {
        return null;
    }

    default Object getRootInstantiation() throws NdRMAException {
        return null;
    }

    String getInstanceKey() throws NdRMAException;

    /** Whether the instance may only be read; providers that keep no such mode ignore it. */
    default void setReadOnlyMode(boolean readOnly) {
    }

    /** The template engine's instance behind the entry (see getPromInstance). */
    default NdPromInstance getTemplateInstance() throws NdRMAException {
        return getPromInstance();
    }

    /** The template engine's instance behind the entry (see getPromInstance). */
    default NdPromInstance getInstance() throws NdRMAException {
        return getPromInstance();
    }

    /** The instance whose resolved entity the entry stands for (see getPromInstance). */
    default NdPromInstance getInstanceContext() throws NdRMAException {
        return getPromInstance();
    }

    /** The name of the ruleset the instance resolves to; null when it resolves to none. */
    default String getRulesetName() throws NdRMAException {
        NdPromInstance instance = getPromInstance();
        Object entity;
        try {
            entity = instance == null ? null : instance.getResolvedEntity();
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
        return entity instanceof com.quarilix.template.repository.objects.rules.NdPromSrlRuleset
                ? ((com.quarilix.template.repository.objects.rules.NdPromSrlRuleset) entity).getName() : null;
    }

    com.quarilix.template.introspector.NdInstanceElementNode lookupInstanceElementNode(String sectionName, String path, boolean create);
    /** The holder of the item the instance is stored in (see getPromInstance); null when there is no instance. */
    default com.quarilix.template.repository.objects.ItemHolder getItemReference() throws NdRMAException {
        NdPromInstance instance = getPromInstance();
        return instance == null ? null : new com.quarilix.template.repository.objects.ItemHolder(instance.getItem());
    }
}
