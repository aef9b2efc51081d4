package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdHttpServletContext;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 RMA Action Document

 The action document contains information which relates to the action itself
 such as incoming parameters and return values.  Each action can read and set its response.

 -----------
 An action document template will look like this:

 <rma-action id="XXXXX" locale="en" view_id="" >
 <action-request>
 <param>
 <param-name>foo</param-name>
 <param-value>baz</param-value>
 </param>
 <param>
 <param-name>extravar1</param-name>
 <param-value>6</param-value>
 </param>
 </action-request>
 </rma-action>

 The response of the action is kept in an <action-response> element below the root element.

 @see NdActionConstants

 */
public class NdAction implements NdActionConstants {
    private final Document document;
    private final NdHttpServletContext servletContext;
    private final NdRmaSession rmaSession;
    private static final boolean debugMode = NdSystemProperties.isRMADebugModeEnabled();

    /**
     *
     * @param document Action document
     * @param servletContext servlet context
     * @param rmaSession RMA session object
     */
    public NdAction(Document document, NdHttpServletContext servletContext, NdRmaSession rmaSession) {
        this.document = document;
        this.servletContext = servletContext;
        this.rmaSession = rmaSession;
    }

    /**
     *
     * @param servletRequest servlet request
     * @param servletContext servlet context
     * @param rmaSession RMA session object
     */
    protected NdAction(HttpServletRequest servletRequest, NdHttpServletContext servletContext, NdRmaSession rmaSession) {
        this.document = _createActionDocument(servletRequest);
        this.servletContext = servletContext;
        this.rmaSession = rmaSession;
    }

    /**
     * Creates an RMA action document holding only the root element.
     *
     * @param servletRequest servlet request
     * @return the new action document
     */
    protected Document _createActionDocument(HttpServletRequest servletRequest) {
        // Only the root is created; action-request is not built from the servlet request here, so
        // parameter lookups find nothing unless a subclass fills it in.
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(doc.createElement("rma-action"));

        return doc;
    }

    protected NdHttpServletContext _getServletContext() {
        return servletContext;
    }

    /**
     * Obtain the locale attribute from the action document
     *
     * @return the locale attribute
     */
    public String getUserLocale() {
        // getAttribute returns an empty string, not null, when the attribute is absent; the same
        // holds for the id and view_id getters.
        return document.getDocumentElement().getAttribute("locale");
    }

    /**
     * Get the id attribute on the XML action document.
     *
     * @return the id attribute
     */
    public String getId() {
        return document.getDocumentElement().getAttribute("id");
    }

    /**
     * Get the view-id attribute on the XML action document.
     *
     * @return the view-id attribute
     */
    public String getViewId() {
        return document.getDocumentElement().getAttribute("view_id");
    }

    /**
     * Set the view-id attribute on the XML action document.
     *
     * @param viewId
     */
    public void setViewId(String viewId) {
        document.getDocumentElement().setAttribute("view_id", viewId);
    }

    /**
     * Returns a cleaned HTML string for the request parameter that matches the parameter name.
     * This filters for HTML.  So if your input has unauthorized HTML it will not be returned.
     *
     * @param param_name Parameter name
     * @return Parameter value
     * @throws NdRmaServerException Rma Server Exception
     */
    public String getRequestParameter(String param_name) throws NdRmaServerException {
        return getRequestParameter(param_name, true);
    }

    /**
     * Returns a value for the request parameter that matches the parameter name.
     *
     * @param param_name Parameter name
     * @param bCleanForHTML flag to filter for HTML
     * @return Parameter value
     * @throws NdRmaServerException Rma Server Exception
     */
    public String getRequestParameter(String param_name, boolean bCleanForHTML) throws NdRmaServerException {
        try {
            String param_value = null;
            // The name is spliced into the XPath between single quotes, so a name containing an
            // apostrophe changes or breaks the expression; only the first matching param is used.
            String query = "/rma-action/action-request/param[param-name='" + param_name + "']";
            Node node = NdXPathUtils.selectSingleNode(document, query);
            if (node != null) {
                param_value = NdXPathUtils.getNodeValue(node, "param-value");
            }
            // Values pass through the validator both ways: cleaned when HTML filtering is
            // requested, otherwise only decoded; a missing param or param-value stays null and
            // skips the validator.
            if (param_value != null) param_value = (bCleanForHTML) ? NdSecurityValidatorFactory.getValidator().getCleanInputHTML(param_value) : NdSecurityValidatorFactory.getValidator().getDecodedInputHTML(param_value);
            return param_value;
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Returns a list of values matching the name parameter.  This can be useful when
     * processing selected options from a list box or checkbox.
     *
     * @param param_name Parameter name
     * @return Parameter values
     * @throws NdRmaServerException Rma Server Exception
     */
    public String[] getRequestParameterValues(String param_name) throws NdRmaServerException {
        try {
            String param_value = null;
            Node node = null;
            String query = "/rma-action/action-request/param[param-name='" + param_name + "']";
            // Every param with the same name is returned in document order, so a repeated form
            // field such as a multi-select yields one entry per occurrence.
            Element[] nodelist = NdXPathUtils.getNodeList(document, query);
            // An absent name gives an empty array, not null; an entry stays null when its param
            // has no param-value.
            String[] retList = new String[nodelist.length];
            for (int i = 0; i < nodelist.length; i++) {
                node = nodelist[i];
                if (node != null) {
                    param_value = NdXPathUtils.getNodeValue(node, "param-value");
                    // Unlike the single-value lookup, this path always applies HTML cleaning and
                    // has no decode-only option.
                    if (param_value != null) param_value = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(param_value);
                    retList[i] = param_value;
                }
            }

            return retList;
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Override to String to produce a representative view of the internal values.
     * This is debug information; password values are masked.
     */
    @Override
    public String toString() {
        String str = "RMA action: " + getId() + " \n";
        try {
            String query = "/rma-action/action-request/param";
            Element[] nodelist = NdXPathUtils.getNodeList(document, query);
            String param_name = null;
            String param_value = null;
            Node node = null;
            for (int i = 0; i < nodelist.length; i++) {
                node = nodelist[i];
                if (node != null) {
                    param_name = NdXPathUtils.getNodeValue(node, "param-name");
                    param_value = NdXPathUtils.getNodeValue(node, "param-value");
                    // Only the exact name "elm_password" is masked; any other param name is
                    // printed with its value.
                    if (param_name != null && param_name.equals("elm_password")) param_value = "****";
                    str += param_name + "=" + param_value + " \n";
                }
            }
        } catch (NdXPathException e) {
            str += NdWrappedExceptionSupport.getMessage(e);
            /* fail gracefully for toString */
        }

        return str;
    }

    /**
     * Returns the request data element that is needed for form population or generation.
     *
     * @return the request data element, or null if there is none
     * @throws NdRmaServerException Rma Server Exception
     */
    public Element getRequestData() throws NdRmaServerException {
        try {
            Element el = null;
            Node req = getActionRequest();
            // Returns null both when there is no action-request and when it has no data child.
            if (req != null) el = (Element) NdXPathUtils.selectSingleNode(req, "data");
            return el;
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Appends or modifies the response status code.
     *
     * @param sStatus a status code
     * @throws NdRmaServerException Rma Server Exception
     */
    public void setResponseStatus(String sStatus) throws NdRmaServerException {
        try {
            Node resp = getActionResponse();
            Node node = NdXPathUtils.selectSingleNode(resp, "status");
            if (node == null) {
                node = document.createElement("status");
                resp.appendChild(node);
            }
            NdXPathUtils.setNodeValue(node, sStatus);
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Call this method to signal one or more warnings.
     *
     * @param warnings warnings
     * @throws NdRmaServerException Rma Server Exception
     */
    public void setResponseWarnings(Throwable[] warnings) throws NdRmaServerException {
        try {
            Node resp = getActionResponse();
            Node node = NdXPathUtils.selectSingleNode(resp, "warnings");
            // Previous warnings are removed even when the new array is empty or null, so passing
            // none clears them.
            if (node != null) resp.removeChild(node);
            if (warnings != null && warnings.length > 0) {
                Node errs = document.createElement("warnings");
                resp.appendChild(errs);
                for (int i = 0; i < warnings.length; i++) {
                    Element err = document.createElement("warning-node");
                    errs.appendChild(err);
                    Element errMsg = document.createElement("warning-msg");
                    err.appendChild(errMsg);
                    String msg = null;
                    try {
                        msg = NdRmaServiceSupport.getDisplayableErrorMessage(warnings[i], rmaSession);
                    } catch (Exception e) {
                        // If the message cannot be built, the original warning is logged and the
                        // lookup failure is rethrown; nodes already appended for this and earlier
                        // warnings stay in the document.
                        log(NdStrings.getString("getDisplayMessageFailedForUserFixableExceptionLogMsg"), warnings[i]);
                        throw new NdRmaServerException(e);
                    }
                    NdXPathUtils.setNodeValue(errMsg, msg);
                    Element errDet = document.createElement("warning-details");
                    err.appendChild(errDet);
                    msg = "";
                    // Stack traces are exposed in the response only in RMA debug mode; otherwise a
                    // fixed hint string is stored in the details.
                    if (debugMode) {
                        msg = NdWrappedExceptionSupport.getStackTrace(warnings[i]);
                    } else {
                        msg = NdStrings.getString("EnableRMADebugMode");
                    }
                    // Details go into CDATA so stack trace text with markup characters stays
                    // literal.
                    CDATASection cdata = document.createCDATASection(msg);
                    errDet.appendChild(cdata);
                }
            }
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Call this method to signal that the action has failed.
     * All exceptions are wrapped in the RMA exception framework.
     * It is best practice to pass non UserFixable exceptions to be passed into
     * the RMA exception framework for processing.
     *
     * @param errs A list of exceptions
     * @throws NdRmaServerException Rma Server Exception
     */
    public void setResponseExceptions(Throwable[] errs) throws NdRmaServerException {
        setResponseExceptions(errs, true);
    }

    /**
     * Call this method to signal that the action has failed.
     * All exceptions are wrapped in the RMA exception framework.
     * It is best practice to pass non UserFixable exceptions to be passed into
     * the RMA exception framework for processing.
     *
     * @param errs A list of exceptions
     * @param doLog flag to log the exceptions
     * @throws NdRmaServerException Rma Server Exception
     */
    public void setResponseExceptions(Throwable[] errs, boolean doLog) throws NdRmaServerException {
        try {
            Node resp = getActionResponse();
            Node node = NdXPathUtils.selectSingleNode(resp, "errors");
            // The whole previous errors element is dropped first, so this call replaces earlier
            // errors instead of adding to them.
            if (node != null) resp.removeChild(node);
            if (errs != null && errs.length > 0) {
                // Status is set to "error" only when at least one exception is given; an empty or
                // null array clears the errors element but leaves any earlier status in place.
                setResponseStatus("error");
                Node errNode = document.createElement("errors");
                resp.appendChild(errNode);
                //
                // Append a list of errors to the document
                //
                for (int i = 0; i < errs.length; i++) {
                    //Stub for specifying an error code
                    Element errItem = document.createElement("error-node");
                    errNode.appendChild(errItem);
                    Element errCode = document.createElement("error-code");
                    errItem.appendChild(errCode);
                    NdXPathUtils.setNodeValue(errCode, "ERR_0X00");
                    Element errMsg = document.createElement("error-msg");
                    errItem.appendChild(errMsg);
                    String msg = null;
                    try {
                        msg = NdRmaServiceSupport.getDisplayableErrorMessage(errs[i], rmaSession);
                    } catch (Exception e) {
                        log(NdStrings.getString("getDisplayMessageFailedForUserFixableExceptionLogMsg"), errs[i]);
                        throw new NdRmaServerException(e);
                    }
                    NdXPathUtils.setNodeValue(errMsg, msg);
                    Element errDet = document.createElement("error-details");
                    errItem.appendChild(errDet);
                    // Logging uses the displayable message before msg is reused for the details
                    // text.
                    if (doLog) log(msg, errs[i]);
                    if (debugMode) {
                        msg = NdWrappedExceptionSupport.getStackTrace(errs[i]);
                    } else {
                        msg = NdStrings.getString("EnableRMADebugMode");
                    }
                    CDATASection cdata = document.createCDATASection(msg);
                    errDet.appendChild(cdata);
                } //for each error
            }
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Adds exceptions to documents <errors> list
     * All exceptions are wrapped in the RMA exception framework.
     * The difference to setResponseExceptions is that setResponseExceptions will remove existing
     * <errors> and create a new collection, where addResponseExceptions will add to the existing errors document.
     * It is best practice to pass non UserFixable exceptions to be passed into
     * the RMA exception framework for processing.
     *
     * Example:
     *
     *    xml:
     *    <rma-action id="1" view_id="">
     *          <action-response>
     *               <errors>
     *                     <error-node>Exception1</error-node> //Containing: error-code, error-msg, error-details
     *                     <error-node>Exception2 //Containing: error-code, error-msg, error-details
     *               <errors>
     *          </action-response>
     *    </rma-action>
     *
     * @param errs List of Exceptions
     * @throws NdRmaServerException Rma Server Exception
     */
    public void addResponseExceptions(Throwable[] errs) throws NdRmaServerException {
        try {
            Node resp = getActionResponse();
            Node node = NdXPathUtils.selectSingleNode(resp, "errors");
            // Existing errors are kept and new nodes appended to them; an empty or null array
            // changes nothing, including the status.
            if (errs != null && errs.length > 0) {
                setResponseStatus("error");

                if (node == null) {
                    node = document.createElement("errors");
                    resp.appendChild(node);
                }

                //
                // Append a list of errors to the document
                //
                for (int i = 0; i < errs.length; i++) {
                    //Stub for specifying an error code
                    Element errItem = document.createElement("error-node");
                    node.appendChild(errItem);
                    Element errCode = document.createElement("error-code");
                    errItem.appendChild(errCode);
                    NdXPathUtils.setNodeValue(errCode, "ERR_0X00");
                    Element errMsg = document.createElement("error-msg");
                    errItem.appendChild(errMsg);
                    String msg = null;
                    try {
                        msg = NdRmaServiceSupport.getDisplayableErrorMessage(errs[i], rmaSession);
                    } catch (Exception e) {
                        log(NdStrings.getString("getDisplayMessageFailedForUserFixableExceptionLogMsg"), errs[i]);
                        throw new NdRmaServerException(e);
                    }
                    NdXPathUtils.setNodeValue(errMsg, msg);
                    Element errDet = document.createElement("error-details");
                    errItem.appendChild(errDet);
                    // This variant always logs each exception; there is no flag to suppress it.
                    log(msg, errs[i]);
                    if (debugMode) {
                        msg = NdWrappedExceptionSupport.getStackTrace(errs[i]);
                    } else {
                        msg = NdStrings.getString("EnableRMADebugMode");
                    }
                    CDATASection cdata = document.createCDATASection(msg);
                    errDet.appendChild(cdata);
                } //for each error
            }
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * See addResponseExceptions
     *    Use this method instead of addResponseExceptions to store a single error
     *    This method also uses a CDATA section to store the details
     *    about the exception.
     *
     * @param exp
     * @throws NdRmaServerException Rma Server Exception
     */
    public void addResponseException(Throwable exp) throws NdRmaServerException {
        addResponseException(exp, "ERR_0X00");
    }

    /**
     * See addResponseExceptions
     *    Use this method instead of addResponseExceptions to store a single error
     *    This method also uses a CDATA section to store the details
     *    about the exception.
     *
     * @param exp
     * @param code
     * @throws NdRmaServerException Rma Server Exception
     */
    public void addResponseException(Throwable exp, String code) throws NdRmaServerException {
        addResponseException(exp, code, null, null);
    }

    /**
     * See addResponseExceptions
     *    Use this method instead of addResponseExceptions to store a single error
     *    This method also uses a CDATA section to store the details
     *    about the exception.
     *
     * @param exp
     * @param code
     * @param errorMsg error message to be displayed to user
     * @param refId error references id
     * @throws NdRmaServerException Rma Server Exception
     */
    public void addResponseException(Throwable exp, String code, String errorMsg, String refId) throws NdRmaServerException {
        Node resp;
        Element errItem;
        Element errCode;
        Element errMsg;
        Element errDet;
        String msg = null;

        try {
            resp = getActionResponse();
            Node node = NdXPathUtils.selectSingleNode(resp, "errors");
            // A null exception leaves the document untouched, so no status, errors element or log
            // entry is produced.
            if (exp != null) {
                setResponseStatus("error");

                if (node == null) {
                    node = document.createElement("errors");
                    resp.appendChild(node);
                }

                //
                // Append this errors to the document
                //
                errItem = document.createElement("error-node");
                node.appendChild(errItem);
                if (refId != null)
                    errItem.setAttribute("error-refid", refId);

                //Stub for specifying an error code
                if (code == null)
                    code = "ERR_0X00";
                errCode = document.createElement("error-code");
                errItem.appendChild(errCode);
                NdXPathUtils.setNodeValue(errCode, code);


                // A caller-supplied message skips the displayable-message lookup, so that lookup's
                // failure path cannot occur here.
                if (errorMsg == null) {
                    try {
                        msg = NdRmaServiceSupport.getDisplayableErrorMessage(exp, rmaSession);
                    } catch (Exception e) {
                        log(NdStrings.getString("getDisplayMessageFailedForUserFixableExceptionLogMsg"), exp);
                        throw new NdRmaServerException(e);
                    }
                } else {
                    msg = errorMsg;
                }
                errMsg = document.createElement("error-msg");
                errItem.appendChild(errMsg);
                NdXPathUtils.setNodeValue(errMsg, msg);

                errDet = document.createElement("error-details");
                errItem.appendChild(errDet);
                // The logged text is the caller's message when one was given, not the message
                // derived from the exception.
                log(msg, exp);
                if (debugMode) {
                    msg = NdWrappedExceptionSupport.getStackTrace(exp);
                } else {
                    msg = NdStrings.getString("EnableRMADebugMode");
                }
                CDATASection cdata = document.createCDATASection(msg);
                errDet.appendChild(cdata);

            }
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * Check exceptions on action
     *
     * @return true if action has errors
     * @throws NdRmaServerException
     */
    public boolean hasResponseExceptions() throws NdRmaServerException {
        try {
            Node resp = getActionResponse();
            // getActionResponse creates the element when it is missing, so this null check does
            // not trigger and a fresh action reports false through the empty list.
            if (resp == null) return false;

            Element[] errs = NdXPathUtils.getNodeList(resp, "errors/error-node");
            return errs.length > 0;
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * application services can place a copy of required data in for binding to the presentation tier.
     * Example: getRequestData()
     *
     * @param data response data
     * @throws NdRmaServerException Rma Server Exception
     */
    public void setResponseData(Element data) throws NdRmaServerException {
        try {
            Node resp = getActionResponse();
            // Any earlier data element is replaced, so only the last data set is kept.
            Node node = NdXPathUtils.selectSingleNode(resp, "data");
            if (node != null) resp.removeChild(node);
            node = document.createElement("data");
            resp.appendChild(node);
            // Copy the source node into the new location
            Node import_node = document.importNode(data, true);
            node.appendChild(import_node);
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    /**
     * This method will return a clone of the document that is needed for processing
     * and is okay for rendering.
     *
     * @return response document
     * @throws NdRmaServerException Rma Server Exception
     */
    public Document getDocumentForResponse() throws NdRmaServerException {
        return getDocument(false);
    }

    /**
     * Returns a copy of the action document.
     *
     * @param bIncludeRequest flag to include request in the document
     * @return response document
     * @throws NdRmaServerException Rma Server Exception
     */
    public Document getDocument(boolean bIncludeRequest) throws NdRmaServerException {
        try {
            // The deep clone means removing the request, or any change the caller makes, never
            // affects this action's own document.
            Document d = (Document) document.cloneNode(true);
            if (bIncludeRequest == false) {
                // the request is removed from the copy only
                Node req = NdXPathUtils.selectSingleNode(d, "/rma-action/action-request");
                if (req != null) {
                    req.getParentNode().removeChild(req);
                }
            }
            return d;
        } catch (NdXPathException xpe) {
            throw new NdRmaServerException(xpe);
        }
    }

    // ------------- private Methods

    private Node getActionRequest() throws NdXPathException {
        String query = "/rma-action/action-request";
        Node node = NdXPathUtils.selectSingleNode(document, query);
        return node;
    }

    /**
     * Creates action-response under the root on first use, so every response setter can assume the
     * element exists; callers that only read still add it as a side effect.
     */
    private Node getActionResponse() throws NdXPathException {
        String query = "/rma-action/action-response";
        Node node = NdXPathUtils.selectSingleNode(document, query);
        if (node == null) {
            node = document.createElement("action-response");
            document.getDocumentElement().appendChild(node);
        }
        return node;
    }

    // ------------------------------------- Logging ------------------------------------------------------------------

    /**
     * Used by Actions processed to log it's results to the servlet context
     *
     * @param message error message
     * @param t exception
     */
    public void log(String message, Throwable t) {
        // A null throwable is routed to the single-argument log so the servlet context is never
        // given a null cause.
        if (t == null) {
            servletContext.log(message);
        } else {
            servletContext.log(message, t);
        }
    }
}
