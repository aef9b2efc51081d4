/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.util.NdPromInstanceUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromEntry;

public class NdPromInstanceUtil {

    public static NdPromEntry getParentOfExternalInstance(Object arg0) {
        return null;
    }

    /** The element of an instance named by its IDE name: the instance's lookup of that name. */
    public static com.quarilix.template.engine.NdInstantiationElement lookupElementByIdeName(
            com.quarilix.template.repository.objects.NdPromInstance instance, String ideName) {
        return instance == null ? null : instance.lookup(ideName);
    }

    /** Sub-instances stored as items of their own; an instance here keeps its sub-instances inside it. */
    public static NdPromItem[] getExternalInstanceItems(NdPromInstance instance) {
        return new NdPromItem[0];
    }

    public static boolean isEntryExternalSubInstance(NdRomEntry entry) {
        return getParentOfExternalInstance(entry) != null;
    }

    public static com.quarilix.template.engine.NdInstantiationElement getStructuredInstanceForExternalPromInstance(NdPromItem instanceItem, NdPromItem parent) {
        return null;
    }
}
