/*
 * Extracts entity content for a project, first passing it through the optional filter extractor,
 * and for items of content type 3 puts the approved version of the item and of each separately
 * stored sub-instance in place of the loaded content. getItemStorageContent resolves versions
 * through resolveVersionToLoad, which asks the overridable getVersionToLoadForLocation and records
 * each answer in _lcmApprovedLocationVerions, keyed by location string. extractInstance then reads
 * that map to skip instances marked "-1" and to log the version of each instance and sub-instance
 * before delegating to the base class. It reads the map without creating it, so
 * getItemStorageContent must have run for a type 3 item first.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.deploy.NdDefaultFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilterConfig;
import com.quarilix.template.repository.deploy.NdPromItemFilterConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.impl.NdPromItemContextHolder;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RomEntryLockUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class NdRmaAdbVersionEntityContentExtractor extends NdPromDefaultEntityContentExtractor implements NdFilteredPromProjectExtractor {
    /**
     * Set only by the constructor taking an extractor config, and only when that config is not
     * null; while it is null the filter setters do nothing and extractFilteredProject returns its
     * argument.
     */
    protected NdFilteredPromProjectExtractor filteredExtractor = null;
    /**
     * Keyed by location string or separately stored sub-instance path; a value is a version to
     * load, "-1" for unapproved content, or null when the loaded content is used. Created on the
     * first content type 3 item.
     */
    protected Map _lcmApprovedLocationVerions;
    protected static final String _UNAPPROVED_VERSION = "-1";

    /**
     * Source of the raw version for a location; the JSON subclass overrides it with a lookup in a
     * per-project file.
     */
    protected String getVersionToLoadForLocation(NdLocation location, NdPromProject entityToExtract) throws NdRomException {
        return NdRmaAdbSupport.getVersionToLoad(location, entityToExtract);
    }

    /**
     * Returns the version to load, "-1" for an unapproved entry outside "/system/",
     * or null when the currently loaded content can be used as is.
     */
    private String resolveVersionToLoad(NdLocation location, NdLocation absoluteLocation, NdPromProject entityToExtract) throws NdRomException {
        // The resolved version is cached even when null or "-1" (an exempt "/system/" entry is
        // cached as null), so extractInstance sees the same answer and can skip unapproved items.
        String versionToLoad = getVersionToLoadForLocation(location, entityToExtract);
        this._lcmApprovedLocationVerions.put(location.toString(), "-1".equals(versionToLoad) && location.toString().indexOf("/system/") != -1 ? null : versionToLoad);
        // Worked cases: "-1" at "/a/x" returns "-1"; "-1" at "/a/system/x" returns null; null or
        // "" returns null, so the currently loaded content stands.
        if (versionToLoad == null || versionToLoad.length() <= 0 || "-1".equals(versionToLoad)) {
            if ("-1".equals(versionToLoad) && location.toString().indexOf("/system/") == -1) {
                return "-1";
            }
            return null;
        }
        // The checked-out test is requested only when the repository is version controlled and has
        // no private workspace support.
        boolean checkoutCheck = !entityToExtract.getRomConnectionContext().isPrivateWorkspaceSupported() && entityToExtract.getRomConnectionContext().isVersionControlledRepository();
        NdPromItem targetRomEntry = (NdPromItem) entityToExtract.lookupEntryByAbsoluteLocation(absoluteLocation);
        // E.g. version "5" requested for an entry already at "5" and not reported checked out
        // gives null, keeping the loaded content; an entry at "4" gives "5", which the caller then
        // loads.
        if (versionToLoad.equals(targetRomEntry.getVersionId()) && !NdRmaAdbSupport.isCheckedOut(targetRomEntry, checkoutCheck)) {
            return null;
        }
        return versionToLoad;
    }

    public NdRmaAdbVersionEntityContentExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, boolean isPublishRequest) throws NdRomException {
        super(config, context, new NdRmaAdbPromItemExtractor(config, context, isPublishRequest), true);
        if (config != null) {
            this.filteredExtractor = new NdDefaultFilteredPromProjectExtractor(config, context);
        }
    }

    /**
     * This form never builds a filter extractor, so extract works on the unfiltered project.
     */
    public NdRmaAdbVersionEntityContentExtractor(NdRomSchemaSupport config, boolean isPublishRequest) {
        super(config, new NdRmaAdbPromItemExtractor(config, isPublishRequest));
    }

    @Override
    public void setItemFilterConfig(NdPromItemFilterConfig config) {
        if (this.filteredExtractor != null && config != null) {
            this.filteredExtractor.setItemFilterConfig(config);
        }
    }

    @Override
    public void setEntityFilterConfig(NdPromEntityFilterConfig config) {
        if (this.filteredExtractor != null && config != null) {
            this.filteredExtractor.setEntityFilterConfig(config);
        }
    }

    @Override
    public NdPromProject extractFilteredProject(NdPromProject rootOrigin) throws NdRomException {
        NdPromProject filteredOrigin = rootOrigin;
        if (this.filteredExtractor != null) {
            filteredOrigin = this.filteredExtractor.extractFilteredProject(rootOrigin);
        }
        return filteredOrigin;
    }

    @Override
    public NdPromEntityContent[] extract(NdPromProject entityToExtract) throws NdRomException {
        // The base extraction receives the filtered project, or the same project when no filter
        // extractor exists.
        return super.extract(extractFilteredProject(entityToExtract));
    }

    @Override
    protected NdPromItemStorageContent getItemStorageContent(NdPromItem item) throws NdRomException {
        String versionNumber;
        // Only items of content type 3 go through approved-version resolution; any other item gets
        // the base class's content.
        if (NdPromProjectUtil.getContentType(item) == 3) {
            if (this._lcmApprovedLocationVerions == null) {
                this._lcmApprovedLocationVerions = new HashMap();
            }
            NdPromProject entityToExtract = item.getProject();
            NdRmaAdbSupport.checkWorkspaceConnection(item);
            versionNumber = resolveVersionToLoad(item.getLocation(), item.getLocation(), entityToExtract);
            // An unapproved item returns no content at all.
            if ("-1".equals(versionNumber)) {
                return null;
            }
            NdWorkspaceItemLoadingContext context = new NdWorkspaceItemLoadingContext(item.getWorkspace(), item.getLocation(), versionNumber, true);
            NdPromItem tempItem = null;
            NdPromItemStorageContent storageContent2;
            // Null means the loaded content is already right; tempItem stays null, and that null
            // is passed on when computing sub-instance paths.
            if (versionNumber == null) {
                storageContent2 = item.getItemStorageContent();
            } else {
                // Fetches the entry at the resolved version from the parent directory; the loading
                // context is set only around reading its content and cleared right after.
                NdPromDirectory parentDir = (NdPromDirectory) item.getParentDirectory();
                tempItem = (NdPromItem) parentDir.getEntriesByVersion(new NdRomVersioningEntrySet(parentDir, false, new NdRomEntry[]{item}, new String[]{versionNumber}))[0];
                ((NdPromItemContextHolder) tempItem).setLoadingContext(context);
                storageContent2 = tempItem.getItemStorageContent();
                ((NdPromItemContextHolder) tempItem).setLoadingContext(null);
            }
            NdPromItem[] instances = NdPromInstanceUtil.getExternalInstanceItems((NdPromInstance) storageContent2);
            for (int iNdx = 0; iNdx < instances.length; iNdx++) {
                NdPromItem iInst = instances[iNdx];
                // A null path means the sub-instance is not stored separately, so it keeps the
                // content it has inside its parent.
                String subLocation = NdRmaAdbSupport.getSubinstanceStoredSeparatelyPathWithId(iInst, tempItem, null);
                if (subLocation != null) {
                    // The version is looked up by the sub-instance path, while the entry compared
                    // against it is found by the sub-instance's own location.
                    String subversionNumber = resolveVersionToLoad(NdLocationFactory.createLocation(subLocation), iInst.getLocation(), entityToExtract);
                    // Overwrites the cache with the resolved result rather than the raw version,
                    // so a sub-instance already at its approved version is stored as null and
                    // extractInstance falls back to its loaded version id.
                    this._lcmApprovedLocationVerions.put(subLocation, subversionNumber);
                    if (subversionNumber != null && subversionNumber.length() > 0 && !"-1".equals(subversionNumber)) {
                        NdRmaAdbSupport.checkWorkspaceConnection(iInst);
                        // Reloads only when the loaded version differs from the approved one or
                        // the sub-instance is locally checked out.
                        if (!subversionNumber.equals(iInst.getVersionId()) || NdRmaAdbSupport.isLocallyCheckedOut(iInst)) {
                            NdWorkspaceItemLoadingContext context2 = new NdWorkspaceItemLoadingContext(iInst.getWorkspace(), iInst.getLocation(), subversionNumber, true);
                            NdPromDirectory parentDir2 = (NdPromDirectory) iInst.getParentDirectory();
                            NdPromItem tempItem2 = (NdPromItem) parentDir2.getEntriesByVersion(new NdRomVersioningEntrySet(parentDir2, false, new NdRomEntry[]{iInst}, new String[]{subversionNumber}))[0];
                            ((NdPromItemContextHolder) tempItem2).setLoadingContext(context2);
                            NdPromProject subProject = iInst.getProject();
                            // The lock is held on the sub-instance's project while the parent's
                            // element tree and source arguments change, and is released even on
                            // failure.
                            subProject.acquireLock();
                            try {
                                // replace the sub-instance with the approved version
                                NdPromInstance instanceParent = (NdPromInstance) storageContent2;
                                // The element name is the text after the first dot of the path,
                                // e.g. "dir/a.b.c" gives "b.c"; a path without a dot is used
                                // whole, since indexOf returns -1.
                                NdInstantiationElement element = instanceParent.safeLookup(subLocation.substring(subLocation.indexOf(".") + 1));
                                NdPromItemStorageContent itemContent = tempItem2.getItemStorageContent();
                                // The approved content is cloned as an element that keeps the old
                                // element's template references; the old source arguments are read
                                // before removal and moved to the new element, which then takes
                                // the old one's place in its parent.
                                NdInstantiationElement newElement = ((NdPromInstance) itemContent).cloneAsInstance();
                                newElement.setTemplateElementReference(element.getTemplateElementReference());
                                newElement.setTemplateElement(element.getReferencedElement());
                                NdProviderStaticArg[] args = element.getSourceArguments();
                                instanceParent.getSourceArgs().remove(element);
                                instanceParent.getSourceArgs().put(newElement, args);
                                element.getParent().replaceElement(element, newElement);
                            } finally {
                                subProject.releaseLock();
                            }
                        }
                    }
                    // An unapproved sub-instance only loses its source-argument entry; its element
                    // stays in the tree.
                    if ("-1".equals(subversionNumber)) {
                        NdPromProject subProject2 = iInst.getProject();
                        subProject2.acquireLock();
                        try {
                            NdPromInstance instanceParent2 = (NdPromInstance) storageContent2;
                            NdInstantiationElement element2 = instanceParent2.safeLookup(subLocation.substring(subLocation.indexOf(".") + 1));
                            instanceParent2.getSourceArgs().remove(element2);
                        } finally {
                            subProject2.releaseLock();
                        }
                    }
                }
            }
            return storageContent2;
        }
        return super.getItemStorageContent(item);
    }

    @Override
    protected void extractInstance(NdPromInstance instance, Vector vector) throws NdRomException {
        if (instance == null) {
            return;
        }
        NdPromItem item = instance.getItem();
        NdLocation location = item.getLocation();
        // Keyed by the same location string used when getItemStorageContent cached the item.
        String approvedVersion = (String) this._lcmApprovedLocationVerions.get(location.toString());
        if (approvedVersion != null && approvedVersion.length() > 0 && approvedVersion.equals("-1")) {
            return;
        }
        NdRmaAdbSupport.checkWorkspaceConnection(item);
        String versionNumber = approvedVersion;
        // The version falls back from the cached approved version to the item's version id, then
        // to the repository's current version; it stays null if no version result set exists.
        if (versionNumber == null || versionNumber.length() == 0) {
            versionNumber = instance.getItem().getVersionId();
        }
        if (versionNumber == null) {
            NdRepositoryVersionResultSet versions = RomEntryLockUtil.getVersionResultSet(instance.getItem());
            if (versions != null) {
                versionNumber = versions.getCurrentVersionId();
            }
        }
        NdRmaAdbSupport.addInstanceVersionInfoForLogging(NdRmaAdbSupport.prepareInstanceVersionInfo(item, instance.getProject().getStorageName(), location.toString(), versionNumber));
        NdPromItem[] instances = NdPromInstanceUtil.getExternalInstanceItems(instance);
        for (int iNdx = 0; iNdx < instances.length; iNdx++) {
            NdPromItem iInst = instances[iNdx];
            String subLocation = NdRmaAdbSupport.getSubinstanceStoredSeparatelyPathWithId(iInst, null);
            // A sub-instance not stored separately is skipped; later sub-instances are still
            // logged and super.extractInstance still runs for this instance.
            if (subLocation == null) {
                continue;
            }
            String subApprovedVersion = (String) this._lcmApprovedLocationVerions.get(subLocation);
            NdRmaAdbSupport.checkWorkspaceConnection(iInst);
            String subversionNumber = subApprovedVersion;
            if (subversionNumber == null || subversionNumber.length() == 0) {
                subversionNumber = iInst.getVersionId();
            }
            if (subversionNumber == null) {
                NdRepositoryVersionResultSet subVersions = RomEntryLockUtil.getVersionResultSet(iInst);
                if (subVersions != null) {
                    subversionNumber = subVersions.getCurrentVersionId();
                }
            }
            // Each sub-instance is logged under its separate path, with the storage name of the
            // project of its own content.
            NdRmaAdbSupport.addInstanceVersionInfoForLogging(NdRmaAdbSupport.prepareInstanceVersionInfo(iInst, ((NdPromInstance) iInst.getItemStorageContent()).getProject().getStorageName(), subLocation, subversionNumber));
        }
        // Base extraction runs for every instance not skipped as unapproved, after its logging is
        // done.
        super.extractInstance(instance, vector);
    }
}
