/*
 * Brings the RMA session behind one request up to an open view, running each setup step only when
 * its state is missing: application init, repository connection, project selection, then view
 * opening. The first three steps fill an XML action template, swap it into the
 * NdAjaxActionRequest, run the matching action handler and then put the original action document
 * back. Failures in those steps are logged to the servlet context and not rethrown, so later steps
 * still run. The request must be an NdAjaxActionRequest, because every step casts it.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAppInitializationHandler;
import com.quarilix.rmaserver.handlers.NdInitRepositoryHandler;
import com.quarilix.rmaserver.handlers.NdProjectSwitchHandler;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;
import com.quarilix.rmaserver.handlers.editor.NdInstanceEditorUtils;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringReader;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class NdRulesetXSessionHandler implements NdActionConfigurationConstants, NdRmaServerConstants
{

	/**
	 * The time zone here is a literal and does not come from the timeZone field.
	 */
	private static final String appInitXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
			+ "<rma-action id=\"rma_app_init\">" 
			+ "<action-request>" 
			+ "<param>"
			+ "<param-name>APPLICATION_TYPE</param-name>" 
			+ "<param-value>RMA</param-value>" 
			+ "</param>" 
			+ "<param>" 
			+ "<param-name>clientTimeZone</param-name>" 
			+ "<param-value>GMT+5:30</param-value>" 
			+ "</param>" 
			+ "</action-request>" 
			+ "</rma-action>";

	/**
	 * The brace placeholders are replaced literally with the field values by String.replace in
	 * connectRepository.
	 */
	private static final String initRepositoryXml = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<rma-action id='init_repository' locale='{LOCALE}' timezone='{TIME_ZONE}'>"
			+ "<action-request>"
			+ "<param>"
			+ "<param-name>elm_username</param-name>"
			+ "<param-value>{USER_NAME}</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>elm_password</param-name>"
			+ "<param-value>{PASSWORD}</param-value>"
			+ "</param>"
			+ "</action-request>" + "</rma-action>";

	/**
	 * {VIEW_ID} is filled with the id of a view that openProject creates before parsing.
	 */
	private static final String selectProjectXml = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<rma-action id='select_project' locale='{LOCALE}' timezone='{TIME_ZONE}' view_id='{VIEW_ID}'>"
			+ "<action-request>"
			+ "<param>"
			+ "<param-name>selected_project_path</param-name>"
			+ "<param-value>{PROJECT_LOCATION}</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>targetElement</param-name>"
			+ "<param-value>containerDiv</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>APPLICATION_TYPE</param-name>"
			+ "<param-value>RMA</param-value>"
			+ "</param>"
			+ "</action-request>"
			+ "</rma-action>";

	private static final String editInstanceXml = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<rma-action id='rma_edit_instance_action' locale='{LOCALE}' timezone='{TIME_ZONE}' view_id='{VIEW_ID}'>"
			+ "<action-request>"
			+ "<param>"
			+ "<param-name>CommandCodeParam</param-name>"
			+ "<param-value>1</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>InstancePathParam</param-name>"
			+ "<param-value>{INSTANCE_PATH}</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>isImplicitlyVersioned</param-name>"
			+ "<param-value>true</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>LaunchMode</param-name>"
			+ "<param-value>IEF_CONST_MODE_ReadOnly</param-value>"
			+ "</param>"
			+ "</action-request>"
			+ "</rma-action>";

	private static final String editToolbarXml = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<rma-action id='rma_edit_instance_action' locale='{LOCALE}' timezone='{TIME_ZONE}' view_id='{VIEW_ID}'>"
			+ "<action-request>"
			+ "<param>"
			+ "<param-name>CommandCodeParam</param-name>"
			+ "<param-value>4</param-value>"
			+ "</param>"
			+ "<param>"
			+ "<param-name>edit_toolbar_action</param-name>"
			+ "<param-value>IEF_CONST_OP_InstanceEdit</param-value>"
			+ "</param>" + "</action-request>" + "</rma-action>";

	/**
	 * Every step reads the session from this request and swaps its action document.
	 */
	private NdActionRequest request = null;

	/**
	 * Passed unchanged to the init and project handlers; connectRepository works on a clone.
	 */
	private Hashtable initParameters = null;

	/**
	 * Sent to the repository handler as the repository_connection init parameter.
	 */
	private static final String defaultConnectionPath = "/default_connection.xml";

	/**
	 * These values fill the {TIME_ZONE} and {LOCALE} placeholders; nothing in this class reassigns
	 * them or the credential fields below.
	 */
	private String timeZone = "GMT+05:30";

	private String locale = "en";

	private String userName = "";

	private String password = "";

	public NdRulesetXSessionHandler(NdActionRequest theRequest, Hashtable initParams)
	{
		request = theRequest;
		initParameters = initParams;
	}	

	/**
	 * The order matters: each check after the first reads the session, and openInstance needs the
	 * project opened before it. Durations use integer division, so 1999 ms is logged as 1.
	 */
	public void initRxSession() throws NdRmaServerException
	{
		long s1, e1;
		
		s1 = System.currentTimeMillis();
		if( ! hasRmaSession())
		{
			initApplication();
			logMessage("Inside Creating Session ",null);
		}
		e1 = System.currentTimeMillis();
		logMessage("Create Session Seconds: " + (e1 - s1)/1000, null);
		s1 = System.currentTimeMillis();
		if(! isRepositoryConnected())
		{
			connectRepository();
			logMessage("Inside Repo connection ",null);
		}
		e1 = System.currentTimeMillis();
		logMessage("Connect Repository: " + (e1 - s1)/1000, null);
		s1 = System.currentTimeMillis();
		if(NdAbstractActionHandler.getRmaSession(request).getProject() == null)
		{
			openProject();
			logMessage("Inside Project opening",null);
		}
		e1 = System.currentTimeMillis();
		logMessage("Open Project: " + (e1 - s1)/1000, null);
		s1 = System.currentTimeMillis();
		if (!isViewOpen())
		{
			openInstance();
			logMessage("Inside Instance opening",null);
			
		}
		e1 = System.currentTimeMillis();
		logMessage("Open Instance: " + (e1 - s1)/1000, null);
	}

	private boolean hasRmaSession()
	{
		NdRmaSession rmaSession = NdAbstractActionHandler.getRmaSession(request);
		if(rmaSession == null)
			return false;
		else
			return true;
	}

	private void initApplication()
	{
		// Saved here and restored after the try, so the original document is back whether the
		// handler succeeded or threw an Exception.
		NdAjaxActionRequest ajaxRequest = (NdAjaxActionRequest) request;
		Document actionDocument = ajaxRequest.getActionDocument();
		Document tempJSONDoc = null;
		try {
			tempJSONDoc = parseXml(appInitXml);
			ajaxRequest.setActionDocument(tempJSONDoc);
			NdAbstractActionHandler handler = new NdAppInitializationHandler();
			handler.setInitParameters(initParameters);
			handler.execute(request);
		} 
		catch (Exception e) {
			logMessage("", e);
		}
		ajaxRequest.setActionDocument(actionDocument);
	}

	private boolean isRepositoryConnected()
	{
		NdRmaSession rmaSession = NdAbstractActionHandler.getRmaSession(request);
		rmaSession.getRmaViewId();
		// A null repository and hasRepository() returning false both count as not connected.
		if (rmaSession.getRepository() == null || !rmaSession.hasRepository())
		{
			return false;
		}
		else return true;
	}


	private void connectRepository() throws NdRmaServerException
	{
		NdAjaxActionRequest ajaxRequest = (NdAjaxActionRequest) request;
		NdRmaHttpConfiguration httpConfig = (NdRmaHttpConfiguration) request.getAttribute("RMA_HTTP_CONFIG");
		String projectPath = null;
		if (httpConfig != null)
		{
			projectPath = httpConfig.getProjectPath();
		}
		Document actionDocument = ajaxRequest.getActionDocument();
		Document tempJSONDoc = null;
		if (projectPath == null)
		{
			// The HTTP configuration takes precedence, and the projectPath request parameter is
			// used only when it gives none.
			projectPath = request.getAction().getRequestParameter("projectPath");
		}
		tempJSONDoc = null;
		try {
			String repoXmlString = initRepositoryXml;
			repoXmlString = repoXmlString.replace("{LOCALE}", locale);
			repoXmlString = repoXmlString.replace("{TIME_ZONE}", timeZone);
			repoXmlString = repoXmlString.replace("{USER_NAME}", userName);
			repoXmlString = repoXmlString.replace("{PASSWORD}", password);

			tempJSONDoc = parseXml(repoXmlString);
			ajaxRequest.setActionDocument(tempJSONDoc);
			NdAbstractActionHandler handler = new NdInitRepositoryHandler();
			// Cloned so the two entries added below do not end up in the shared initParameters.
			Hashtable params = (Hashtable) initParameters.clone();
			params.put("repository_connection", defaultConnectionPath);
			// If projectPath is still null, Hashtable.put throws NullPointerException, which the
			// catch logs, so the repository handler does not run.
			params.put("projectLocation", projectPath);
			handler.setInitParameters(params);
			handler.execute(request);
		} 
		catch (Exception e) {
			logMessage("", e);
		}
		ajaxRequest.setActionDocument(actionDocument);

	}
	
	
	private void openProject() throws NdRmaServerException
	{
		NdAjaxActionRequest ajaxRequest = (NdAjaxActionRequest) request;
		NdRmaHttpConfiguration httpConfig = (NdRmaHttpConfiguration) request.getAttribute("RMA_HTTP_CONFIG");
		String projectPath = null;
		if (httpConfig != null)
		{
			projectPath = httpConfig.getProjectPath();
		}
		Document actionDocument = ajaxRequest.getActionDocument();
		Document tempJSONDoc = null;
		if (projectPath == null)
		{
			projectPath = request.getAction().getRequestParameter("projectPath");
		}
		tempJSONDoc = null;
		try {
			// The editor view is created first because its id fills {VIEW_ID}.
			String viewId = createEditorView();
			String projectXmlString = selectProjectXml;
			projectXmlString = projectXmlString.replace("{LOCALE}", locale);
			projectXmlString = projectXmlString.replace("{TIME_ZONE}", timeZone);
			// The path is escaped because it is placed inside element text; for example "a&b"
			// becomes "a&amp;b".
			projectXmlString = projectXmlString.replace("{PROJECT_LOCATION}", escapeXml(projectPath));
			projectXmlString = projectXmlString.replace("{VIEW_ID}", viewId);
			
			tempJSONDoc = parseXml(projectXmlString);
			ajaxRequest.setActionDocument(tempJSONDoc);
			NdAbstractActionHandler handler = new NdProjectSwitchHandler();
			handler.setInitParameters(initParameters);
			handler.execute(request);
		} 
		catch (Exception e) {
			logMessage("", e);
		}
		ajaxRequest.setActionDocument(actionDocument);
	}
	

	private boolean isViewOpen()
	{
		int viewID = 0;
		try
		{
			NdAction currentAction = request.getAction();
			String viewIdStr = currentAction.getViewId();
			// A non-numeric view id makes parseInt throw, which the catch logs, and the view is
			// then reported as not open.
			if(viewIdStr != null && viewIdStr.length()>0) viewID = Integer.parseInt(viewIdStr);
			NdRmaSession rmaSession = NdAbstractActionHandler.getRmaSession(request);
			// A missing session also throws here and likewise yields false.
			NdRmaView view = rmaSession.getView(viewIdStr);
			if (view == null)
			{
				return false;
			} else
				return true;
		} catch (Exception e)
		{
			logMessage("", e);
		}
		return false;
		
	}	


	/**
	 * Opens the view directly on the session rather than through a handler, using the configured
	 * default instance path or else the instancePath request parameter, and bkmId as the view's
	 * group id.
	 */
	private void openInstance() throws NdRmaServerException
	{
		NdAjaxActionRequest ajaxRequest = (NdAjaxActionRequest) request;
		NdRmaHttpConfiguration httpConfig = (NdRmaHttpConfiguration) request.getAttribute("RMA_HTTP_CONFIG");
		String instancePath = null;
		if (httpConfig != null)
		{
			instancePath = httpConfig.getDefaultInstancePath();
		}
		if (instancePath == null)
		{
			instancePath = request.getAction().getRequestParameter("instancePath");
		}
		String bkmGroupId = request.getAction().getRequestParameter("bkmId");
		Document actionDocument = ajaxRequest.getActionDocument();
		
		NdRmaSession session = NdAbstractActionHandler.getRmaSession(request);
		NdRmaProject project = session.getProject();
		try
		{
			NdRmaEntry projEntry = project.lookupEntryByLocation(
					NdLocationFactory.createLocation(instancePath));
			NdRmaView view = new NdRmaViewImpl(session, bkmGroupId);
			view.setViewEntry(projEntry);
			view.setViewNodePath(instancePath);
			view.getViewProperties().setReadOnly(false);
			session.openView(view);
			// The new view id is stored on the action so that later lookups through the action
			// find this view.
			request.getAction().setViewId(view.getViewId());
			ajaxRequest.setActionDocument(actionDocument);
		} catch (NdRMAException e)
		{
			logMessage("", e);
			// An NdRMAException is both logged and recorded on the action's response; other
			// exceptions propagate to the caller.
			ajaxRequest.getAction().setResponseExceptions(new Throwable[] { e });
		} 
	}
	
	private String createEditorView() throws NdRmaServerException
	{
		NdInstanceEditorUtils instanceUtils = new NdInstanceEditorUtils();
		instanceUtils.createView(NdAbstractActionHandler.getRmaSession(
				request), request.getAction());
		// Relies on createView having stored the new view's id on the action.
		return request.getAction().getViewId();
		
	}

	// escapes a value before it is placed into an XML template
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		// '&' is replaced first so the entities added afterwards are not escaped a second time;
		// "<a>" becomes "&lt;a&gt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static Document parseXml(String xml)
	{
		return NdXMLParserFactory.getDOMDocument(new InputSource(new StringReader(xml)));
	}

	private void logMessage(String string, Throwable ex)

	{
		// Without a throwable, only the message is written to the servlet context log.
		if (ex == null)
		{
			request.getServletContext().log(string);
		} else
			request.getServletContext().log(string, ex);
	}
	
}
