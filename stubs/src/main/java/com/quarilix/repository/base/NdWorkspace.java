/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspace, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdWorkspace extends NdRepository {

    private String name;

    private boolean versioned;

    private NdRepositoryException connectionException;

    private final NdWorkspaceVersionManager workspaceVersionManager = new NdWorkspaceVersionManager();

    public String getName() throws NdRepositoryException {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVersioned() {
        return versioned;
    }

    public void setVersioned(boolean versioned) {
        this.versioned = versioned;
    }

    /** The failure of the last connection attempt; null when connected. */
    public NdRepositoryException getConnectionException() {
        return connectionException;
    }

    public NdWorkspaceVersionManager getWorkspaceVersionManager() {
        return workspaceVersionManager;
    }

    public ConnectionManager getWorkspaceConnectionManager() {
        return new ConnectionManager();
    }

    /** Gives the connection a workspace of this kind uses for a configured connection. */
    public static class ConnectionManager {
        public NdWorkspaceConnection getImplementationWorkspaceConnection(NdWorkspaceConnection connection) {
            return connection;
        }
    }

    /** The name shown for the workspace: its name. */
    public String getDisplayName() {
        return name;
    }

    private static final java.util.Map<Object, NdRepositoryEntryAttribute[]> ENTRY_ATTRIBUTES =
        java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private final java.util.List<NdWorkspaceEntry> workspaceEntries = new java.util.ArrayList<>();

    private String workspaceUser;

    private NdCredentialsProvider credentialsProvider;

    /** The attributes last set for an entry (in any workspace), or null. */
    static NdRepositoryEntryAttribute[] attributesOf(Object entry) {
        return ENTRY_ATTRIBUTES.get(entry);
    }

    public void closeConnection() {
    }

    /** Adds an entry to those the workspace lists. */
    public void addWorkspaceEntry(NdWorkspaceEntry entry) {
        workspaceEntries.add(entry);
    }

    public NdWorkspaceEntry[] getAllWorkspaceEntries() {
        return workspaceEntries.toArray(new NdWorkspaceEntry[0]);
    }

    public NdCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(NdCredentialsProvider provider) {
        this.credentialsProvider = provider;
    }

    public String getWorkspaceUser() {
        return workspaceUser;
    }

    public void setWorkspaceUser(String user) {
        this.workspaceUser = user;
    }

    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdWorkspaceEntry entry) {
        NdRepositoryEntryAttribute[] attrs = ENTRY_ATTRIBUTES.get(entry);
        return attrs == null ? new NdRepositoryEntryAttribute[0] : attrs.clone();
    }

    public void setRepositoryEntryAttributes(NdRepositoryItem item, NdRepositoryEntryAttribute[] attributes) {
        ENTRY_ATTRIBUTES.put(item, attributes.clone());
    }

    private final java.util.Map<String, NdRepositoryEntry> entriesByName = new java.util.LinkedHashMap<>();

    /** A new, not yet added item of the given name. */
    public NdRepositoryItem createRepositoryItem(String name) {
        return new NdRepositoryItem() {
            public String getName() { return name; }
            public NdRepositoryDirectory getContainerDirectory() { return null; }
        };
    }

    /** Adds an item with its content and attributes to the workspace root. */
    public void addRepositoryItem(NdRepositoryItem item, Object content, NdRepositoryEntryAttribute[] attributes) {
        entriesByName.put(item.getName(), item);
        if (attributes != null) setRepositoryEntryAttributes(item, attributes);
    }

    /** The top-level entry of the given name: one listed by the workspace or added to it, else null. */
    public NdRepositoryEntry lookupRepositoryEntry(String name) {
        for (NdWorkspaceEntry e : getAllWorkspaceEntries())
            if (name.equals(e.getName())) return e;
        return entriesByName.get(name);
    }

    /** Keeps the attributes of an entry (of any workspace) for later lookups. */
    public static void rememberEntryAttributes(Object entry, NdRepositoryEntryAttribute[] attributes) {
        ENTRY_ATTRIBUTES.put(entry, attributes.clone());
    }
}
