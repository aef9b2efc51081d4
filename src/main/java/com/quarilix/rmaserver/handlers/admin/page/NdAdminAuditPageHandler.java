/*
 * Static facade over the audit log DAO: each method fetches the DAO from NdDataAccessorFactory on
 * every call and returns its result. The command processor calls getAllLogTypes,
 * getAllLogSubTypes, searchLogs and resultsCount, and the release lookups pass their keys straight
 * through.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.rmaserver.auditlog.NdAuditLogSearchCriteriaTO;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;

import java.util.List;

public final class NdAdminAuditPageHandler {
    private static NdAuditLogSearchCriteriaTO searchCriteria = null;

    public static List getAllLogTypes() {
        List logTypes = NdDataAccessorFactory.getAuditLogDao().getLogTypes();
        // A null from the DAO is returned as null rather than as an empty list, so callers receive
        // the DAO's result unchanged either way.
        if (logTypes == null) {
            return null;
        }
        return logTypes;
    }

    public static List getAllLogSubTypes(List logTypeIds) {
        List logSubTypes = NdDataAccessorFactory.getAuditLogDao().getLogSubTypes(logTypeIds);
        if (logSubTypes == null) {
            return null;
        }
        return logSubTypes;
    }

    public static List searchLogs(NdAuditLogSearchCriteriaTO criteria) {
        List results = NdDataAccessorFactory.getAuditLogDao().searchLogs(criteria);
        if (results == null) {
            return null;
        }
        return results;
    }

    public static long resultsCount(NdAuditLogSearchCriteriaTO criteria) {
        return NdDataAccessorFactory.getAuditLogDao().resultsCount(criteria);
    }

    public static List getReleaseInfo(String first, String second) {
        return NdDataAccessorFactory.getAuditLogDao().getReleaseInfo(first, second);
    }

    public static List getReleaseDetails(String releaseKey) {
        return NdDataAccessorFactory.getAuditLogDao().getReleaseDetails(releaseKey);
    }
}
