/*
 * Serves decision-table editing requests. execute reads the "commandName" parameter and hands the
 * action and session to one command method. Each method looks up the table model for the action
 * through MetaphorDecTableHelper, reads or changes it, and places an XML element into the action's
 * response data. Commands that change the table call markModified first, so the change is recorded
 * against the request's view. State that outlives a request lives in the view's custom-properties
 * hashtable: the cut/copy Transferable, import status entries, and the profiler and data set keyed
 * by applet id. Profiling is driven through canProfile, startProfiling, getProfilingStatus and
 * endProfiling.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.objects.base.NdExternalBusinessTermset;
import com.quarilix.rma.NdGenericTemplateUtil;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdProject;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.metaphor.decisionmodel.NdDecisionModelSupport;
import com.quarilix.rmaserver.handlers.metaphor.dectree.NdDecJSTreeUtil;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerException;
import com.quarilix.rmaserver.handlers.metaphor.profiler.DecTableProfiler;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellRange;
import com.quarilix.template.metaphor.dectable.NdDecTableInstanceModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.awt.datatransfer.Transferable;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps no table state of its own. Each command fetches the model from the session and the view
 * again on every request, so a command method never relies on data from an earlier call except
 * through the view's custom properties.
 */
public class NdDecTableHandler extends NdAbstractActionHandler implements NdRmaDecTableConstants {
    @Override
    @SuppressWarnings("nls")
    public Document execute(NdActionRequest request) throws NdRmaServerException {
        NdAction action = request.getAction();
        NdRmaSession rmaSession = getRmaSession(request);
        // An invalid session returns the response document as it stands, and neither "success" nor
        // "error" is set here.
        if (!isSessionValid(request, rmaSession)) { return action.getDocumentForResponse(); }
        // The command name is read before the try block, so anything thrown while reading it
        // leaves execute directly and does not become an "error" response.
        String commandName = MetaphorDecTableHelper.getRequiredParameter(action, "commandName");
        try {
            // An unrecognised command name matches no branch, does no work, and still ends with
            // status "success" because no response exceptions are recorded.
            if ("getTableInfo".equals(commandName)) {
                getTableInfo(action, rmaSession);
            }
            else if ("updateReturnType".equals(commandName)) {
                updateReturnType(action, rmaSession);
            }
            else if ("getViewData".equals(commandName)) {
                getViewData(action, rmaSession);
            }
            else if ("getRangeData".equals(commandName)) {
                getRangeData(action, rmaSession);
            }
            else if ("renameDecTableInstance".equals(commandName)) {
                // Every mutating branch marks the model modified before the change runs, so the
                // modified flag is set even when the command itself then fails.
                markModified(action, rmaSession);
                renameDecTableInstance(action, rmaSession);
            }
            else if ("setCellPHValue".equals(commandName)) {
                markModified(action, rmaSession);
                setCellPlaceholderValue(action, rmaSession);
            }
            else if ("setMVHValue".equals(commandName)) {
                markModified(action, rmaSession);
                setValueListCellValue(action, rmaSession);
            }
            else if ("selectCellFormat".equals(commandName)) {
                markModified(action, rmaSession);
                selectCellFormat(action, rmaSession);
            }
            else if ("deleteRow".equals(commandName)) {
                markModified(action, rmaSession);
                deleteRow(action, rmaSession);
            }
            else if ("moveRowUp".equals(commandName)) {
                markModified(action, rmaSession);
                moveRowUp(action, rmaSession);
            }
            else if ("moveRowDown".equals(commandName)) {
                markModified(action, rmaSession);
                moveRowDown(action, rmaSession);
            }
            else if ("deleteColumn".equals(commandName)) {
                markModified(action, rmaSession);
                deleteColumn(action, rmaSession);
            }
            else if ("moveColumnLeft".equals(commandName)) {
                markModified(action, rmaSession);
                moveColumnLeft(action, rmaSession);
            }
            else if ("moveColumnRight".equals(commandName)) {
                markModified(action, rmaSession);
                moveColumnRight(action, rmaSession);
            }
            else if ("addRow".equals(commandName)) {
                markModified(action, rmaSession);
                addRow(action, rmaSession);
            }
            else if ("addRowMulitple".equals(commandName)) {
                markModified(action, rmaSession);
                addRow(action, rmaSession);
            }
            else if ("addColumn".equals(commandName)) {
                markModified(action, rmaSession);
                addColumn(action, rmaSession);
            }
            else if ("addColumnMulitple".equals(commandName)) {
                markModified(action, rmaSession);
                addColumn(action, rmaSession);
            }
            else if ("updateAction".equals(commandName)) {
                markModified(action, rmaSession);
                // The "updateAction" command is served by updateAction2, which rebinds the action
                // through the instance model.
                updateAction2(action, rmaSession);
            }
            else if ("deleteCellValue".equals(commandName)) {
                markModified(action, rmaSession);
                deleteCellValue(action, rmaSession);
            }
            else if ("repositionCellValue".equals(commandName)) {
                markModified(action, rmaSession);
                repositionCellValue(action, rmaSession);
            }
            else if ("checkImportStatus".equals(commandName)) {
                // This only reads the import task that is stored in the view, so the model is not
                // marked modified.
                checkImportStatus(action, rmaSession);
            }
            else if ("cutCells".equals(commandName)) {
                markModified(action, rmaSession);
                cutCells(action, rmaSession);
            }
            else if ("copyCells".equals(commandName)) {
                markModified(action, rmaSession);
                copyCells(action, rmaSession);
            }
            else if ("pasteCells".equals(commandName)) {
                markModified(action, rmaSession);
                pasteCells(action, rmaSession);
            }
            else if ("canPasteCells".equals(commandName)) {
                markModified(action, rmaSession);
                canPasteCells(action, rmaSession);
            }
            else if ("getBindings".equals(commandName)) {
                getBindings(action, rmaSession);
            }
            else if ("updateHeader".equals(commandName)) {
                markModified(action, rmaSession);
                updateHeader(action, rmaSession);
            }
            else if ("updateRuleId".equals(commandName)) {
                markModified(action, rmaSession);
                updateRuleId(action, rmaSession);
            }
            else if ("getCellGroupProperties".equals(commandName)) {
                getCellGroupProperties(action, rmaSession);
            }
            else if ("getFilterSuggestion".equals(commandName)) {
                getFilterSuggestion(action, rmaSession);
            }
            else if ("canProfile".equals(commandName)) {
                canProfile(action, rmaSession);
            }
            else if ("startProfiling".equals(commandName)) {
                startProfiling(action, rmaSession);
            }
            else if ("getProfilingStatus".equals(commandName)) {
                getProfilingStatus(action, rmaSession);
            }
            else if ("endProfiling".equals(commandName)) {
                endProfiling(action, rmaSession);
            }
            else if ("isDataSetAttached".equals(commandName)) {
                isDataSetAttached(action, rmaSession);
            }
            else if ("clearDataSet".equals(commandName)) {
                clearDataSet(action, rmaSession);
            }
            else if ("getProfileInfo".equals(commandName)) {
                getProfileInfo(action, rmaSession);
            }
            else if ("reAttachDataSet".equals(commandName)) {
                reAttachDataSet(action, rmaSession);
            }
            else if ("setLiveProfileEnabled".equals(commandName)) {
                setLiveProfileEnabled(action, rmaSession);
            }
            else if ("stopEditing".equals(commandName)) {
                // Leaving the editor does not mark the model modified; stopEditing2 also drops the
                // RMA instance held for this action.
                stopEditing2(action, rmaSession);
            }
            else if ("getGuidInfo".equals(commandName)) {
                // Only this command needs the raw request, because the help and REST links may be
                // built from its referer header.
                getGuidInfo(action, rmaSession, request);
            }
            // setValueListCellValue and setCellPlaceholderValue record model errors as response
            // exceptions instead of throwing them, and in that case "success" is not set here.
            if (!action.hasResponseExceptions()) {
                action.setResponseStatus("success");
            }
        }
        catch (Throwable t) {
            // Every throwable, including runtime ones such as a NumberFormatException from a bad
            // integer parameter, ends up here and is reported as an "error" status rather than
            // escaping execute.
            action.setResponseStatus("error");
            // setResponseExceptions takes an array, so the single reported exception is wrapped in
            // a one-element array.
            Throwable[] ra = new Throwable[1];
            // RMA and server exceptions are passed on unchanged; model and warning exceptions are
            // wrapped as they are; any other throwable gets a message from
            // "DecTableOperationError" with the command name. For example, a parse failure in
            // getRangeData is reported with the "DecTableOperationError" message built for
            // "getRangeData".
            if ((t instanceof NdRMAException) || (t instanceof NdRmaServerException)) {
                ra[0] = t;
            }
            else if ((t instanceof NdMetaphorModelException) || (t instanceof NdMetaphorWarningException)) {
                ra[0] = new NdRmaServerException(t);
            }
            else {
                ra[0] = new NdRmaServerException(NdStrings.formatOne("DecTableOperationError", commandName), t);
            }
            action.setResponseExceptions(ra);
        }
        // The response document is returned on every path, whether or not a command filled in any
        // data.
        return action.getDocumentForResponse();
    }

    /**
     * Builds a "guidinfo" element holding two links for the open table: dtRestUrl points at the
     * table's asset path under the project, and dtDocUrl at a help page. Both share one server
     * prefix. If one of the caught exceptions occurs, the stack trace is printed and no response
     * data is set; execute then still reports success, because no response exception was added.
     */
    private void getGuidInfo(NdAction action, NdRmaSession rmaSession, NdActionRequest request) {
        Document response = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element dtInfo = response.createElement("guidinfo");
        Element restUrl = (Element) response.createElement("dtRestUrl");
        Element docUrl = (Element) response.createElement("dtDocUrl");

        @SuppressWarnings("unused")
        String dtGuid = null;
        @SuppressWarnings("unused")
        String ruleId = null;
        // The pieces start as empty strings so that concatenating them never produces the text
        // "null" when a step is skipped.
        String projectGuid = "";
        String instanceRef = "";
        String serverUrl = "";
        String restPath = "";
        String docPath = "";

        try {
            NdProject project = (NdProject) rmaSession.getProject();
            NdPromInstance promPI = (NdPromInstance) project.getProjectItem().getItemContent();
            // The project GUID becomes the project segment of the REST path.
            projectGuid = promPI.getRepositoryItemGUID().toString();

            FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
            NdDecTableInstanceModel dtModel = (NdDecTableInstanceModel) model.getServerModel();
            // The instance reference decides the asset segments of the REST path below.
            instanceRef = dtModel.getInstanceReference();

            // Relative help page path; it is appended to the server prefix to form dtDocUrl.
            String dtPath = "help/GUID-7DACF4B9-5274-4D15-9A47-DE59C2E1FE48.html";

            // When DMP is enabled, the prefix is the DMP component URL with a trailing slash
            // forced on. For example, a URL ending in "/rma" becomes one ending in "/rma/".
            if (NdDMPUtil.isDMPEnabled()) {
                serverUrl += NdDMPUtil.getDMPComponent().getComponentURL(false);
                if(!serverUrl.endsWith("/")){
                    serverUrl +="/";
                }
            }
            else {
                // Otherwise the prefix is everything in the referer before "index.html". For
                // example, a referer of ".../app/index.html#x" gives ".../app/". Without the header
                // the paths stay relative.
                String refererHeader = request.getHeader("referer");
                if (refererHeader != null) {
                    serverUrl += refererHeader.split("index.html")[0];
                }
            }
            // With neither a DMP URL nor a referer, docPath is just the relative help path.
            docPath += serverUrl + dtPath;

            // The REST base has the form prefix + "rest/blaze/projects/<projectGuid>/assets/", and
            // the instance reference segments are appended to it.
            restPath += serverUrl + "rest/blaze/projects/" + projectGuid + "/assets/";
            // The reference is split on dots, and only the first two segments are used.
            // "Rules.Table[2]" gives ".../assets/Rules/Table/2", "Rules.Table" gives
            // ".../assets/Rules/Table", and a reference with no dot is appended whole. A third
            // segment such as in "a.b.c" is dropped, giving "a/b".
            if (instanceRef.contains(".")) {
                restPath = restPath + instanceRef.split("\\.")[0];
                String secondPart = instanceRef.split("\\.")[1];
                if (secondPart.contains("[")) {
                    restPath += "/" + secondPart.split("\\[")[0];
                    // The text after "[" loses its closing bracket, so "Table[2]" yields the
                    // segment "2".
                    restPath += "/" + secondPart.split("\\[")[1].replaceAll("]", "");
                } else {
                    restPath += "/" + secondPart;
                }
            } else {
                restPath += instanceRef;
            }

            NdXPathUtils.setNodeValue(restUrl, restPath);
            NdXPathUtils.setNodeValue(docUrl, docPath);

            dtInfo.appendChild(restUrl);
            dtInfo.appendChild(docUrl);
            action.setResponseData(dtInfo);
            // The success status is set here as well as in execute, because this method swallows
            // its own exceptions.
            action.setResponseStatus("success");

        }
        catch (NdRomException | NdRMAException | NdRmaServerException e) {
            ((NdWrappedException) e).printStackTrace();
        }

    }

    /**
     * Fills a newly created generic decision-table instance from the request parameters
     * (description, layout, return type and parameter list), binds a server model to it, and
     * inserts the first column. The choice of first column depends on the return type, so the
     * return type must be settled before the model is built.
     */
    public static void initNewGenericDecTableInstanceModel(NdAction action, NdRmaSession rmaSession, NdRmaInstance rmaInstance) throws NdRmaServerException, NdRMAException {
        NdPromInstance promInstance = ((EntryInstanceProvider) rmaInstance).getPromInstance();
        String description = action.getRequestParameter("description");
        // A missing description is stored as an empty string; a given one is trimmed.
        NdGenericTemplateUtil.setValue(promInstance, "__GENERIC__CommentsVH", description == null ? "" : description.trim());
        // The table layout is stored exactly as received, with no trimming or default.
        NdGenericTemplateUtil.setValue(promInstance, "__GENERIC__TableLayoutVH", action.getRequestParameter("tableLayout"));
        String returnType = action.getRequestParameter("returntype");
        // A missing return type becomes "void", which later decides which initial column is
        // created.
        returnType = returnType == null ? "void" : returnType.trim();
        NdGenericTemplateUtil.setValue(promInstance, "__GENERIC__ReturnTypeVH", returnType);
        String params = action.getRequestParameter("parameters");
        String[] paramsa;
        String[] paramDataa;
        int i;
        // "parameters" has the form name:type pairs separated by commas. For example,
        // "age:int,name:String" gives ParametersVH[0] = (age, int) and ParametersVH[1] = (name,
        // String). StringTokenizer skips empty tokens, so "a:int,,b:long" still yields indices 0
        // and 1.
        if (params != null && params.trim().length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(params, ",");
            paramsa = new String[tokenizer.countTokens()];
            for (i = 0; tokenizer.hasMoreTokens(); i++) {
                String token = tokenizer.nextToken();
                paramsa[i] = token;
            }
            for (int j = 0; j < paramsa.length; j++) {
                String param = paramsa[j];
                StringTokenizer st = new StringTokenizer(param, ":");
                // A pair without a colon produces a one-element array, and reading index 1 below
                // then throws ArrayIndexOutOfBoundsException.
                paramDataa = new String[st.countTokens()];
                for (i = 0; st.hasMoreTokens(); i++) {
                    String token = st.nextToken();
                    paramDataa[i] = token;
                }
                // The pair's position in the list becomes the index of the generic ParametersVH
                // entry that receives its name and type.
                String paramPrefix = "__GENERIC__ParametersVH.ParametersVH[" + j + "]";
                String nameAttr = paramPrefix + "." + "ParameterNameVH";
                String typeAttr = paramPrefix + "." + "ParameterTypeVH";
                NdGenericTemplateUtil.setValue(promInstance, nameAttr, paramDataa[0]);
                NdGenericTemplateUtil.setValue(promInstance, typeAttr, paramDataa[1]);
            }
        }
        // The server model is created from the session and then bound to this instance. A warning
        // while binding is dropped, so the initial column is still added.
        NdDecTableRmaServerModel rmaServerModel = NdDecTableModelFactory.createDecTableRmaServerModel(rmaSession);
        try {
            NdDecTableModelFactory.setDecTableInstance(rmaServerModel, promInstance);
        }
        catch (NdMetaphorWarningException e) {
            // ignored
        }

        // add the initial column:
        FilteredTableModel model = new FilteredMetaphorModel(rmaServerModel);
        // A void table gets a column only when ActionVarsParam is non-blank. That column uses the
        // "All_Entities2" group with elements 2 and 0 of the parsed action variable. A void table
        // without the parameter starts with no column; any other return type starts with one
        // "Action1" column at index 0.
        if (returnType.equals("void")) {
            String actionVarsParam = action.getRequestParameter("ActionVarsParam");
            if (actionVarsParam != null && !actionVarsParam.trim().equals("") ) {
                String actionVar[];
                actionVar = NdDecJSTreeUtil.parseActionVar(actionVarsParam);
                model.insertColumn(0, "All_Entities2", actionVar[2],actionVar[0]);
            } 
        }
        else {
            model.insertColumn(0, "Action1");
        }
    }

    /***************************************************************************
     * The following are the actual implementations of the commands. Each will
     * be passed an Action and NdRma session, and should use those to do the
     * work. If it needs to return some data, it puts it in the action's
     * response data.
     **************************************************************************/

    /*
     * For commands that modify the table in some way, mark the model as
     * modified:
     */
    private static void markModified(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException {
        // The model is looked up by action, so a model must already exist for the action's table
        // before any mutating command runs.
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        // the modification is recorded against the view of this action:
        model.getServerModel().setModified(rmaSession.getView(action.getViewId()));
    }

    /**
     * Returns the profile result document that the helper builds. An RMA failure is rethrown as a
     * server exception, so execute reports it unchanged.
     */
    private static void getProfileInfo(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        Document doc;
        try {
            doc = MetaphorDecTableHelper.createProfileResultDocument(action, rmaSession);
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Stops the profiler, forgets it in the view and detaches it from the table model. Fails with
     * "NoProfiler" when the helper returns none, and fails first when dynamic metaphors are
     * disabled.
     */
    private static void endProfiling(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        requireDynamicMetaphor(action, rmaSession);
        DecTableProfiler profiler = MetaphorDecTableHelper.getOrCreateProfiler(action, rmaSession);
        if (profiler == null) { throw new NdRmaServerException(NdStrings.lookup("NoProfiler")); }
        profiler.stop();
        // Kill the DecTableProfiler:
        String appletId = MetaphorDecTableHelper.getRequiredParameter(action, "appletId");
        // The profiler key is "viewPropertiesProfilerKey||" followed by the applet id, so each
        // applet in a view has its own profiler entry.
        rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties().remove("viewPropertiesProfilerKey||" + appletId);
        // Free its subscription to the underlying Table
        FilteredTableModel model = null;
        try {
            model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        // The model is looked up only after the profiler entry has been removed, so a failing
        // lookup still leaves the profiler stopped and forgotten.
        model.removeListener(profiler);
        // An empty "result" element serves as the acknowledgement.
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(doc.createElement("result"));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Binds the view's attached data set to the table's current column names again, for use after
     * columns have changed. It fails with "NoDataSet" when nothing is attached and with
     * "EmptyDecTable" when the table has no columns.
     */
    private static void reAttachDataSet(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        @SuppressWarnings("unused")
        String nodePath = action.getRequestParameter("nodePath");
        @SuppressWarnings("unused")
        String instanceSectionName = MetaphorDecTableHelper.getRequiredParameter(action, "instanceSectionName");
        rmaSession.getView(action.getViewId());
        ProfileDataSet dataSet = (ProfileDataSet) MetaphorDecTableHelper.getViewDataSet(action, rmaSession);
        if (dataSet == null) { throw new NdRmaServerException(NdStrings.lookup("NoDataSet")); }
        // re-bind the DataSet to the DecTable headers:
        FilteredTableModel model = null;
        try {
            model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        String[] headers = model.getColumnNames();
        // Binding requires at least one header, so an empty table is rejected before bindHeaders
        // runs.
        if (headers.length == 0) { throw new NdRmaServerException(NdStrings.lookup("EmptyDecTable")); }
        dataSet.bindHeaders(headers);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(doc.createElement("result"));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Answers through success or failure alone: a missing data set raises "NoDataSet", and an
     * attached one returns an empty "result" element.
     */
    private static void isDataSetAttached(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        ProfileDataSet dataSet = (ProfileDataSet) MetaphorDecTableHelper.getViewDataSet(action, rmaSession);
        if (dataSet == null) { throw new NdRmaServerException(NdStrings.lookup("NoDataSet")); }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(doc.createElement("result"));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Drops the profiler, if there is one, and then the data set for this applet in the view. The
     * profiler is removed before the data set is checked, so a request that fails with "NoDataSet"
     * has still stopped and forgotten any profiler.
     */
    private static void clearDataSet(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        // remove the Profiler, if there is one:
        String appletId = MetaphorDecTableHelper.getRequiredParameter(action, "appletId");
        Hashtable customProperties = rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties();
        @SuppressWarnings("unused")
        String error = "";
        DecTableProfiler profiler = MetaphorDecTableHelper.getOrCreateProfiler(action, rmaSession);
        if (profiler != null) {
            // stop the Profiler:
            profiler.stop();
            // Kill the DecTableProfiler:
            customProperties.remove("viewPropertiesProfilerKey||" + appletId);
        }
        // remove the DataSet from the Session:
        ProfileDataSet dataSet = (ProfileDataSet) MetaphorDecTableHelper.getViewDataSet(action, rmaSession);
        if (dataSet == null) { throw new NdRmaServerException(NdStrings.lookup("NoDataSet")); }
        // Data sets live under "viewPropertiesDataSetKey||" plus the applet id, alongside the
        // profiler key for the same applet.
        customProperties.remove("viewPropertiesDataSetKey||" + appletId);
        // Free its subscription to the underlying Table
        FilteredTableModel model = null;
        try {
            model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        model.removeListener(profiler);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(doc.createElement("result"));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Reports the profiler's progress as "progress" and its getCurrentRow value as "status". A
     * recorded profiler error is turned into an exception after both attributes are written, so on
     * error no response data is set.
     */
    private static void getProfilingStatus(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        requireDynamicMetaphor(action, rmaSession);
        DecTableProfiler profiler = MetaphorDecTableHelper.getOrCreateProfiler(action, rmaSession);
        if (profiler == null) { throw new NdRmaServerException(NdStrings.lookup("NoProfiler")); }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element resultElt = doc.createElement("result");
        try {
            resultElt.setAttribute("progress", String.valueOf(profiler.getProgress()));
            resultElt.setAttribute("status", String.valueOf(profiler.getCurrentRow()));
            if (profiler.getError() != null) { throw new ProfilerException(profiler.getError()); }
        }
        catch (ProfilerException q) {
            throw new NdRmaServerException(q);
        }
        doc.appendChild(resultElt);
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Switches live profiling on only for an existing profiler, because getProfiler does not
     * create one. With no profiler the call changes nothing and still answers "success".
     */
    private static void setLiveProfileEnabled(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        requireDynamicMetaphor(action, rmaSession);
        boolean liveProfile;
        // Any letter case of "true" enables live profiling; every other value disables it.
        liveProfile = MetaphorDecTableHelper.getRequiredParameter(action, "liveProfile").toLowerCase().equals("true");
        DecTableProfiler profiler = MetaphorDecTableHelper.getProfiler(action, rmaSession);
        if (profiler != null) {
            profiler.setLiveProfile(liveProfile);
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(doc.createElement("result"));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Moves the profiler one step forward, depending on the value of its getCurrentRow, and
     * reports that value back as "status". It fails with "NoDataSet" when no data set is attached.
     */
    private static void startProfiling(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        requireDynamicMetaphor(action, rmaSession);
        // allocate the DecTableProfiler and start it:
        ProfileDataSet dataSet = (ProfileDataSet) MetaphorDecTableHelper.getViewDataSet(action, rmaSession);
        // The Boolean(String) constructor yields true only for "true" in any case, so a missing
        // "liveProfile" parameter counts as false.
        boolean validating = new Boolean(action.getRequestParameter("liveProfile"));
        if (dataSet == null) { throw new NdRmaServerException(NdStrings.lookup("NoDataSet")); }
        try {
            Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element resultElt = doc.createElement("result");
            doc.appendChild(resultElt);
            DecTableProfiler profiler = MetaphorDecTableHelper.getOrCreateProfiler(action, rmaSession);
            // A value of 0 or 5 only sets the validating flag. A value of 3 sets live profiling
            // and calls prepare. Any other value changes nothing, and the value read afterwards is
            // what the client receives.
            switch (profiler.getCurrentRow()) {
            case 0:
            case 5:
                profiler.setValidating(validating);
                break;
            case 3:
                profiler.setLiveProfile(validating);
                profiler.prepare();
                break;
            }
            resultElt.setAttribute("status", String.valueOf(profiler.getCurrentRow()));
            // A profiler error is raised only after the status attribute is set, but response data
            // is assigned later, so the client sees the error rather than the status.
            if (profiler.getError() != null) { throw new ProfilerException(profiler.getError()); }
            action.setResponseData(doc.getDocumentElement());
            action.setResponseStatus("success");
        }
        catch (ProfilerException q) {
            throw new NdRmaServerException(q);
        }
    }

    /**
     * Polls the import status stored in the view under "DataSetImportStatus". A status of 0 or a
     * missing key answers "checkAgain". A status of -1 rethrows the stored "DataSetImportErr", or
     * raises "NoDataSet" when no error is stored. A status of 1 answers "canProfile" once a data
     * set is present. Any other value leaves no response data, and execute reports success.
     */
    private static void canProfile(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        requireDynamicMetaphor(action, rmaSession);
        Hashtable customProperties = rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties();
        if (customProperties.containsKey("DataSetImportStatus")) {
            Integer status = (Integer) customProperties.get("DataSetImportStatus");
            switch (status.intValue()) {
            case 0:
                respondWithFlag(action, "checkAgain", "success");
                break;
            case -1:
                if (customProperties.containsKey("DataSetImportErr")) {
                    Exception err = (Exception) customProperties.get("DataSetImportErr");
                    throw new NdRmaServerException(err);
                }
                else {
                    throw new NdRmaServerException(NdStrings.lookup("NoDataSet"));
                }
            case 1:
                ProfileDataSet dataSet = (ProfileDataSet) MetaphorDecTableHelper.getViewDataSet(action, rmaSession);
                if (dataSet != null) {
                    respondWithFlag(action, "canProfile", "success");
                    // The status entry is removed after the first positive answer, so a later call
                    // with no new import answers "checkAgain".
                    customProperties.remove("DataSetImportStatus");
                }
                else {
                    respondWithFlag(action, "checkAgain", "success");
                }
                break;
            }
        }
        else {
            respondWithFlag(action, "checkAgain", "success");
        }
    }

    @SuppressWarnings("nls")
    private static void respondWithFlag(NdAction action, String flagName, String status) throws NdRmaServerException {
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element result = doc.createElement("result");
        result.setAttribute(flagName, String.valueOf(true));
        doc.appendChild(result);
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus(status);
    }

    @SuppressWarnings("nls")
    private static void requireDynamicMetaphor(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        try {
            FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
            if (!model.isDynamicMetaphorEnabled()) { throw new NdRmaServerException(NdStrings.lookup("DynamicMetaphorsrequiredForProfiling")); }
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
    }

    /**
     * Returns filter suggestions for the column at "index". A non-numeric index is rethrown as an
     * RMA exception, which execute passes on unchanged instead of wrapping it.
     */
    private static void getFilterSuggestion(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException {
        String indexVal = MetaphorDecTableHelper.getRequiredParameter(action, "index");
        int index = -1;
        try {
            index = Integer.parseInt(indexVal);
        }
        catch (NumberFormatException e) {
            throw new NdRMAException(e);
        }
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.createFilterSuggestions(doc, model, index));
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Lists the cell groups the client may bind. A missing or empty "bindingType" gives the
     * configurable action groups, and a numeric value gives the condition groups of that type. A
     * non-numeric value throws NumberFormatException, which execute wraps with the
     * "DecTableOperationError" message.
     */
    private static void getBindings(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String bindingType = action.getRequestParameter("bindingType");
        NdMetaphorEntityPickerCellGroupNodeDescriptor[] nodes = null;
        if (bindingType == null || "".equals(bindingType)) {
            nodes = model.getConfigurableActionCellGroups();
        }
        else {
            nodes = model.getConfigurableConditionCellGroups(Integer.parseInt(bindingType));
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.createBindingsElement(doc, model, nodes));
        action.setResponseData(doc.getDocumentElement());
    }

    @SuppressWarnings("nls")
    private static void getCellGroupProperties(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException, NdMetaphorWarningException, NdPromNoBomSupportException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String groupName = MetaphorDecTableHelper.getRequiredParameter(action, "cellGroupName");
        String path = action.getRequestParameter("propertyPath");
        String type = MetaphorDecTableHelper.getRequiredParameter(action, "propertyClass");
        String filterString = action.getRequestParameter("filter");
        String depthStr = MetaphorDecTableHelper.getRequiredParameter(action, "depth");
        String maxDepthStr = MetaphorDecTableHelper.getRequiredParameter(action, "maxDepth");
        int depth = -1, maxDepth = -1;
        try {
            depth = Integer.parseInt(depthStr);
            maxDepth = Integer.parseInt(maxDepthStr);
        }
        catch (NumberFormatException e) {
            throw new NdRMAException(e);
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element bindingsElt = doc.createElement("bindings");
        doc.appendChild(bindingsElt);
        bindingsElt.setAttribute("propertyPath", path);
        bindingsElt.setAttribute("cellgroupName", groupName);
        // a maximum depth of -1 means unlimited:
        boolean read = maxDepth == -1 || depth <= maxDepth;
        if (read) {
            NdMetaphorEntityPickerPropertyNodeDescriptor[] nodes = model.getCellGroupItems(groupName, type, path);
            String isVariableType = "false";
            NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(((NdProject) rmaSession.getProject()).getProjectItem());
            // If the property path itself contains the filter text (case-sensitive here), every
            // node passes the filter and the per-node search is skipped.
            boolean containsMatch = filterString != null && path != null && path.indexOf(filterString) != -1;
            // "count" is the number of items before filtering and hiding, so it can be larger than
            // the number of children appended.
            bindingsElt.setAttribute("count", String.valueOf(nodes.length));
            for (int i = 0; i < nodes.length; i++) {
                if (filterString == null || filterString.length() <= 0 || containsMatch || matchesFilter(filterString, nodes[i], model)) {
                    // Decision-model internal entities and hidden nodes are never sent, even when
                    // they match the filter.
                    if (!NdDecisionModelSupport.isDecisionModelInternalEntity(nodes[i]) && !nodes[i].isHidden()) {
                        Element dataElt = MetaphorDecTableHelper.createPropertyElement(doc, model, nodes[i], maxDepth, depth);
                        if (nodes[i].getEntityType().toString() == "variable") {
                            // Whether a variable counts as a termset is decided by looking up the
                            // BOM class for its type name in the project's BOM support.
                            if (bomSupport.getBomClass(nodes[i].getTypeName()) instanceof NdExternalBusinessTermset) {
                                isVariableType = "true";
                            }
                            else {
                                isVariableType = "false";
                            }
                        }
                        dataElt.setAttribute("isTypeTermset", isVariableType);
                        bindingsElt.appendChild(dataElt);
                    }
                }
            }
        }
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Depth-first search with an explicit stack, starting at the node and expanding each popped
     * node's items through getCellGroupItems. It returns true as soon as any display name contains
     * the filter, ignoring case. The root's own name is tested before its exclusion flag is
     * checked, so an excluded root can still match by name.
     */
    private static boolean matchesFilter(String filter, NdMetaphorEntityPickerPropertyNodeDescriptor node, NdDecTableModel model) {
        filter = filter.toLowerCase();
        if (node.getDisplayName().toLowerCase().indexOf(filter) != -1) { return true; }
        Stack stack = new Stack();
        // Each display name is pushed at most once in the whole search. A type that leads back to
        // a name already seen is not expanded again, which limits the search to the distinct names
        // reachable. Two different nodes with the same display name are explored only once.
        Vector namesAdded = new Vector();
        stack.push(node);
        while (!stack.empty()) {
            node = (NdMetaphorEntityPickerPropertyNodeDescriptor) stack.pop();
            // Excluded nodes are neither matched nor expanded, so their subtrees are never
            // searched.
            if (node.isExcluded()) {
                continue;
            }
            if (node.getDisplayName().toLowerCase().indexOf(filter) != -1) { return true; }

            NdMetaphorEntityPickerPropertyNodeDescriptor[] nodes = model.getCellGroupItems(node.getParentName(), node.getTypeName(), node.getPath());

            for (int i = 0; i < nodes.length; i++) {
                String name = nodes[i].getDisplayName();
                if (!namesAdded.contains(name)) {
                    if (name.toLowerCase().indexOf(filter) != -1) { return true; }
                    namesAdded.addElement(name);
                    stack.push(nodes[i]);
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the cells held in the view under "transferableCells" can be pasted at
     * originRow/originCol with the given paste type. The answer is reported as the "canPaste"
     * attribute of a "transferable" element.
     */
    private static void canPasteCells(NdAction action, NdRmaSession rmaSession) throws NumberFormatException, NdRmaServerException, NdRMAException, NdMetaphorModelException {
        int pasteType = Integer.parseInt(action.getRequestParameter("pasteType"));
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(Integer.parseInt(action.getRequestParameter("originRow")),
                Integer.parseInt(action.getRequestParameter("originCol")));
        Transferable trans = (Transferable) rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties().get("transferableCells");

        boolean canPaste = model.canPasteCellsFromTransferable(trans, coords, pasteType);

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element transElt = doc.createElement("transferable");
        transElt.setAttribute("canPaste", String.valueOf(canPaste));
        doc.appendChild(transElt);
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Pastes the view's stored Transferable at the origin. pasteType 1 works on columns, 0 on
     * rows, and 2 on the single cell at the origin. Any other value does nothing and sets no
     * response data. When "extent" new columns or rows are pasted past the end, they are placed by
     * hand, and a failure removes them again.
     */
    private static void pasteCells(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        int pasteType = Integer.parseInt(action.getRequestParameter("pasteType"));
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(Integer.parseInt(action.getRequestParameter("originRow")),
                Integer.parseInt(action.getRequestParameter("originCol")));
        int extent = Integer.parseInt(action.getRequestParameter("extent"));
        Transferable trans = (Transferable) rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties().get("transferableCells");
        Document doc = action.getDocumentForResponse();

        // The column case applies when the origin column equals the column count, that is, one
        // past the last column.
        if (pasteType == 1) {
            // If they are pasting the last column (0, min width):
            if (coords.getColumn() == model.getColumnCount()) {
                // The paste goes to the last existing column, and the number of columns it adds is
                // measured so it can be undone.
                int origCol = coords.getColumn() - 1;
                int origColCount = model.getColumnCount();
                // do the paste:
                boolean canPaste = model.pasteCellsFromTransferable(trans, new NdDecTableCellCoordinates(coords.getRow(), origCol), pasteType);
                // now they at least have the # of col added:
                int newColCount = model.getColumnCount();
                if (!canPaste) {
                    // On failure, one column is deleted at origCol for each column the paste
                    // added. For example, going from 4 to 6 columns deletes twice at index 3.
                    for (int i = 0; i < (newColCount - origColCount); i++) {
                        model.deleteColumns(origCol, 1);
                    }
                    throw new NdMetaphorModelException(NdStrings.lookup("CouldNotPaste"));
                }
                else {
                    // have to move them over by hand:
                    int[] newCols = new int[extent];
                    for (int i = 0; i < newCols.length; i++) {
                        newCols[i] = origCol + i;
                    }
                    // MOVE them over:
                    int i = newCols.length - 1;
                    try {
                        // The columns are moved right one step from the highest position down, and
                        // each stored position is updated. With [3, 4], column 4 moves to 5 and
                        // then column 3 moves to 4, giving [4, 5].
                        for (i = newCols.length - 1; i > -1; i--) {
                            model.moveColumnsRight(newCols[i], 1);
                            newCols[i]++;
                        }
                    }
                    catch (NdMetaphorModelException e) {
                        // i still holds the index whose move failed. Every other recorded
                        // position, whether already moved or not, is deleted, and the paste is
                        // reported as failed.
                        for (int k = 0; k < newCols.length; k++) {
                            if (k != i) {
                                model.deleteColumns(newCols[k], 1);
                            }
                        }
                        throw new NdMetaphorModelException(NdStrings.lookup("CouldNotPaste"));
                    }
                }
            }
            // Otherwise, everything works fine:
            else if (!model.pasteCellsFromTransferable(trans, coords, pasteType)) { throw new NdMetaphorModelException(NdStrings.lookup("CouldNotPaste")); }
            action.setResponseData(doc.getDocumentElement());
            action.setResponseStatus("success");
        }
        else if (pasteType == 0) {

            // If they are pasting the last row (0, min width):
            if (coords.getRow() == model.getRowCount()) {
                int origRow = coords.getRow() - 1;
                int origRowCount = model.getFilteredRowCount();
                // do the paste:
                boolean canPaste = model.pasteCellsFromTransferable(trans, new NdDecTableCellCoordinates(origRow, coords.getColumn()), pasteType);
                // now they at least have the # of rows added:
                int newRowCount = model.getFilteredRowCount();

                if (!canPaste) {
                    // Each row the paste added, by filtered count, is deleted again at origRow
                    // before failing.
                    for (int i = 0; i < (newRowCount - origRowCount); i++) {
                        model.deleteRows(origRow, 1);
                    }
                    throw new NdMetaphorModelException(NdStrings.lookup("CouldNotPaste"));
                }
                else {

                    // have to move them over by hand:
                    int[] newRows = new int[extent];
                    for (int i = 0; i < newRows.length; i++) {
                        newRows[i] = origRow + i;
                    }
                    // MOVE them over:
                    int i = newRows.length - 1;
                    try {
                        for (i = newRows.length - 1; i > -1; i--) {
                            // The rows are moved down from the highest position to the lowest,
                            // with each recorded position increased as it moves. For example, [5,
                            // 6] becomes [6, 7].
                            model.moveRowsDown(newRows[i], 1);
                            newRows[i]++;
                        }
                    }
                    catch (NdMetaphorModelException e) {
                        for (int k = 0; k < newRows.length; k++) {
                            if (k != i) {
                                model.deleteRows(newRows[k], 1);
                            }
                        }
                        throw new NdMetaphorModelException(NdStrings.lookup("CouldNotPaste"));
                    }
                }
            }
            // Otherwise, everything works fine:
            else if (!model.pasteCellsFromTransferable(trans, coords, pasteType)) { throw new NdMetaphorModelException(NdStrings.lookup("CouldNotPaste")); }
            action.setResponseData(doc.getDocumentElement());
            action.setResponseStatus("success");
        }
        else if (pasteType == 2) {
            Document myDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
            // The current content of the target cell is saved first in a 1x1 range of type 2. A
            // model exception during the paste pastes that copy back and then rethrows the
            // original exception.
            Transferable originalTrans = model.copyCellsToTransferable(new NdDecTableCellRange(coords, 1, 1, pasteType));
            try {
                model.pasteCellsFromTransferable(trans, coords, pasteType);
            }
            catch (NdMetaphorModelException e) {
                model.pasteCellsFromTransferable(originalTrans, coords, pasteType);
                throw e;
            }

            // The reply is only the refreshed target cell, built in a fresh document rather than
            // the response document.
            myDoc.appendChild(MetaphorDecTableHelper.createCellElement(myDoc, MetaphorDecTableHelper.createCellInfoWrapper(model, coords.getRow(), coords.getColumn()), model));
            action.setResponseData(myDoc.getDocumentElement());
        }
    }

    /**
     * Copies a range of xExtent by yExtent cells of "rangeType" from the origin into a
     * Transferable. It is stored in the view under "transferableCells", replacing any earlier cut
     * or copy, and canPasteCells and pasteCells read it from there.
     */
    private static void copyCells(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        int xL = Integer.parseInt(action.getRequestParameter("xExtent"));
        int yL = Integer.parseInt(action.getRequestParameter("yExtent"));
        int type = Integer.parseInt(action.getRequestParameter("rangeType"));
        NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(Integer.parseInt(action.getRequestParameter("originRow")),
                Integer.parseInt(action.getRequestParameter("originCol")));
        Transferable trans = model.copyCellsToTransferable(new NdDecTableCellRange(coords, xL, yL, type));
        rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties().put("transferableCells", trans);
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Cuts the range into a Transferable that is stored under "transferableCells" as in copyCells,
     * but the cells are also removed from the model.
     */
    private static void cutCells(NdAction action, NdRmaSession rmaSession) throws NumberFormatException, NdRmaServerException, NdRMAException, NdMetaphorModelException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        int xL = Integer.parseInt(action.getRequestParameter("xExtent"));
        int yL = Integer.parseInt(action.getRequestParameter("yExtent"));
        int type = Integer.parseInt(action.getRequestParameter("rangeType"));
        NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(Integer.parseInt(action.getRequestParameter("originRow")),
                Integer.parseInt(action.getRequestParameter("originCol")));
        NdDecTableCellRange range = new NdDecTableCellRange(coords, xL, yL, type);
        Transferable trans = model.cutCellsToTransferable(range);
        rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties().put("transferableCells", trans);
        // For range types 0 and 1 the whole table is rebuilt, without errors, and returned. Other
        // range types return only the response root.
        if (range.getType() == 0 || range.getType() == 1) {
            Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
            doc.appendChild(MetaphorDecTableHelper.createTableElementWithoutErrors(doc, action, rmaSession));
            action.setResponseData(doc.getDocumentElement());
        }
        else {
            action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        }
        action.setResponseStatus("success");
    }

    @SuppressWarnings("nls")
    private static void checkImportStatus(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException {
        Object task = rmaSession.getView(action.getViewId()).getViewProperties().getCustomProperties().get("ImportTask");
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element importElt = doc.createElement("import");
        doc.appendChild(importElt);
        if (task instanceof NdDecTableImportCSVController.ImportTask) {
            NdDecTableImportCSVController.ImportTask importTask = (NdDecTableImportCSVController.ImportTask) task;
            // The task's status number and any error message are passed through unchanged.
            importElt.setAttribute("status", new Integer(importTask.getStatus()).toString());
            if (importTask.getErrorMessage() != null) {
                importElt.setAttribute("error", importTask.getErrorMessage());
            }
        }
        else {
            importElt.setAttribute("status", new Integer(-1).toString());
            importElt.setAttribute("error", NdStrings.formatOne("DecTableOperationError", "import"));
        }
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Returns the full table element; createTableElement is called with its flag set to true, as
     * deleteColumn also does.
     */
    private static void getTableInfo(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.createTableElement(doc, action, rmaSession, true));
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Passes the required "returnType" to the instance model, which updates its case information
     * with it. The model is obtained through getDecTableModel.
     */
    private static void updateReturnType(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        FilteredTableModel model = getDecTableModel(action, rmaSession);
        String returnType = MetaphorDecTableHelper.getRequiredParameter(action, "returnType");
        ((NdDecTableInstanceModel) model.getServerModel()).updateCaseInfoWithReturnType(returnType);
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Returns the rows that the client's data-table request asks for, after applying the column
     * filters it carries.
     */
    private static void getViewData(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        FilteredTableModel model = getDecTableModel(action, rmaSession);
        DataTableRequest request = new DataTableRequest(action, rmaSession, model);

        try {
            // A ClassCastException raised while filters are applied is dropped, and the rows are
            // still read and returned.
            model.applyFilters(request.columnFilters, request.hasForceFilter());
        }
        catch (ClassCastException cce) {
            // filters that cannot be applied are ignored
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

        doc.appendChild(MetaphorDecTableHelper.buildRowsElement(doc, action, rmaSession, model.getCellsForRequest(request), true, true));
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Returns a block of cells chosen by a start index and a count for rows and for columns. For
     * example, rowStart 10, rowExtent 20, colStart 0 and colExtent 5 ask for rows 10 to 29 and
     * columns 0 to 4.
     */
    private static void getRangeData(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        FilteredTableModel model = getDecTableModel(action, rmaSession);
        int rowStart = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "rowStart"));
        int rowNumber = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "rowExtent"));
        int colStart = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "colStart"));
        int colNumber = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "colExtent"));
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.buildRowsElement(doc, action, rmaSession, model.getCellsInRange(rowStart, rowNumber, colStart, colNumber), true, false));
        action.setResponseData(doc.getDocumentElement());
    }

    private static void renameDecTableInstance(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        // "metaphorName" is optional, so a missing parameter passes null to setMetaphorName.
        String name = action.getRequestParameter("metaphorName");
        ((NdDecTableInstanceModel) MetaphorDecTableHelper.getTableModelForAction(action, rmaSession).getServerModel()).setMetaphorName(name);
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Inserts "addCount" rows (default 1) at "row". Each row is inserted at the same index, so
     * every new row pushes the earlier ones down. The row is a named row when "optionalRowName" is
     * given, a row bound to a cell group when "cellgroupName" is given, and a plain row otherwise.
     */
    private static void addRow(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException, NdRMAException, NdMetaphorModelException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String rowStr = action.getRequestParameter("row");
        int row = Integer.parseInt(rowStr);
        // A row index of -1 means appending after the last row.
        if (row == -1) {
            row = model.getRowCount();
        }
        // allows calculation of row added:
        int addCount = 1;
        if (action.getRequestParameter("addCount") != null) {
            String addCountStr = action.getRequestParameter("addCount");
            // An addCount of 0 or less makes the insert loops below do nothing, and the command
            // still succeeds.
            addCount = Integer.parseInt(addCountStr);
        }

        String rowName = action.getRequestParameter("optionalRowName");
        String cellgroupName = action.getRequestParameter("cellgroupName");
        if (rowName != null) {
            for (int i = 0; i < addCount; i++) {
                model.insertRow(row, rowName);
            }
        }
        else if (cellgroupName != null) {
            String path = MetaphorDecTableHelper.getRequiredParameter(action, "propertyPath");
            String title = MetaphorDecTableHelper.getRequiredParameter(action, "title");
            String entityType = action.getRequestParameter("entityType");
            String entityName = action.getRequestParameter("entityValue");
            // For an entity of type "property", the entity name becomes the first part of the
            // path. For example, entityValue "customer" and path "age" give "customer.age".
            if ("property".equals(entityType) && (entityName != null && entityName.length() > 0)) {
                path = entityName + "." + path;
            }
            for (int i = 0; i < addCount; i++) {
                model.insertRow(row, cellgroupName, path, title);
            }

        }
        else {
            for (int i = 0; i < addCount; i++) {
                model.insertRow(row);
            }
        }
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Rebinds the action to a cell group, a property path and a header title through the instance
     * model. The same entity prefix rule as in addRow applies, and only "title" is required.
     */
    private static void updateAction2(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException, NdMetaphorModelException, NdRMAException, NdMetaphorWarningException {
        String cellgroupName = action.getRequestParameter("cellgroupName");
        String path = action.getRequestParameter("propertyPath");
        String header = MetaphorDecTableHelper.getRequiredParameter(action, "title");
        String entityType = action.getRequestParameter("entityType");
        String entityName = action.getRequestParameter("entityValue");
        if ("property".equals(entityType) && (entityName != null && entityName.length() > 0)) {
            path = entityName + "." + path;
        }
        FilteredTableModel model = getDecTableModel(action, rmaSession);
        ((NdDecTableInstanceModel) model.getServerModel()).updateAction(cellgroupName, path, header);
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    /**
     * Mirrors addRow for columns: -1 appends at the end, "addCount" repeats the insert at one
     * index, and the name, cell-group and plain forms are chosen the same way.
     */
    private static void addColumn(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException, NdRMAException, NdMetaphorModelException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String colStr = action.getRequestParameter("col");
        int col = Integer.parseInt(colStr);
        if (col == -1) {
            col = model.getColumnCount();
        }
        // allows calculation of column added:
        int addCount = 1;
        if (action.getRequestParameter("addCount") != null) {
            String addCountStr = action.getRequestParameter("addCount");
            addCount = Integer.parseInt(addCountStr);
        }

        String headerTitle = action.getRequestParameter("optionalColumnName");
        String cellgroupName = action.getRequestParameter("cellgroupName");
        if (headerTitle != null) {
            for (int i = 0; i < addCount; i++) {
                model.insertColumn(col, headerTitle);
            }
        }
        else if (cellgroupName != null) {
            String path = MetaphorDecTableHelper.getRequiredParameter(action, "propertyPath");
            String title = MetaphorDecTableHelper.getRequiredParameter(action, "title");
            String entityType = action.getRequestParameter("entityType");
            String entityName = action.getRequestParameter("entityValue");
            if ("property".equals(entityType) && (entityName != null && entityName.length() > 0)) {
                path = entityName + "." + path;
            }
            for (int i = 0; i < addCount; i++) {
                model.insertColumn(col, cellgroupName, path, title);
            }
        }
        else {
            for (int i = 0; i < addCount; i++) {
                model.insertColumn(col);
            }
        }
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    private static void moveColumnRight(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String[] cols = action.getRequestParameterValues("col");
        // move the columns from highest to lowest:
        for (int i = cols.length - 1; i >= 0; i--) {
            model.moveColumnsRight(Integer.parseInt(cols[i]), 1);
        }
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    private static void moveColumnLeft(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String[] cols = action.getRequestParameterValues("col");
        // move the columns from lowest to highest:
        for (int i = 0; i < cols.length; i++) {
            model.moveColumnsLeft(Integer.parseInt(cols[i]), 1);
        }
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    private static void deleteColumn(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException, NdRMAException, NdMetaphorModelException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String[] cols = action.getRequestParameterValues("col");
        // delete the columns from highest to lowest:
        for (int i = cols.length - 1; i >= 0; i--) {
            model.deleteColumns(Integer.parseInt(cols[i]), 1);
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        // After deletion the whole table is returned, because many column positions may have
        // changed.
        doc.appendChild(MetaphorDecTableHelper.createTableElement(doc, action, rmaSession, true));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    private static void moveRowDown(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String[] rows = action.getRequestParameterValues("row");
        // if they are trying to move the last row, don't:
        if (rows.length > 0) {
            int last = Integer.parseInt(rows[rows.length - 1]);
            if (last == model.getRowCount() - 1) { return; }
        }
        // move any of the rows from highest to lowest:
        for (int i = rows.length - 1; i >= 0; i--) {
            model.moveRowsDown(Integer.parseInt(rows[i]), 1);
        }
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    private static void moveRowUp(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException {
        NdDecTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String[] rows = action.getRequestParameterValues("row");
        // If the first listed row is 1, the request is dropped as a whole. For example, [1, 4]
        // moves nothing.
        if (rows.length > 0) {
            int first = Integer.parseInt(rows[0]);
            if (first == 1) { return; }
        }
        // move any of the rows from lowest to highest:
        for (int i = 0; i < rows.length; i++) {
            model.moveRowsUp(Integer.parseInt(rows[i]), 1);
        }
        action.setResponseData(action.getDocumentForResponse().getDocumentElement());
        action.setResponseStatus("success");
    }

    private static void deleteRow(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException, NdRMAException, NdMetaphorModelException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        String[] rows = action.getRequestParameterValues("row");
        // delete any of the rows from highest to lowest:
        for (int i = rows.length - 1; i >= 0; i--) {
            model.deleteRows(Integer.parseInt(rows[i]), 1);
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.createTableElementWithoutErrors(doc, action, rmaSession));
        action.setResponseData(doc.getDocumentElement());
        action.setResponseStatus("success");
    }

    @SuppressWarnings("nls")
    private void setValueListCellValue(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        int rowIndex = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int colIndex = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        String[] values = action.getRequestParameterValues("mvhValues");
        try {
            model.replaceCellValuesForValueList(new NdDecTableCellCoordinates(rowIndex, colIndex), values, null);
            NdCellInfoWrapper[][] wrapperss = null;
            // a table layout of 0 returns all of the cells in the column,
            // any other layout all of the cells in the row:
            if (model.getTableInfo().getTableLayout() == 0) {
                wrapperss = model.getCellsInRange(0, model.getRowCount(), colIndex, 1);
            }
            else {
                wrapperss = model.getCellsInRange(rowIndex, 1, 0, model.getColumnCount());
            }
            doc.appendChild(MetaphorDecTableHelper.createRowsElement(doc, action, rmaSession, wrapperss));
            action.setResponseData(doc.getDocumentElement());
        }
        catch (NdMetaphorModelException e) {
            String message = e.getMessage();
            String cellId = "cellValue" + "-" + rowIndex + "-" + colIndex;
            action.addResponseException(e, e.getClass().getName(), message, cellId);
        }
    }

    @SuppressWarnings("nls")
    private static void setCellPlaceholderValue(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        int rowIndex = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int colIndex = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        int fieldIndex = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "placeholderIndex"));
        String value = action.getRequestParameter("value", false);
        // a missing value is stored as an empty string:
        if (value == null) {
            value = "";
        }
        boolean getOldValue = false;
        String oldValue = null;
        try {
            // If getCellInfo itself throws a model exception, getOldValue is still false, so the
            // catch block records the error without trying to revert.
            NdDecTableCellInfo cellInfo = model.getCellInfo(rowIndex, colIndex);
            NdRangeTableCellRenderingInfo ri = cellInfo.getRenderingInfo();
            // the old value is kept only for cells that are neither an
            // instantiation list nor an instantiation selection:
            if (!ri.isInstantiationList() && !ri.isInstantiationSelection()) {
                getOldValue = true;
                // The old value is read by field index from the rendering values; an index beyond
                // that array throws outside the catch block, and execute reports it as an error.
                oldValue = cellInfo.getRenderingInfo().getValues()[fieldIndex];
            }
            model.setCellFieldValue(new NdDecTableCellCoordinates(rowIndex, colIndex), fieldIndex, value);
            NdCellInfoWrapper[][] wrapperss = null;
            // a table layout of 0 returns all of the cells in the column:
            if (model.getTableInfo().getTableLayout() == 0) {
                wrapperss = model.getCellsInRange(0, model.getRowCount(), colIndex, 1);
            }
            // otherwise, all of the cells in the row:
            else {
                wrapperss = model.getCellsInRange(rowIndex, 1, 0, model.getColumnCount());
            }
            doc.appendChild(MetaphorDecTableHelper.createRowsElement(doc, action, rmaSession, wrapperss));
            action.setResponseData(doc.getDocumentElement());
        }
        catch (NdMetaphorModelException e) {
            // The error id adds the field index to the cell id. For example, row 2, column 5,
            // field 0 gives "cellValue-2-5-0".
            String path = "cellValue" + "-" + rowIndex + "-" + colIndex + "-" + fieldIndex;
            String message = e.getMessage();
            if (getOldValue) {
                try {
                    model.setCellFieldValue(new NdDecTableCellCoordinates(rowIndex, colIndex), fieldIndex, oldValue);
                }
                catch (NdMetaphorModelException e2) {
                    // If reverting fails too, that failure is recorded first and the original
                    // message gets the "RevertCellValueError" text appended.
                    action.addResponseException(e2, e2.getClass().getName(), e2.getMessage(), path);
                    message += " " + NdStrings.lookup("RevertCellValueError");
                }
            }
            action.addResponseException(e, e.getClass().getName(), message, path);
        }

    }

    /**
     * Changes the header text at the given coordinates to the required "title" and returns that
     * single cell, rebuilt from the model.
     */
    private static void updateHeader(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException, NdMetaphorWarningException {
        int row = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int col = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        String newHeader = MetaphorDecTableHelper.getRequiredParameter(action, "title");
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        model.updateHeader(new NdDecTableCellCoordinates(row, col), newHeader);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.createCellElement(doc, MetaphorDecTableHelper.createCellInfoWrapper(model, row, col), model));

        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Sets a new rule id, taken from the "title" parameter, on the cell at the given coordinates
     * and returns the rule information element for that cell.
     */
    private static void updateRuleId(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException, NdMetaphorWarningException {
        int row = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int col = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        String newRuleId = MetaphorDecTableHelper.getRequiredParameter(action, "title");
        FilteredTableModel model = getDecTableModel(action, rmaSession);
        NdDecTableModel decTableModel = (NdDecTableModel) model.getServerModel();
        NdDecTableCellCoordinates cellCoord = new NdDecTableCellCoordinates(row, col);
        decTableModel.updateRuleId(cellCoord, newRuleId);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        doc.appendChild(MetaphorDecTableHelper.createRuleInfoElement(doc, model, cellCoord));
        action.setResponseData(doc.getDocumentElement());
    }

    @SuppressWarnings("nls")
    private static void deleteCellValue(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException, NdMetaphorWarningException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        int row = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int col = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        int ph = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "placeholderIndex"));
        int index = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "cellValueIndex"));
        model.deleteCellValueForValueList(new NdDecTableCellCoordinates(row, col), ph, index);
        doc.appendChild(MetaphorDecTableHelper.createCellElement(doc, MetaphorDecTableHelper.createCellInfoWrapper(model, row, col), model));
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Moves one value within a placeholder's value list by one position and returns the rebuilt
     * cell.
     */
    private static void repositionCellValue(NdAction action, NdRmaSession rmaSession) throws NumberFormatException, NdRmaServerException, NdRMAException, NdMetaphorModelException, NdMetaphorWarningException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        int row = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int col = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        int ph = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "placeholderIndex"));
        int index = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "cellValueIndex"));
        // Only the exact lowercase text "true" moves the value up; any other value passes false.
        boolean up = MetaphorDecTableHelper.getRequiredParameter(action, "moveUp").equals("true");
        model.positionCellValueForValueList(new NdDecTableCellCoordinates(row, col), ph, index, up);
        doc.appendChild(MetaphorDecTableHelper.createCellElement(doc, MetaphorDecTableHelper.createCellInfoWrapper(model, row, col), model));
        action.setResponseData(doc.getDocumentElement());
    }

    /**
     * Applies the cell template with the given display name to one cell and returns the rebuilt
     * cell.
     */
    private static void selectCellFormat(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRmaServerException {
        FilteredTableModel model = MetaphorDecTableHelper.getTableModelForAction(action, rmaSession);
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        int row = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "row"));
        int col = Integer.parseInt(MetaphorDecTableHelper.getRequiredParameter(action, "column"));
        String templateDisplayName = MetaphorDecTableHelper.getRequiredParameter(action, "templateDisplayName");
        model.selectCellTemplate(new NdDecTableCellCoordinates(row, col), templateDisplayName);
        doc.appendChild(MetaphorDecTableHelper.createCellElement(doc, MetaphorDecTableHelper.createCellInfoWrapper(model, row, col), model));
        action.setResponseData(doc.getDocumentElement());
    }

    /*
     * Stop Editing:
     */
    private void stopEditing2(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        // Editing is stopped on the model before the RMA instance for the action is dropped, so
        // the model is still reachable when stopEditing runs.
        try {
            FilteredTableModel model = getDecTableModel(action, rmaSession);
            model.stopEditing();
            MetaphorDecTableHelper.removeRmaInstanceForAction(action, rmaSession);
            Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
            doc.appendChild(doc.createElement("result"));
            action.setResponseData(doc.getDocumentElement());
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        catch (NdMetaphorModelException e) {
            throw new NdRmaServerException(e);
        }
        catch (NdRmaServerException e) {
            throw e;
        }
        catch (NdMetaphorWarningException e) {
            // ignored
        }
    }

    /***************************************************************************
     * Helper Methods: consolidate stuff most commands use.
     **************************************************************************/

    private static FilteredTableModel getDecTableModel(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdMetaphorModelException, NdRmaServerException, NdMetaphorWarningException {
        return MetaphorDecTableHelper.createTableModel(action, rmaSession, false);
    }

}
