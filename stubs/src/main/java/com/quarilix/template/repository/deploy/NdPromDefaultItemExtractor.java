/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

import java.util.Vector;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateException;
public class NdPromDefaultItemExtractor implements NdPromItemExtractor {

    private final NdRomExtractorConfig config;

    private final NdRomSchemaSupport schemaSupport;

    private static final NdPromItemFilter ALL_ITEMS = item -> true;

    public NdPromDefaultItemExtractor(NdRomExtractorConfig config, NdRomConnectionContext context) throws NdRomException {
        this.config = config;
        this.schemaSupport = null;
    }

    public NdPromDefaultItemExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, int nItemsRequested) throws NdRomException {
        this(config, context);
    }

    public NdPromDefaultItemExtractor(NdRomSchemaSupport schemaSupport) {
        this.config = null;
        this.schemaSupport = schemaSupport;
    }

    /** The items of the project's (non-system) directories that pass the filters. */
    public NdPromItem[] extract(NdPromProject project) throws NdRomException {
        return extractItems(project);
    }

    /** No named query is configured in this stand-in. */
    protected String getQueryConfig() {
        return null;
    }

    protected Object getQueryManager() {
        return null;
    }

    protected NdRomQuery lookupQuery(String queryName) throws NdRomException {
        throw new NdRomException("No query named " + queryName);
    }

    protected NdRomQueryResultSet executeQuery(NdRomQuery query, NdPromProject project) throws NdRomException {
        throw new NdRomException("Queries are not supported");
    }

    protected NdPromItem[] getItemsFromResultSet(String queryName, NdRomQueryResultSet results) throws NdRomException {
        return new NdPromItem[0];
    }

    protected NdPromItem[] filterItems(NdPromProject project, NdPromItem[] items) throws NdRomException {
        return items;
    }

    /** The item filter of the extractor configuration, if any. */
    protected NdPromItemFilter getItemFilter(NdPromProject project) throws NdRomException {
        return config != null && config.getPromItemFilterConfig() != null ? config.getPromItemFilterConfig().getFilter() : null;
    }

    private NdPromItemFilter filter;

    /** The filter that extracted items must pass (all items pass when none is set). */
    public void setFilter(NdPromItemFilter filter) {
        this.filter = filter;
    }

    protected NdPromItemFilter getCurrentFilter() {
        return filter != null ? filter : ALL_ITEMS;
    }

    protected NdPromItem[] extractItems(NdPromProject project) throws NdRomException {
        Vector items = new Vector();
        NdPromDirectory[] dirs = project.getAllNonSystemDirectories();
        try {
            for (NdPromDirectory dir : dirs) {
                extract(dir, items);
            }
        } catch (NdTemplateException | NdTemplateResolveException e) {
            throw new NdRomException(e);
        }
        NdPromItem[] rv = new NdPromItem[items.size()];
        items.copyInto(rv);
        return rv;
    }

    protected void extract(NdRomEntry entry, Vector items) throws NdRomException, NdTemplateException, NdTemplateResolveException {
        if (entry instanceof NdPromItem) {
            extract((NdPromItem) entry, items);
        }
    }

    protected void extract(NdPromItem item, Vector items) throws NdRomException {
        if (getCurrentFilter().isPromItemIncluded(item)) {
            addItem(item, items);
        }
    }

    /** Items directly in the directory; sub-directories are listed by the project on their own. */
    protected void extract(NdPromDirectory directory, Vector items) throws NdRomException, NdTemplateException, NdTemplateResolveException {
        NdRomEntry[] entries = directory.getEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            extract(entries[i], items);
        }
    }

    protected void addItem(NdPromItem item, Vector items) {
        items.addElement(item);
    }
}
