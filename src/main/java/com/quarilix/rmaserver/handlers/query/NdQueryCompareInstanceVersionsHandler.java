/*
 * Serves three related requests, chosen by action id, for comparing two versions of a repository
 * instance. The compare request resolves both version ids, turning the last-approved and local/tip
 * markers into real ids. It then opens a view on the instance, runs the comparison into three DOM
 * documents, returns them under a visualDiff element and keeps the result in a session property. A
 * later diffId request reads that property back to build a drill-down diff for one entry, and the
 * dispose request closes the view and drops the property. The action and session live in fields
 * set at the start of execute and read by the helpers.
 */
package com.quarilix.rmaserver.handlers.query;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupport;
import com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupportFactory;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdQueryCompareInstanceVersionsHandler extends NdQueryHandler
{

    private NdRmaView view = null;

    /**
     * Set at the start of each execute call; buildVisualDiffResponse and respondWithVisualDiff
     * read the response target and parameters from here.
     */
    private NdAction action = null;

    private NdRmaSession session = null;

    public NdQueryCompareInstanceVersionsHandler()
    {}

    @Override
    public Document execute(NdActionRequest actionRequest)
            throws NdRmaServerException
    {
        action = actionRequest.getAction();
        session = this.getRmaSession(actionRequest);

        // On an invalid session the action's response document is returned as it stands, with no
        // status set here.
        if(!isSessionValid(actionRequest, session))
        {
            return action.getDocumentForResponse();
        }

        String actionId = actionRequest.getActionId();

        try
        {
            if(actionId.equals("compare_instance_versions"))
            {

                // Get the parameters specified in the request.
                String query_instancePath = action.getRequestParameter("instancePath");
                String query_nodePath = action.getRequestParameter("nodePath");
                String query_sectionName = action.getRequestParameter("sectionName");
                // Request parameters are numbered from 1 while the locals are numbered from 0:
                // versionCompareId1 is the first side and versionCompareId2 the second.
                String query_versionCompareId0 = action.getRequestParameter("versionCompareId1");
                String query_versionCompareId1 = action.getRequestParameter("versionCompareId2");
                String lcmProcessID = action.getRequestParameter("lcmProcessId");
                String requestedAsPageView = action.getRequestParameter("PageViewRequested");

                // For this marker pair both ids are replaced by real ids before comparing: the
                // baseline from the last approved version, the second side from the local copy or
                // the tip.
                if(query_versionCompareId0.equals("TARGET2_LAST_APPROVED_VERSION") && (query_versionCompareId1.equals("TARGET1_LOCAL_VERSION") || query_versionCompareId1.equals("TARGET1_TIP_VERSION")))
                {
                    String tipId = null;
                    if(query_versionCompareId1.equals("TARGET1_LOCAL_VERSION"))
                        tipId = "LocalVersion";
                    else
                        tipId = NdLcmHelper.getTipVersionId(session, query_instancePath);
                    String lcmTarget0 = NdLcmHelper.getLastApprovedVersionId(session, lcmProcessID);
                    if(lcmTarget0 == null)
                    {

                        // The fallback applies only for the maker_activity_list page view;
                        // otherwise lcmTarget0 stays null and the check below throws
                        // NoPreviousVersionsToCompare.
                        if("maker_activity_list".equals(requestedAsPageView))
                        {
                            NdRmaEntry nd = NdLcmUtils.lookupByLocation(session, query_instancePath);
                            // A tip comparison, and a local copy not checked out by this user,
                            // take the second history entry as baseline; a local copy this user
                            // has checked out takes the tip id, so local edits are compared with
                            // the tip.
                            if(nd != null)
                                if(!tipId.equalsIgnoreCase("LocalVersion"))
                                    lcmTarget0 = getVersionIdAt(nd, 2);
                                else if(NdRmaSessionSupport.isLocallyCheckedOutByThisUser(nd))
                                    lcmTarget0 = NdLcmHelper.getTipVersionId(session, query_instancePath);
                                else
                                    lcmTarget0 = getVersionIdAt(nd, 2);
                        }

                    }
                    // Example: lcmTarget0 "v3" with tipId "LocalVersion" makes the request compare
                    // v3 against LocalVersion.
                    query_versionCompareId0 = lcmTarget0;
                    query_versionCompareId1 = tipId;
                }
                // A missing baseline or two identical ids leave nothing to compare; the exception
                // becomes an error response in the catch block.
                if(query_versionCompareId0 == null || query_versionCompareId0.equals(query_versionCompareId1))
                    throw new Exception(NdStrings.getString("NoPreviousVersionsToCompare"));

                // A dotted instance path carries the node path after its first dot, replacing any
                // nodePath parameter: "Order.Lines.Qty" becomes instance "Order" and node
                // "Lines.Qty".
                if(query_instancePath.indexOf(".") > -1)
                {
                    query_nodePath = query_instancePath.substring(query_instancePath.indexOf(".") + 1, query_instancePath.length());
                    query_instancePath = query_instancePath.substring(0, query_instancePath.indexOf("."));
                }

                // Opens a view and stores its id on the action; it stays open until a dispose
                // request or an error path closes it.
                view = createViewForLocation(session, action, query_instancePath);

                com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupport comparisonQuerySupport = com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupportFactory
                        .createComparisonQueryResultSupport(session, view.getViewId());

                // First, gather the comparison document for the entire
                // instance
                Document comparisonXML = NdXMLParserFactory.getNewInstanceDOMDocument();
                Document previousVersionXML = NdXMLParserFactory.getNewInstanceDOMDocument();
                Document currentVersionXML = NdXMLParserFactory.getNewInstanceDOMDocument();

                // The three empty documents are filled by this call and must be populated before
                // buildVisualDiffResponse copies their root elements.
                NdRmaComparisonQueryResult comparisonResultsObj = comparisonQuerySupport.compareHistoryVersion(query_instancePath, query_nodePath, query_sectionName, query_versionCompareId0, query_versionCompareId1, comparisonXML, previousVersionXML, currentVersionXML);
                this.buildVisualDiffResponse(comparisonXML, previousVersionXML, currentVersionXML);

                // Only a non-null result is stored; without it a later diffId request finds no
                // property and returns success with no diff data.
                if(comparisonResultsObj != null)
                {
                    session.getSessionProperties().setSessionProperty("com.quarilix.rma.compareVersionDiff", comparisonResultsObj);
                }
            }
            else if(actionId.equals("compare_instance_versions_diffId"))
            {
                NdRmaComparisonQueryResult queryResult = (NdRmaComparisonQueryResult) session.getSessionProperties().getSessionProperty("com.quarilix.rma.compareVersionDiff");
                if(queryResult != null)
                {
                    this.respondWithVisualDiff(queryResult);
                }
            }
            else if(actionId.equals("compare_instance_versions_dispose"))
            {
                // Closes the view whose id the action carries and drops the stored result, so a
                // later diffId request gets no data.
                NdRmaSessionSupport.closeView(session, action.getViewId());
                session.getSessionProperties().removeSessionProperty("com.quarilix.rma.compareVersionDiff");
            }

            // Also reached for an action id matching no branch, which then reports success without
            // data.
            action.setResponseStatus("success");

        }
        catch(Exception e)
        {
            action.setResponseExceptions(new Exception[]
            { e });
            action.setResponseStatus("error");
            try
            {
                // Cleanup mirrors dispose; an NdRMAException here is ignored so the error response
                // is still returned.
                NdRmaSessionSupport.closeView(session, action.getViewId());
                session.getSessionProperties().removeSessionProperty("com.quarilix.rma.compareVersionDiff");
            }
            catch(NdRMAException e2)
            {}
        }

        return action.getDocumentForResponse();
    }

    /**
     * Returns the version id at a 1-based position in the entry's history, or null when the entry
     * or its tip entry is missing or the history is shorter than the position.
     */
    private String getVersionIdAt(NdRmaEntry nd, int location)
    {
        String result = null;
        NdRepositoryVersionHistory ndVersionHist[] = null;
        if(nd != null)
        {
            NdRmaEntry tipND = NdLcmUtils.getTipRmaEntry(nd);
            if(tipND != null)
            {
                NdRmaEntryVersioningInfo versionInfo = nd.getVersioningInfo();
                versionInfo.refreshHistory();
                try
                {
                    ndVersionHist = versionInfo.getVersioningHistory();
                    // With location 2 the history needs at least two entries and index 1 is read;
                    // a one-entry history gives null.
                    if((ndVersionHist != null) && (ndVersionHist.length >= location))
                    {

                        result = ndVersionHist[location - 1].getVersionId();
                    }
                }
                catch(NdRMAException e)
                {
                    // Wrapped as unchecked since the method declares no checked exceptions;
                    // execute's catch of Exception still reports it.
                    throw new NdWrappedRuntimeException(e);
                }

            }
        }
        return result;
    }

    /**
     * Lays out visualDiff with the comparison root first, then visualDiffTarget1 holding the
     * previous version and visualDiffTarget2 the current one.
     */
    private void buildVisualDiffResponse(Document comparisonXML, Document previousVersionXML, Document currentVersionXML)
            throws NdRmaServerException
    {
        Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element visualDiffRootEl = responseDoc.createElement("visualDiff");
        responseDoc.appendChild(visualDiffRootEl);
        // A deep importNode is needed because DOM nodes cannot be appended to a document other
        // than the one that owns them.
        Element compareXMLElem = (Element) responseDoc.importNode(comparisonXML.getDocumentElement(), true);
        visualDiffRootEl.appendChild(compareXMLElem);
        Element previousElem = responseDoc.createElement("visualDiffTarget1");
        visualDiffRootEl.appendChild(previousElem);
        Element previousXMLElem = (Element) responseDoc.importNode(previousVersionXML.getDocumentElement(), true);
        previousElem.appendChild(previousXMLElem);
        Element currentElem = responseDoc.createElement("visualDiffTarget2");
        visualDiffRootEl.appendChild(currentElem);
        Element currentXMLElem = (Element) responseDoc.importNode(currentVersionXML.getDocumentElement(), true);
        currentElem.appendChild(currentXMLElem);

        action.setResponseData(responseDoc.getDocumentElement());
    }

    private NdRmaView createViewForLocation(NdRmaSession session, NdAction action, String instancePath)
            throws NdRmaServerException, Exception
    {
        // Make the view and add it to the session.
        NdRmaView newView = NdRmaViewFactory.createView(session);
        session.openView(newView);

        // Setup action with opened view id.
        action.setViewId(newView.getViewId());

        // The id is set on the action before this lookup so that, if it fails, execute's error
        // path can still close the already opened view.
        try
        {
            // Pull the query entry.
            newView.setViewEntry(NdRmaSessionSupport.lookupEntryByLocationUnfiltered(session.getProject(), NdLocationFactory.createLocation(instancePath)));
        }
        catch(NdRMAException e)
        {
            // A failed lookup becomes a server exception with the NoQueryInView message; the
            // original exception is not attached.
            throw new NdRmaServerException(NdStrings.getString("NoQueryInView"));
        }

        return newView;
    }

    /**
     * Builds the drill-down diff for the diffId and childDiffId parameters from the stored
     * comparison result, resolving the version markers again from this request's parameters.
     */
    private void respondWithVisualDiff(NdRmaComparisonQueryResult visualDiffResultObj)
            throws NdRMAException, NdRmaServerException
    {
        String diffId = action.getRequestParameter("diffId");
        String childDiffId = action.getRequestParameter("childDiffId");
        String query_versionCompareId0 = action.getRequestParameter("versionCompareId1");
        String query_versionCompareId1 = action.getRequestParameter("versionCompareId2");
        String instancePath = action.getRequestParameter("instancePath");
        // The same marker pair is resolved again here because this request carries no ids from the
        // compare step. Without a usable instance path, or when no baseline is found, both sides
        // fall back to the tip id, which is "LocalVersion" unless the tip marker was resolved.
        if(query_versionCompareId0.equals("TARGET2_LAST_APPROVED_VERSION") && (query_versionCompareId1.equals("TARGET1_LOCAL_VERSION") || query_versionCompareId1.equals("TARGET1_TIP_VERSION")))
        {
            String tipId = "LocalVersion";
            // The instance path counts only when it is non-blank and not the literal text null.
            if(instancePath != null && !instancePath.trim().equals("") && !instancePath.trim().equalsIgnoreCase("null"))
            {
                if(query_versionCompareId1.equals("TARGET1_TIP_VERSION"))
                    tipId = NdLcmHelper.getTipVersionId(session, instancePath);

                String lcmProcessID = action.getRequestParameter("lcmProcessId");
                // The variable for the second id briefly holds the baseline; it keeps its marker
                // value when no lcmProcessId is given.
                if(lcmProcessID != null)
                    query_versionCompareId1 = NdLcmHelper.getLastApprovedVersionId(session, lcmProcessID);
                // Reached only when a process id yielded no last approved version; a null entry
                // makes getVersionIdAt return null too.
                if(query_versionCompareId1 == null)
                {

                    NdRmaEntry nd = NdLcmUtils.lookupByLocation(session, instancePath);
                    if(nd != null && tipId.equalsIgnoreCase("LocalVersion") && NdRmaSessionSupport.isLocallyCheckedOutByThisUser(nd))
                        query_versionCompareId1 = NdLcmHelper.getTipVersionId(session, instancePath);
                    else
                        query_versionCompareId1 = getVersionIdAt(nd, 2);
                }
            }
            // Example: baseline "v3" from the process with TARGET1_TIP_VERSION resolving to "v7"
            // ends as first id v3 and second id v7.
            if(query_versionCompareId1 == null)
                query_versionCompareId1 = tipId;
            // The baseline moves to the first id and the second id becomes the tip id.
            query_versionCompareId0 = query_versionCompareId1;
            query_versionCompareId1 = tipId;
        }
        Document documentTemplate = NdXMLParserFactory.getNewInstanceDOMDocument();
        Document previousVersionXML = NdXMLParserFactory.getNewInstanceDOMDocument();
        Document currentVersionXML = NdXMLParserFactory.getNewInstanceDOMDocument();

        // The support is bound to the view id the action carries for this request, not to the view
        // field.
        NdXmlComparisonQueryResultSupport comparisonQuerySupport = NdXmlComparisonQueryResultSupportFactory.createComparisonQueryResultSupport(session, action.getViewId());
        comparisonQuerySupport.generateVisualDiffCompareVersionResults(diffId, childDiffId, documentTemplate, previousVersionXML, currentVersionXML, visualDiffResultObj, query_versionCompareId0, query_versionCompareId1);
        // Now combine the documents into a single result for
        // the visual diff.
        Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element visualDiffRootEl = responseDoc.createElement("visualDiff");
        responseDoc.appendChild(visualDiffRootEl);
        Element previousElem = responseDoc.createElement("visualDiffTarget1");
        visualDiffRootEl.appendChild(previousElem);
        Element previousXMLElem = (Element) responseDoc.importNode(previousVersionXML.getDocumentElement(), true);
        previousElem.appendChild(previousXMLElem);
        Element currentElem = responseDoc.createElement("visualDiffTarget2");
        visualDiffRootEl.appendChild(currentElem);
        Element currentXMLElem = (Element) responseDoc.importNode(currentVersionXML.getDocumentElement(), true);
        currentElem.appendChild(currentXMLElem);

        // Unlike the compare response, the two targets come first and the filled template follows
        // under visualDiffSummary.
        Element compareXMLElem = responseDoc.createElement("visualDiffSummary");
        visualDiffRootEl.appendChild(compareXMLElem);
        Element templateXMLElem = (Element) responseDoc.importNode(documentTemplate.getDocumentElement(), true);
        compareXMLElem.appendChild(templateXMLElem);

        this.action.setResponseData(responseDoc.getDocumentElement());
    }

}
