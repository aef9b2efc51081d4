/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProjectCopier, which is not available to this build.
 * Plain stand-in: copies the entries of the released project into the published target. The source entries are
 * those of the project's non-system directories, keyed by location; each one copied is recorded in the session
 * data (NdPromProjectCopierInternalSessionData.getCopiedLocations()), and an item's text is written into a target
 * project of a folder repository (see copyEntry).
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.impl.NdPromProjectCopierInternalSessionData;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class NdPromProjectCopier {

    private final NdPromProjectReleaseManagerContext context;

    private final NdPromProjectPublicationManagerConfig publicationConfig;

    private final NdPromPublishedTargetContext publishedTarget;

    private NdPromProjectCopierSessionData sessionData = new NdPromProjectCopierInternalSessionData();

    private NdPromProjectCopierSessionData copyOptions;

    private boolean versionedCopy;

    private boolean itemCollection;

    private boolean copyingItem;

    /** source location -> target location of the items copied. */
    protected Map locationMap = new HashMap();

    public NdPromProjectCopier(NdPromProjectReleaseManagerContext context, NdPromProjectPublicationManagerConfig config,
                               NdPromPublishedTargetContext publishedTarget) {
        this.context = context;
        this.publicationConfig = config;
        this.publishedTarget = publishedTarget;
    }

    public void copyProject() throws NdRomException {
        Hashtable source = collectEntries(context.getProject());
        Hashtable target = publishedTarget != null && publishedTarget.getExistingProject() != null
            ? collectEntries(publishedTarget.getExistingProject()) : new Hashtable();
        mergeEntries(source, target);
    }

    private Hashtable collectEntries(NdPromProject project) throws NdRomException {
        Hashtable entries = new Hashtable();
        for (NdPromDirectory dir : project.getAllNonSystemDirectories()) {
            NdRomEntry[] list = dir.getEntries();
            for (int i = 0; list != null && i < list.length; i++) {
                entries.put(getEntryKey(list[i]), list[i]);
            }
        }
        return entries;
    }

    protected void mergeEntries(Hashtable sourceEntries, Hashtable targetEntries) throws NdRomException {
        for (Enumeration e = sourceEntries.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            mergeEntry(targetEntries, key, (NdRomEntry) sourceEntries.get(key), (NdRomEntry) targetEntries.get(key));
        }
    }

    protected void mergeEntry(Hashtable targetEntries, String key, NdRomEntry sourceEntry, NdRomEntry targetEntry) throws NdRomException {
        copyEntry(targetEntries, key, sourceEntry, targetEntry);
    }

    protected void copyEntries(Hashtable oldEntries, Hashtable newEntries) throws NdRomException {
        for (Enumeration e = newEntries.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            copyEntry(oldEntries, key, (NdRomEntry) oldEntries.get(key), (NdRomEntry) newEntries.get(key));
        }
    }

    /**
     * Records the source entry as copied to the target; when the target is a project of a folder repository (a
     * folder repository connection and the project's location), a source item's text is written there, at its
     * place in the released project.
     */
    protected void copyEntry(Hashtable entries, String key, NdRomEntry sourceEntry, NdRomEntry targetEntry) throws NdRomException {
        if (sourceEntry != null && sessionData instanceof NdPromProjectCopierInternalSessionData) {
            ((NdPromProjectCopierInternalSessionData) sessionData).getCopiedLocations().add(key);
        }
        if (sourceEntry instanceof NdPromItem && publishedTarget != null && publishedTarget.getLocation() != null
            && publishedTarget.getWorkspaceConnection() instanceof com.quarilix.repository.file.NdFileRepositoryConnection) {
            try {
                com.quarilix.rma.NdRmaRepositoryConnection connection = new com.quarilix.rma.NdRmaRepositoryConnection();
                connection.setRepositoryConnection(publishedTarget.getWorkspaceConnection());
                java.io.File file = new java.io.File(connection.connectToRepository(null).getRepositoryLocation());
                for (String component : publishedTarget.getLocation().getComponents()) {
                    file = new java.io.File(file, component);
                }
                String[] components = sourceEntry.getLocation().getComponents();
                for (int i = context.getProject().getLocation().getComponentLength(); i < components.length; i++) {
                    file = new java.io.File(file, components[i]);
                }
                file.getParentFile().mkdirs();
                java.nio.file.Files.write(file.toPath(), String.valueOf(((NdPromItem) sourceEntry).getContent())
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw e instanceof NdRomException ? (NdRomException) e : new NdRomException(e);
            }
        }
    }

    protected String getEntryKey(NdRomEntry entry) {
        return String.valueOf(entry.getLocation());
    }

    protected boolean shouldCopyAttribute(NdRomEntry entry, NdRepositoryEntryAttribute attribute) {
        return true;
    }

    protected NdPromProjectCopier createCopier(NdPromProject targetProject, NdPromProjectReleaseManagerContext baseContext) {
        return new NdPromProjectCopier(baseContext, publicationConfig, publishedTarget);
    }

    protected NdLocation getNativeLocation(NdPromProject project, NdLocation location) {
        return null;
    }

    public NdPromProjectCopierSessionData getSessionData() {
        return sessionData;
    }

    public NdPromProjectCopierSessionData getCopyOptions() {
        return copyOptions;
    }

    public void setCopyOptions(NdPromProjectCopierSessionData copyOptions) {
        this.copyOptions = copyOptions;
    }

    protected NdRomExtractorConfig getReleaseManager() {
        return context.getExtractorConfig();
    }

    protected NdRomExtractorConfig getContextSettings() {
        return context.getExtractorConfig();
    }

    protected NdRomExtractorConfig getContextProperties() {
        return context.getExtractorConfig();
    }

    /** The release the copier copies from (its project and extractor configuration). */
    protected NdPromProjectReleaseManagerContext getReleaseContext() {
        return context;
    }

    protected NdPromPublishedTargetContext getPublishedTarget() {
        return publishedTarget;
    }

    protected NdPromPublishedTargetContext getPublishedTargetProperties() {
        return publishedTarget;
    }

    protected NdPromPublishedTargetContext getTargetContext() {
        return publishedTarget;
    }

    protected Object getPublicationConfig() {
        return publicationConfig;
    }

    protected void setVersionedCopy(boolean versionedCopy) {
        this.versionedCopy = versionedCopy;
    }

    protected void setItemCollection(boolean itemCollection) {
        this.itemCollection = itemCollection;
    }

    protected void setCopyingItem(boolean copyingItem) {
        this.copyingItem = copyingItem;
    }
}
