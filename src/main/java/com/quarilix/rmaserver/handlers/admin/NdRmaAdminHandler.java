package com.quarilix.rmaserver.handlers.admin;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.admin.page.NdAbstractAdminCommandProcessor;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;

import org.w3c.dom.Document;

/**
 * This class handles all the requests originating from Admin app.
 * 
 * 
 */
public class NdRmaAdminHandler extends NdAbstractActionHandler {

	/**
	 * This method returns the command processor for the given page view.
	 * 
	 * @param aPageViewRequested
	 *            Current page view.
	 * 
	 * @return Concrete instance of the command processor.
	 * @throws NdRmaServerException
	 */
	private NdAbstractAdminCommandProcessor createCommandProcessor(String aPageViewRequested) throws NdRmaServerException {
		// Each page view name is an init parameter whose value is the processor class name.
		String className = (String) this.getInitParameter(aPageViewRequested);

		NdAbstractAdminCommandProcessor processor = null;
		if (className == null) {
			throw new NdRmaServerException(NdStrings.formatMessage("InitializationFailed", this.getClass().getName()));
		}

		try {
			Class paramClass = Class.forName(className);
			// The class needs an accessible no-arg constructor. A new processor is built for every
			// request.
			processor = (NdAbstractAdminCommandProcessor) paramClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw new NdRmaServerException(NdStrings.formatMessage("InitializationFailed", this.getClass().getName()), e);
		} catch (SecurityException e) {
			throw new NdRmaServerException(NdStrings.formatMessage("InitializationFailed", this.getClass().getName()), e);
		} catch (InstantiationException e) {
			throw new NdRmaServerException(NdStrings.formatMessage("InitializationFailed", this.getClass().getName()), e);
		} catch (IllegalAccessException e) {
			throw new NdRmaServerException(NdStrings.formatMessage("InitializationFailed", this.getClass().getName()), e);
		} catch (IllegalArgumentException e) {
			throw new NdRmaServerException(NdStrings.formatMessage("InitializationFailed", this.getClass().getName()), e);
		}
		return processor;
	}

	@Override
	public Document execute(NdActionRequest aActionRequest) throws NdRmaServerException {
		// Get the session from the request
		NdRmaSession session = getRmaSession(aActionRequest);

		// Get the parsed action from the request
		NdAction action = aActionRequest.getAction();
		if (action == null) {
			throw new NdRmaServerException(NdStrings.formatMessage("NullValueEncountered", NdAction.class.getName()));
		}

		// Check for session validity
		if (!isSessionValid(aActionRequest, session)) {
			// An invalid session returns the action's current document without running any
			// processor.
			return action.getDocumentForResponse();
		}

		// Preset only when no earlier exception is recorded on the action.
		if (!action.hasResponseExceptions()) {
			action.setResponseStatus("success");
		}

		// get the page view for which response needs to be generated.
		String pageViewRequested = action.getRequestParameter(NdAdminCommandConstants.PAGE_VIEW_REQUESTED);
		String RMAReport = action.getRequestParameter(NdAdminCommandConstants.RMA_REPORT);

		if (pageViewRequested == null || "".equals(pageViewRequested)) {
			throw new NdRmaServerException(NdStrings.formatMessage("MissingRequestParameter",
					NdAdminCommandConstants.PAGE_VIEW_REQUESTED));
		}

		// With authorization disabled, no feature check is made at all.
		boolean isAuthorizationEnabled = session.getSessionProperties().isAuthorizationEnabled();

		// Only the audit page's report view skips this check: that page checks its own access.
		if ((RMAReport == null || RMAReport.equals("false") || !NdAdminCommandConstants.PAGE_AUDIT.equals(pageViewRequested))
				&& isAuthorizationEnabled && !isAdminAuditReportAllowed(session)) {
			// The processor is never created when access is denied.
			action.addResponseException(new NdRMAException(NdStrings.getMessage("AccessDenied")));
			action.setResponseStatus("error");
			return action.getDocument(true);
		}

		// Get the responsible concrete command processor and execute it to
		// generate the response.
		NdAbstractAdminCommandProcessor processor = createCommandProcessor(pageViewRequested);
		try {
			// Only NdRmaServerException becomes an error document. Other exceptions propagate to
			// the caller.
			processor.execute(aActionRequest);
		} catch (NdRmaServerException e) {
			action.addResponseException(e, "ERR_0X00", e.getMessage(), null);
			action.setResponseStatus("error");
			return action.getDocumentForResponse();
		}

		// Status is success whenever the processor returns normally, even if it recorded
		// exceptions without throwing.
		action.setResponseStatus("success");

		return action.getDocument(true);
	}

	/**
	 * This method determines if the user of the given session has the user
	 * admin feature.
	 * 
	 * @param aRmaSession
	 * 
	 * @return Returns <code>true</code> if the user has permission to the user
	 *         admin feature; otherwise <code>false</code>.
	 */
	protected boolean isAdminAuditReportAllowed(NdRmaSession aRmaSession) throws NdRmaServerException {
		// The "userObject" property must hold a non-null NdIRmaUser, since canAccess dereferences
		// it.
		NdIRmaUser user = (NdIRmaUser) aRmaSession.getSessionProperties().getSessionProperty("userObject");
		// Feature names match ignoring case, so "user_admin" would also grant access.
		return NdAdminHelper.canAccess(user, "USER_ADMIN");
	}
}
