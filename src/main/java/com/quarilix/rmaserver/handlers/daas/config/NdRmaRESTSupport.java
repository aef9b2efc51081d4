package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaNamedView;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaVersioningOperationsImpl;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.server.NdRmaActionsController;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBlazeBKMFunctionProjectInfo;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPMetricsUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints;
import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdHttpServerComponent;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;
import com.codahale.metrics.Timer;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.component.descriptor.DescriptorElement;
import com.fico.dmp.component.descriptor.UserInterfaceDescriptor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Public API to get access to the RMA session instance.
 */
public class NdRmaRESTSupport {

    /**
     * Returns false for a null session and for one whose hasRepository() is false;
     * getOrCreateRmaSession calls it after leaving its lock, so an unusable session is reported as
     * expired instead of being returned.
     */
    private boolean isSessionUsable(NdRmaSession session) {
        if (null == session || !session.hasRepository())
            return false;

        return true;
    }

    /**
     * Lets an in-memory InputStream stand in for a ServletInputStream by forwarding every call to
     * the wrapped stream; only blocking reads are supported, because registering a read listener
     * throws.
     */
    private static final class ServletInputAdapter extends ServletInputStream {
        ServletInputAdapter(InputStream wrapped) {
            this.wrapped = wrapped;
        }
        public int read() throws IOException {
            return wrapped.read();
        }
        public int available() throws IOException {
            return wrapped.available();
        }
        public long skip(long l) throws IOException {
            return wrapped.skip(l);
        }
        public void close() throws IOException {
            wrapped.close();
        }
        /**
         * Counts the stream as finished once available() reports no bytes left, and also when
         * available() fails; for the ByteArrayInputStream used by ActionRequest, that happens
         * exactly when every byte has been read.
         */
        public boolean isFinished() {
            try { return wrapped.available() <= 0; } catch (IOException e) { return true; }
        }
        /**
         * The data is already in memory, so the adapter reports ready without checking anything.
         */
        public boolean isReady() {
            return true;
        }
        public void setReadListener(javax.servlet.ReadListener listener) {
            throw new UnsupportedOperationException();
        }
        private final InputStream wrapped;
    }

    /**
     * Request wrapper whose body is a generated XML document of the form <rma-action
     * id="..."><action-request>...</action-request></rma-action> and whose parameters come only
     * from a private map, never from the wrapped request; the setters return this so that calls
     * can be chained.
     */
    public static final class ActionRequest extends HttpServletRequestWrapper {

        /**
         * Serializes the DOM into a string through NdXMLDOMSerializer, passing the formatting
         * flags straight to its constructor; an IOException is rethrown unchecked as
         * NdWrappedRuntimeException.
         */
        private static String serializeDocument(
            Document document, String encoding, boolean indent, boolean suppressXMLDecl,
            boolean standalone)
        {
            StringWriter writer = new StringWriter();
            NdXMLDOMSerializer serializer =
                new NdXMLDOMSerializer(writer, encoding, indent, suppressXMLDecl, standalone);
            try {
                serializer.writeDocumentNode(document);
                serializer.flush();
            } catch (IOException e) {
                throw new NdWrappedRuntimeException(e);
            }
            return writer.toString();
        }

        /**
         * Field initializers run after super(request), so document already exists here; the
         * constructor adds the root element carrying the action id and an empty action-request
         * child, which setActionParameter later finds by XPath.
         */
        public ActionRequest(HttpServletRequest request, String actionId) {
            super(request);
            Element rmaAction = document.createElement("rma-action");
            document.appendChild(rmaAction);
            rmaAction.setAttribute("id", actionId);
            Element actionRequest = document.createElement("action-request");
            rmaAction.appendChild(actionRequest);
        }

        /**
         * Serializes the document on first use and caches the text in documentXml, so any
         * setViewId or setActionParameter call made after the body has first been read does not
         * change what the controller sees.
         */
        private String getDocumentXml() {
            String xml = documentXml;
            if (xml == null) {
                xml = serializeDocument(document, "UTF-8", false, true, false);
                documentXml = xml;
            }
            return xml;
        }

        /**
         * Stored as the view_id attribute on the rma-action root element.
         */
        public ActionRequest setViewId(String viewId) {
            document.getDocumentElement().setAttribute("view_id", viewId);
            return this;
        }

        /**
         * Appends a new param element on every call, so calling it twice with the same name yields
         * two param entries rather than replacing the first; an XPath failure is rethrown
         * unchecked.
         */
        public ActionRequest setActionParameter(String name, String value) {
            try {
                Node actionRequest = NdXPathUtils.selectSingleNode(document, "/rma-action/action-request");
                Element parameter = document.createElement("param");
                actionRequest.appendChild(parameter);

                //<param>
                //<param-name>Target Path</param-name>
                //<param-value>/Resource Profiles</param-value>
                //</param>
                Element paramName = document.createElement("param-name");
                paramName.setTextContent(name);
                parameter.appendChild(paramName);
                Element paramValue = document.createElement("param-value");
                paramValue.setTextContent(value);
                parameter.appendChild(paramValue);
                return this;
            } catch (NdXPathException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }

        /**
         * These are servlet parameters, separate from the XML params, and a repeated name replaces
         * the earlier value with a one-element array.
         */
        public ActionRequest setParameter(String name, String value) {
            parameters.put(name, new String[] { value });
            return this;
        }

        /**
         * The body is always the generated XML, so the content type is fixed regardless of the
         * wrapped request.
         */
        public String getContentType() {
            return "text/xml";
        }

        /**
         * Uses the wrapped request's character encoding, or "UTF8" when none is set;
         * getInputStream turns the XML text into bytes with it.
         */
        String getEncoding() {
            String encoding = getCharacterEncoding();
            if (encoding == null)
                encoding = "UTF8";
            return encoding;
        }

        /**
         * Follows the servlet rule that a body is read either as a stream or as a reader: once
         * getReader has been called this throws IllegalStateException, and repeated calls return
         * the same stream.
         */
        public ServletInputStream getInputStream() throws IOException {
            if (null != reader)
                throw new IllegalStateException();
            ServletInputStream out = servletInputStream;
            if (null == out) {
                out = new ServletInputAdapter(
                    new ByteArrayInputStream(getDocumentXml().getBytes(getEncoding())));
                servletInputStream = out;
            }
            return out;
        }

        /**
         * The mirror of getInputStream: this fails after a stream has been handed out, and it
         * reads the cached XML string directly, so no encoding is involved.
         */
        public BufferedReader getReader() throws IOException {
            if (null != servletInputStream)
                throw new IllegalStateException();
            BufferedReader r = reader;
            if (null == r) {
                r = new BufferedReader(new StringReader(getDocumentXml()));
                reader = r;
            }
            return r;
        }

        /**
         * Returns the live internal map, so parameters of the wrapped request are not visible and
         * changes made by a caller affect later lookups.
         */
        public Map<String, String[]> getParameterMap() {
            return parameters;
        }

        /**
         * Returns the first value stored for the name, or null when the name is absent or has an
         * empty array.
         */
        @Override
        public String getParameter(String name) {
            String[] values = parameters.get(name);
            if (null != values && values.length > 0)
                return values[0];
            return null;
        }

        public Enumeration<String> getParameterNames() {
            return Collections.enumeration(parameters.keySet());
        }

        public String[] getParameterValues(String name) {
            return parameters.get(name);
        }

        /**
         * Filled only through setParameter; each name maps to a one-element array.
         */
        private final HashMap<String, String[]> parameters = new HashMap<String, String[]>();
        private Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
        /**
         * Cache of the serialized document, filled by getDocumentXml.
         */
        private String documentXml;
        /**
         * reader and servletInputStream record which body accessor was handed out, so that each
         * accessor can refuse once the other is in use.
         */
        private BufferedReader reader;
        private ServletInputStream servletInputStream;
    }

    /**
     * Forwards bytes written by a controller to the wrapped OutputStream, which in ActionResponse
     * is its in-memory buffer; a write listener is not supported.
     */
    private static final class ServletOutputAdapter extends ServletOutputStream {

        ServletOutputAdapter(OutputStream wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void write(int arg0) throws IOException {
            wrapped.write(arg0);
        }

        @Override
        public void flush() throws IOException {
            wrapped.flush();
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setWriteListener(javax.servlet.WriteListener listener) {
            throw new UnsupportedOperationException();
        }

        private final OutputStream wrapped;
    }

    /**
     * Response wrapper that captures the body in a ByteArrayOutputStream so the caller can read
     * the controller's XML reply, while all other calls, such as headers and status, reach the
     * wrapped response through HttpServletResponseWrapper.
     */
    public static final class ActionResponse extends HttpServletResponseWrapper {

        ActionResponse(HttpServletResponse response) {
            super(response);
        }

        /**
         * Mutually exclusive with getWriter, as servlet responses require; the adapter over the
         * current buffer is created once and then reused.
         */
        public ServletOutputStream getOutputStream() throws IOException {
            if (null != writer)
                throw new IllegalStateException();
            ServletOutputStream out = outputStream;
            if (null == out) {
                out = new ServletOutputAdapter(buffer);
                outputStream = out;
            }
            return out;
        }

        /**
         * Uses the response's character encoding, or "UTF8" when none is set; it is applied both
         * when writing text and when decoding the buffer in getActionResponse.
         */
        String getEncoding() {
            String encoding = getCharacterEncoding();
            if (encoding == null)
                encoding = "UTF8";
            return encoding;
        }

        /**
         * Text written through this PrintWriter passes through an OutputStreamWriter, so it
         * reaches the buffer only after a flush, for example through flushBuffer.
         */
        public PrintWriter getWriter() throws IOException {
            if (null != outputStream)
                throw new IllegalStateException();
            PrintWriter w = writer;
            if (null == w) {
                w = new PrintWriter(new OutputStreamWriter(buffer, getEncoding()));
                writer = w;
            }
            return w;
        }

        /**
         * Flushes only whichever accessor is in use into the buffer; the wrapped response's
         * flushBuffer is not called, so nothing is committed to the client here.
         */
        public void flushBuffer() throws IOException {
            if (null != outputStream)
                outputStream.flush();
            else if (null != writer)
                writer.flush();
        }

        /**
         * Closes the active accessor and clears it so that either accessor may be chosen again,
         * then swaps in a new empty buffer; the wrapped response's reset is not called, so headers
         * and status remain.
         */
        public void reset() {
            if (null != outputStream) {
                NdIOUtil.closeSafely(outputStream);
                outputStream = null;
            } else if (null != writer) {
                writer.close();
                writer = null;
            }
            buffer = new ByteArrayOutputStream();
        }

        /**
         * Decodes the captured bytes with the same encoding that getWriter used, so text written
         * through the writer round-trips unchanged.
         */
        public String getActionResponse() throws IOException {
            return buffer.toString(getEncoding());
        }
 
        /**
         * Parses the captured reply into a DOM, reading it through a StringReader so the text is
         * already decoded; a reply that is not well-formed XML makes the parser fail here.
         */
        public Document getActionResponseDocument() throws IOException {
            InputSource inputSource = null;
            try {
                inputSource = new InputSource(getActionResponse());

                return NdXMLParserFactory.getDOMDocument(
                    new InputSource(new StringReader(getActionResponse())));
            } finally {
                if (null != inputSource && null != inputSource.getByteStream())
                    NdIOUtil.closeSafely(inputSource.getByteStream());
            }
        }

        private ServletOutputStream outputStream;
        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private PrintWriter writer;
    }

    /**
     * Adapts the servlet objects to the NdJsp wrappers and runs the component's POST handling;
     * request.getSession(true) creates an HTTP session if none exists, and any exception is
     * rethrown as ServletException.
     */
    private static void dispatchHttpPost(
        NdHttpServerComponent component, HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException
    {
        try {
            component.processHttpPost(
                new NdJspRequest(request), new NdJspResponse(response),
                new NdJspSession(request.getSession(true)));
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Treats the captured reply as failed when it contains any error-node anywhere or when its
     * status text is not "success". For example, two error nodes with message A and details D,
     * then message B with no details, produce the ServletException message "A\nD\n\nB\n".
     */
    private static void checkActionResponse(ActionResponse response) throws ServletException, IOException {
        Document responseDoc = response.getActionResponseDocument();

        try {
            String statusStr = NdXPathUtils.getNodeValue(responseDoc, "//status");
            Element[] errNodes = NdXPathUtils.getNodeList(responseDoc, "//error-node");
            // Error nodes take precedence: they cause failure even when the status reads
            // "success".
            if (errNodes.length > 0) {
                StringBuffer errBuff = new StringBuffer();
                for (int i = 0; i < errNodes.length; i++) {
                    // only put in "\n\n" when appending the second (or later) error
                    if (i > 0)
                        errBuff.append("\n\n");

                    errBuff.append(NdXPathUtils.getNodeValue(errNodes[i], "error-msg"));
                    errBuff.append("\n");
                    // error-details is optional and is appended only when the node exists, so a
                    // node without it contributes only its message and a newline.
                    if (NdXPathUtils.selectSingleNode(errNodes[i], "error-details") != null) {
                        errBuff.append(NdXPathUtils.getNodeValue(errNodes[i], "error-details"));
                    }
                }
                throw new ServletException(errBuff.toString());
            } else if (!"success".equals(statusStr)) {
                throw new ServletException(
                    NdStrings.formatWithArg("ActionFailedWithStatus", statusStr));
            }
        } catch (NdXPathException e) {
            throw new ServletException(e);
        }
    }

    /**
     * One controller per HTTP session, created on first use and stored under actionsControllerKey;
     * request.getSession() creates the HTTP session when it is missing.
     */
    private NdRmaActionsController getActionsController(HttpServletRequest request) {
        NdRmaActionsController controller =
            (NdRmaActionsController) request.getSession().getAttribute(actionsControllerKey);
        if (null == controller) {
            controller = new NdRmaActionsController();
            request.getSession().setAttribute(actionsControllerKey, controller);
        }
        return controller;
    }

    /**
     * Measures initSession under the session-create timer, and the finally block closes the timer
     * even when initialization throws.
     */
    private void initSessionTimed(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, boolean refreshWorkspace, String username, String pwd, boolean forceInit, String startupProject,
            boolean openProjectDisabled)
            throws ServletException, IOException
    {
        Timer.Context ctx = NdDMPMetricsUtil.time(NdDMPMetricsUtil.METRICS_GET_RMA_SESSION_CREATE);
        try {
            initSession(context, request, response, refreshWorkspace, username, pwd, forceInit, startupProject, openProjectDisabled);
        } finally {
            NdDMPMetricsUtil.close(ctx);
        }
    }

    /**
     * Builds a new NdDaasConfigurationController around this HTTP session's actions controller,
     * posts the rma_app_init action to it and checks the reply, then posts init_repository through
     * the actions controller; the two actions must run in this order.
     */
    private void initSession(final ServletContext context, HttpServletRequest request, HttpServletResponse response,
    		boolean refreshWorkspace, String username, String pwd, boolean forceInit, String startupProject,
    		boolean openProjectDisabled)
            throws ServletException, IOException
    {
        NdRmaActionsController controller = getActionsController(request);
        NdDaasConfigurationController initController = new NdDaasConfigurationController(controller);
        // Synthetic ServletConfig for the configuration controller: the servlet name is fixed, and
        // init parameters come from the ServletContext's own init parameters.
        ServletConfig config = new ServletConfig() {
            public String getServletName() {
                return "DaasRESTController";
            }

            public ServletContext getServletContext() {
                return context;
            }

            public String getInitParameter(String name) {
                return context.getInitParameter(name);
            }

            public Enumeration getInitParameterNames() {
                return context.getInitParameterNames();
            }
        };
        initController.init(config);

        // Passes the application type in to the session.
        ActionRequest initAction = new ActionRequest(request, "rma_app_init")
            .setActionParameter("APPLICATION_TYPE", "RMA")
            .setParameter("overrideConfig", "true")
            .setParameter(NdDaasConstants.REFRESH_WORKSPACE, Boolean.toString(refreshWorkspace));
        if (null != username)
            initAction.setParameter("userName", username);
        if (null != pwd)
            initAction.setParameter("password", pwd);
		// A startup project takes precedence: openProjectDisabled is sent only when no project
		// path is given.
		if (null != startupProject)
			initAction.setParameter("projectPath", startupProject);
		else
			initAction.setParameter("openProjectDisabled",
					String.valueOf(openProjectDisabled));
		initAction.setParameter(NdDaasConstants.WIZARD_TYPE, "createSession");

        ActionResponse actionResponse = new ActionResponse(response);
        // The configuration controller is called directly with the captured response instead of
        // through dispatchHttpPost, and checkActionResponse turns a failed init into a
        // ServletException before init_repository is attempted.
        initController.doPost(initAction, actionResponse);
        checkActionResponse(actionResponse);

        // When initialization is forced, the credentials held in the RMA_HTTP_CONFIG session
        // attribute are cleared before init_repository runs; that attribute must be present here,
        // since config2 is dereferenced without a null check.
        if (forceInit) {
            NdRmaHttpConfiguration config2 =
                (NdRmaHttpConfiguration)
                    request.getSession().getAttribute("RMA_HTTP_CONFIG");
            config2.setUserName(null);
            config2.setPassword(null);
        }
        executeActionRequest(response, createInitRepositoryRequest(request));
    }

    /**
     * Builds the init_repository action and adds isRestApi=true unless the request attribute
     * UIRestApi is the String "true"; for example, an attribute holding Boolean.TRUE does not
     * equal the string "true", so isRestApi is still added.
     */
    private ActionRequest createInitRepositoryRequest(HttpServletRequest request) {
        ActionRequest actionRequest = new ActionRequest(request, "init_repository");
        if (!Boolean.TRUE.toString().equals(request.getAttribute("UIRestApi"))) {
            // set flag if the case refresh is triggered from REST API
            actionRequest.setParameter("isRestApi",
                    Boolean.TRUE.toString());
        }
        return actionRequest;
    }

    /**
     * Re-runs only init_repository, without rma_app_init, for a stored session that has lost its
     * repository; it attaches a servlet-context wrapper to the controller first when the
     * controller has none.
     */
    private void initActionsController(
        final ServletContext context, HttpServletRequest request, HttpServletResponse response,
        boolean forceInit)
        throws ServletException, IOException
    {
        if (forceInit) {
            NdRmaHttpConfiguration config =
                (NdRmaHttpConfiguration)
                    request.getSession().getAttribute("RMA_HTTP_CONFIG");
            config.setUserName(null);
            config.setPassword(null);
        }
        NdRmaActionsController controller = getActionsController(request);
        // The context is set once per controller; later calls keep the existing one.
        if (null == controller.getContext())
            controller.setContext(new NdJspServletContext(context));

        executeActionRequest(response, createInitRepositoryRequest(request));
    }
    
    /**
     * Hosts with BKM enabled use a fixed repository path; otherwise the configured path is used,
     * and it is null when findAdvisorConfig found no matching descriptor.
     */
    public String resolveEntryPointPath(NdAdvisorDMPComponentConfig context, NdRmaSession session) {
        if(session.getSessionProperties().isBKMHostEnabled()){
            return "/Decision Executor Folder/DMP Config/BKM Deployment Information Template Instance";
        }else{
            return context.entryPointConfigPath;
        }
    }

    /**
     * Returns null when the function info carries no project; otherwise it resolves the function
     * id's instance location inside that project.
     */
    public NdRmaEntry getInstanceEntry(NdBlazeBKMFunctionProjectInfo info) throws NdRMAException {
    	if(null != info.project){
    		NdLocation instanceLocation = info.functionId.getInstanceLocation();
    		NdRmaEntry instanceEntry = info.project.lookupEntryByLocation(instanceLocation);
    		return instanceEntry;
    	}
    	return null;
    }

    /**
     * Only an editable-file entry yields an instance; a missing entry and entries of any other
     * type both give null.
     */
    public NdRmaInstance getInstance(NdBlazeBKMFunctionProjectInfo info) throws NdRMAException {
    	NdRmaEntry instanceEntry = getInstanceEntry(info);
    	if(null != instanceEntry && instanceEntry instanceof NdRmaEditableFile){
    		return ((NdRmaEditableFile)instanceEntry).getInstance();
    	} else {
    		return null;
    	}
    }
    
    /**
     * The session's named view for the function, opened when the session has none yet.
     */
    public NdRmaView getRmaView(NdRmaSession session, String functionId){
        // Looking the view up first means repeated calls reuse one named view per name instead of
        // opening a duplicate each time.
        NdRmaView view = findView(session, functionId);
        return view != null ? view : openView(session, functionId);
    }

    /**
     * A session opened on the project with the given id (guid), found among the tracked projects;
     * the session stays on its current project when no project has that id.
     */
    public NdRmaSession getRmaSessionForProjectGuid(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, boolean refreshWorkspace, String username, String pwd,
            String projectGuid, boolean openProjectDisabled)
            throws ServletException, IOException, NdRMAException
    {
        // The first call reuses or creates the session without switching projects
        // (openProjectDisabled true) so that the project tracker can be reached through its
        // repository; the second call passes refreshWorkspace false, so a workspace refresh
        // requested by the caller happens at most once.
        NdRmaSession session = getRmaSessionWithProject(context, request, response, refreshWorkspace, username, pwd, null, true);
        com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1 projectInfo =
                com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository()).lookupProjectById(projectGuid);
        // When the guid is unknown the first session is returned unchanged; otherwise
        // getOrCreateRmaSession switches to the tracked project path if it differs from the
        // current one.
        return projectInfo == null ? session
                : getRmaSessionWithProject(context, request, response, false, username, pwd, projectInfo.getProjectPath(), openProjectDisabled);
    }

    /**
     * Creates and registers a new named view without checking for an existing one with the same
     * name; getRmaView does that check first.
     */
    public static NdRmaView openView(NdRmaSession resultSession, String viewName){
        NdRmaNamedView vw = new NdRmaNamedView(resultSession, viewName);
        
        resultSession.openView(vw);
        return vw;
    }
    /**
     * Linear scan of the session's views that considers only NdRmaNamedView instances and returns
     * the first whose name matches; returns null when the view array or the name is null.
     */
    public static NdRmaView findView(NdRmaSession resultSession, String viewName){
        NdRmaView []views = resultSession.getAllViews();
        
        if (null == views || null == viewName)
            return null;
        
        for (int i=0; i<views.length; i++){
            if (views[i] instanceof NdRmaNamedView){
                if (viewName.equals(((NdRmaNamedView)views[i]).getViewName())){
                    return views[i];
                }
            }
        }
        return null;
    }

    /**
     * Passes forceNew true, so any RMA session already stored in the HTTP session is ignored and
     * initialization runs again, with no credentials and no startup project.
     */
    public NdRmaSession getRmaSession(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, boolean refreshWorkspace)
            throws ServletException, IOException
    {
        return getRmaSessionInternal(context, request, response, refreshWorkspace, null, null, true, null, false);
    }

    /**
     * Also forces a new session, opening projectPath once the session exists.
     */
    public NdRmaSession getRmaSessionForProject(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, String projectPath, boolean refreshWorkspace)
            throws ServletException, IOException
    {
        return getRmaSessionInternal(context, request, response, refreshWorkspace, null, null, true, projectPath, false);
    }

    /**
     * Reuses the stored session when there is one (forceNew false) and does not switch projects,
     * because no startup project is given.
     */
    public NdRmaSession getRmaSessionForUser(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, boolean refreshWorkspace, String username, String pwd)
            throws ServletException, IOException
    {
        return getRmaSessionWithProject(context, request, response, refreshWorkspace, username, pwd, null, false);
    }

    /**
     * Reuses the stored session when possible; a differing startupProject causes a project switch
     * unless openProjectDisabled is true.
     */
    public NdRmaSession getRmaSessionWithProject(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, boolean refreshWorkspace, String username, String pwd,
            String startupProject, boolean openProjectDisabled)
            throws ServletException, IOException
    {
        return getRmaSessionInternal(context, request, response, refreshWorkspace, username, pwd, false, startupProject, openProjectDisabled);
    }
    
    /**
     * Same arguments as getRmaSessionWithProject but with forceNew true, so a new session is
     * always initialized and its stored credentials are cleared before init_repository.
     */
    public NdRmaSession getFreshRmaSession(final ServletContext context, HttpServletRequest request,
            HttpServletResponse response, boolean refreshWorkspace, String username, String pwd,
            String startupProject, boolean openProjectDisabled)
            throws ServletException, IOException
    {
        return getRmaSessionInternal(context, request, response, refreshWorkspace, username, pwd, true, startupProject, openProjectDisabled);
    }
    
    /**
     * Measures the whole lookup-or-create step under the session timer, closing the timer in
     * finally.
     */
    private NdRmaSession getRmaSessionInternal(final ServletContext context, HttpServletRequest request,
    		HttpServletResponse response, boolean refreshWorkspace, String username, String pwd, boolean forceNew, String startupProject, boolean openProjectDisabled)
            throws ServletException, IOException
    {
    	Timer.Context ctx = NdDMPMetricsUtil.time(NdDMPMetricsUtil.METRICS_GET_RMA_SESSION);
    	try {
    		return getOrCreateRmaSession(context, request, response, refreshWorkspace, username, pwd, forceNew, startupProject, openProjectDisabled);
    	} finally {
    		NdDMPMetricsUtil.close(ctx);
    	}
    }

    private NdRmaSession getOrCreateRmaSession(final ServletContext context,
    		HttpServletRequest request, HttpServletResponse response,
    		boolean refreshWorkspace, String username, String pwd, boolean forceNew, String startupProject, boolean openProjectDisabled) throws ServletException, IOException {
        NdRmaSession rmaSession;

        // The lock is the ServletContext, so lookup, creation, project switching and refresh are
        // serialized across every request of the web application, not only within one user's
        // session; the request locale is set on the thread before any work starts.
        synchronized (context) {
            NdThreadLocalLocale.setLocale(request.getLocale());
            NdProviderContext.setDisplayLocale(request.getLocale());

            /** Retrieve session associated with user... may be newly constructed **/
            if (forceNew) {
                rmaSession = null;
            } else {
                rmaSession =
                    (NdRmaSession)
                        request.getSession().getAttribute("com.quarilix.rma.rmaSession");
            }

            // A stored session without a repository gets init_repository run again but stays the
            // same object; forceNew is always false on this path, because a forced call never
            // reaches here with a non-null session.
            if (rmaSession != null && rmaSession.getRepository() == null) {
                // the session lost its repository: re-initialize it through the actions controller
                initActionsController(context, request, response, forceNew);
            }
            if (NdDMPUtil.isDebug())
                System.out.println("getRmaSession for user: " + username);
            if (rmaSession != null) {
				NdRmaProject project = null;
				// SWITCH project in session if needed.
				// If openProjectDisabled == true, startupProject param value is ignored and the project remains as it was.
				if (null != startupProject && !openProjectDisabled) {
				    project = rmaSession.getProject();
				    if (null != project) {
				        NdLocation location = project.getLocation();
				        if (NdDMPUtil.isDebug())
				            System.out.println("currentProjLocation = " + location);
				        if (!startupProject.equals(location.toString())) {
				            // SWITCH project in session!
				            if (NdDMPUtil.isDebug())
				                System.out.println("SWITCHING Project from " + location + " to " + startupProject);
				            // The session drops its reference before the old project is disposed,
				            // so if opening the new project fails, the session is left with no
				            // project and the NdRMAException surfaces as IOException.
				            rmaSession.setProject(null);
				            NdRmaServiceSupport.projectDispose(project);
				            try {
				                project =
				                    rmaSession.getRepository().openProject(
				                        NdLocationFactory.createLocation(
				                            startupProject));
				                rmaSession.setProject(project);
				            } catch (NdRMAException e) {
				                throw new IOException(e);
				            }
				        } else {
				            if (NdDMPUtil.isDebug())
				                System.out.println("NOT SWITCHING project.");
				        }
				    } else {
				        // With no current project, the startup project is opened directly.
				        if (NdDMPUtil.isDebug())
				            System.out.println("SWITCHING Project from null to " + startupProject);
				        try {
				            project =
				                rmaSession.getRepository().openProject(
				                    NdLocationFactory.createLocation(
				                        startupProject));
				            rmaSession.setProject(project);
				        } catch (NdRMAException e) {
				            throw new IOException(e);
				        }
				    }
				}
                // Make sure that we are always looking at the current contents of the workspace
                if (refreshWorkspace) {
                    try {
                    	
            			// The repository is refreshed before any project or repository update so
            			// that the update works on the current contents of the workspace.
            			Timer.Context ctx1 = NdDMPMetricsUtil.time(NdDMPMetricsUtil.METRICS_GET_RMA_SESSION_REFRESH_REPO);
            			try {
							((NdRmaRepository2)rmaSession.getRepository()).refresh();
            			} finally {
            				NdDMPMetricsUtil.close(ctx1);
            			}

                        // Overwriting is allowed only when BKM hosting is off.
                        boolean allowOverwrite = !rmaSession.getSessionProperties().isBKMHostEnabled();

                        boolean isRemoteTarget = rmaSession.getRepository().isVersionControlled();

                        // When a project is known from the switch step, it is refreshed and then
                        // updated, and the project returned by updateProject replaces the one held
                        // by the session.
                        if (project != null) {
                        	((NdRmaProjectImpl) project).refreshProject();
            			   	Timer.Context ctx2 = NdDMPMetricsUtil.time(NdDMPMetricsUtil.METRICS_GET_RMA_SESSION_UPDATE_PROJECT);
                        	try {
                        		project = (NdRmaProject) ((NdRmaVersioningOperationsImpl) project.getVersioningOperations())
                        				.updateProject(allowOverwrite);
                        	} finally {
                        		NdDMPMetricsUtil.close(ctx2);
                        	}
                        	rmaSession.setProject(project);
                        } else {
                        	Timer.Context ctx2 = NdDMPMetricsUtil.time(NdDMPMetricsUtil.METRICS_GET_RMA_SESSION_UPDATE_REPO);
                        	try {
                        		// Without a known project, a repository-level update runs only for
                        		// version-controlled repositories; otherwise only the refresh
                        		// above has happened.
                        		if (isRemoteTarget) {
                        			rmaSession.getRepository().getVersioningOperations()
                        				.update(allowOverwrite);
                        		}
                        	} finally {
                        		NdDMPMetricsUtil.close(ctx2);
                        	}
                        }
                    } catch (NdRMAException e) {
                        throw new IOException(e);
                    }
                }
            }
            // No usable stored session (none found, or forced): full initialization runs, then the
            // session is read back from the same attribute that the reuse path reads.
            if (rmaSession == null) {
                if (NdDMPUtil.isDebug())
                    System.out.println("CREATING NEW SESSION for project: " + startupProject + " for user " + username +
                            " refreshWorkspace = " + refreshWorkspace);
                initSessionTimed(context, request, response, refreshWorkspace, username, pwd, forceNew, startupProject, openProjectDisabled);
                rmaSession =
                    (NdRmaSession)
                        request.getSession().getAttribute("com.quarilix.rma.rmaSession");
                NdRmaProject currentProjet = rmaSession.getProject();
                // Sessions created while BKM hosting is off are tagged temporary under
                // tempSessionKey, which isTempRmaSession and invalidateTempSession read later.
                if (Boolean.FALSE == rmaSession.getSessionProperties().isBKMHostEnabled())
                {
                    // Tag the session as temporary.
                    request.getSession().setAttribute(tempSessionKey,Boolean.TRUE);
                }
                if (NdDMPUtil.isDebug())
                    System.out.println("CREATED NEW SESSION for project: " + (currentProjet != null ? currentProjet.getLocation().toString() : null) +
                            " in workspace " + rmaSession.getRepository().getRepositoryLocation());
            } else {
                if (NdDMPUtil.isDebug()) {
                    NdRmaProject currentProjet = rmaSession.getProject();
                    System.out.println("REUSING EXISTING SESSION for project: " + (currentProjet != null ? currentProjet.getLocation().toString() : null) +
                            " in workspace " + rmaSession.getRepository().getRepositoryLocation());
                }
            }
        }

        // Checked outside the lock, so both new and reused sessions without a repository are
        // rejected with the localized SessionExpired message.
        if (!isSessionUsable(rmaSession))
            throw new ServletException(NdStrings.getString("SessionExpired"));

        // This runs whatever the value of openProjectDisabled: a session still without a project
        // gets startupProject opened whenever NdRmaServiceSupport judges the value significant.
        if (rmaSession.getProject() == null && NdRmaServiceSupport.isValueSignificant(startupProject)) {
            try {
                rmaSession.setProject(
                    rmaSession.getRepository().openProject(
                        NdLocationFactory.createLocation(startupProject)));
            } catch (NdRMAException e) {
                throw new IOException(e);
            }
        }

        return rmaSession;
    }

    /**
     * True only when the marker holds Boolean.TRUE, which is the instance stored when a temporary
     * session is created; a missing marker gives false.
     */
    public boolean isTempRmaSession(HttpServletRequest request){
        Boolean isTemp =
            (Boolean) request.getSession().getAttribute(tempSessionKey);
        return (Boolean.TRUE == isTemp);
    }

    /**
     * Invalidates the whole HTTP session, which discards the stored RMA session and actions
     * controller along with the marker; sessions without the marker are left untouched.
     */
    public void invalidateTempSession(HttpServletRequest request){
        Boolean isTemp =
            (Boolean) request.getSession().getAttribute(tempSessionKey);
        if (Boolean.TRUE == isTemp)
          request.getSession().invalidate();   
    }
    
    /**
     * The controller is found through the wrapped request's HTTP session, the action is posted
     * with its reply captured, and a failed reply throws before the captured response is returned
     * for the caller to read.
     */
    public ActionResponse executeActionRequest(HttpServletResponse response, ActionRequest actionRequest)
        throws ServletException, IOException
    {
        NdRmaActionsController actionController =
            getActionsController((HttpServletRequest) actionRequest.getRequest());

        ActionResponse actionResponse = new ActionResponse(response);
        dispatchHttpPost(actionController, actionRequest, actionResponse);
        checkActionResponse(actionResponse);
        return actionResponse;
    }

    /**
     * java.io.File treats the child path as relative to the parent, so the descriptor resolves to
     * DMP-INF/component.json inside the given directory.
     */
    private static File getComponentDescriptorFile(String rsdConfigPath) {
        return new File(rsdConfigPath, "/DMP-INF/component.json");
    }

    public static ComponentDescriptor loadComponentDescriptor(String rsdExtractPath) {
        return ComponentDescriptor.load(
            getComponentDescriptorFile(rsdExtractPath).getAbsolutePath());
    }

    /**
     * Writes the descriptor as JSON with NdDMPUtil's object mapper to the same location
     * loadComponentDescriptor reads, replacing the existing file.
     */
    public static void saveComponentDescriptor(ComponentDescriptor component, String rsdConfigPath) 
            throws IOException
    {
        File outFile = getComponentDescriptorFile(rsdConfigPath);
        NdDMPUtil.getObjectMapper().writeValue(outFile, component);
    }

    /**
     * Holder for the values read from the advisor descriptor URL; any field may be null. The
     * constructor maps userId to workspaceUserName and entryPointPath to entryPointConfigPath, so
     * the argument order differs from the field names.
     */
    public static class NdAdvisorDMPComponentConfig {
        NdAdvisorDMPComponentConfig(
            String projectPath, String entryPointPath, String rsdConfigPath, String userId,
            String password)
        {
            this.projectPath = projectPath;
            this.workspaceUserName = userId;
            this.workspacePassword = password;
            this.entryPointConfigPath = entryPointPath;
            this.rsdConfigPath = rsdConfigPath;
        }

        public final String projectPath;
        public final String workspaceUserName;
        public final String workspacePassword;
        public final String entryPointConfigPath;
        public final String rsdConfigPath;
    }

    /**
     * Splits the text after the first '?' on '&' and collects every value per name in order of
     * appearance. For "u?a=1&a=2&b&c=" the result is a=[1,2], b=[null], c=[null]. A name with no
     * '=' is kept undecoded, and a URL with no '?' or nothing after it yields an empty map.
     */
    private static Map<String, List<String>> parseQueryParams(String url)
        throws UnsupportedEncodingException
    {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        int qStart = url.indexOf("?");
        if (qStart >= 0 && url.length() > qStart + 1) {
            String[] tokens = url.substring(qStart + 1).split("&");
            for (String token : tokens) {
                int eq = token.indexOf("=");
                String name = (eq > 0
                        ? URLDecoder.decode(token.substring(0, eq), "UTF-8")
                        : token);
                List<String> pvalues = params.get(name);
                if (null == pvalues) {
                    pvalues = new ArrayList<String>();
                    params.put(name, pvalues);
                }
                // A value exists only when at least one character follows '='; "c=" and a bare "b"
                // both store null, so a present name can still have a null first value.
                String val = (eq > 0 && token.length() > eq + 1
                                     ? URLDecoder.decode(token.substring(eq + 1), "UTF-8")
                                     : null);
                pvalues.add(val);
            }
        }
        return params;
    }

    /**
     * Returns the first value for the name, or null when the name is absent; the value itself can
     * also be null, as described in parseQueryParams.
     */
    private static String getFirstParam(Map<String, List<String>> params, String name) {
        List<String> vals = params.get(name);
        return (null != vals ? vals.get(0) : null);
    }

    /**
     * The paths become File objects only so that buildUploadRulePaths can take their last name
     * element.
     */
    public static String[] resolveUploadPaths(String[] projectJarPaths) {
        File[] jarFiles = new File[projectJarPaths.length];
        for (int ii=0; ii<projectJarPaths.length; ++ii)
            jarFiles[ii] = new File(projectJarPaths[ii]);
        return buildUploadRulePaths(jarFiles);
    }

    /**
     * Keeps only the file name and prefixes it with the project-jars variable; for example
     * "/tmp/x/p.jar" becomes PROJECT_JARS_DIR_VARIABLE + "p.jar", so jars with the same name in
     * different directories produce the same rule.
     */
    public static String[] buildUploadRulePaths(File[] projectJarPaths) {
        String[] rules = new String[projectJarPaths.length];
        for (int ii=0; ii<projectJarPaths.length; ++ii)
            rules[ii] = NdUploadRulesSupport.PROJECT_JARS_DIR_VARIABLE
                + projectJarPaths[ii].getName();
        return rules;
    }

    /**
     * Walks the contributions of the standard descriptor and takes the first user-interface
     * element whose id is one of the three listed, so contribution order decides between them. The
     * projectPath argument is overwritten with the URL value, which may be null, and is ignored
     * entirely when nothing matches.
     */
    public static NdAdvisorDMPComponentConfig findAdvisorConfig(String projectPath)
        throws IOException
    {
        NdAdvisorDMPComponentConfig config = null;

        String[] entryPids = new String[] {
            "uploadRulesAndProjectConfiguration",
            "uploadRules",
            "importProjectsConfiguration"
        };

        ComponentDescriptor advisor = NdStandardDMPEndpoints.buildComponentDescriptor();
        for (DescriptorElement desc : advisor.getContributions()) {
            if (desc instanceof UserInterfaceDescriptor) {
                UserInterfaceDescriptor userInterface = (UserInterfaceDescriptor) desc;
                String id = userInterface.getId();
                for (String pid : entryPids) {
                    if (pid.equals(id)) {
                        Map<String, List<String>> params = parseQueryParams(userInterface.getUrl());
                        projectPath = getFirstParam(params, "projectPath");
                        String entryPointPath = getFirstParam(params, "entryPointPath");
                        String rsdConfigPath = getFirstParam(params, NdDaasConstants.RSD_CONFIG_PATH);
                        String userId = getFirstParam(params, "userName");
                        String password = getFirstParam(params, "password");

                        config = new NdAdvisorDMPComponentConfig(
                            projectPath, entryPointPath, rsdConfigPath, userId, password);
                        // This break leaves only the id loop; the check below stops the
                        // contribution scan once a config exists.
                        break;
                    }
                }
                if (null != config)
                    break;
            }
        }
        // With no matching descriptor, a config with every field null is returned instead of null,
        // so callers can read its fields directly.
        if (null == config)
            config = new NdAdvisorDMPComponentConfig(null, null, null, null, null);

        return config;
    }

    /**
     * Both keys are prefixed with this class's package name so that they do not collide with other
     * HTTP-session attributes.
     */
    private static final String tempSessionKey =
        NdBeanInfo.getPackageName(NdRmaRESTSupport.class) + ".isTempRmaSession";
    private static final String actionsControllerKey =
        NdBeanInfo.getPackageName(NdRmaRESTSupport.class) + ".actionsController";
	
}
