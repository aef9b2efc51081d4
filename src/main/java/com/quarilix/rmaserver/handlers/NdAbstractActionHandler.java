package com.quarilix.rmaserver.handlers;

import com.quarilix.objects.dmp.NdDMPCommonUtil;
import com.quarilix.rma.NdRmaContext;
import com.quarilix.rma.NdRmaContextFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.handlers.daas.config.NdDaasHttpConfiguration;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.util.NdHostedEnvironment;
import com.quarilix.util.NdStaticInitializer;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Base class for action handlers that process RMA client requests.
 */
public abstract class NdAbstractActionHandler implements NdActionHandler,
                                                         NdActionConstants {

   static {
      // Runs once when the class is loaded, before any handler instance exists, so every handler
      // sees the initialized environment and hosting flag.
      NdStaticInitializer.initialize();

      if (NdDMPCommonUtil.isRunningInDMP()) {
         NdDMPContext ctx = NdDMPUtil.getDMPContext(false);
         if (ctx != null) {
            // The flag is only set when running in DMP with a context present; otherwise it keeps
            // its default.
            NdHostedEnvironment.setHostedOnFAC(ctx.isHostedOnFAC());
         }
      }
   }

   private Hashtable initParameters = null;

   /**
    * Executes the incoming request.  All Action handlers must implement this.
    *
    * @param request the client request to process
    * @return a dom Document (XML structure) that contains the success status code (success/failure)
    *         and any related response information (ie. error message info).
    */
   @Override
   public abstract Document execute(NdActionRequest request)
      throws NdRmaServerException;

   /**
    * Returns all of the initialization parameters for this handler.
    *
    * @return an object representation of all parameters
    * @see NdActionHandler
    */
   public Hashtable getInitParameters() {
      return this.initParameters;
   }

   /**
    * Sets all of the initialization parameters for this handler.
    *
    * @param params an object representation of all parameters
    * @throws NdRmaServerException on any error
    * @see NdActionHandler
    */
   public void setInitParameters(Hashtable params)
      throws NdRmaServerException {
      this.initParameters = params;
   }

   /**
    * Gets a named initialization parameter for this handler.
    *
    * @param name a named initialization parameter
    * @return a Object that represents the parameter value
    */
   protected Object getInitParameter(String name) {
      // Without parameters set, lookups return null and writes are silently dropped rather than
      // creating a table.
      if (this.initParameters != null) {
         return this.initParameters.get(name);
      }
      return null;
   }


   /**
    * Sets a named initialization parameter for this handler.
    *
    * @param name a named initialization parameter
    * @param value a Object that represents the parameter value
    * @throws NdRmaServerException on any error
    */
   protected void setInitParameter(String name, Object value)
      throws NdRmaServerException {
      if (this.initParameters != null) {
         // Until setInitParameters supplies a table, this store does nothing.
         this.initParameters.put(name, value);
      }
   }

   /**
    * Creates a common document with an "rma-action" root element that is
    * used for handler responses.  This includes an action ID string
    * and an element to hold the status code.
    *
    * @param actionId the unique ID for the action
    * @return a Document instance to use/supplement in child action handlers
    */
   protected Document getResponseTemplate(String actionId) {

      Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

      Element root = doc.createElement("rma-action");
      root.setAttribute("id", actionId);
      doc.appendChild(root);

      // The status element starts empty; handlers fill it with the success or failure code.
      Element status = doc.createElement("status");
      root.appendChild(status);

      return doc;

   }

   /**
    * Stores the RmaSession object as a request level property
    *
    * @param request
    * @param rmaSession
    */
   public static void setRmaSession(NdActionRequest request,
                                   NdRmaSession rmaSession) {
      request.setAttribute("com.quarilix.rma.rmaSession", rmaSession);
   }

   /**
    * Get the RmaSession object for this request
    *
    * @param request
    * @return the RmaSession object
    */
   public static NdRmaSession getRmaSession(NdActionRequest request) {
      return (NdRmaSession) request.getAttribute("com.quarilix.rma.rmaSession");
   }

   /**
    * Get the RmaContext object for this request, creating it if needed
    *
    * @param request
    * @return the RmaContext object
    */
   public static NdRmaContext getRmaContext(NdActionRequest request) {

      // The context is created lazily on first access and then shared under the same key for later
      // calls with that context.
      if( request.getContextAttribute("com.quarilix.rma.rmaContext") == null ) {
         request.setContextAttribute("com.quarilix.rma.rmaContext", NdRmaContextFactory.createContext());
      }

      return (NdRmaContext) request.getContextAttribute("com.quarilix.rma.rmaContext");

   }

   /**
    * Clears the test run listener and the RMA session attributes of the request.
    *
    * @param request the request handler
    */
   protected void invalidateSession(NdActionRequest request) {

      // Both attributes are cleared by setting them to null, and only when present.
      if (request.getAttribute("decisionTestRunSessionBindlingListener") != null) {
         request.setAttribute("decisionTestRunSessionBindlingListener", null);
      }

      if (request.getAttribute("com.quarilix.rma.rmaSession") != null) {
         request.setAttribute("com.quarilix.rma.rmaSession", null);
      }
   }

   /**
    * Verifies if the passed in NdRmaSession is null and sets the expired status if it is
    *
    * @param request the action request
    * @param rmaSession the session to test
    * @return false if the session is null, true otherwise
    * @throws NdRmaServerException on any error
    */
   protected boolean isSessionCreated(NdActionRequest request,
                                      NdRmaSession rmaSession) throws NdRmaServerException {
      if (rmaSession == null ) {
         setErrorStatus(request, "session_expired");
         return false;
      }
      return true;
   }

   /**
    * Verifies if the associated repository for the session is still available.
    * This verifies the status of the session, not the related user authorizations.
    * Action handlers must still check their function for security validation.
    *
    * @param request the action request
    * @param rmaSession the session to test
    * @throws NdRmaServerException on any error
    */
   protected boolean isSessionValid(NdActionRequest request, NdRmaSession rmaSession)
      throws NdRmaServerException {

     if ((rmaSession == null) || (!rmaSession.hasRepository())) {
        setErrorStatus(request, "session_expired");
        return false;
    }

    // Only DaaS sessions without BKM hosting get the referer and wizard checks; sessions without a
    // referer header pass.
    if((((NdRmaSession)rmaSession).getSessionProperties().isDaaSEnabled()) &&
    		!((NdRmaSession)rmaSession).getSessionProperties().isBKMHostEnabled()){
    	String username = getRmaUserName(request);
    	String referer = request.getHeader("referer");
    	if(referer != null){
	    	NdRmaHttpConfiguration config = request.getOverrideConfiguration();
	    	String wizardType = "";
	    	// Without a DaaS configuration the wizard type stays empty, which lets "dmpadmin"
	    	// through and rejects other users on the wizard page.
	    	if(config instanceof NdDaasHttpConfiguration){
	    		wizardType = ((NdDaasHttpConfiguration)config).getWizardType();
	    	}
	    	
	    	// The "dmpadmin" user is rejected outside the setup wizard page when a wizard type is
	    	// set; every other user is rejected on the wizard page unless the wizard type is the
	    	// download-rules one.
	    	if(("dmpadmin".equals(username) && (referer.indexOf("loadDaasSetupWizard") < 0) && (!wizardType.equals(""))) ||
	    			(!"dmpadmin".equals(username) && (!wizardType.equals(NdDaasConstants.WIZARD_TYPE_DOWNLOAD_RULES)) && (referer.indexOf("loadDaasSetupWizard") >= 0))){
		    		setErrorStatus(request,"session_invalid");
		            return false;
	    	}
    	}
    }

      return true;
   }

   private void setErrorStatus(NdActionRequest request, String status)
      throws NdRmaServerException {

      NdAction action = request.getAction();

      String userLocale = action.getUserLocale();
      if ( ! (userLocale == null || userLocale.trim().length() == 0)) {
         Locale locale = null;
         String language = null;
         String country = null;

         // The locale is only applied for values like "fr_FR"; a value without '_' leaves the
         // thread locale as it was.
         if (userLocale.indexOf('_') != -1) {
            language = userLocale.substring(0, userLocale.indexOf('_'));
            country = userLocale.substring(userLocale.indexOf('_') + 1);
            locale = new Locale(language, country);
            NdThreadLocalLocale.setLocale(locale);
         }
      }

      // The message is always the session-expired text, even for the "session_invalid" status; the
      // locale set above decides its language.
      NdRmaServerException exp = new NdRmaServerException(NdStrings.getString("SessionExpired"));

      // The error is not logged for cancelProjectConfig
      if(!"cancelProjectConfig".equals(action.getId())) {
          action.log(NdStrings.getString("SessionExpired"), null);
      }
      // The status string given, not the message, is what tells the client whether the session
      // expired or is invalid.
      action.setResponseExceptions(new Exception[]{exp},
                                   false);
      action.setResponseStatus(status);
   }

   /**
    * Delegates to NdRmaInitializationSupport to compute the updated excluded paths.
    *
    * @param rmaProject
    * @param excludedPathsList
    * @param isControlled
    * @param isMessages
    * @throws NdRmaServerException
    */
   protected Vector getUpdatedExcludedPaths(NdRmaProject rmaProject,
                                            Vector excludedPathsList, boolean isControlled, boolean isMessages)
      throws NdRmaServerException {
      return NdRmaInitializationSupport.getUpdatedExcludedPaths(rmaProject,
                                                                excludedPathsList,
                                                                isControlled,
                                                                isMessages);
   }

   /**
    * Throws exception if the parameter is not found
    *
    * @param parameterName
    * @param action
    * @return parameterValue
    */
   protected String getRequiredParameter(NdAction action, String parameterName)
      throws NdRmaServerException {
      String parameterValue = action.getRequestParameter(parameterName);
      // An empty string is treated the same as a missing parameter.
      if (parameterValue == null || "".equals(parameterValue)) {
         throw new NdRmaServerException(NdStrings.formatWithOne("MissingParameter",
                                                                parameterName));
      }
      return parameterValue;
   }

   /**
    * Get the User Name for RMA.  The override configuration's user name takes precedence when set.
    *
    * @param request
    * @return the user name passed in
    * @throws NdRmaServerException
    */
   protected String getRmaUserName(NdActionRequest request) throws NdRmaServerException {

      String userName = request.getAction().getRequestParameter(
                                "elm_username");

      // The override configuration always wins over the request parameter when it carries a user
      // name.
      if (request.getOverrideConfiguration() != null &&
          request.getOverrideConfiguration().getUserName() != null) {
         userName = ((NdRmaHttpConfiguration)request.getOverrideConfiguration()).getUserName();
      }
      return userName;
   }

   /**
    * Get the Password for RMA.  The override configuration's password takes precedence when set.
    *
    * @param request
    * @return the password passed in
    * @throws NdRmaServerException
    */
   protected String getRmaPassword(NdActionRequest request) throws NdRmaServerException {

      String password = request.getAction().getRequestParameter(
         "elm_password");

      // Like the user name, the override configuration's password takes precedence over the
      // "elm_password" request parameter.
      if (request.getOverrideConfiguration() != null &&
          request.getOverrideConfiguration().getPassword() != null) {
         password = ((NdRmaHttpConfiguration)request.getOverrideConfiguration()).getPassword();
      }
      return password;
   }
}
