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

    default NdPromInstance getPromInstance() {
        return null;
    }

    default Object loadPromInstance() throws NdRMAException {
        return null;
    }

    default Object getRootInstantiation() throws NdRMAException {
        return null;
    }

    String getInstanceKey();

    /** Whether the instance may only be read; providers that keep no such mode ignore it. */
    default void setReadOnlyMode(boolean readOnly) {
    }

    /** The template engine's instance behind the entry (see getPromInstance). */
    default NdPromInstance getTemplateInstance() {
        return getPromInstance();
    }
}
