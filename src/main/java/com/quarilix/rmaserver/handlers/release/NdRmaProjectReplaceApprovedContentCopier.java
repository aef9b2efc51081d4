/*
 * Copies a project into a publication target while putting approved versions in place of source
 * entries. mergeEntries walks the source entries: non-item entries merge directly, while each item
 * is passed to a NdRmaPublishCopierHelper built with an anonymous collector, whose collect method
 * merges approved instances into the target. Keys of logically deleted items are recorded in
 * logicallyDeletedItems, and shouldCopyAttribute uses that table to withhold the
 * saved-version-status attribute for them. Exceptions from collection are gathered across all
 * entries and thrown together once the walk ends.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.impl.NdPromProjectReleaseManagerContextFactory;
import com.quarilix.template.repository.impl.NdPromProjectReplaceCopier;
import com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class NdRmaProjectReplaceApprovedContentCopier extends NdPromProjectReplaceCopier {
    /**
     * Passed on to the helper and to any copier made by createCopier; false unless
     * setIncludeDeleted is called.
     */
    private boolean includeDeleted;
    /**
     * Maps an entry key, either a location string or a separate sub-instance path, to the
     * logically deleted item it came from; filled by collect and read by shouldCopyAttribute.
     */
    Hashtable logicallyDeletedItems;

    public NdRmaProjectReplaceApprovedContentCopier(NdPromProjectReleaseManagerContext context, NdPromProjectPublicationManagerConfig config, NdPromPublishedTargetContext target) {
        super(context, config, target);
        this.includeDeleted = false;
        this.logicallyDeletedItems = new Hashtable();
    }

    public NdRmaProjectReplaceApprovedContentCopier(NdPromProjectReleaseManagerContext context, NdPromProjectPublicationManagerConfig config, NdPromPublishedTargetContext target, NdPromProjectCopierSessionData sessionData) {
        super(context, config, target);
        this.includeDeleted = false;
        this.logicallyDeletedItems = new Hashtable();
    }

    public void setIncludeDeleted(boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    @Override
    protected boolean shouldCopyAttribute(NdRomEntry entry, NdRepositoryEntryAttribute attribute) {
        boolean copyAttribute = super.shouldCopyAttribute(entry, attribute);
        // Only an attribute the base already copies can be withheld; the saved-version-status
        // attribute is dropped when the entry's location was recorded as logically deleted.
        if (copyAttribute && "com.quarilix.repository.local.savedversionstatus".equals(attribute.getAttbId())) {
            copyAttribute = this.logicallyDeletedItems.get(entry.getLocation().toString()) == null;
        }
        return copyAttribute;
    }

    protected void mergeEntries(Hashtable sourceEntries, Hashtable targetEntries) throws NdRomException {
        NdIApprovedInstanceCollector collector = new NdIApprovedInstanceCollector() {
            @Override
            public void preCollect(NdPromItem item, String itemKey, Hashtable sourceItems) throws NdRomException {
                // Removes the item's own entry key from the map passed in as source items.
                sourceItems.remove(getEntryKey(item));
            }

            @Override
            public void collect(NdPromItem item, NdPromItem approvedInstance, String approvedInstanceLocation, Hashtable destinationItems) throws NdRomException {
                // No approved instance means nothing is merged for this item.
                if (approvedInstance == null) {
                    return;
                }
                String entryKey = approvedInstance.getLocation().toString();
                NdPromProject rootOrigin = item.getProject();
                // A separately stored external sub-instance is keyed by its path with id rather
                // than by its location.
                if (NdPromInstanceUtil.isEntryExternalSubInstance(approvedInstance)) {
                    entryKey = NdRmaAdbSupport.getSubinstanceStoredSeparatelyPathWithId(approvedInstance, destinationItems);
                }
                if (item.isLogicallyDeleted() && approvedInstance != null) {
                    NdRmaProjectReplaceApprovedContentCopier.this.logicallyDeletedItems.put(entryKey, item);
                }
                // A logically deleted item whose deletion is approved for its workspace user is
                // not merged; without a workspace, or when the check throws a repository
                // exception, the approved instance is merged as usual.
                if (item.isLogicallyDeleted()) {
                    String loadedItemLocations = rootOrigin.getLocation().toString();
                    try {
                        if (item.getWorkspace() != null) {
                            String userName = item.getWorkspace().getName();
                            boolean isChkedIn = NdRmaAdbSupport.isDeletionApproved(entryKey, loadedItemLocations, userName);
                            if (isChkedIn) {
                                return;
                            }
                        }
                    } catch (NdRepositoryException e) {
                    }
                }
                // The approved instance is recorded in the destination items and merged against
                // whatever target entry shares its key, which may be null.
                String key = getEntryKey(approvedInstance);
                NdRomEntry targetItem = (NdRomEntry) targetEntries.get(key);
                destinationItems.put(key, approvedInstance);
                NdRmaProjectReplaceApprovedContentCopier.this.mergeEntry(targetEntries, key, approvedInstance, targetItem);
            }
        };
        Set<Throwable> collectExceptions = new HashSet<>();
        NdRmaPublishCopierHelper copierHelper = new NdRmaPublishCopierHelper(this.includeDeleted, collector);
        Enumeration keys = sourceEntries.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            NdRomEntry sourceEntry = (NdRomEntry) sourceEntries.get(key);
            NdRomEntry destinationEntry = (NdRomEntry) targetEntries.get(key);
            // The item-collection flag is true only while an item entry is being collected.
            setItemCollection(false);
            if (sourceEntry != null || destinationEntry != null) {
                // Given the outer test, this holds exactly when a source entry exists; the else
                // branch covers a key whose source entry is gone but whose target entry exists,
                // and just drops the key.
                if (sourceEntry != null || destinationEntry == null) {
                    if (sourceEntry instanceof NdPromItem) {
                        setItemCollection(true);
                        // The key leaves the source map unless the helper has already processed
                        // this location; the helper then collects the approved version with the
                        // map as it now stands.
                        if (!copierHelper.getProcessedItems().contains(sourceEntry.getLocation().toString())) {
                            sourceEntries.remove(key);
                        }
                        copierHelper.collectApprovedVersion(sourceEntries, sourceEntry);
                        // Exceptions are gathered in a set, so one exception object reported by
                        // the helper on several passes is counted once.
                        collectExceptions.addAll(copierHelper.getExceptions());
                    } else {
                        mergeEntry(targetEntries, key, sourceEntry, destinationEntry);
                    }
                } else {
                    sourceEntries.remove(key);
                }
            }
        }
        // All messages are joined into one exception, each followed by "<br/>", e.g. two failures
        // give "A<br/>B<br/>" in set order.
        if (!collectExceptions.isEmpty()) {
            StringBuffer errorMessage = new StringBuffer(100);
            for (Throwable ex : collectExceptions) {
                errorMessage.append(ex.getMessage() + "<br/>");
            }
            throw new NdRomException(errorMessage.toString());
        }
    }

    /**
     * Builds a copier of this class for another target project from a fresh context on the base
     * project, carrying over includeDeleted; the new copier starts with an empty deleted-items
     * table.
     */
    protected NdPromProjectCopier createCopier(NdPromProject targetProject, NdPromProjectReleaseManagerContext baseContext) {
        NdPromPublishedTargetContext target = NdPromPublishedTargetContextFactory.createExistingTargetContext(targetProject);
        target.copyProperties(getPublishedTargetProperties());
        NdPromProjectReleaseManagerContext context = NdPromProjectReleaseManagerContextFactory.newContext(baseContext.getProject(), getContextSettings());
        NdRmaProjectReplaceApprovedContentCopier copier = new NdRmaProjectReplaceApprovedContentCopier(context, (NdPromProjectPublicationManagerConfig) getPublicationConfig(), target, getSessionData());
        copier.setIncludeDeleted(this.includeDeleted);
        return copier;
    }
}
