/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceVersionManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdWorkspaceVersionManager {

    private boolean connected;

    public boolean isServerConnected() {
        return connected;
    }

    public void openConnection() throws NdRepositoryException {
        connected = true;
    }

    private final java.util.List<String> requests = new java.util.ArrayList<>();

    /** The check-in and check-out requests received, in order (e.g. "checkOut name"). */
    public java.util.List<String> getRequests() {
        return requests;
    }

    public void checkOut(NdRepositoryEntry[] entries) throws NdRepositoryException {
        for (NdRepositoryEntry e : entries) requests.add("checkOut " + e.getName());
    }

    public void checkIn(NdWorkspaceEntry[] entries, String comment) throws NdRepositoryException {
        for (NdWorkspaceEntry e : entries) requests.add("checkIn " + e.getName());
    }

    /** Whether the entry at the location is under version control: not in a workspace without a server. */
    public boolean isVersioned(com.quarilix.repository.naming.NdLocation location, boolean checkParents) throws NdRepositoryException {
        return false;
    }
}
