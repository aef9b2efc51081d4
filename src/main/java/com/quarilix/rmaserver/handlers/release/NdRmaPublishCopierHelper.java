/*
 * Chooses which version of a repository item goes into a publication and reports each choice to an
 * NdIApprovedInstanceCollector, which edits the caller's entry table. In the default mode the
 * current version is kept. In approved-only mode the approved version is looked up through
 * NdRmaAdbSupport and the root item is loaded at that version. Each external subinstance inside it
 * is then either kept or replaced in the instance tree by its approved version. Collected
 * locations build up in processedItems for the helper's whole life, while the exception set is
 * replaced on every collectApprovedVersion call.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.impl.NdPromItemImpl;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class NdRmaPublishCopierHelper {

    private boolean approvedOnly = false;

    /**
     * Holds the failures of the latest collectApprovedVersion call only; callers must read it
     * after each call.
     */
    private Set exceptions = new HashSet();
    private RuntimeException lastException = null;
    /**
     * Location strings of items already collected; never cleared, so it grows across calls on one
     * helper.
     */
    private Set processedItems = new HashSet();
    
    private NdIApprovedInstanceCollector collector = null;

    public NdRmaPublishCopierHelper(boolean approvedOnly, NdIApprovedInstanceCollector collector) {
        this.approvedOnly = approvedOnly;
        this.collector = collector;
    }

    public Set getProcessedItems() {
        return processedItems;
    }
    
    public Set getExceptions() {
        return exceptions;
    }
    
    /**
     * Returns the chosen or loaded item, the entry itself when nothing is swapped, or null when
     * the item has no usable version. Null and non-item entries are skipped and yield null.
     */
    public NdRomMutableItem collectApprovedVersion(Hashtable entries, NdRomEntry entry) throws NdRomException {
        exceptions = new HashSet();
        //Item to save
        NdRomMutableItem itemToSave = null;
        NdPromItem itemToReturn = null;
        // unapproved version constant
        final String VERSION_REPRESENTING_NO_VERSIONS = "-1";

        if (entry != null && entry instanceof NdPromItem) {
            NdPromProject project = ( (NdPromItem) entry).getProject();
            NdLocation loc = entry.getLocation();
            String locStr = loc.toString();
            itemToReturn = (NdPromItem) entry;
            // Default mode keeps the current item and only records version info; the collector
            // receives the same object as both the original and the new item.
            if (this.approvedOnly == false) {

                NdPromItem curItem = itemToReturn;                

                String wantedVersionId = null;

                // The entry's version is passed for logging only when the repository is
                // version-controlled; otherwise null is passed.
                if (project.getRomConnectionContext().isVersionControlledRepository()) {
                    wantedVersionId = entry.getVersionId();
                }

                NdRmaAdbInstanceVersionInfo versionInfo = NdRmaAdbSupport.prepareInstanceVersionInfo(curItem,
                        project.getStorageName(), loc.toString(), wantedVersionId);
                NdRmaAdbSupport.addInstanceVersionInfoForLogging(versionInfo);  
                this.collector.collect(itemToReturn, curItem, null, entries);
                this.collector.collect(itemToReturn, curItem, null, entries);
                processedItems.add(entry.getLocation().toString());
            } else if (!NdPromInstanceUtil.isEntryExternalSubInstance(entry)) {
                // load the approved version of the item
                if (entry instanceof NdPromItem) {
                    NdPromItem item = (NdPromItem) entry;

                    NdPromItem itemToLoad = item;
                    HashMap approvedVersionInfo = null;
                    Object approvedVersion = null;
                    String versionID = item.getVersionId();
                    // Approved version for this location; null means none is recorded, and the
                    // item's own version is then used below.
                    String approvedVersionString = NdRmaAdbSupport.getVersionToLoad(locStr, project);

                    // Runs before the version decision, so in every outcome of this branch the
                    // original entry is first removed from the table.
                    this.collector.preCollect(item, approvedVersionString, entries);

                    // For an approved version of "-1", or an item with no version id, the item is
                    // reported with no replacement and recorded as processed, and null is
                    // returned.
                    if ((approvedVersionString != null && approvedVersionString.equals(VERSION_REPRESENTING_NO_VERSIONS))
                            || versionID == null) {
                        this.collector.collect(item, null, approvedVersionString, entries);
                        processedItems.add(item.getLocation().toString());
                        return null;
                    } else {
                        // Prefers the approved version. For example, with an item version of
                        // "1.3", an approved null gives "1.3" and an approved "1.2" gives "1.2".
                        String wantedVersionId = approvedVersionString != null ? approvedVersionString : versionID;
                        //store versioning information for logging 
                        if (wantedVersionId != null) {
                            NdRmaAdbInstanceVersionInfo versionInfo = NdRmaAdbSupport.prepareInstanceVersionInfo(item,
                                    project.getStorageName(), loc.toString(), wantedVersionId);
                            NdRmaAdbSupport.addInstanceVersionInfoForLogging(versionInfo);
                        }
                        // find the needed version of the root document
                        itemToLoad = NdRmaAdbSupport.getVersionedInstanceItem(entry, wantedVersionId);

                        // The loaded version must be an NdPromItemImpl for this cast; its loading
                        // context is cleared before the collector receives it.
                        NdPromItemImpl mutableEntry = (NdPromItemImpl) itemToLoad;
                        mutableEntry.setLoadingContext(null);
                        this.collector.collect(item, itemToLoad, wantedVersionId, entries);
                        // Records the loaded version's location, which the caller checks so that
                        // entry is not removed again.
                        processedItems.add(itemToLoad.getLocation().toString());
                        NdPromItemStorageContent itemStorageContent = itemToLoad.getItemStorageContent();
                        // process subinstances
                        if (itemStorageContent instanceof NdPromInstance) {
                            // Only instance content can hold external subinstances; for any other
                            // content the loaded root is returned straight away.
                            NdPromItem[] subinstanceItems = NdPromInstanceUtil.getExternalInstanceItems(
                                    (NdPromInstance) itemStorageContent);
                            for (int i = 0; i < subinstanceItems.length; i++) {
                                NdPromItem subinstanceItem = (NdPromItem) subinstanceItems[i];                             
                                // Removes each subinstance's current entry before its version is
                                // decided, so a subinstance that ends up without a version is left
                                // out of the table.
                                this.collector.preCollect(subinstanceItem, subinstanceItem.getVersionId(), entries);
                                String subinstancePathId =
                                        NdRmaAdbSupport.getSubinstanceStoredSeparatelyPathWithId(subinstanceItem,
                                                null, null);
                                // A null path skips this subinstance, leaving its entry removed by
                                // preCollect.
                                if (subinstancePathId != null) {
                                    String subinstanceApprovedVersionString =
                                            NdRmaAdbSupport.getVersionToLoad(subinstancePathId, project);
                                    String curVersionID = subinstanceItem.getVersionId();
                                    // if no approved version is specified use current one
                                    if (subinstanceApprovedVersionString == null) {
                                        subinstanceApprovedVersionString = curVersionID;
                                    }

                                    // if no version is set for subinstance or corresponding version is not approved
                                    if (subinstanceApprovedVersionString != null
                                            && VERSION_REPRESENTING_NO_VERSIONS.equals(subinstanceApprovedVersionString)) {
                                        // An unapproved subinstance fails the whole root. The
                                        // error names the root item and its version and is stored
                                        // in exceptions. The loaded root is then returned at once,
                                        // so later subinstances in the array are not examined.
                                        RuntimeException exception = new RuntimeException(NdStrings.formatArray(
                                                "SubInstanceNotApprovedError",
                                                new String[]{itemToLoad.getDisplayName(), itemToLoad.getVersionId()}));
                                        exceptions.add(exception);
                                        return (NdRomMutableItem) itemToLoad;
                                    } else if (subinstanceApprovedVersionString != null
                                            && subinstanceApprovedVersionString.length() > 0
                                            && !VERSION_REPRESENTING_NO_VERSIONS.equals(
                                                    subinstanceApprovedVersionString)) {

                                        // make sure the connection to the workspace is available
                                        NdRmaAdbSupport.checkWorkspaceConnection(subinstanceItem);
                                        // the approved version is the local one and the item is not checked out
                                        // locally: use the item as it is
                                        if (subinstanceApprovedVersionString.equals(curVersionID)
                                                && !NdRmaAdbSupport.isLocallyCheckedOut(subinstanceItem)) {
                                            if (subinstanceApprovedVersionString != null) {
                                                NdRmaAdbInstanceVersionInfo versionInfo = NdRmaAdbSupport.prepareInstanceVersionInfo(item,
                                                        project.getStorageName(), subinstancePathId,
                                                        subinstanceApprovedVersionString);
                                                NdRmaAdbSupport.addInstanceVersionInfoForLogging(versionInfo);
                                            }
                                            // The current version is the approved one and is not
                                            // checked out locally, so the subinstance is reported
                                            // as its own replacement.
                                            this.collector.collect(subinstanceItem, subinstanceItem,
                                                    subinstanceApprovedVersionString, entries);
                                            processedItems.add(subinstanceItem.getLocation().toString());
                                        } else {
                                            // Otherwise the approved version is fetched through
                                            // the parent directory. The loading context built here
                                            // names the workspace, the location and that version,
                                            // and is attached to the fetched item.
                                            NdWorkspaceItemLoadingContext ctx = new NdWorkspaceItemLoadingContext(
                                                    subinstanceItem.getWorkspace(), subinstanceItem.getLocation(),
                                                    subinstanceApprovedVersionString, true);
                                            NdPromDirectory parent = (NdPromDirectory) subinstanceItem.getParentDirectory();
                                            // getEntriesByVersion receives one entry and one
                                            // version, so the first element of the result is the
                                            // subinstance at the approved version.
                                            NdPromItem subinstanceApprovedVersionItem = (NdPromItem) parent.getEntriesByVersion(
                                                    new NdRomVersioningEntrySet(parent, false,
                                                            new NdRomEntry[]{subinstanceItem},
                                                            new String[]{subinstanceApprovedVersionString}))[0];
                                            NdPromItemImpl mutableEntryItem = (NdPromItemImpl) subinstanceApprovedVersionItem;
                                            mutableEntryItem.setLoadingContext(ctx);
                                            NdPromProject subinstanceProject = subinstanceItem.getProject();
                                            // The subinstance's project stays locked while the
                                            // root's instance tree is edited; the lock is released
                                            // in finally even if the edit throws.
                                            subinstanceProject.acquireLock();
                                            try {
                                                // The element path is the part after the first dot
                                                // of the stored path; for "a.b.c" the lookup key is
                                                // "b.c".
                                                NdInstantiationElement element = ( (NdPromInstance) itemStorageContent).safeLookup(
                                                        subinstancePathId.substring(
                                                                subinstancePathId.indexOf(".") + 1));
                                                NdPromInstance mutableStorage = (NdPromInstance) subinstanceApprovedVersionItem.getItemStorageContent();
                                                // The clone of the approved content takes over the
                                                // old element's template reference, template element
                                                // and source arguments, so only the content changes
                                                // when it replaces the old element in its parent.
                                                NdInstantiationElement newElement = mutableStorage.cloneAsInstance();
                                                newElement.setTemplateElementReference(
                                                        element.getTemplateElementReference());
                                                newElement.setTemplateElement(element.getReferencedElement());
                                                NdProviderStaticArg[] arguments = element.getSourceArguments();
                                                ( (NdPromInstance) itemStorageContent).getSourceArgs().remove(element);
                                                ( (NdPromInstance) itemStorageContent).getSourceArgs().put(newElement,
                                                        arguments);
                                                element.getParent().replaceElement(element, newElement);
                                                if (subinstanceApprovedVersionString != null) {
                                                    NdRmaAdbInstanceVersionInfo versionInfo = NdRmaAdbSupport.prepareInstanceVersionInfo(
                                                            item, project.getStorageName(), subinstancePathId,
                                                            subinstanceApprovedVersionString);
                                                    NdRmaAdbSupport.addInstanceVersionInfoForLogging(versionInfo);
                                                }
                                                this.collector.collect(subinstanceItem, subinstanceApprovedVersionItem,
                                                        subinstanceApprovedVersionString, entries);
                                            } finally {
                                                subinstanceProject.releaseLock();
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // Returns the loaded root version, with any subinstance elements already
                        // replaced in place.
                        itemToSave = (NdRomMutableItem) itemToLoad;
                        return itemToSave;
                    }
                }
            }
        }

        // Reached for null or non-item entries (returning null), in default mode (returning the
        // entry itself), and for external subinstance entries in approved-only mode, which are
        // returned unchanged without calling the collector.
        return (NdRomMutableItem) itemToReturn;
    }    
}
