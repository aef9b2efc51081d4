/*
 * Serves the admin audit-log page. execute checks the caller's rights, reads the integer command
 * code and passes control to dispatchCommand and then handleSubCommand. handleSubCommand reads the
 * page's parameters, queries audit data through NdAdminAuditPageHandler and returns a JSON string.
 * That string is wrapped in a CDATA section under data/json-data and set as the action's response.
 * The GetTableData branch also stores its search criteria in the session under "searchCriteria"
 * before searching.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditLogSearchCriteriaTO;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdAdminAuditPageCommandProcessor extends NdAbstractAdminCommandProcessor {
    @Override
    public Document execute(NdActionRequest paramNdActionRequest) throws NdRmaServerException {
        NdAction localNdAction = paramNdActionRequest.getAction();
        NdRmaSession localNdRmaSession = getRmaSession(paramNdActionRequest);
        String rmaReport = localNdAction.getRequestParameter("RMAReport");
        // This condition is the exact negation of the one below, so exactly one of the two checks
        // is entered. The role check covers every request except an RMA report on a DMP-enabled
        // server whose session does not have BKM hosting enabled. That case gets the project
        // permission check instead.
        if ((rmaReport == null) || (!rmaReport.equalsIgnoreCase("true")) || (!NdDMPUtil.isDMPEnabled())
                || (localNdRmaSession.getSessionProperties().isBKMHostEnabled())) {

            try {
                checkAccess(paramNdActionRequest, "ADMIN_AUDIT_REPORTS");

            } catch (NdRmaServerException localNdRmaServerException) {

                // Falls back to the narrower AUDIT_REPORTS permission when ADMIN_AUDIT_REPORTS is
                // refused. If this also fails, its exception propagates and the request is denied.
                checkAccess(paramNdActionRequest, "AUDIT_REPORTS");
            }
        }

        if ((rmaReport != null) && (rmaReport.equalsIgnoreCase("true")) && (NdDMPUtil.isDMPEnabled())
                && (!(localNdRmaSession.getSessionProperties().isBKMHostEnabled()))) {
            NdRmaProject localNdRmaProject = localNdRmaSession.getProject();
            // With no project on the session the permission check is skipped. Any NdRMAException
            // from resolving the GUID or validating it is reported as the same UserPermission
            // denial.
            if (localNdRmaProject != null) {
                try {
                    String projectGuid = NdRmaProjectEndpointsHelper.getRmaProjectGUID(localNdRmaProject);
                    if (!(NdDMPProjectPermissionValidator.getInstance().isOperationAllowed(projectGuid, null))) {
                        throw new NdRmaServerException(NdStrings.getMessage("UserPermission"));
                    }
                } catch (NdRMAException localNdRMAException) {
                    throw new NdRmaServerException(NdStrings.getMessage("UserPermission"));
                }
            }
        }

        int commandCode = getCommandCodeFromRequest(paramNdActionRequest);

        String jsonData = dispatchCommand(commandCode, localNdRmaSession, localNdAction);

        // The JSON goes into a CDATA section, so its quotes and brackets need no XML escaping
        // inside the returned document.
        Document localDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element dataElement = localDocument.createElement("data");
        Element jsonDataElement = localDocument.createElement("json-data");
        jsonDataElement.appendChild(localDocument.createCDATASection(jsonData));

        dataElement.appendChild(jsonDataElement);
        localDocument.appendChild(dataElement);
        localNdAction.setResponseData(dataElement);

        return localNdAction.getDocument(true);
    }

    private String dispatchCommand(int commandCode, NdRmaSession paramNdRmaSession, NdAction paramNdAction) throws NdRmaServerException {
        String result = null;

        // Only command code 1 is handled; any other code leaves the result null.
        switch (commandCode) {
            case 1:
                result = handleSubCommand(paramNdAction, paramNdRmaSession);
        }
        return result;
    }

    private String handleSubCommand(NdAction paramNdAction, NdRmaSession paramNdRmaSession)
            throws NdRmaServerException {
        // An unrecognised sub-command falls through every branch and returns this empty string.
        String result = "";
        JSONObject localJSONObject = new JSONObject();
        NdAuditLogSearchCriteriaTO localNdAuditLogSearchCriteriaTO;
        try {
            String subCommand = getParameter("SubCommand", paramNdAction);
            if ((subCommand == null) || ("".equals(subCommand))) {
                throw new NdRmaServerException(NdStrings.formatMessage("MissingRequestParameter", "SubCommand"));
            }
            // ViewForm and SearchLogs both return all log types plus the sub-types for a chosen
            // set of type IDs; only the way the IDs are chosen differs.
            if ((("ViewForm".equalsIgnoreCase(subCommand)) || ("SearchLogs".equalsIgnoreCase(subCommand)))) {
                List allLogTypes = NdAdminAuditPageHandler.getAllLogTypes();
                ArrayList localArrayList = new ArrayList();
                boolean isRmaReport = false;

                String reportParam = getParameter("RMAReport", paramNdAction);
                String[] ReportTypes = paramNdAction.getRequestParameterValues("ReportTypes");
                // new Boolean(String) is true only for "true" in any letter case, so any other
                // value, such as "yes", counts as false.
                if (reportParam != null)
                    isRmaReport = new Boolean(reportParam);

                // For an RMA report or a search, the IDs come from the ReportTypes parameters,
                // keeping only values that parse as positive longs. For example, "3", "x", "0",
                // "-2" yields just [3]. A plain ViewForm instead uses the ID of every known log
                // type.
                if (isRmaReport) {
                    for (int i = 0; i < ReportTypes.length; i++) {
                        if (parseLongOrZero(ReportTypes[i]) > 0L) {
                            localArrayList.add(new Long(ReportTypes[i]));
                        }
                    }
                } else if ("SearchLogs".equalsIgnoreCase(subCommand)) {
                    for (int i = 0; i < ReportTypes.length; i++) {
                        if (parseLongOrZero(ReportTypes[i]) > 0L) {
                            localArrayList.add(new Long(ReportTypes[i]));
                        }
                    }
                } else {
                    for (int i = 0; i < allLogTypes.size(); i++) {
                        localArrayList.add(((NdAuditLogType) allLogTypes.get(i)).getAuditLogTypeId());
                    }

                }

                List allLogSubTypes = NdAdminAuditPageHandler.getAllLogSubTypes(localArrayList);
                String logTypesJson = getJsonString(allLogTypes);
                String logSubTypesJson = getJsonString(allLogSubTypes);
                // Each value is itself JSON text, so the client receives JSON strings nested
                // inside the outer object and must parse them again.
                localJSONObject.put("allLogTypes", logTypesJson);
                localJSONObject.put("logSubTypes", logSubTypesJson);
                result = localJSONObject.toString();
            } else if ("GetLogSubTypes".equalsIgnoreCase(subCommand)) {
                List logTypeIds = null;
                List logSubTypes = null;

                // The type IDs are read from ReportTypes and filtered the same way as in ViewForm.
                // The reply then carries both the matching sub-types and the full type list.
                String[] LogTypes = paramNdAction.getRequestParameterValues("ReportTypes");
                logTypeIds = new ArrayList();
                int i = 0;
                for (i = 0; i < LogTypes.length; i++) {
                    if (parseLongOrZero(LogTypes[i]) > 0L) {
                        logTypeIds.add(new Long(LogTypes[i]));
                    }
                }

                logSubTypes = NdAdminAuditPageHandler.getAllLogSubTypes(logTypeIds);
                String allLogTypesJson = getJsonString(NdAdminAuditPageHandler.getAllLogTypes());
                localJSONObject.put("logSubTypes", getJsonString(logSubTypes));
                localJSONObject.put("allLogTypes", allLogTypesJson);

                result = localJSONObject.toString();
            } else if ("GetTableData".equalsIgnoreCase(subCommand)) {
                List searchResults = null;

                String fromDate = getParameter("FromDate", paramNdAction);
                String toDate = getParameter("ToDate", paramNdAction);
                String userName = getParameter("UserName", paramNdAction);
                String projectName = getParameter("ProjectName", paramNdAction);
                String instanceName = getParameter("InstanceName", paramNdAction);
                String[] str_Status = paramNdAction.getRequestParameterValues("ReportTypes");
                String[] str_sts = paramNdAction.getRequestParameterValues("ReportSubTypes");
                String[] str_mgs = paramNdAction.getRequestParameterValues("Status");
                String str_report = getParameter("RMAReport", paramNdAction);
                String str_pgStart = getParameter("PageStart", paramNdAction);
                String str_PgSize = getParameter("PageSize", paramNdAction);
                String str_schtrms = getParameter("SearchTerm", paramNdAction);
                String str_colIdx = getParameter("SortedColumnIndex", paramNdAction);
                String str_sortDir = getParameter("SortedDirection", paramNdAction);

                // Absent text filters become empty strings, and an absent page start or size
                // becomes -1 before parsing. SortedColumnIndex has no default, so it must be a
                // valid integer or Integer.parseInt throws.
                fromDate = fromDate == null ? "" : fromDate;
                toDate = toDate == null ? "" : toDate;
                userName = userName == null ? "" : userName;
                projectName = projectName == null ? "" : projectName;
                instanceName = instanceName == null ? "" : instanceName;
                str_pgStart = str_pgStart == null ? "-1" : str_pgStart;
                str_PgSize = str_PgSize == null ? "-1" : str_PgSize;
                str_schtrms = str_schtrms == null ? "" : str_schtrms;

                ArrayList localArrayList = new ArrayList();

                for (int i = 0; i < str_Status.length; i++) {
                    if (parseLongOrZero(str_Status[i]) > 0L) {
                        localArrayList.add(new Long(str_Status[i]));
                    }
                }
                ArrayList subTypeList = new ArrayList();
                for (int i = 0; i < str_sts.length; i++) {
                    if (parseLongOrZero(str_sts[i]) > 0L) {
                        subTypeList.add(new Long(str_sts[i]));
                    }
                }
                ArrayList statusList = new ArrayList();
                for (int i = 0; i < str_mgs.length; i++) {
                    // Status values are upper-cased so the criteria carry them in one letter case;
                    // unlike the type lists, they are not filtered.
                    statusList.add(str_mgs[i].toUpperCase());
                }

                localNdAuditLogSearchCriteriaTO = new NdAuditLogSearchCriteriaTO();
                localNdAuditLogSearchCriteriaTO.setFromDate(fromDate);
                localNdAuditLogSearchCriteriaTO.setToDate(toDate);
                localNdAuditLogSearchCriteriaTO.setUserName(userName);
                localNdAuditLogSearchCriteriaTO.setProjectName(projectName);
                localNdAuditLogSearchCriteriaTO.setInstanceName(instanceName);
                localNdAuditLogSearchCriteriaTO.setLogTypes(localArrayList);
                localNdAuditLogSearchCriteriaTO.setLogSubTypes(subTypeList);
                localNdAuditLogSearchCriteriaTO.setLogStatus(statusList);
                localNdAuditLogSearchCriteriaTO.setSearchTerm(str_schtrms);
                localNdAuditLogSearchCriteriaTO.setPageStart(Integer.parseInt(str_pgStart));
                localNdAuditLogSearchCriteriaTO.setPageSize(Integer.parseInt(str_PgSize));
                localNdAuditLogSearchCriteriaTO.setSortedColumnIndex(Integer.parseInt(str_colIdx));
                localNdAuditLogSearchCriteriaTO.setSortedDirection(str_sortDir);

                Boolean Ok = new Boolean(str_report);
                // For an RMA report, the repository location and the session's project location
                // are set on the criteria, and the latter replaces the request's ProjectName.
                if (Ok) {
                    String str_reposyName = paramNdRmaSession.getRepository().getRawRepositoryLocation();
                    String str_prjctName = paramNdRmaSession.getSessionProperties().getProjectLocationAsString();

                    localNdAuditLogSearchCriteriaTO.setRepositoryName(str_reposyName);
                    localNdAuditLogSearchCriteriaTO.setProjectName(str_prjctName);

                }
                try {
                    // The criteria are saved on the session before the search runs. A failure to
                    // store them aborts the request as a server exception.
                    paramNdRmaSession.getSessionProperties().setSessionProperty("searchCriteria", localNdAuditLogSearchCriteriaTO);
                } catch (NdRMAException localNdRMAException) {
                    throw new NdRmaServerException(localNdRMAException);
                }
                // The same criteria object drives both the result list and the count, so
                // totalResultsCount and allSearchResults are computed from identical filters.
                searchResults = NdAdminAuditPageHandler.searchLogs(localNdAuditLogSearchCriteriaTO);
                long Count = NdAdminAuditPageHandler.resultsCount(localNdAuditLogSearchCriteriaTO);

                localJSONObject.put("allSearchResults", getJsonString(searchResults));
                localJSONObject.put("totalResultsCount", Count);
                result = localJSONObject.toString();
            }

        } catch (JSONException localJSONException) {
            // JSON building errors are rethrown wrapped in the server exception this method
            // declares.
            throw new NdRmaServerException(localJSONException);
        }

        return result;
    }

    /**
     * Any parse failure, including a null argument, yields 0. Callers keep only values above 0, so
     * zero, negative and non-numeric entries are all dropped.
     */
    private long parseLongOrZero(String paramString) {
        try {
            return Long.parseLong(paramString);
        } catch (Exception localException) {
        }
        return 0L;
    }
}
