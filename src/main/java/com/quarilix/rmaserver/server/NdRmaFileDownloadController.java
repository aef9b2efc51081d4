/*
 * Serves audit-log and release-details reports as CSV file downloads for a session that has a
 * repository. GET and POST both go to dispatchReport, which reads the RMA session from the request
 * attributes and rejects it when it is null or has no repository. It then picks a writer from the
 * "reportName" parameter. Each writer fetches rows from NdAdminAuditPageHandler, sets a CSV
 * content type and an attachment file name stamped with today's formatted date, and writes text
 * built by a static builder. Every field those builders write passes through escapeCsvField, and
 * any failure is logged through the servlet context before being handed to
 * throwHttpServerException.
 */
package com.quarilix.rmaserver.server;

import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditLogSearchCriteriaTO;
import com.quarilix.rmaserver.handlers.admin.page.NdAdminAuditPageHandler;
import com.quarilix.rmaserver.handlers.i18n.NdStrings;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NdRmaFileDownloadController extends NdDefaultHttpServerComponent {
	private static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";

	/**
	 * Opens the quoted file name in the Content-Disposition value; CSV_SUFFIX supplies the
	 * extension and the closing quote, so the two must always be used as a pair.
	 */
	private static final String ATTACHMENT_PREFIX = "attachment; filename=\"";

	/**
	 * Used both as the text searched for in audit attribute values and as the string key whose
	 * localized text replaces it.
	 */
	private static final String READ_ONLY_VALUE = "ReadOnly";

	/**
	 * Any value containing this text is left untouched by the ReadOnly localization, even though
	 * it also contains READ_ONLY_VALUE.
	 */
	private static final String READ_ONLY_ACCESS_VALUE = "ReadOnlyAccess";

	private static final String CSV_CONTENT_TYPE = "text/csv";

	private static final String CSV_SUFFIX = ".csv\"";

	public NdRmaFileDownloadController() {

	}

	/**
	 * Both HTTP methods share one dispatch path, so a report can be requested with either.
	 */
	@Override
	public void processHttpPost(NdHttpRequest a_request, NdHttpResponse a_response, NdHttpSession a_session)
			throws NdHttpServerComponentException, IOException {
		dispatchReport(a_request, a_response, a_session);

	}

	@Override
	public void processHttpGet(NdHttpRequest a_request, NdHttpResponse a_response, NdHttpSession a_session)
			throws NdHttpServerComponentException, IOException {
		dispatchReport(a_request, a_response, a_session);
	}

	/**
	 * Logs go to the servlet context; the report writers call the two-argument form from their
	 * catch blocks.
	 */
	public void log(String a_msg) {
		getContext().log(a_msg);
	}

	public void log(String a_msg, Throwable a_exc) {
		getContext().log(a_msg, a_exc);
	}

	private void dispatchReport(NdHttpRequest a_request, NdHttpResponse a_response, NdHttpSession a_session)
			throws NdHttpServerComponentException {
		NdHttpServletContext l_context = getContext();
		NdAjaxActionRequest actionReq = new NdAjaxActionRequest(a_request, a_session, l_context);
		// A missing attribute yields null here, which isSessionValid rejects just as it rejects a
		// session without a repository.
		NdRmaSession session = (NdRmaSession) actionReq.getAttribute("com.quarilix.rma.rmaSession");
		if( !isSessionValid(session) ){
			// Thrown before any parameter is read or any header is set, so an expired session
			// produces no partial download.
			throw new NdHttpServerComponentException(NdStrings.getString("SessionExpired"));
		}
		String reportName = a_request.getParameter("reportName");
		// A missing reportName defaults to the audit report, and names are matched ignoring case.
		if(reportName == null || reportName.equalsIgnoreCase("AUDIT_REPORT")){
			writeAuditLogReport(a_request, a_response, session);	
		}
		else if(reportName.equalsIgnoreCase("RELEASE_DETAILS_REPORT")){
			writeReleaseDetailsReport(a_request, a_response);
		}

	}

	private void writeReleaseDetailsReport(NdHttpRequest a_request, NdHttpResponse a_response) throws NdHttpServerComponentException {
		try {
			String logId = a_request.getParameter("auditLogId");
			String releaseFolderType =  a_request.getParameter("releaseType");
			// Only the release type has a default; a missing auditLogId cannot be defaulted and
			// ends the request below.
			if(releaseFolderType == null){
				// Default to Publish
				releaseFolderType = "PUBLISH";
			}
			if(logId == null){
				// Returns before the content type or download header is set, so nothing at all is
				// written.
				return;
			}
			// Summary rows and detail rows are both looked up by the same audit log id; the
			// summary rows decide which header the CSV gets.
			List releaseInfo = NdAdminAuditPageHandler.getReleaseInfo(logId, releaseFolderType);
			List releaseDetails = NdAdminAuditPageHandler.getReleaseDetails(logId);
			// set content type to CSV, then write out data.
			a_response.setContentType(CSV_CONTENT_TYPE);
			// Set a file name for the download
			a_response.setHeader(CONTENT_DISPOSITION_HEADER, ATTACHMENT_PREFIX + "ReleaseDetailsReport_"
					+ NdLcmUtils.formatDate(new Date(), NdThreadLocalLocale.getLocale()) + CSV_SUFFIX);
			// Now send out the CSV data
			a_response.getOutputStream().write(buildReleaseDetailsCsv(releaseDetails, releaseInfo).getBytes());

		} catch (Exception e) {
			// Every exception, including one from writing to the output stream, takes this path;
			// headers set before the failure are not undone.
			log(e.getMessage(), e);
			throwHttpServerException(e);
		}
		
	}

	private void writeAuditLogReport(NdHttpRequest a_request, NdHttpResponse a_response, NdRmaSession session) throws NdHttpServerComponentException {
		try {
			// get current search criteria for audit logs
			NdAuditLogSearchCriteriaTO searchCriteria = (NdAuditLogSearchCriteriaTO) session.getSessionProperties()
					.getSessionProperty("searchCriteria");
			// create a new search criteria bean in order that no changes are
			// made to the session bean
			NdAuditLogSearchCriteriaTO auditCriteria = new NdAuditLogSearchCriteriaTO();
			// Fields are copied into a fresh bean so that this request cannot change the criteria
			// stored in the session.
			auditCriteria.setFromDate(searchCriteria.getFromDate());
			auditCriteria.setToDate(searchCriteria.getToDate());
			auditCriteria.setUserName(searchCriteria.getUserName());
			auditCriteria.setLogTypes(searchCriteria.getLogTypes());
			auditCriteria.setLogSubTypes(searchCriteria.getLogSubTypes());
			auditCriteria.setLogStatus(searchCriteria.getLogStatus());
			auditCriteria.setSortedColumnIndex(searchCriteria.getSortedColumnIndex());
			auditCriteria.setSortedDirection(searchCriteria.getSortedDirection());
			// Depending on the context from which the report is invoked, set
			// the project and repository
			String rmaReportFlag = a_request.getParameter("RMAReport");
			// new Boolean(String) is true only for "true" in any letter case; null or any other
			// text leaves repository and project as the new bean has them.
			if (new Boolean(rmaReportFlag)) {
				String repository = searchCriteria.getRepositoryName();
				String project = searchCriteria.getProjectName();
				auditCriteria.setRepositoryName(repository);
				auditCriteria.setProjectName(project);
			}

			// The search runs with the copied criteria, so its sort column and direction match the
			// current search.
			List logs = NdAdminAuditPageHandler.searchLogs(auditCriteria);
			// set content type to CSV, then write out data.
			a_response.setContentType(CSV_CONTENT_TYPE);
			// Set a file name for the download
			a_response.setHeader(CONTENT_DISPOSITION_HEADER, ATTACHMENT_PREFIX + "AuditLogReport_"
					+ NdLcmUtils.formatDate(new Date(), NdThreadLocalLocale.getLocale()) + CSV_SUFFIX);
			// Now send out the CSV data
			a_response.getOutputStream().write(buildAuditLogCsv(logs).getBytes());

		} catch (Exception e) {
			log(e.getMessage(), e);
			throwHttpServerException(e);
		}
	}

	/**
	 * Builds two sections: a summary header with the releaseInfo rows, then three empty lines,
	 * then the detail header with the releaseDetails rows. A null or empty releaseInfo returns an
	 * empty string and skips the details too.
	 */
	private static String buildReleaseDetailsCsv(List releaseDetails, List releaseInfo ) throws NdRegExSyntaxException {
		StringBuffer stringBuf = new StringBuffer();
		String separator = ",";
		String newLine = "\r\n";
		String[] releaseInfoCols = {NdStrings.getString("COL_ENTITY_PATH"),NdStrings.getString("COL_ENTITY_TYPE"),
									NdStrings.getString("COL_DISPLAY_NAME"),NdStrings.getString("COL_VERSION_ID"),
									NdStrings.getString("COL_GUID"),NdStrings.getString("COL_CHECK_IN_COMMENT"),
									NdStrings.getString("COL_CHECK_IN_USER_ID"),NdStrings.getString("COL_CHECK_IN_TIMESTAMP")};
		if (releaseInfo != null && releaseInfo.size() > 0) {
			String[] integrationCols;
			// Only the first summary row is checked: element 1 equal to PUBLISH in any case
			// selects the 13 publish headers; anything else, including null, selects the 11
			// integration headers.
			Object[] objArray = (Object[]) releaseInfo.get(0);
			if(objArray[1] != null && "PUBLISH".equalsIgnoreCase(objArray[1].toString())){
				String[] publishCols = {NdStrings.getString("COL_INIT_BY_USER"),NdStrings.getString("COL_RELEASE_TYPE"),NdStrings.getString("COL_RELEASE_LABEL"),NdStrings.getString("COL_PUBLISH_TYPE"),NdStrings.getString("COL_SRC_PROJECT_LOCATION"),NdStrings.getString("COL_SRC_REPOSITORY_LOCATION"),NdStrings.getString("COL_TARGET_PROJECT_LOCATION"),NdStrings.getString("COL_TARGET_REPOSITORY_LOCATION"),NdStrings.getString("COL_RELEASE_STATUS"),NdStrings.getString("COL_DATE_CREATED"),NdStrings.getString("COL_COMMENTS"),NdStrings.getString("COL_ADVISOR_VERSION"),NdStrings.getString("COL_JAVA_VERSION")};
				integrationCols = publishCols;
			}
			else{
				String[] integrationRelCols = {NdStrings.getString("COL_INIT_BY_USER"),NdStrings.getString("COL_RELEASE_TYPE"),NdStrings.getString("COL_RELEASE_LABEL"),NdStrings.getString("COL_UNIQUE_ID"),NdStrings.getString("COL_SRC_PROJECT_LOCATION"),NdStrings.getString("COL_SRC_REPOSITORY_LOCATION"),NdStrings.getString("COL_RELEASE_STATUS"),NdStrings.getString("COL_DATE_CREATED"),NdStrings.getString("COL_COMMENTS"),NdStrings.getString("COL_ADVISOR_VERSION"),NdStrings.getString("COL_JAVA_VERSION")};
				integrationCols = integrationRelCols;
			}
			for (int i = 0; i < integrationCols.length; i++) {
				stringBuf.append(escapeCsvField(integrationCols[i]));
				// Don't print out a comma if its the last column
				if (i != (integrationCols.length - 1)) {
					stringBuf.append(separator);
				}
			}
			stringBuf.append(newLine);

			for (Iterator iterator = releaseInfo.iterator(); iterator.hasNext();) {
				Object[] objArr = (Object[]) iterator.next();
				// Rows are written with as many fields as their arrays hold; nothing checks them
				// against the header length, and null cells become empty fields.
				for (int i = 0; i < objArr.length; i++) {
					Object obj = objArr[i];
					if (obj == null) {
						obj = "";
					}
					// Escape special chars as necessary
					obj = escapeCsvField(obj.toString());
					stringBuf.append(obj);
					// Don't print out a comma if its the last column
					if (i != (objArr.length - 1)) {
						stringBuf.append(separator);
					}
				}
				stringBuf.append(newLine);
			}
			
			// Together with the newline that ends the last summary row, these three produce three
			// empty lines between the two sections.
			stringBuf.append(newLine);
			stringBuf.append(newLine);
			stringBuf.append(newLine);

			for (int i = 0; i < releaseInfoCols.length; i++) {
				stringBuf.append(escapeCsvField(releaseInfoCols[i]));
				// Don't print out a comma if its the last column
				if (i != (releaseInfoCols.length - 1)) {
					stringBuf.append(separator);
				}
			}
			stringBuf.append(newLine);

			// Detail rows always get the fixed 8-column header built above, whatever the release
			// type.
			for (Iterator iterator = releaseDetails.iterator(); iterator.hasNext();) {
				Object[] objArr = (Object[]) iterator.next();
				for (int i = 0; i < objArr.length; i++) {
					Object obj = objArr[i];
					if (obj == null) {
						obj = "";
					}
					// Escape special chars as necessary
					obj = escapeCsvField(obj.toString());
					stringBuf.append(obj);
					// Don't print out a comma if its the last column
					if (i != (objArr.length - 1)) {
						stringBuf.append(separator);
					}
				}
				stringBuf.append(newLine);
			}

		}
		return stringBuf.toString();
	}

	/**
	 * Writes the 12 localized column headers, then one CSV line per log row, with null cells as
	 * empty fields.
	 */
	private static String buildAuditLogCsv(List a_logs) throws NdRegExSyntaxException {
		StringBuffer stringBuf = new StringBuffer();
		String separator = ",";
		String newLine = "\r\n";
		String[] colArray = null;
		String[] fullCols = {NdStrings.getString("COL_NAME_LOG_ID"),NdStrings.getString("COL_NAME_LOG_TYPE_NAME"),NdStrings.getString("COL_NAME_LOG_SUB_TYPE_NAME"),NdStrings.getString("COL_NAME_LOG_TIME"),NdStrings.getString("COL_NAME_LOG_USER_NAME"),NdStrings.getString("COL_NAME_ATTRIBUTE_NAME"),NdStrings.getString("COL_NAME_ATTRIBUTE_OLD_VALUE"),NdStrings.getString("COL_NAME_ATTRIBUTE_CURRENT_VALUE"),NdStrings.getString("COL_NAME_SESSION_START_TIME"),NdStrings.getString("COL_NAME_SESSION_END_TIME"),NdStrings.getString("COL_NAME_IP_ADDRESS"),NdStrings.getString("COL_NAME_LOG_STATUS")};
		//attribute old/current value in index 6 and 7 respectively.
		colArray = fullCols;
		for (int i = 0; i < colArray.length; i++) {
			stringBuf.append(escapeCsvField(colArray[i]));
			// Don't print out a comma if its the last column
			if (i != (colArray.length - 1)) {
				stringBuf.append(separator);
			}
		}
		stringBuf.append(newLine);

		for (Iterator iterator = a_logs.iterator(); iterator.hasNext();) {
			Object[] objArr = (Object[]) iterator.next();
			for (int i = 0; i < objArr.length; i++) {
				Object obj = objArr[i];
				String value = obj == null? "": obj.toString();
				
				//Localize a plain ReadOnly attribute value; values containing ReadOnlyAccess are left as they are.
				if((i==6 || i==7) && value.indexOf(READ_ONLY_VALUE)!=-1 && value.indexOf(READ_ONLY_ACCESS_VALUE) == -1){
					int index = value.indexOf(READ_ONLY_VALUE);
					// The substring taken here always equals READ_ONLY_VALUE, and the localized
					// text is trimmed before it is inserted.
					value = value.replace(value.substring(index, index+READ_ONLY_VALUE.length()), NdStrings.getString(READ_ONLY_VALUE).trim());					
				}
			
				// Escape special chars as necessary
				value = escapeCsvField(value);
				stringBuf.append(value);
				// Don't print out a comma if its the last column
				if (i != (objArr.length - 1)) {
					stringBuf.append(separator);
				}
			}
			stringBuf.append(newLine);
		}
		return stringBuf.toString();
	}

	/**
	 * Quotes a CSV field that contains a comma, a quote or a line break.
	 */
	private static String escapeCsvField(String value) throws NdRegExSyntaxException {
		if (value == null) {
			return null;
		}
		// Fields with none of these four characters are written as is, including ones with leading
		// or trailing spaces.
		boolean needsQuotes = value.indexOf(',') > -1 || value.indexOf('"') > -1 || value.indexOf('\n') > -1 || value.indexOf('\r') > -1;
		if (needsQuotes) {
			// first replace all instances of a quote ( " ) with two quotes
			value = NdLcmUtils.replaceAll(value, "\"", "\"\"");
			// Now add double quotes to the start and end of the value
			value = "\"" + value + "\"";
		}
		return value;
	}
	
	private boolean isSessionValid(NdRmaSession session){
		// A null session and a session without a repository are both treated as expired by
		// dispatchReport.
		if(session != null && session.hasRepository()){
			return true;
		}
		else{
			return false;
		}
	}
}
