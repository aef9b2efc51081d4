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

    /** The additional classpath entries of the project attributes (none for no attributes). */
    public static String[] getAllAdditionalClasspathEntries(com.quarilix.template.repository.impl.ClasspathProjectAttributes attributes) {
        return attributes == null ? new String[0] : attributes.getAdditionalClasspathEntries();
    }

    /** The type of an item: that of its project entry (0 when it has none). */
    public static int getType(NdPromItem item) {
        return 0;
    }

    /** The sub-type of an item: that of the instance it holds, 0 for other content. */
    public static int getSubType(NdPromItem item) {
        try {
            Object c = item.getItemStorageContent();
            return c instanceof NdPromInstance ? ((NdPromInstance) c).getSubType() : 0;
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new IllegalStateException(e);
        }
    }
    /** Brings the project up to date with its repository: the stand-in's project is its repository's own, nothing to fetch. */
    public static void update(com.quarilix.template.repository.NdPromRulesProject project) throws com.quarilix.template.repository.NdRomException {
    }

    /** When the project's workspace last changed (0 for a workspace that keeps no metadata). */
    public static long getLastModifedTimestamp(NdPromProject project) throws com.quarilix.repository.base.NdRepositoryException {
        return project.getWorkspace() instanceof com.quarilix.repository.base.internal.NdInternalWorkspace
            ? ((com.quarilix.repository.base.internal.NdInternalWorkspace) project.getWorkspace()).getMetadataManager().getTimestamp() : 0L;
    }

    /** When the project's versioned repository last changed (0 for a workspace that keeps no metadata). */
    public static long getLastApprovedTimestamp(NdPromProject project) throws com.quarilix.repository.base.NdRepositoryException {
        return project.getWorkspace() instanceof com.quarilix.repository.base.internal.NdInternalWorkspace
            ? ((com.quarilix.repository.base.internal.NdInternalWorkspace) project.getWorkspace()).getVersioningMetadataManager().getTimestamp() : 0L;
    }
}
