package com.quarilix.rmaserver.server;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.common.NdActionConfiguration;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdActionInitializationException;
import com.quarilix.rmaserver.common.NdRmaServerConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.preferences.NdUIPreferencesStoreFactory;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * This class extends com.quarilix.web.NdDefaultHttpServerComponent and overrides the processHttpPost() and
 * processHttpGet() methods. Both methods delegate to a handleRequest() method.
 */
public class NdRmaActionsController extends NdDefaultHttpServerComponent
		implements NdActionConfigurationConstants, NdRmaServerConstants {
	/**
	 * One controller instance serves every request, so this configuration is created on the first
	 * request and then reused. destroy() clears it.
	 */
	private NdActionConfiguration actionConfiguration = null;
	/**
	 * Each request overwrites this and destroy() reads it, so it holds the context path of the
	 * latest request, or null if no request was handled.
	 */
	private String contextPath = null;

	@Override
	public void processHttpPost(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		handleRequest(request, response, session);
	}

	@Override
	public void processHttpGet(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		handleRequest(request, response, session);
	}

	public void log(String message) {
		getContext().log(message);
	}

	public void log(String message, Throwable t) {
		getContext().log(message, t);
	}

	/**
	 * Releases the action configuration and resets the UI preferences store
	 * of this context.
	 */
	@Override
	public void destroy() {
		NdActionConfiguration.purgeInstance(getContext());
		actionConfiguration = null;
		NdUIPreferencesStoreFactory.getInstance().resetStore(contextPath);
	}

	/**
	 * This method handles the request and partially handles the response.
	 * Exception conditions are propagated to the writeErrorResponse method of
	 * this class.
	 * 
	 * @param request
	 *            the servlet request
	 * @param response
	 *            the servlet response
	 */
	private void handleRequest(NdHttpRequest request, NdHttpResponse response,
			NdHttpSession session) throws NdHttpServerComponentException {
		NdActionRequest actionRequest = null;
		Document documentForResponse = null;

		try {
			// Clear UI preferences left on this thread by an earlier request
			NdThreadLocalLocale.setLocale(null);
			NdProviderContext.setDisplayLocale(null);
			ThreadTimeZone.setTimeZone(null);
			NdHttpServletContext context = getContext();
			if (actionConfiguration == null) {
				actionConfiguration = NdActionConfiguration.getInstance(context);
			}

			NdAbstractActionHandler actionHandler = null;
			String handlerClassName = null;
			Hashtable handlerParams = null;
			contextPath = request.getContextPath();
			actionRequest = new NdAjaxActionRequest(request, session, context);
			// The application type comes from the action's APPLICATION_TYPE parameter, then from
			// the session's application type, then falls back to "RMA". When no action was parsed
			// it is "RMA" at once.
			String defaultApplicationType = (actionRequest.getAction() == null) ? "RMA"
					: actionRequest.getAction().getRequestParameter(
							"APPLICATION_TYPE");
			NdRmaSessionProperties sessionProps = getRmaSessionProperties(actionRequest);
			if (defaultApplicationType == null) {
				defaultApplicationType = (sessionProps != null && sessionProps
						.getApplicationType() != null) ? sessionProps
						.getApplicationType() : "RMA";
			}
			// Every handler lookup below is keyed by this type, so the configuration for it must
			// be loaded first.
			actionConfiguration.loadConfiguration(context,
					defaultApplicationType);
			if (actionRequest.getAction() == null) {
				// A request without a parseable action is routed to the handler configured under
				// "error_action".
				handlerClassName = actionConfiguration.getActionHandler(
						"error_action", defaultApplicationType);
			} else {
				String aId = actionRequest.getActionId();
				// reject action ids containing spaces or quotes
				if (aId != null
						&& (aId.indexOf(" ") >= 0 || aId.indexOf("\"") >= 0 || aId
								.indexOf("\'") >= 0)) {
					throw new NdHttpServerComponentException(NdStrings
							.getMessage("InvalidAction", aId));
				}
				handlerClassName = actionConfiguration.getActionHandler(aId,
						defaultApplicationType);
				if (handlerClassName != null) {
					handlerParams = actionConfiguration
							.getActionInitParamaters(
									actionRequest.getActionId(),
									defaultApplicationType);
					// These values are always put, replacing any init parameter of the same name
					// from the configuration.
					handlerParams.put("isIEBrowser",
							new Boolean(isIEBrowser(request)));
					handlerParams.put("isSessionCookieLess", new Boolean(
							session.isCookieless()));
					if (request.getHeader("User-Agent") != null) {
						handlerParams.put("User-Agent", request
								.getHeader("User-Agent"));
					}
					handlerParams.put("sessionId", session.getId());
					handlerParams.put("contextName", contextPath);
					String applicationRoot = getContext().getContextRealPath(
							"/");
					// The three roots below only fill gaps: a value already present in the
					// configuration is kept. If the real path is null, applicationRoot and
					// defaultWorkspacesRoot stay unset, while connectionRoot falls back to the
					// literal "/connections".
					if (applicationRoot != null
							&& handlerParams.get("applicationRoot") == null) {
						handlerParams.put("applicationRoot", applicationRoot);
					}
					String connectionRoot = getContext().getContextRealPath(
							"/connections");
					if (handlerParams.get("connectionRoot") == null) {
						if (connectionRoot != null) {
							handlerParams.put("connectionRoot", connectionRoot);
						} else {
							handlerParams.put("connectionRoot", "/connections");
						}
					}
					String defaultWSRoot = getContext().getContextRealPath(
							"/workspaces");
					if (defaultWSRoot != null
							&& handlerParams.get("defaultWorkspacesRoot") == null) {
						handlerParams.put("defaultWorkspacesRoot",
								defaultWSRoot);
					}
				}
			}

			// This is also reached when no error_action handler is configured.
			if (handlerClassName == null) {
				throw new NdActionInitializationException(NdStrings.getMessage(
						"UnableToFindHandler", actionRequest.getActionId()));
			}

			// reload project permissions
			NdDMPProjectPermissionValidator.getInstance()
					.reloadProjectPermissions(
							NdAbstractActionHandler
									.getRmaSession(actionRequest));

			// The user's locale and time zone are applied only after the handler exists, so
			// anything that fails before this point runs with the cleared thread values.
			actionHandler = createActionHandler(handlerClassName.trim(),
					handlerParams);
			// Set the UI preferences specified in the session object
			if (sessionProps != null) {
				if (sessionProps.getUserLocale() != null) {
					NdThreadLocalLocale.setLocale(sessionProps.getUserLocale());
					NdProviderContext.setDisplayLocale(sessionProps
							.getUserLocale());
				}
				if (sessionProps.getUserTimeZone() != null) {
					ThreadTimeZone.setTimeZone(sessionProps.getUserTimeZone());
				}
			}
			if (actionRequest != null && actionRequest.getAction() != null) {
				// Both branches log at FINEST; the full action text is used only when the logger
				// level is FINEST.
				NdLogger.getInstance().log(
						(NdLogger.getInstance().getLevel()
								.equals(NdLogLevel.FINEST)) ? actionRequest
								.getAction().toString() : actionRequest
								.getActionId(), NdLogLevel.FINEST);
			}
			documentForResponse = actionHandler.execute(actionRequest);
			writeXmlResponse(response, documentForResponse);
		} catch (NdRmaServerException e) {
			// An NdRmaServerException whose cause chain holds an NdDataConnectionException is
			// written as an error document. Any other is rethrown as an HTTP server exception.
			log(e.getMessage(), e);
			if (NdWrappedExceptionSupport
					.getMatchingSourceThrowable(
							e,
							"com.quarilix.data.NdDataConnectionException") != null) {
				if (!NdSystemProperties.isRMADebugModeEnabled()) {
					// Outside debug mode the client gets only the generic database message, never
					// the underlying error.
					writeErrorResponse(actionRequest, response,
							new NdRmaServerException(NdStrings.getMessage(
									"unableToConnectTodatabase")));
				} else {
					writeErrorResponse(actionRequest, response, e);
				}
			} else {
				throwHttpServerException(e);
			}
		} catch (NdSecurityValidationException e) {
			log(NdStrings.getMessage("SecurityValidationError"), e);
			if (!NdSystemProperties.isRMADebugModeEnabled()) {
				// Outside debug mode a new exception carries only the message, without the
				// original cause.
				writeErrorResponse(actionRequest, response,
						new NdSecurityValidationException(e.getMessage()));
			} else {
				writeErrorResponse(actionRequest, response, e);
			}
		} catch (NdDataConnectionException e) {
			log(NdStrings.getMessage("unableToConnectTodatabase"), e);
			if (!NdSystemProperties.isRMADebugModeEnabled()) {
				writeErrorResponse(actionRequest, response,
						new NdRmaServerException(NdStrings
								.getMessage("unableToConnectTodatabase")));
			} else {
				writeErrorResponse(actionRequest, response, e);
			}
		} catch (Exception e) {
			log(e.getMessage(), e);
			throwHttpServerException(e);
		}
	}

	/**
	 * Throws an NdRmaServerException for a handler class that cannot be
	 * loaded; the cause is attached only in debug mode.
	 */
	private NdAbstractActionHandler throwHandlerNotFound(String className,
			Exception e) throws NdRmaServerException {
		// This method always throws. The declared return type lets callers end with "return
		// throwHandlerNotFound(...)".
		if (NdSystemProperties.isRMADebugModeEnabled()) {
			throw new NdRmaServerException(NdStrings.getMessage(
					"UnableToFindHandlerClass", className), e);
		}
		throw new NdRmaServerException(NdStrings.getMessage(
				"UnableToFindHandlerClass", className));
	}

	/**
	 * writes an error to the response using the String representation of the
	 * the exception argument. This method is invoked when an exception occurs.
	 * 
	 * @param e
	 *            the exception to be used in constructing the error message for
	 *            the response.
	 * @param response
	 *            the response object
	 */

	private void writeErrorResponse(NdActionRequest action,
			NdHttpResponse response, Exception e)
			throws NdHttpServerComponentException {
		try {
			// An error document needs a parsed action; without one the exception is rethrown
			// instead of written.
			NdAction returnAction = action.getAction();
			if (returnAction != null) {
				returnAction
						.setResponseExceptions(new Exception[] { e });
				Document errDoc = ((NdAction) returnAction)
						.getDocumentForResponse();
				writeXmlResponse(response, errDoc);
			} else {
				throwHttpServerException(e);
			}
		} catch (Exception ex) {
			throwHttpServerException(ex);
		}
	}

	/**
	 * This method uses reflection to instantiate an instance of an action
	 * handler class, i.e, a subclass of the NdAbstractActionHandler class using
	 * the class name passed.
	 * 
	 * @param className
	 *            the name of the class to instantiate.
	 * 
	 * @return an instance of the class whose name is specified in the
	 *         className argument, and which is a subclass of the
	 *         NdAbstractActionHandler class
	 * 
	 * @exception NdRmaServerException
	 *                is a wrapper exception for ClassNotFoundException,
	 *                InstantiationException, IllegalAccessException.
	 */
	private NdAbstractActionHandler createActionHandler(String className,
			Hashtable initParameters) throws NdRmaServerException {

		try {
			// The class needs an accessible no-argument constructor. A class that is not an
			// NdAbstractActionHandler fails the cast with ClassCastException, which is not wrapped
			// here and reaches the caller's general handler.
			NdAbstractActionHandler abstractActionHandler = (NdAbstractActionHandler) Class
					.forName(className).newInstance();

			abstractActionHandler.setInitParameters(initParameters);

			return abstractActionHandler;
		} catch (ClassNotFoundException cfe) {
			return throwHandlerNotFound(className, cfe);
		} catch (InstantiationException ie) {
			return throwHandlerNotFound(className, ie);
		} catch (IllegalAccessException iae) {
			return throwHandlerNotFound(className, iae);
		}
	}

	/**
	 * Writes out the response to the response object.
	 * 
	 * @param response
	 *            the response object
	 * @param responseDocument
	 *            the xml document to use in writing the response.
	 */
	private void writeXmlResponse(NdHttpResponse response,
			Document responseDocument) throws IOException {
		// The document is serialized fully into memory before the content type is set or the
		// writer opened, so a serialization error happens before anything is written to the
		// response.
		StringWriter writer = new StringWriter();
		NdXMLDOMSerializer serializer = new NdXMLDOMSerializer(writer, "UTF-8");
		serializer.writeDocument(responseDocument);
		response.setContentType("text/xml;charset=utf-8");
		NdHttpResponseWriter printWriter = response.getWriter();
		printWriter.print(writer.toString());
		printWriter.flush();
		printWriter.close();
	}

	/**
	 * Check if the user-agent is from a IE browser
	 */
	private boolean isIEBrowser(NdHttpRequest request) {
		String userAgent = request.getHeader("User-Agent");
		// This is true only when "MSIE" appears after the first character and "Trident/" appears
		// anywhere.
		return (userAgent != null && userAgent.indexOf("MSIE") > 0 && (userAgent
				.indexOf("Trident/") >= 0));
	}

	/*
	 * Helper method to extract session properties
	 */
	private NdRmaSessionProperties getRmaSessionProperties(
			NdActionRequest action) {
		// Returns null when the request carries no RMA session attribute.
		NdRmaSession session = (NdRmaSession) action
				.getAttribute("com.quarilix.rma.rmaSession");
		NdRmaSessionProperties rmaSessionProps = (session != null) ? session
				.getSessionProperties() : null;
		return rmaSessionProps;
	}
}
