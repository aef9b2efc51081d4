/*
 * Turns each GET or POST into a DAAS wizard configuration that is kept in the HTTP session. doGet
 * and doPost wrap the servlet request, response and session in the platform's JSP wrappers and
 * pass them to the inner component. The component's handleRequest may clear earlier RMA session
 * attributes, then reads sanitized, trimmed parameters with defaults into an
 * NdDaasHttpConfiguration. It runs the project permission check, stores the result under
 * RMA_HTTP_CONFIG, and hands the request to the actions controller when one was given; otherwise
 * it forwards to the setup wizard page. init must run before any request, since it creates the
 * component and sets the shared context.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceFileReader;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfigurationConstants;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.NdRmaActionsController;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServlet;
import com.quarilix.web.NdHttpServletException;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class NdDaasConfigurationController
 */
public class NdDaasConfigurationController extends HttpServlet implements NdHttpServlet {
  private static final long serialVersionUID = 1L;
  /**
   * Created in init and cleared in destroy; a request that arrives outside that window fails with
   * a NullPointerException, which doGet or doPost wraps in a ServletException.
   */
  private NdDefaultHttpServerComponent httpComponent;
  /**
   * Optional; when it is null, allowed requests are forwarded to the wizard page instead of being
   * handed on.
   */
  private NdRmaActionsController rmaActionsController;

  /**
   * Default constructor.
   */
  public NdDaasConfigurationController() {
    // The servlet container uses this constructor, so a container-created servlet has no actions
    // controller and forwards allowed requests to the wizard page.
    this(null);
  }

  public NdDaasConfigurationController(NdRmaActionsController rmaActionsController) {
    this.rmaActionsController = rmaActionsController;
  }

  public void init() throws ServletException {
    // A single context wraps the servlet context and is shared by the component and, when present,
    // the actions controller.
    NdJspServletContext context = new NdJspServletContext(getServletContext());
    this.httpComponent = new ConfigurationHttpComponent();
    this.httpComponent.setContext(context);
    if (rmaActionsController != null) {
      this.rmaActionsController.setContext(context);
    }
  }

  public void destroy() {
    this.httpComponent.destroy();
    this.httpComponent = null;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      NdJspRequest request1 = new NdJspRequest(request);
      NdJspResponse response1 = new NdJspResponse(response);
      // getSession(true) creates a session when none exists, so handleRequest always has one for
      // its attributes; any exception from the component surfaces as a ServletException.
      NdJspSession session = new NdJspSession(request.getSession(true));
      this.httpComponent.processHttpGet(request1, response1, session);
    } catch (Exception e) {
      throw new ServletException(e);
    }
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      NdJspRequest request1 = new NdJspRequest(request);
      NdJspResponse response1 = new NdJspResponse(response);
      NdJspSession session = new NdJspSession(request.getSession(true));
      this.httpComponent.processHttpPost(request1, response1, session);
    } catch (Exception e) {
      throw new ServletException(e);
    }
  }

  public String getServletInfo() {
    return "DAAS Configuration Controller servlet.";
  }

  @Override
  public void log(String msg) {
    super.log(msg);
  }

  @Override
  public void log(String msg, java.lang.Throwable t) {
    super.log(msg, t);
  }

  /**
   * An inner, non-static class, so that it can reach the outer servlet's rmaActionsController.
   */
  class ConfigurationHttpComponent extends NdDefaultHttpServerComponent implements NdRmaHttpConfigurationConstants {
    public ConfigurationHttpComponent() {
      super();
    }

    /**
     * GET and POST both go through handleRequest, so the two methods accept the same parameters.
     */
    @Override
    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws NdHttpServerComponentException, IOException {
      handleRequest(request, response, session);
    }

    @Override
    public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws NdHttpServerComponentException, IOException {
      handleRequest(request, response, session);
    }

    public void logMessage(String message) {
      getContext().log(message);
    }

    public void logException(String message, Throwable exception) {
      getContext().log(message, exception);
    }

    private void handleRequest(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws NdHttpServerComponentException {
      try {
        // Earlier session attributes survive only when reuseRMASession is present and not "false"
        // in any case. An absent, blank or "FALSE" value clears them, while "yes" or "true" keeps
        // them.
        String reuseRmaSession = getCleanParameter(request, "reuseRMASession");
        if (reuseRmaSession == null || Boolean.toString(false).equalsIgnoreCase(reuseRmaSession)) {
          session.removeAttribute("com.quarilix.rma.rmaSession");
          session.removeAttribute("RMA_HTTP_CONFIG");
        }

        // A new configuration is built on every request; it replaces the one in the session only
        // after the permission check passes.
        NdDaasHttpConfiguration configuration = new NdDaasHttpConfiguration();
        configuration.setExclusionList(getCleanParameter(request, "exclList"));
        configuration.setAllowedProjects(getCleanParameter(request, "allowedProjects"));
        // An explicit userName takes precedence. Without one, the fixed dmpadmin user is chosen
        // only when the DM workspace is enabled and useDmMainWorkspace is "true" ignoring case;
        // otherwise no user name is set.
        if (getCleanParameter(request, "userName") != null)
          configuration.setUserName(getCleanParameter(request, "userName"));
        else if (NdDMPUtil.isDmWorkspaceEnabled()) {
          String useDmMainWorkspace = getCleanParameter(request, "useDmMainWorkspace");
          if (useDmMainWorkspace != null && useDmMainWorkspace.length() > 0) {
            if (Boolean.valueOf(useDmMainWorkspace)) {
              configuration.setUserName("dmpadmin");
            }
          }
        }
        configuration.setPassword(getCleanParameter(request, "password"));
        configuration.setLocale(getCleanParameter(request, "locale"));
        configuration.setTimeZone(getCleanParameter(request, "timeZone"));
        String refreshWorkspace = getCleanParameter(request, NdDaasConstants.REFRESH_WORKSPACE);
        // Kept as a Boolean so that an absent parameter stays null, which is distinct from an
        // explicit false.
        Boolean refresh = refreshWorkspace != null ? Boolean.valueOf(refreshWorkspace) : null;
        configuration.setRefreshWorkspace(refresh);
        configuration.setProjectPath(getCleanParameter(request, NdDaasConstants.PROJECT_PATH));
        String openProjectDisabledValue = getCleanParameter(request, "openProjectDisabled");
        // A missing parameter gives false, and so does any value other than "true" ignoring case,
        // such as "1".
        boolean openProjectDisabled = openProjectDisabledValue != null ? Boolean.valueOf(openProjectDisabledValue) : false;
        configuration.setOpenProjectDisabled(openProjectDisabled);
        configuration.setEntryPointPath(getCleanParameter(request, NdDaasConstants.ENTRY_POINT_PATH));
        configuration.setRSDConfigPath(getCleanParameter(request, NdDaasConstants.RSD_CONFIG_PATH));
        String targetOrigin = getCleanParameter(request, NdDaasConstants.TARGET_ORIGIN);
        // A missing target origin falls back to the platform default, which also feeds the
        // referrer origin fallback below.
        if (targetOrigin == null)
          targetOrigin = NdDMPUtil.getDefaultTargetOrigin();
        configuration.setTargetOrigin(targetOrigin);
        String wizardType = getCleanParameter(request, NdDaasConstants.WIZARD_TYPE);
        configuration.setWizardType(wizardType != null && wizardType.length() > 0 ? wizardType : NdDaasConstants.WIZARD_TYPE_CONFIGURE);
        String componentType = getCleanParameter(request, NdDaasConstants.COMPONENT_TYPE);
        configuration.setComponentType(componentType != null && componentType.length() > 0 ? componentType : NdDaasConstants.COMPONENT_TYPE_UNKNOWN);
        String numPagesToSkip = getCleanParameter(request, NdDaasConstants.NUM_PAGES_TO_SKIP);
        // Integer.parseInt rejects text such as "two" or "2.5" with a NumberFormatException. That
        // exception is not among the caught types, so it leaves handleRequest and doGet or doPost
        // wraps it in a ServletException. A missing or blank value means 0.
        configuration.setNumPagesToSkip(numPagesToSkip != null && numPagesToSkip.trim().length() > 0 ? Integer.parseInt(numPagesToSkip) : 0);
        String deployOnFinish = getCleanParameter(request, NdDaasConstants.DEPLOY_ON_FINISH);
        // Defaults to true only when the parameter is missing or blank; a supplied value other
        // than "true", such as "yes", disables it.
        configuration.setDeployOnFinishEnabled(deployOnFinish != null && deployOnFinish.trim().length() > 0 ? Boolean.valueOf(deployOnFinish).booleanValue() : true);
        configuration.setReferrerOrigin(getCleanParameter(request, "referrerOrigin"));
        // The referrer origin copies the target origin only when one exists, so both can remain
        // null.
        if (configuration.getReferrerOrigin() == null && targetOrigin != null) {
          configuration.setReferrerOrigin(targetOrigin);
        }

        // On denial the 401 response has already been written and its writer closed. Returning
        // here keeps the new configuration out of the session, but any attributes cleared at the
        // start stay cleared.
        if (!checkProjectPermission(request, response, session, configuration.getWizardType()))
          return;

        // Stored before dispatch so that the actions controller or the wizard page can read it
        // from the session.
        session.setAttribute("RMA_HTTP_CONFIG", configuration);

        if (rmaActionsController != null) {
          rmaActionsController.processHttpPost(request, response, session);
        } else {
          // Tells browsers and proxies not to cache or store the wizard page.
          response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
          request.getRequestDispatcher(NdDaasConstants.DAAS_SETUP_WIZARD_PAGE).forward(request, response);
        }
      } catch (NdSecurityValidationException e) {
        logException(e.getMessage(), e);
      } catch (IOException e) {
        logException(e.getMessage(), e);
        throwHttpServerException(e);
      } catch (NdHttpServletException e) {
        logException(e.getMessage(), e);
        throwHttpServerException(e);
      } catch (NdRmaServerException e) {
        logException(e.getMessage(), e);
        throwHttpServerException(e);
      }
    }

    /**
     * Returns true when checking is disabled or when the validator allows the projectId for this
     * wizard type. Otherwise it writes a 401 HTML response and closes the writer, so the caller
     * must stop and write nothing more.
     */
    private boolean checkProjectPermission(NdHttpRequest request, NdHttpResponse response, NdHttpSession session, String wizardType) throws IOException {
      if (NdDMPUtil.isProjectPermissionCheckEnabled()) {
        if (!NdDMPProjectPermissionValidator.getInstance().isOperationAllowed(getCleanParameter(request, NdDaasConstants.PROJECT_ID_PARAM), wizardType)) {
          response.setContentType("text/html");
          response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
          NdHttpResponseWriter pw = response.getWriter();
          try {
            String content = new NdResourceFileReader()
                .readFileContent(getContext().getContextRealPath("/error_401.html"));
            // The marker div is added only for a null or openProject wizard type. replace inserts
            // it after every exact "<body>" tag, so a body tag with attributes is left unchanged.
            if(content != null && (wizardType == null || wizardType.equals("openProject")))
              content = content.replace("<body>", "<body><div id='removeCloseButton'/>");
            pw.println(content);
          } catch(NdResourceException e) {
            // If the error page cannot be read, a localized unauthorized message is written
            // instead.
            pw.println(NdStrings.getString("UnauthorizedOperation"));
          }
          pw.flush();
          pw.close();
          return false;
        }
      }
      return true;
    }

    /**
     * Sanitizes the raw value with the security validator and then trims it. Absent, empty or
     * whitespace-only values come back as null, so callers never see an empty string; for example,
     * " true " gives "true" and "   " gives null.
     */
    private String getCleanParameter(NdHttpRequest request, String param) {
      String str = request.getParameter(param);
      String result = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(str);
      if (result != null && result.trim().length() > 0)
        result = result.trim();
      else
        result = null;
      return result;
    }

  }

}
