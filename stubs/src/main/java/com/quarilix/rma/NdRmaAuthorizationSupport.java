/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaAuthorizationSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaAuthorizationSupport {

    /** The entry of the session's project at the location, or null; no authorization manager is configured. */
    public static NdRmaEntry authorizedLookupByLocation(NdRmaSession session, String location) throws NdRMAException {
        return NdRmaSessionSupport.getEntryByPath(session, location);
    }

    public static NdRmaEntry authorizedLookupByLocation(NdRmaProject project, String location) throws NdRMAException {
        return project.lookupEntryByLocation(com.quarilix.repository.naming.NdLocationFactory.createLocation(location));
    }

    public static boolean isModifiableEntry(NdRmaEntry entry) {
        return NdRmaSessionSupport.canBeLocallyModifiedByThisUser(entry);
    }

    public static boolean isOperationAuthorized(NdRmaEntry entry, int operation) {
        return true;
    }

    /** The path of a sub-instance stored separately: sub-instances are not stored separately here, so the path itself. */
    public static String getSubinstanceStoredSeparatelyPath(NdRmaSession session, String path) {
        return path;
    }
}
