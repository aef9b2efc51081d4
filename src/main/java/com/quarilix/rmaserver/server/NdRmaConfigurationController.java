/*
 * Handles GET and POST requests by optionally capturing cleaned request parameters into an
 * NdRmaHttpConfiguration stored in the session under "RMA_HTTP_CONFIG", then routing the request
 * to a static page chosen by a UI-type parameter. Both entry points call processConfigRequest,
 * which asks isConfigOverrideEnabled whether to build that configuration and then always calls
 * dispatchToPage. dispatchToPage runs checkOperationPermission before any forward, and for the
 * "rmaxui" type reads back the configuration stored earlier in the same session. Every parameter
 * read goes through getCleanParameter, so blank values are treated as absent.
 */
package com.quarilix.rmaserver.server;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceReader;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfigurationConstants;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmax.NdRmaxLaunchConfig;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletException;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;

/**
 * This controller is for RMA HTTP based applications. When configuration
 * overriding is enabled it stores the request parameters in the session as an
 * NdRmaHttpConfiguration, then forwards the request to the page of the
 * requested UI type.
 */
public class NdRmaConfigurationController extends NdDefaultHttpServerComponent
		implements NdRmaHttpConfigurationConstants {

	/**
	 * Handles a POST request by delegating to processConfigRequest().
	 */
	@Override
	public void processHttpPost(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		processConfigRequest(request, response, session);
	}

	/**
	 * Handles a GET request by delegating to processConfigRequest().
	 */
	@Override
	public void processHttpGet(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		processConfigRequest(request, response, session);
	}

	/**
	 * Logs a message using the servlet context log.
	 * 
	 * @param message
	 *            the message
	 */
	public void log(String message) {
		getContext().log(message);
	}

	/**
	 * Logs a message and a throwable using the servlet context log.
	 * 
	 * @param message
	 *            the message
	 * @param t
	 *            the throwable
	 */
	public void log(String message, Throwable t) {
		getContext().log(message, t);
	}

	/*
	 * Stores the request's configuration in the session if overriding is
	 * enabled, then forwards the request to the requested page.
	 */
	private void processConfigRequest(NdHttpRequest request,
			NdHttpResponse response, NdHttpSession session)
			throws NdHttpServerComponentException {
		try {
			// When overriding is off, nothing in the session is changed, but the request is still
			// dispatched, so the page works with whatever configuration the session already holds.
			if (isConfigOverrideEnabled(request, response, session)) {
				String reuseRMASession = getCleanParameter(request,
						"reuseRMASession");
				// Purge the session attributes if reuseRMASession is not set to
				// true
				if (reuseRMASession == null
						|| String.valueOf(false).equalsIgnoreCase(
								reuseRMASession)) {
					session
							.removeAttribute("com.quarilix.rma.rmaSession");
					session.removeAttribute("RMA_HTTP_CONFIG");
				}
				// Set the http parameters in the NdRmaHttpConfiguration
				// object
				NdRmaHttpConfiguration configuration = new NdRmaHttpConfiguration();
				configuration
						.setConnectionRoot(getCleanParameter(request, "connectionRoot"));
				configuration.setConnectionFile(getCleanParameter(request,
						"connectionFile"));
				configuration
						.setWorkspacesRoot(getCleanParameter(request, "workspacesRoot"));
				configuration.setExclusionList(getCleanParameter(request, "exclList"));
				configuration.setAllowedProjects(getCleanParameter(request, "allowedProjects"));
				configuration.setProjectPath(getCleanParameter(request, "projectPath"));
				String openProjectDisabled = getCleanParameter(request, "openProjectDisabled");
				// A missing parameter means false; new Boolean(String) gives true only for "true"
				// ignoring case, so a value such as "yes" or "1" also yields false.
				boolean openProjectDisabledValue = Boolean.FALSE;
				if (openProjectDisabled != null) {
					openProjectDisabledValue = new Boolean(openProjectDisabled).booleanValue();
				}
				configuration.setOpenProjectDisabled(openProjectDisabledValue);
				String writable = getCleanParameter(request, "writable");
				boolean isdefaultEditMode = Boolean.FALSE;
				if (writable != null) {
					isdefaultEditMode = new Boolean(writable).booleanValue();
				}
				configuration.setDefaultEditMode(isdefaultEditMode);
				// An explicit userName always wins. Otherwise, with DMP enabled and
				// useDmMainWorkspace parsing as true, "dmpadmin" is set unconditionally for most
				// UI types, but for the one compared type only when the current user is a DMP
				// admin user; in every other case the user name stays unset.
				if (getCleanParameter(request, "userName") != null) {
					configuration
							.setUserName(getCleanParameter(request, "userName"));
				} else if (NdDMPUtil.isDmpEnabled()) {
					String useMainWorkspace = getCleanParameter(request, "useDmMainWorkspace");
					
					// Use the DMP admin user for the main workspace; the admin page requires an admin user
					if (useMainWorkspace != null && useMainWorkspace.length() > 0){	
						if(Boolean.valueOf(useMainWorkspace)){
							String uiType = getCleanParameter(request, NdDaasConstants.BKM_TYPE_QUERY_PARAM);
							// Same precedence as dispatchToPage: the BKM type parameter first,
							// then uiType.
							uiType = (uiType != null) ? uiType : getCleanParameter(request, "uiType");					
							if (uiType != null && uiType.equals("QWRtaW5QYWdl")){
								if (NdDMPUtil.isDmpAdminUser()) {
									configuration.setUserName("dmpadmin");
								}
							} else {
								configuration.setUserName("dmpadmin");
							}
						}
					}
				}
				configuration
						.setPassword(getCleanParameter(request, "password"));
				configuration.setRepositoryFolder(getCleanParameter(request,
						"repositoryFolder"));
				configuration.setRepositoryName(getCleanParameter(request,
						"repositoryName"));
				configuration.setRepositoryUserName(getCleanParameter(request,
						"repoUserName"));
				configuration.setRepositoryPassword(getCleanParameter(request,
						"repoPassword"));
				configuration.setDefaultInstancePath(getCleanParameter(request,
						"instancePath"));
				configuration
						.setLocale(getCleanParameter(request, "locale"));
				configuration.setTimeZone(getCleanParameter(request,
						"timeZone"));
				String refreshWorkspace = getCleanParameter(request, NdDaasConstants.REFRESH_WORKSPACE);
				// Kept as a Boolean object so that null records "not given", which differs from an
				// explicit false.
				Boolean refreshWorkspaceValue = null;
				if (refreshWorkspace != null) {
					refreshWorkspaceValue=Boolean.valueOf(refreshWorkspace);
				}
				configuration.setRefreshWorkspace(refreshWorkspaceValue);
				
				// Set referrer/origin
				String referrerOrigin = getCleanParameter(request, "referrerOrigin");
				// An origin is derived only when the origin check is enabled and no referrerOrigin
				// was given; otherwise the supplied value, possibly null, is stored unchanged.
				if (NdDMPUtil.isDmpOriginCheckEnabled() && (referrerOrigin == null || referrerOrigin.trim().length() == 0)) {
					// Obtain from target
					String targetOrigin = getCleanParameter(request, "targetOrigin");
					if (targetOrigin != null && targetOrigin.trim().length() > 0) {						
						int protocolEnd = 8;
						// The search for "/" starts at index 8, so pathIndex is relative to that
						// offset and is added back. Example: if the first "/" at or after index 8
						// sits at index 20 of the full string, substring(8) finds it at 12, and
						// the result is characters 0 to 19.
						int pathIndex = targetOrigin.substring(protocolEnd).indexOf("/");
						if (pathIndex > -1) {
							referrerOrigin = targetOrigin.substring(0, pathIndex + protocolEnd);	
						} else {
							referrerOrigin = targetOrigin;
						}
					} else {
						// Fall back to the default origin
						referrerOrigin = NdDMPUtil.getDefaultOrigin();
					}
				}
				configuration.setReferrerOrigin(referrerOrigin);
				// set the configuration parameters for future requests
				session.setAttribute("RMA_HTTP_CONFIG", configuration);
			}
			// forward the request to appropriate Html
			dispatchToPage(request, response, session);

		} catch (NdSecurityValidationException e) {
			// This exception is only logged; unlike the general case below it is not converted
			// into an HTTP server exception.
			log(e.getMessage(), e);
		} catch (Exception e) {
			log(e.getMessage(), e);
			throwHttpServerException(e);
		}
	}
	
	/**
	 * Returns true when the origin check is disabled or the project operation is allowed.
	 * Otherwise it writes a 401 HTML page, closes the writer and returns false, so the caller must
	 * not forward or write anything afterwards.
	 */
	private boolean checkOperationPermission(NdHttpRequest request,
			NdHttpResponse response, NdHttpSession session, String uiType) throws IOException {	
		if (NdDMPUtil.isDmpOriginCheckEnabled()) {
			String projectName = getCleanParameter(request, "projectId");				
			boolean authorized = NdDMPProjectPermissionValidator.getInstance().isOperationAllowed(projectName, uiType);
			if (!authorized) {
				response.setContentType("text/html");
				response.setStatus(401);
				NdHttpResponseWriter out = response.getWriter();
				
				try {
					NdResourceReader reader = new NdResourceReader();
					// If the page cannot be read, the catch below writes a localized plain message
					// instead, so the 401 body is never empty.
					String content = reader.readResource(getContext().getContextRealPath("/error_401.html"));
					
					// Mark the page so that its close button is removed
					if (content != null && (uiType == null || uiType.equals("openProject"))) {
						content = content.replace("<body>","<body><div id='removeCloseButton'/>");
					}
					
					out.println(content);
				} catch (NdResourceException e) {
					out.println(NdStrings.getMessage("UnauthorizedOperation"));
				}
				
				out.flush();
				out.close();
				return false;
			}
		}		
		return true;
	}

	/**
	 * Sets no-cache headers, resolves the UI type, checks permission, then forwards to the
	 * matching page; unknown or missing UI types fall through to the application root.
	 */
	private void dispatchToPage(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServletException, IOException {
		// Set Cache control		 
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		// UI type from the BKM type parameter, else from uiType
		String uiType = getCleanParameter(request, NdDaasConstants.BKM_TYPE_QUERY_PARAM);
		uiType = (uiType != null) ? uiType : getCleanParameter(request, "uiType");
		String isWorkspace = getCleanParameter(request, "isWorkspace");
		boolean isTestWorkspace = (isWorkspace != null) ? new Boolean(isWorkspace).booleanValue() : false;
		String name = getCleanParameter(request, "name");
		// Add random number to avoid browser caching
		String version = "?r="
				+ Integer.toString((int) (Math.random() * 100000.0));
		String projectName = getCleanParameter(request, "projectId");
			
		// The permission check runs before any forwarding, including the null uiType case that
		// would go to the root.
		if (!checkOperationPermission(request, response, session, uiType)) {
			return;
		}
		
		// Each branch is an exact, case-sensitive string comparison; the first match wins and
		// anything unmatched falls through to the final forward to "/".
		if (uiType != null) {
			if (uiType.equals("TmV3UHJvamVjdA==")) {
				request.getRequestDispatcher("/newproject.html" + version)
						.forward(request, response);
			} else if (uiType.equals("RGVsZXRlUHJvamVjdA==")) {
				request.getRequestDispatcher("/deleteproject.html"
						+ version).forward(request, response);
			} else if (uiType.equals("UHJvamVjdFNldHRpbmdz")) {
				request.getRequestDispatcher("/projectsettings.html"
						+ version).forward(request, response);
			} else if (uiType.equals("SW1wb3J0UHJvamVjdHM=")) {
				request.getRequestDispatcher("/importprojects.html"
						+ version).forward(request, response);
			} else if (uiType.equals("U3VibWl0VG9TdGFnaW5n")) {
				request.getRequestDispatcher("/submittostaging.html"
						+ version).forward(request, response);				
			} else if (uiType.equals("TWFuYWdlVGVhbQ==")) {
				// isWorkspace is appended as the parsed boolean, so any value other than "true"
				// (ignoring case) is sent as false.
				String suffix = "&isWorkspace=" + isTestWorkspace + "&name=" + name;
				request.getRequestDispatcher("/manageteams.html"+version+suffix).forward(request, response);
			} else if (uiType.equals("QWRtaW5QYWdl")) {
				String suffix = "&isWorkspace=" + isTestWorkspace + "&name=" + name;
				request.getRequestDispatcher("/adminpage.html"+version+suffix).forward(request, response);
			} else if (uiType.equals("P6TgRVQbvvo5VXrI")) {
				request.getRequestDispatcher("/viewprojectlinks.html"+version+"&name=" + name).forward(request, response);
			} else if (uiType.equals("V29ya3NwYWNlU2V0dGluZ3M=")) {
				request.getRequestDispatcher("/workspaceSettings.html" + version).forward(request, response);
			} else if (uiType
					.equals(NdRmaHttpConfigurationConstants.RULESET_UI)) {
				request.getRequestDispatcher(
						"/framework/webcomponents/RulesetX/index.html"
								+ version).forward(request, response);
			} else if (uiType.equals("Q2hhbmdlU3RhdHVz")) {
				request.getRequestDispatcher("/changestatus.html" + version)
						.forward(request, response);
			} else if (uiType.equals("RGVwbG95VG9Qcm9kdWN0aW9u")) {
				request.getRequestDispatcher("/deploytoproduction.html"
						+ version).forward(request, response);
			} else if (uiType.equals("rmaxui")) {
				// Add project config for RMAX
				Object attr = session.getAttribute("RMA_HTTP_CONFIG");
				// The project is registered with the launch configuration only if this session
				// holds a stored configuration, which the override path in processConfigRequest
				// creates.
				if (attr instanceof NdRmaHttpConfiguration) {
					NdRmaHttpConfiguration config = (NdRmaHttpConfiguration) attr;
					String projectRoot = config.getProjectPath();
					// Uses a client redirect instead of a server-side forward, so the browser's
					// URL changes to the project path under the context's "/rmax/projects/".
					NdRmaxLaunchConfig.getInstance().addProjectConfig(projectName, projectRoot,
							config.getReferrerOrigin(), config.getExclusionlList());
				}				
				// Redirect to RMAX to access same project context with new path
				response.clientRedirect(request.getContextPath() + "/rmax/projects/" + projectName);
			} else {
				request.getRequestDispatcher("/" + version).forward(request,
						response);
			}
		} else {
			request.getRequestDispatcher("/" + version).forward(request,
					response);
		}
	}
	
	/**
	 * The raw value is passed through the HTML input cleaner before trimming; a result that is
	 * null, empty or only whitespace is returned as null.
	 */
	private String getCleanParameter(NdHttpRequest request, String key) {		
		String value = request.getParameter(key);
		value = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(value, true);
		return (value != null && value.trim().length() > 0) ? value.trim() : null;
	}
	
	/**
	 * Precedence: a context parameter present and not "true" returns false regardless of the
	 * request; otherwise an overrideConfig of "true" returns true; otherwise a context parameter
	 * of "true" returns true; with neither, false. Example: context "false" with overrideConfig
	 * "true" gives false, while no context parameter with overrideConfig "true" gives true.
	 */
	private boolean isConfigOverrideEnabled(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) {
		// A context-parameter that disables overriding always applies
		String isHTTPOverrideConfigEnabled = getContext().getContextParameter("isHTTPOverrideConfigEnabled");
		if (isHTTPOverrideConfigEnabled != null && !Boolean.valueOf(isHTTPOverrideConfigEnabled)) {
			return false;
		}
		// Then check parameter
		String overrideConfig = getCleanParameter(request, "overrideConfig");
		if (overrideConfig != null && Boolean.valueOf(overrideConfig)) {
			return true;
		}
		// Fall back to context-parameter
        if (isHTTPOverrideConfigEnabled != null && Boolean.valueOf(isHTTPOverrideConfigEnabled)) {
        	return true;
        }
        return false;
	}
}
