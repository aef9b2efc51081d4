/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaAuthorizationSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaAuthorizationSupport {

    /** The entry of the session's project at the location, or null; no authorization manager is configured. */
    /** The entry at the location in the session's project; a lookup failure is thrown unchecked. */
    public static NdRmaEntry authorizedLookupByLocation(NdRmaSession session, String location) {
        try {
            return NdRmaSessionSupport.getEntryByPath(session, location);
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    public static NdRmaEntry authorizedLookupByLocation(NdRmaProject project, String location) {
        try {
            return project.lookupEntryByLocation(com.quarilix.repository.naming.NdLocationFactory.createLocation(location));
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    public static boolean isModifiableEntry(NdRmaEntry entry) {
        return NdRmaSessionSupport.canBeLocallyModifiedByThisUser(entry);
    }

    public static boolean isOperationAuthorized(NdRmaEntry entry, int operation) throws NdRMAException {
        return true;
    }

    /** The path of a sub-instance stored separately: sub-instances are not stored separately here, so the path itself. */
    public static String getSubinstanceStoredSeparatelyPath(NdRmaSession session, String path) {
        return path;
    }
}
