/*
 * Serves navigation-history requests for an RMA view. execute checks the historyActionParam
 * request parameter and either dumps the full history or updates the history and then replies with
 * forward and back links. History lives in the view's custom properties: a Vector of
 * NdNavigationHistoryObject under "history" and the current position as a decimal string under
 * "currentHistoryIndex". getHistory creates both on first use, and the removal helpers shift the
 * index as entries disappear. Updated values are also published as the request attributes
 * "history" and "currentHistoryIndex", and buildFullHistoryXml copies these back into the view
 * properties. Every helper reads the session, action and request fields, so it works only after
 * execute has set them.
 */
package com.quarilix.rmaserver.handlers.navigation;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Navigation Action Handler
 * 
 */

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class NdNavigationActionHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {
    // Per-call state: execute assigns all three fields before any helper runs, and each helper
    // finds its view through session and action.getViewId().
    private NdRmaSession session;
    private NdAction action;
    // Used to publish the updated history and index as attributes, which buildFullHistoryXml reads
    // back.
    private NdActionRequest request;

    /**
     * Performs the specified action.
     * 
     * @param request
     *            data needed to perform the action.
     * @exception NdRmaServerException
     *                if the action cannot be performed.
     * @return return data for this action.
     */

    @Override
    public Document execute(NdActionRequest request)
            throws NdRmaServerException {
        this.request = request;
        session = getRmaSession(request);
        action = request.getAction();

        // When the session check fails, the response is returned as it stands and no history is
        // read or changed.
        if (!isSessionValid(request, session)) {
            return action.getDocumentForResponse();
        }

        // The parameter must be present, since equals is called on it. It names one of two special
        // operations or is passed on to handleNavigation as a command code.
        String historyActionParam = action
                .getRequestParameter("historyActionParam");

        Document responseDocument = null;
        String responseString = null;

        if (historyActionParam.equals("getFullNavigationHistory")) {
            responseDocument = buildFullHistoryXml();
        } else if (historyActionParam.equals("handleInitialState")) {
            // Steps the index back one before the links are built, so the back and forward targets
            // come from the previous position.
            decrementHistoryIndex();
            responseDocument = buildNavigationXml();
        } else {
            handleNavigation();
            responseDocument = buildNavigationXml();
        }
        // Only the root element of the built document is handed to the action as response data.
        action.setResponseData(responseDocument.getDocumentElement());
        action.setResponseStatus("success");
        return action.getDocumentForResponse();

    }

    // Subtracts one from the stored index with no lower bound, so 0 is stored as -1. The property
    // must already hold a decimal string, or parsing throws NumberFormatException.
    private void decrementHistoryIndex() {
        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();

        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();
        currentHistoryIndex -= 1;
        viewProperties.put("currentHistoryIndex", new Integer(
                currentHistoryIndex).toString());
    }

    // Returns the Vector stored in the view properties. On first use it creates an empty one
    // together with an index of "-1", so a caller that calls this before parsing
    // currentHistoryIndex finds an index even on the first request.
    private Vector getHistory() {
        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = (Vector) viewProperties.get("history");
        if (history == null) {
            history = new Vector();
            viewProperties.put("history", history);
            viewProperties.put("currentHistoryIndex", "-1");
        }
        return history;
    }

    // Finds the node path shown by a view. If the view has both a node path and an instance
    // section name, the path is returned only when looking it up in the entry's instance yields an
    // NdAbstractInstanceNode. Otherwise the entry is cast to NdRmaFile and its sub-instance path
    // is returned.
    private String resolveNodePath(String viewId) {
        try {
            NdRmaView view = session.getView(viewId);
            if (view == null)
                return null;

            NdRmaEntry entry = view.getViewEntry();
            if (view.getViewNodePath() != null
                    && view.getViewInstanceSectionName() != null) {
                Object node = NdRmaSessionSupport.getEntryAsInstance(entry)
                        .lookupInstanceElementNode(
                                view.getViewInstanceSectionName(),
                                view.getViewNodePath(), false);
                if (node instanceof NdAbstractInstanceNode)
                    return view.getViewNodePath();
                else {
                    return null;
                }
            }
            NdRmaFile aFile = (NdRmaFile) entry;
            return aFile.getSubInstancePath();
        } catch (NdRMAException e) {
            // A lookup failure gives null, like a missing view, and handleNavigation then records
            // nothing.
            return null;
        }
    }

    /**
     * Executes the navigation functionality.
     * 
     * @exception NdRmaServerException
     *                if the navigation cannot be performed.
     */

    private void handleNavigation() throws NdRmaServerException {
        NdNavigationHistoryObject navigationHistoryObject = null;
        NdRmaView mainView = null;
        NdRmaView parentView = null;
        NdRmaEntry mainEntry = null;

        Vector newHistory = null;

        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        if (view == null) {
            return;
        }

        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        NdRmaEntry entry = view.getViewEntry();

        // getHistory runs before the index is parsed, so the index property exists on the first
        // request.
        Vector history = getHistory();

        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();

        String commandCode = action.getRequestParameter("historyActionParam");
        String targetType = action.getRequestParameter("targetTypeParam");
        String navigationPath = action.getRequestParameter("navigationPathParam");
        String instanceVersion = action
                .getRequestParameter("instanceVersionParam");
        String subInstanceVersion = action
                .getRequestParameter("subInstanceVersionParam");
        // new Boolean(String) is true only for "true" in any letter case, so a missing or other
        // value opens the target read-only.
        String openMode = new Boolean(action
                .getRequestParameter("isEditableParam")).booleanValue() ? "read-write"
                : "read-only";
        String isStoredSeparately = action
                .getRequestParameter("isStoredSeparatelyParam");
        String filterData = action.getRequestParameter("dtFilterParam");

        String viewIdParam = action.getRequestParameter("viewIdParam");

        // Stored before branching because removeHistoryAt reads it: for any code other than "0" it
        // saves the adjusted index and republishes the history on the request.
        viewProperties.put("historyActionParam", commandCode);
        // Code "2" prunes entries whose location or node no longer resolves in the project. A
        // lookup failure is printed, and pruning stops at that entry.
        if (commandCode.equals("2")) {
            // use current viewId
            try {
                removeInvalidHistoryEntries();
            } catch (NdRMAException e) {
                e.printStackTrace();
            }
        } else if (commandCode.equals("3")) {
            // Code "3" drops every entry whose target location equals the navigation path exactly.
            removeHistoryForLocation(navigationPath);
        } else if (commandCode.equals("0")) {
            String displayedNode = "";
            // Without a view id, the displayed node may follow the first dot of the path:
            // "/proj/model.rules.r1" becomes path "/proj/model" and node "rules.r1". With no dot
            // the node stays empty.
            if (viewIdParam == null) {
                if (navigationPath.indexOf(".") > -1) {
                    String oldNavigationPath = navigationPath;
                    navigationPath = oldNavigationPath.substring(0,
                            oldNavigationPath.indexOf("."));
                    displayedNode = oldNavigationPath.substring(
                            oldNavigationPath.indexOf(".") + 1,
                            oldNavigationPath.length());

                }
            } else {
                // For sub-instance targets ("2" or "3") the node comes from the view. A node that
                // cannot be resolved, or one containing the entity-properties marker, ends the
                // call without recording anything.
                if (("2".equals(targetType) || "3".equals(targetType))) {
                    displayedNode = resolveNodePath(viewIdParam);
                    if ((displayedNode == null)
                            || (displayedNode.indexOf("__ENTITY_PROPERTIES__VH__") != -1)) {
                        return;
                    }
                }

                // With a view id, the recorded location is the parent view's entry location if
                // there is a parent, and the view's own entry location otherwise.
                mainView = session.getView(viewIdParam);
                mainEntry = mainView.getViewEntry();

                parentView = mainView.getParentView();
                if (parentView != null) {
                    navigationPath = parentView.getViewEntry().getLocation()
                            .toString();
                } else {
                    navigationPath = mainEntry.getLocation().toString();
                }
            }

           
            // If the current entry already shows the same location and node, no entry is added.
            // Only its open mode is updated, and the index and request attributes stay unchanged.
            if (history.size() > 0
                    && ((currentHistoryIndex > -1) && (currentHistoryIndex < history
                            .size()))) {
                NdNavigationHistoryObject navHistoryObj = (NdNavigationHistoryObject) history
                        .elementAt(currentHistoryIndex);

                String targetLocation = navHistoryObj.getTargetLocation();
                String subLocation = navHistoryObj.getSubLocation();

                if (targetLocation.equals(navigationPath)
                        && subLocation.equals(displayedNode)) {
                    if (!navHistoryObj.getOpenMode().equals(openMode)) {
                        navHistoryObj.setOpenMode(openMode);
                    }
                    return;
                }
            }

            newHistory = new Vector();

            // Navigating from inside the history discards the forward tail. For example, with size
            // 5 and index 1 the loop runs 3 times and removes from the end until indices 0 and 1
            // remain.
            if ((currentHistoryIndex > -1)
                    && (currentHistoryIndex < history.size() - 1)) {
                int size = history.size();
                for (int ind = currentHistoryIndex; ind < (size - 1); ind++) {
                    history.removeElementAt(history.size() - 1);
                }
            }

            navigationHistoryObject = new NdNavigationHistoryObject(
                    navigationPath, displayedNode, instanceVersion,
                    subInstanceVersion, openMode, isStoredSeparately,
                    targetType, filterData);
            // An entry made from a view remembers its id and section name, using "0" when the view
            // has none. An entry made from a plain path gets section "0" and no view id.
            if ((viewIdParam != null) && (mainView != null)) {
                navigationHistoryObject.setViewId(viewIdParam);
                String sectionName = mainView.getViewInstanceSectionName();
                if (sectionName == null) {
                    sectionName = "0";
                }
                navigationHistoryObject.setSectionName(sectionName);
            } else {
                navigationHistoryObject.setSectionName("0");
            }

            // After the cut the new entry sits at index + 1. With index 1 above it lands at 2, and
            // in an empty history with index -1 it lands at 0.
            history.addElement(navigationHistoryObject);

            viewProperties.put("historyActionParam", commandCode);
            viewProperties.put("currentHistoryIndex", new Integer(
                    (currentHistoryIndex + 1)).toString());

            // The request gets the same Vector and the new index, here as an Integer rather than a
            // string.
            this.request.setAttribute("history", history);
            this.request.setAttribute("currentHistoryIndex", new Integer(
                    (currentHistoryIndex + 1)));
        } else {
            
            // The code is a signed offset, for example "-1" for back and "1" for forward. The
            // result is kept within the history range, and a non-numeric code throws
            // NumberFormatException.
            int command = new Integer(commandCode).intValue();
            // Example: index 2 in a history of 4 with code "5" gives min(max(7, 0), 3) = 3, and
            // code "-1" at index 0 stays 0. In an empty history the upper bound is -1, so the
            // result is -1.
            int newHistoryIndex = Math.min(Math.max(currentHistoryIndex + command, 0),
                    history.size() - 1);
            viewProperties.put("currentHistoryIndex", new Integer(
                    newHistoryIndex).toString());
            this.request.setAttribute("currentHistoryIndex", new Integer(
                    newHistoryIndex));
            // With the code removed, a later removeHistoryAt finds no stored code and does not
            // persist its adjusted index.
            viewProperties.remove("historyActionParam");
        }
    }

    /**
     * Retrieves the previous item in the navigation history
     * 
     * @return the previous navigation history item for the current view, or
     *         null if there is none
     */

    private NdNavigationHistoryObject getPreviousHistoryObject() {
        NdNavigationHistoryObject navigationHistoryObject = null;

        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        if (view == null) {
            return null;
        }

        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();
        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();
        // Needs at least two entries and a position above 0, and returns the entry just before the
        // current one: index 2 gives element 1.
        if ((history.size() > 1) && (currentHistoryIndex > 0)) {
            navigationHistoryObject = (NdNavigationHistoryObject) history
                    .elementAt(currentHistoryIndex - 1);
        }
        return navigationHistoryObject;
    }

    /**
     * Retrieves the next item in the navigation history
     * 
     * @return the next navigation history item for the current view, or null
     *         if there is none
     */

    private NdNavigationHistoryObject getNextHistoryObject() {
        NdNavigationHistoryObject navigationHistoryObject = null;

        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        if (view == null) {
            return null;
        }

        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();
        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();
        // Needs at least two entries and a following slot: with 4 entries, index 2 gives element 3
        // and index 3 gives null.
        if ((history.size() > 1)
                && ((currentHistoryIndex + 1) < history.size())) {
            navigationHistoryObject = (NdNavigationHistoryObject) history
                    .elementAt(currentHistoryIndex + 1);
        }
        return navigationHistoryObject;
    }

    // Builds a navigationList document with one forwardElement and one backElement. Each is marked
    // isLinkEnabled "false" when no neighbouring entry exists. Otherwise it carries that entry's
    // open mode, target type, location, stored-separately flag, sub-location, view id and section
    // attribute.
    private Document buildNavigationXml() {
        Document responseDocument = NdXMLParserFactory
                .getNewInstanceDOMDocument();
        // Both neighbours are read from the index as it stands after handleNavigation or
        // decrementHistoryIndex has run.
        NdNavigationHistoryObject nextHistoryObject = getNextHistoryObject();
        NdNavigationHistoryObject backHistoryObject = getPreviousHistoryObject();
        Element documentRoot = responseDocument
                .createElement("navigationList");
        responseDocument.appendChild(documentRoot);
        Element itemElem = responseDocument.createElement("forwardElement");
        // itemElem now represents the forward button.
        if (nextHistoryObject == null) {
            itemElem.setAttribute("isLinkEnabled", String.valueOf(false));

        } else {
            itemElem.setAttribute("isLinkEnabled", String.valueOf(true));
            itemElem.setAttribute("openModeAttr", nextHistoryObject
                    .getOpenMode());
            itemElem.setAttribute("targetTypeAttr", nextHistoryObject
                    .getTargetType());
            itemElem.setAttribute("targetLocationAttr", nextHistoryObject
                    .getTargetLocation());
            itemElem.setAttribute("isInstanceStoredSepAttr",
                    nextHistoryObject.getSubIsStoredSeparately());
            itemElem.setAttribute("subLocationAttr", nextHistoryObject
                    .getSubLocation());
            itemElem.setAttribute("viewIdAttr", nextHistoryObject.getViewId());
            itemElem.setAttribute("sectionNameAttr", nextHistoryObject
                    .getSectionName());
            itemElem.setAttribute("sectionNameAttr", nextHistoryObject
                    .getSectionName());
            itemElem.setAttribute("sectionNameAttr", nextHistoryObject
                    .getFilterObject());

        }
        documentRoot.appendChild(itemElem);

        itemElem = responseDocument.createElement("backElement");

        if (backHistoryObject == null) {
            itemElem.setAttribute("isLinkEnabled", String.valueOf(false));

        } else {
            itemElem.setAttribute("isLinkEnabled", String.valueOf(true));
            itemElem.setAttribute("openModeAttr", backHistoryObject
                    .getOpenMode());
            itemElem.setAttribute("targetTypeAttr", backHistoryObject
                    .getTargetType());
            itemElem.setAttribute("targetLocationAttr", backHistoryObject
                    .getTargetLocation());
            itemElem.setAttribute("isInstanceStoredSepAttr",
                    backHistoryObject.getSubIsStoredSeparately());
            itemElem.setAttribute("subLocationAttr", backHistoryObject
                    .getSubLocation());
            itemElem.setAttribute("viewIdAttr", backHistoryObject.getViewId());
            itemElem.setAttribute("sectionNameAttr", backHistoryObject
                    .getSectionName());
            itemElem.setAttribute("sectionNameAttr", backHistoryObject
                    .getSectionName());
            itemElem.setAttribute("sectionNameAttr", backHistoryObject
                    .getFilterObject());

        }

        documentRoot.appendChild(itemElem);

        return responseDocument;
    }

    // Lists every history entry as an enabled historyItem under navigationHistoryList, next to a
    // currentHistoryIndex element that holds the index as text. The history is taken only from the
    // request attributes, not from the view properties, so without a "history" attribute the list
    // is empty and the index reads 0.
    private Document buildFullHistoryXml() {
        Document responseDocument = NdXMLParserFactory
                .getNewInstanceDOMDocument();
        NdRmaView view = session.getView(action.getViewId());
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();

        int currentHistoryIndex = 0;

        Vector history = (Vector) request.getAttribute("history");
        if (history != null) {
            // When the request carries a history, its index attribute must be an Integer. Both are
            // copied into the view properties, with the index stored as a string.
            currentHistoryIndex = ((Integer) request
                    .getAttribute("currentHistoryIndex")).intValue();
            viewProperties.put("history", history);
            viewProperties.put("currentHistoryIndex", new Integer(
                    currentHistoryIndex).toString());
        }
        Element documentRoot = responseDocument
                .createElement("navigationHistoryData");
        responseDocument.appendChild(documentRoot);
        Element navigationHistoryList = responseDocument
                .createElement("navigationHistoryList");
        Element currentHistoryIndexNode = responseDocument
                .createElement("currentHistoryIndex");
        Node textNode = responseDocument.createTextNode(String
                .valueOf(currentHistoryIndex));
        currentHistoryIndexNode.appendChild(textNode);

        // The list is attached before its items are added; items appended afterwards still appear
        // inside it, ahead of the index element.
        documentRoot.appendChild(navigationHistoryList);
        documentRoot.appendChild(currentHistoryIndexNode);
        if ((history != null) && (history.size() > 0)) {
            for (int ind = 0; ind < history.size(); ind++) {
                Element itemElem = responseDocument
                        .createElement("historyItem");
                NdNavigationHistoryObject historyObject = (NdNavigationHistoryObject) history
                        .elementAt(ind);

                itemElem.setAttribute("isLinkEnabled", String.valueOf(true));
                itemElem
                        .setAttribute("openModeAttr", historyObject
                                .getOpenMode());
                itemElem.setAttribute("targetTypeAttr", historyObject
                        .getTargetType());
                itemElem.setAttribute("targetLocationAttr", historyObject
                        .getTargetLocation());
                itemElem.setAttribute("isInstanceStoredSepAttr",
                        historyObject.getSubIsStoredSeparately());
                itemElem.setAttribute("subLocationAttr", historyObject
                        .getSubLocation());
                itemElem.setAttribute("viewIdAttr", historyObject.getViewId());
                itemElem.setAttribute("sectionNameAttr", historyObject
                        .getSectionName());
                itemElem.setAttribute("sectionNameAttr", historyObject
                        .getSectionName());
                itemElem.setAttribute("sectionNameAttr", historyObject
                        .getFilterObject());

                navigationHistoryList.appendChild(itemElem);
            }
        }
        return responseDocument;
    }

    /*
     * 
     * Remove the invalid history entries for the specified view
     * Requires only the id of a view
     */
    private void removeInvalidHistoryEntries() throws NdRMAException {
        NdNavigationHistoryObject historyObject = null;
        String historyLocation = null;
        String subLocation = null;
        boolean isLocationValid = true;

        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();
        session.getProject();

        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();

        for (int i = 0; i < history.size(); i++) {
            historyObject = (NdNavigationHistoryObject) history
                    .elementAt(i);

            historyLocation = historyObject.getTargetLocation();
            subLocation = historyObject.getSubLocation();
            String sectionName = historyObject.getSectionName();

            // An empty location or the root "/" is kept without checking the project.
            isLocationValid = true;
            if ((historyLocation != null) && (!historyLocation.equals(""))
                    && (!historyLocation.equals("/"))) {

                isLocationValid = isHistoryEntryValid(historyLocation,
                        subLocation, sectionName);
            }
            if (!isLocationValid) {
                // Remove invalid history entry
                removeHistoryAt(i);
                // After a removal the next entry has shifted into slot i, so i is stepped back to
                // examine it.
                i--;
            }
        }
    }

    /**
     * validate the history entry
     * 
     * @param historyLocation
     *            the location of the project entry
     * @param subLocation
     *            the sub location inside the entry
     * @param sectionName
     *            the instance section name
     * @return whether the entry and its sub location exist
     */
    private boolean isHistoryEntryValid(String historyLocation,
            String subLocation, String sectionName) throws NdRMAException {
        NdRmaEntry entry = null;
        boolean isLocationValid = true;
        boolean isSubLocationValid = true;

        // An entry is valid only if the project resolves its location. When NdRmaServiceSupport
        // judges the sub-location significant, the node must also be found in the named instance
        // section. Lookup errors propagate as NdRMAException.
        entry = session.getProject().lookupEntryByLocation(NdLocationFactory
                .createLocation((historyLocation)));

        if (entry == null) {
            return false;
        }

        if (isLocationValid
                && (NdRmaServiceSupport.isValueSignificant(subLocation))) {
            Object subObject = NdRmaSessionSupport.getEntryAsInstance(entry)
                    .lookupInstanceElementNode(sectionName, subLocation, false);
            isSubLocationValid = subObject != null;
        }
        return isLocationValid && isSubLocationValid;
    }

    /**
     * Remove the history for the specified entry
     * 
     * @param entry
     *            the NdRmaEntry
     * 
     * @param subPath
     *            the sub path
     */

    private void removeHistoryForEntry(NdRmaEntry entry, String subPath) {
        NdNavigationHistoryObject historyObject = null;

        Vector history = getHistory();

        if (history == null || history.size() == 0) {
            return;
        }
        String location = entry.getLocation().toString();

        // Walks from the newest entry backwards, so a removal never shifts an entry still to be
        // visited. Entries for this location that have a sub-location are removed until the first
        // one without a sub-location, where the walk stops and older entries are kept.
        for (int i = history.size() - 1; i >= 0; i--) {
            historyObject = (NdNavigationHistoryObject) history.elementAt(i);
            String historyLocation = historyObject.getTargetLocation();
            if ((historyLocation.equals(location))) {
                String subLocation = historyObject.getSubLocation();
                if ("".equals(subLocation)) {
                    break;
                }
                removeHistoryAt(i);
            }
        }
    }

    /*
     * Remove the history for the specified location
     */

    private void removeHistoryForLocation(String historyLocation) {

        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();

        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();
        if (history == null) {
            return;
        }
        for (int i = 0; i < history.size(); i++) {
            NdNavigationHistoryObject navHistoryObj = (NdNavigationHistoryObject) history
                    .elementAt(i);
            String entryLocation = navHistoryObj.getTargetLocation();
            // Only the target location is compared, so entries for any node inside that location
            // are removed too.
            if (entryLocation.equals(historyLocation)) {
                removeHistoryAt(i);
                // Steps back so the entry that shifted into slot i is checked next.
                i--;
            }

        }
        return;
    }

    /*
     * 
     * remove history at the specified index
     */

    private void removeHistoryAt(int index) {

        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();

        String currentIndexString = (String) viewProperties
                .get("currentHistoryIndex");

        // Without a stored index the call returns and nothing is removed.
        if (currentIndexString == null) {
            return;
        }
        int currentHistoryIndex = new Integer(currentIndexString).intValue();

        if ((history != null) && (index != -1)) {

            history.removeElementAt(index);
            // The index moves back when the removed slot is at or before it, except at 0, or when
            // the list becomes empty. For example, index 3 becomes 2 when slot 1 is removed and
            // stays 3 when slot 5 is removed. Index 0 stays 0 while entries remain, and becomes -1
            // once the last entry goes.
            if ((((currentHistoryIndex != 0) && (currentHistoryIndex >= index)) || (history
                    .isEmpty()))) {
                currentHistoryIndex--;
            }
        }
        String historyActionParam = (String) viewProperties
                .get("historyActionParam");

        // The adjusted index is saved, and history and index are republished on the request, only
        // when a stored code other than "0" is present; otherwise the change to the index is not
        // kept.
        if ((historyActionParam != null) && !historyActionParam.equals("0")) {
            viewProperties.put("currentHistoryIndex", new Integer(
                    currentHistoryIndex).toString());

            this.request.setAttribute("history", history);
            this.request.setAttribute("currentHistoryIndex", new Integer(
                    currentHistoryIndex));
        }
        return;
    }

    private boolean canGoBack() {
        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();

        // True from position 1 onward. The index property must already exist, since getHistory is
        // not called here to create it.
        return currentHistoryIndex > 0;
    }

    private boolean canGoForward() {
        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();

        int currentHistoryIndex = new Integer((String) viewProperties
                .get("currentHistoryIndex")).intValue();

        // With an empty history and index -1 this compares -1 < -1 and returns false.
        return currentHistoryIndex < history.size() - 1;
    }

    private void clearHistory() {
        String viewId = action.getViewId();
        NdRmaView view = session.getView(viewId);
        Hashtable viewProperties = view.getViewProperties()
                .getCustomProperties();
        Vector history = getHistory();
        if (history != null) {
            // The old Vector is replaced by a new empty one rather than cleared, so anything
            // holding the old Vector keeps its entries, and the index resets to "-1".
            viewProperties.remove("history");
            viewProperties.put("history", new Vector());
            viewProperties.put("currentHistoryIndex", "-1");
        }
    }
}
