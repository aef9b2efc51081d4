/*
 * Extracts a project's NdPromItem entries, either through a configured query or by walking the
 * project's directories. The walk applies a per-project item filter on top of the current filter
 * and screens logically deleted items: without includeDeleted every deleted item is dropped, and
 * with it only those whose deletion is approved. extract(NdPromProject) sets the per-project
 * filter that the item and array overloads then use; before that call they apply the previous
 * project's filter, or none.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RomEntryLockUtil;

import java.util.Vector;

public class NdRmaAdbPromItemExtractor extends NdPromDefaultItemExtractor {
	/**
	 * Project-level filter set by extract(NdPromProject); null means only the current filter
	 * decides.
	 */
	private NdPromItemFilter itemFilter = null;
	/**
	 * When false, every logically deleted item in an ordinary directory is dropped; when true,
	 * only those whose deletion is approved are dropped.
	 */
	private boolean includeDeleted = false;

	public NdRmaAdbPromItemExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, boolean deleted) throws NdRomException {
		super(config, context);
		includeDeleted = deleted;
	}

	public NdRmaAdbPromItemExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, int nItemsRequested, boolean deleted) throws NdRomException {
		super(config, context, nItemsRequested);
		includeDeleted = deleted;
	}

	public NdRmaAdbPromItemExtractor(NdRomSchemaSupport schemaSupport, boolean deleted) {
		super(schemaSupport);
		includeDeleted = deleted;
	}

	/**
	 * With a query configuration, the query results go through filterItems; otherwise the
	 * directory walk runs with a freshly fetched project filter. The query path leaves itemFilter
	 * unchanged.
	 */
	@Override
	public NdPromItem[] extract(NdPromProject promProject) throws NdRomException {
		if (getQueryConfig() != null) {
			if (getQueryManager() == null) {
				// A query configuration without a query manager raises an error rather than
				// falling back to the walk.
				throw new NdRomException(NdStrings.lookup("CannotFindQueryManager")); //$NON-NLS-1$
			}
			NdRomQuery promQuery = lookupQuery(getQueryConfig());
			NdRomQueryResultSet results = executeQuery(promQuery, promProject);
			return filterItems(promProject, getItemsFromResultSet(promQuery.getName(), results));
		} else {
			NdPromItemFilter itemFilter = getItemFilter(promProject);
			// Each project uses its own filter; a null filter clears the previous project's one.
			this.itemFilter = itemFilter;
			return extractItems(promProject);
		}
	}

	/**
	 * Adds the item only when both the current filter and the project filter accept it.
	 */
	protected void extract(NdPromItem item, Vector items) throws NdRomException {
		if (isItemIncluded(item)) {
			addItem(item, items);
		}
	}

	/**
	 * Example: if the current filter accepts and itemFilter is null, the result is true; if the
	 * current filter accepts and itemFilter rejects, the result is false.
	 */
	private boolean isItemIncluded(NdPromItem item) throws NdRomException {
		if (!getCurrentFilter().isPromItemIncluded(item) ||
		    !(itemFilter == null || (itemFilter != null && itemFilter.isPromItemIncluded(item)))) {

			return false;
		}
		return true;
	}

	/**
	 * Filters a ready-made array with the same two filters and keeps input order; deleted status
	 * is not checked here.
	 */
	public NdPromItem[] extract(NdPromItem[] proItems) throws NdRomException {
		Vector items = new Vector(100);
		for (int i = 0; i < proItems.length; ++i) {
			if (isItemIncluded(proItems[i])) {
				items.addElement(proItems[i]);
			}
		}
		NdPromItem[] rv = new NdPromItem[items.size()];
		items.copyInto(rv);
		return rv;
	}

	/**
	 * Builds the entries to descend into, then passes each one to extract(NdRomEntry, Vector).
	 * Entries of the globally deleted items directory are taken as they are; in any other
	 * directory, logically deleted NdPromItem entries are screened by includeDeleted and by
	 * deletion approval.
	 */
	protected void extract(NdPromDirectory promDir, Vector items) throws NdRomException, NdTemplateException, NdTemplateResolveException {
		NdRomEntry[] entries = new NdRomEntry[1];

		if (promDir.isGloballyDeletedItemsDirectory()) {
			entries = com.quarilix.template.repository.util.RomEntryLockUtil.getEntries(promDir, false);
		} else {
			NdRomEntry[] tmpEntries = promDir.getEntries();
			NdRomEntry[] temp = tmpEntries;
			if (temp != null) {
				if (promDir instanceof NdPromDirectory) {
					entries = new NdPromEntry[tmpEntries.length];
				} else {
					entries = new NdRomEntry[tmpEntries.length];
				}
				for (int i = 0; i < temp.length; ++i) {
					boolean excluded = false;
					NdRomEntry entry = temp[i];
					// Example with includeDeleted true: a deleted item with a workspace whose
					// deletion is approved is excluded, while an unapproved deletion, a missing
					// workspace or a failed lookup keeps it.
					if (entry instanceof NdPromItem && ((NdPromItem) entry).isLogicallyDeleted()) {
						if (includeDeleted) {
							NdPromItem item = (NdPromItem) entry;
							String projectLocation = item.getProject().getLocation().toString();
							String itemLocation = "";
							try {
								if (item.getWorkspace() != null) {
									String workspace = item.getWorkspace().getName();
									itemLocation = item.getLocation().toString();
									boolean isApproved = NdRmaAdbSupport.isDeletionApproved(itemLocation, projectLocation, workspace);
									if (isApproved) {
										excluded = true;
									}
								}
							} catch (NdRepositoryException e) {
								//deletion status unavailable; the entry is kept
							}
						} else {
							// Without includeDeleted, every logically deleted item is excluded.
							excluded = true;
						}
					}
					// An excluded entry leaves its slot null, and the loop below still passes that
					// slot on.
					if (!excluded) {
						entries[i] = entry;
					}

				}
			}
		}

		for (int i = 0; i < entries.length; ++i) {
			extract(entries[i], items);
		}
	}
}
