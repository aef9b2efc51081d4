/*
 * Copies a project's entries into a publication target, and can first swap each item for its
 * approved version. copyEntries calls filterApprovedEntries on the old entry table. That method
 * drives an NdRmaPublishCopierHelper through an anonymous collector, which removes each original
 * key and inserts the chosen version. Each remaining entry then goes to the inherited copyEntry.
 * createCopier builds nested copiers of this same class for other projects and passes on the
 * approvedOnly flag, target properties, publication config and session data. setApprovedOnly must
 * be called before copying starts, because the flag is read when the helper is built.
 */
package com.quarilix.rmaserver.handlers.release;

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
import com.quarilix.template.repository.impl.NdPromProjectUpdateCopier;
import com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class NdRmaProjectUpdateApprovedContentCopier extends NdPromProjectUpdateCopier {
    /**
     * When false, the helper keeps every item at its current version and only records version
     * info; when true, approved versions are looked up and loaded.
     */
    private boolean approvedOnly = false;

    /**
     * <code>NdRmaProjectUpdateApprovedContentCopier</code> constructor
     * @param context - <code>NdPromProjectReleaseManagerContext</code>
     * @param prefs - <code>NdPromProjectPublicationManagerConfig</code>
     * @param targetContext - <code>NdPromPublishedTargetContext</code>
     */
    public NdRmaProjectUpdateApprovedContentCopier(
            NdPromProjectReleaseManagerContext context,
            NdPromProjectPublicationManagerConfig prefs, 
            NdPromPublishedTargetContext targetContext) {
        super(context, prefs, targetContext);
    }

    /**
     * <code>NdRmaProjectUpdateApprovedContentCopier</code> constructor
     * @param context - <code>NdPromProjectReleaseManagerContext</code>
     * @param prefs - <code>NdPromProjectPublicationManagerConfig</code>
     * @param targetContext - <code>NdPromPublishedTargetContext</code>
     * @param data - <code>NdPromProjectCopierSessionData</code>
     */
    public NdRmaProjectUpdateApprovedContentCopier(
            NdPromProjectReleaseManagerContext context,
            NdPromProjectPublicationManagerConfig prefs, 
            NdPromPublishedTargetContext targetContext, 
            NdPromProjectCopierSessionData data) {
        super(context, prefs, targetContext);
    }

    public void setApprovedOnly(boolean approvedOnly) {
        this.approvedOnly = approvedOnly;
    }

    /**
     * Copy entries with subinstances
     */
    @Override
    protected void copyEntries(Hashtable oldEntries, Hashtable newEntries) throws NdRomException {
        // replace entries by their approved versions
        filterApprovedEntries(oldEntries);

        // Iterates the table after filtering, so keys dropped by the filter are skipped; newEntry
        // is null when the key has no counterpart in newEntries.
        for (Enumeration e = oldEntries.keys(); e.hasMoreElements();) {
            String id = (String) e.nextElement();

            NdRomEntry oldEntry = (NdRomEntry) oldEntries.get(id);
            NdRomEntry newEntry = (NdRomEntry) newEntries.get(id);

            // The flag is set again for every entry, so the inherited copyEntry always sees
            // whether the current entry is an item and no entry keeps the previous entry's
            // setting.
            if (oldEntry instanceof NdPromItem) {
                setCopyingItem(true);
            } else {
                setCopyingItem(false);
            }
            copyEntry(newEntries, id, oldEntry, newEntry);
        }
    }

    /**
     * @see NdPromProjectUpdateCopier#createCopier(NdPromProject, NdPromProjectReleaseManagerContext)
     */
    @Override
    protected NdPromProjectCopier createCopier(NdPromProject target, final NdPromProjectReleaseManagerContext context) {
        final NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext(target);
        // Copies this copier's target properties onto the new context so the nested copy publishes
        // with the same target settings.
        targetContext.copyProperties(getTargetContext());

        final NdPromProjectReleaseManagerContext copyContext = NdPromProjectReleaseManagerContextFactory.newContext(context.getProject(), getContextProperties());

        final NdRmaProjectUpdateApprovedContentCopier contentCopier = new NdRmaProjectUpdateApprovedContentCopier(
                copyContext, (NdPromProjectPublicationManagerConfig) getPublicationConfig(), targetContext, getSessionData());
        // Without this the nested copier keeps the default false and copies current rather than
        // approved versions.
        contentCopier.setApprovedOnly(this.approvedOnly);
        return contentCopier;
    }

    protected void filterApprovedEntries(Hashtable entries) throws NdRomException {
        // Gathers failures from every item so all problems are reported together instead of
        // stopping at the first.
        Set exceptions = new HashSet();

        // One helper serves the whole loop, so its set of processed locations covers every item
        // and subinstance collected so far.
        NdRmaPublishCopierHelper helper = new NdRmaPublishCopierHelper(this.approvedOnly, new NdIApprovedInstanceCollector() {

            @Override
            public void preCollect(NdPromItem originalItem, String approvedVersion, Hashtable collectedEntries) throws NdRomException {
                // Drops the original under its own key; if collect later gets no new item, the
                // entry stays out of the table.
                collectedEntries.remove( getEntryKey(originalItem));

            }

            @Override
            public void collect(NdPromItem originalItem, NdPromItem newItem, String approvedVersion,
                                   Hashtable collectedEntries) throws NdRomException {
                // A null new item means there is no usable version, for example an approved
                // version of "-1", so nothing replaces the removed entry.
                if( newItem == null ) {
                    return;
                }
                collectedEntries.put(getEntryKey(newItem), newItem);
            }
        });

        for (Enumeration e = entries.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            NdRomEntry entry = (NdRomEntry) entries.get(key);
            if (entry instanceof NdPromItem) {
                NdPromItem item = (NdPromItem) entry;
                // Items whose location was already processed stay in the table, for example a
                // subinstance added while its parent was handled; any other item is removed before
                // the helper inserts its chosen version again.
                if( !helper.getProcessedItems().contains(item.getLocation().toString()) ) {
                    entries.remove(key);
                }
                helper.collectApprovedVersion(entries, item);
                // The helper replaces its exception set on every call, so the failures must be
                // copied out after each item.
                exceptions.addAll(helper.getExceptions());
            }            
        }
        
        if (!exceptions.isEmpty()) {
            // Joins every message with "<br/>" after each one, so two failures A and B yield the
            // single message "A<br/>B<br/>".
            StringBuffer buf = new StringBuffer(100);           
            for (Iterator i = exceptions.iterator(); i.hasNext();) {
                Throwable t = (Throwable) i.next();
                buf.append(t.getMessage() + "<br/>");
            }
            throw new NdRomException(buf.toString());
        }        
    }
}
