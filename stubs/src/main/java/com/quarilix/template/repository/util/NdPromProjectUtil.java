/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.util.NdPromProjectUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.impl.NdPromItemImpl;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromItem;
public class NdPromProjectUtil {

    /** A new item of the project holding the content (not yet placed in a directory). */
    public static NdPromItem newItem(Object content, NdPromProject project) {
        NdPromItemImpl item = new NdPromItemImpl(content, project);
        if (content instanceof NdPromSrlFunctionContentImpl) {
            ((NdPromSrlFunctionContentImpl) content).setItem(item);
        }
        return item;
    }

    /** The content type of an item: 3 for an instance, 0 for other content. */
    public static int getContentType(NdPromItem item) {
        try {
            return item.getItemStorageContent() instanceof NdPromInstance ? 3 : 0;
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A simulation project is marked by the project item attribute "simulation" = "true". */
    public static boolean isSimulationProject(NdPromProject project) {
        try {
            com.quarilix.repository.base.NdRepositoryEntryAttribute[] a = project.getRomEntry() == null ? new com.quarilix.repository.base.NdRepositoryEntryAttribute[0]
                : project.getRomEntry().getEntryAttributes(new String[] {"simulation"});
            return a.length > 0 && "true".equals(a[0].getAttbValue());
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new IllegalStateException(e);
        }
    }
}
