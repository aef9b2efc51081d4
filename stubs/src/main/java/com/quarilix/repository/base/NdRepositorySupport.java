/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositorySupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositorySupport {

    /** True when no lock is held on the entry. */
    public static boolean isNotCheckedOut(NdRepositoryEntryLockInfo lockInfo) {
        return lockInfo == null || !lockInfo.isEntryLocked();
    }

    public static boolean isLogicallyDeleted(NdRepositoryVersionResultSet versions) {
        return versions != null && versions.isLocallyDeleted();
    }

    /** Up to date when the working version is the current one. */
    public static boolean isUpToDate(NdRepositoryVersionResultSet versions) {
        return versions == null || java.util.Objects.equals(versions.getWorkingVersionId(), versions.getCurrentVersionId());
    }

    /** The user the repository's connection was opened for. */
    public static String getRepositoryUsername(NdRepository repository) {
        NdRepositoryConnection connection = repository.getRepositoryConnection();
        return connection != null ? connection.getUser() : null;
    }

    private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

    /** Names the user the calling thread works for (see isCheckedOutByThisUser). */
    public static void setCurrentUser(String user) {
        CURRENT_USER.set(user);
    }

    /** Locked by the calling thread's user. */
    public static boolean isCheckedOutByThisUser(NdRepositoryEntryLockInfo lockInfo) {
        return lockInfo != null && lockInfo.isEntryLocked() && java.util.Objects.equals(lockInfo.getUserId(), CURRENT_USER.get());
    }

    /** Locked by someone other than the calling thread's user. */
    public static boolean isCheckedOutByAnotherUser(NdRepositoryEntryLockInfo lockInfo) {
        return lockInfo != null && lockInfo.isEntryLocked() && !java.util.Objects.equals(lockInfo.getUserId(), CURRENT_USER.get());
    }

    /** The location of an entry: the names of its containers down to it. */
    public static com.quarilix.repository.naming.NdLocation getLocation(NdRepositoryEntry entry) {
        java.util.LinkedList<String> names = new java.util.LinkedList<>();
        for (NdRepositoryEntry e = entry; e != null; e = e.getContainerDirectory())
            if (e.getName() != null && !e.getName().isEmpty()) names.addFirst(e.getName());
        return com.quarilix.repository.naming.NdLocationFactory.createLocation("/" + String.join("/", names));
    }

    /** The value of a named attribute of an entry, or null. */
    public static String getAttributeValue(NdWorkspaceEntry entry, String name) throws NdRepositoryException {
        return attributeValueOf(entry, name);
    }

    private static String attributeValueOf(NdWorkspaceEntry entry, String name) {
        NdRepositoryEntryAttribute[] attrs = NdWorkspace.attributesOf(entry);
        if (attrs != null)
            for (NdRepositoryEntryAttribute a : attrs)
                if (name.equals(a.getAttbId())) return a.getAttbValue();
        return null;
    }

    /** The entry of the workspace at the location, or null when the workspace holds none there. */
    public static NdWorkspaceEntry lookupWorkspaceEntry(NdWorkspace workspace, com.quarilix.repository.naming.NdLocation location) throws NdRepositoryException {
        for (NdWorkspaceEntry e : workspace.getAllWorkspaceEntries())
            if (String.valueOf(getLocation(e)).equals(String.valueOf(location))) return e;
        return null;
    }

    /** The entry at the location, whose names are followed down from the folder; null when there is none. */
    public static NdWorkspaceEntry lookupWorkspaceEntry(NdWorkspaceDirectory root, com.quarilix.repository.naming.NdLocation location) throws NdRepositoryException {
        NdRepositoryEntry current = root;
        for (String name : String.valueOf(location).split("/")) {
            if (name.isEmpty()) continue;
            NdRepositoryEntry next = null;
            if (current instanceof NdRepositoryDirectory)
                for (NdRepositoryEntry e : ((NdRepositoryDirectory) current).getRepositoryEntries())
                    if (name.equals(e.getName())) { next = e; break; }
            if (next == null) return null;
            current = next;
        }
        return (NdWorkspaceEntry) current;
    }

    /** Created in a workspace and not yet checked in: no current version exists. */
    private static boolean isLocallyCreated(NdRepositoryVersionResultSet versions) {
        return versions != null && versions.getCurrentVersionId() == null && versions.getWorkingVersionId() != null;
    }

    public static boolean isLocallyCreatedByThisUser(NdRepositoryVersionResultSet versions) {
        return isLocallyCreated(versions) && java.util.Objects.equals(versions.getCreationUserId(), CURRENT_USER.get());
    }

    public static boolean isLocallyCreatedByAnotherUser(NdRepositoryVersionResultSet versions) {
        return isLocallyCreated(versions) && !java.util.Objects.equals(versions.getCreationUserId(), CURRENT_USER.get());
    }

    /** Changed in the workspace: the working version differs from the current one. */
    public static boolean isLocallyModifiedByThisUser(NdRepositoryVersionResultSet versions) {
        return versions != null && versions.getCurrentVersionId() != null && !isUpToDate(versions)
            && java.util.Objects.equals(versions.getCreationUserId(), CURRENT_USER.get());
    }

    public static boolean isLocallyModifiedByAnotherUser(NdRepositoryVersionResultSet versions) {
        return versions != null && versions.getCurrentVersionId() != null && !isUpToDate(versions)
            && !java.util.Objects.equals(versions.getCreationUserId(), CURRENT_USER.get());
    }

    public static boolean isUpdateNeeded(NdRepositoryVersionResultSet versions) {
        return !isUpToDate(versions);
    }

    /** Workspaces are not told apart by this stand-in, so a lock of this user is never in another one. */
    public static boolean isCheckedOutByThisUserInAnotherWorkspace(NdRepositoryEntryLockInfo lockInfo) {
        return false;
    }

    /** The entry of the given name directly in a directory, or null. */
    public static NdRepositoryEntry lookupEntry(NdWorkspaceDirectory directory, String name) throws NdRepositoryException {
        for (NdRepositoryEntry e : directory.getRepositoryEntries())
            if (name.equals(e.getName())) return e;
        return null;
    }

    /** The entry of that name in the folder, or null. */
    public static NdRepositoryEntry lookupEntry(NdRepositoryDirectory directory, String name) throws NdRepositoryException {
        if (directory == null || name == null) {
            return null;
        }
        for (NdRepositoryEntry entry : directory.getRepositoryEntries()) {
            if (name.equals(entry.getName())) {
                return entry;
            }
        }
        return null;
    }

    /** The value of a named attribute of an entry, or null (see getAttributeValue). */
    public static String getRepositoryEntryAttributeValue(NdWorkspaceEntry entry, String name) throws NdRepositoryException {
        return attributeValueOf(entry, name);
    }
}
