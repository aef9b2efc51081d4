/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromItemImpl, which is not available to this build.
 * Plain stand-in: an item of a project held in memory: its project, location, content, version and attributes;
 * save writes an instance item of a project kept in a folder back to its file.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NdPromItemImpl implements NdPromItem, NdRomMutableItem, NdPromItemContextHolder {

    private final NdPromProject project;

    private final Object content;

    private NdLocation location;

    private NdRomDirectory parentDirectory;

    private String versionId;

    private boolean logicallyDeleted;

    private NdWorkspaceItemLoadingContext loadingContext;

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public NdPromItemImpl(Object content, NdPromProject project) {
        this.content = content;
        this.project = project;
    }

    public NdPromProject getProject() {
        return project;
    }

    public NdLocation getLocation() {
        return location;
    }

    /** Placed in a directory: its location and parent. */
    public void setLocation(NdLocation location, NdRomDirectory parentDirectory) {
        this.location = location;
        this.parentDirectory = parentDirectory;
    }

    public String getStorageName() {
        return location == null ? null : location.lastExternalComponent();
    }

    public String getDisplayName() {
        return getStorageName();
    }

    public String getVersionId() {
        return loadingContext != null ? loadingContext.getVersionId() : versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public NdRomDirectory getParentDirectory() {
        return parentDirectory;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** The attributes of those names that it has; no names: all of them. */
    public NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) throws NdRomException {
        List<NdRepositoryEntryAttribute> result = new ArrayList<>();
        for (String n : names == null ? attributes.keySet().toArray(new String[0]) : names) {
            if (attributes.containsKey(n)) {
                result.add(new NdRepositoryEntryAttribute(n, attributes.get(n)));
            }
        }
        return result.toArray(new NdRepositoryEntryAttribute[0]);
    }

    public boolean isLogicallyDeleted() {
        return logicallyDeleted;
    }

    public void setLogicallyDeleted(boolean logicallyDeleted) {
        this.logicallyDeleted = logicallyDeleted;
    }

    public NdPromItemStorageContent getItemStorageContent() {
        return content instanceof NdPromItemStorageContent ? (NdPromItemStorageContent) content : null;
    }

    public NdPromItemContent getItemContent() {
        return content instanceof NdPromItemContent ? (NdPromItemContent) content : null;
    }

    /** Writes the text set on the item, else its instance, back to its file (see NdRmaPromProjectAdapter.saveItem). */
    public void save() throws NdRomException {
        if (project instanceof com.quarilix.rma.NdRmaPromProjectAdapter) {
            ((com.quarilix.rma.NdRmaPromProjectAdapter) project).saveItem(this);
        }
    }

    public void revert() throws NdRomException {
    }

    public NdWorkspace getWorkspace() {
        return project == null ? null : project.getWorkspace();
    }

    public NdRomEntry getRomEntry() {
        return this;
    }

    /** Text content set on the item; until set, the content it was made with as text. */
    private String textContent;

    public String getContent() {
        return textContent != null ? textContent : (content == null ? null : String.valueOf(content));
    }

    public void setContent(String content) {
        this.textContent = content;
    }

    /** Whether text content was set on the item (save then writes that text). */
    public boolean isContentSet() {
        return textContent != null;
    }

    public void setLoadingContext(NdWorkspaceItemLoadingContext context) {
        this.loadingContext = context;
    }
}
