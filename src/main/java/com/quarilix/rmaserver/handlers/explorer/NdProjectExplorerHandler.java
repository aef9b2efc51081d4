/*
 * Answers project explorer requests by listing repository entries as an XML document with a "list"
 * root holding "location" elements of "entry" children. execute resolves the session, view and
 * project, picks the entry to list from the action id and request parameters, and then builds the
 * response. The builder methods share the _responseDocument field: the first call creates the
 * document and later calls append to it, so callers reset the field to null before starting a
 * response. When LCM is enabled on a version-controlled repository, file entries are then marked
 * with their LCM process state.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCache;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdDefaultAuthorizationManager;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles project explorer actions and builds the XML response listing repository entries.
 */
public class NdProjectExplorerHandler extends NdAbstractActionHandler {
	
	/**
	 * Compared with FileEntry.isDirectory by exact, case-sensitive string match when ordering
	 * entries.
	 */
	private final static String TRUE_VALUE = "true";
	private final static String FALSE_VALUE = "false";
	
    /**
     * The request's action id; it decides both the dispatch in execute and which attributes
     * _createRmaEntryElement puts on each location element.
     */
    protected String _actionId = null;
    /**
     * Written as the "parent" attribute of location elements for the navigate, refresh and
     * full-project actions.
     */
    protected String _parentLocation = null;
    /**
     * Holds "true" or "false" from Boolean.toString, and starts as "false" until a project listing
     * sets it from the repository.
     */
    protected String _isVersionedControlled = FALSE_VALUE;
    protected String _isPrivateWorkspaceUsed = FALSE_VALUE;
    /**
     * Stays null unless the authorization branch of execute computes it; while null, the
     * isProjectBookMarked attribute is left off.
     */
    protected String _isProjectBookMarked = null;  
    /**
     * The document the builder methods append to; null means the next _createXMLResponseData call
     * starts a new document.
     */
    protected Document _responseDocument = null;

    /**
     * Per-request state filled in by execute and read by the helper methods, so the helpers must
     * run after execute has set them.
     */
    NdRmaSession rmaSession = null;
    NdAction action = null;
    NdRmaView view = null;
    NdRmaProject project = null;
    NdRmaEntry currentEntry = null;

    /** Creates a new instance of NdProjectExplorerHandler */
    public NdProjectExplorerHandler() {
    }

    /**
     * Every path ends in action.getDocumentForResponse(): errors are attached as response
     * exceptions rather than thrown, and "success" is set only once the listing is built. The
     * view's entry must be a project because it is cast to NdRmaProject.
     */
    @Override
    public Document execute(NdActionRequest request) throws
            NdRmaServerException {
        action = request.getAction();
        
        rmaSession = getRmaSession(request);
        // An invalid session returns the action's response document at once, before any view or
        // project lookup.
        if (!isSessionValid(request, rmaSession)) {
            return action.getDocumentForResponse();
        }

        String viewId = action.getViewId();
        view = rmaSession.getView(viewId);

        project = (NdRmaProject) view.getViewEntry();
        // Cleared so that an action id matched by no branch lists a null entry instead of one left
        // from an earlier request.
        currentEntry = null;
        _actionId = request.getActionId();

        if (_actionId.equals("refresh_entries")) {
            return this._processRefreshEntries();
        } else if (_actionId.equals("show_proj_expl")) {
            String requestParameter = action.getRequestParameter("refresh");
            // Only the text "true", in any case, turns on a refresh; a missing or other value
            // leaves it off.
            boolean refreshProject =
                    (requestParameter == null) ? false : 
                        (Boolean.valueOf(requestParameter)).booleanValue();
            // The implicitly-versioned flag is read only when no "refresh" parameter is sent; with
            // refresh=false it is left unchanged. A missing flag sets it to false.
            if (requestParameter == null) {
              requestParameter = action.getRequestParameter("isImplicitlyVersioned");
              Boolean isImplicitlyVersioned = requestParameter == null ? 
            		  new Boolean(false) : Boolean.valueOf(requestParameter);
              view.getViewProperties().setImplicitlyVersioned(
            		  isImplicitlyVersioned);
            }

            if (refreshProject) {
                try {
                		// Cached table data is dropped before the refresh so the listing after it
                		// does not reuse stale node info.
                		NdRmaServiceSupport.disposeCachedTableNodeInfo(project, null);
                		project.refresh();
                		// The entry is read again from the view after the refresh instead of
                		// reusing the local project reference.
                		currentEntry = (NdRmaProject) view.getViewEntry();
                } catch (Exception RMAexception) {
                    NdRmaServerException exception = new NdRmaServerException(RMAexception);
                    action.setResponseExceptions(new Exception[] { exception });
                    return action.getDocumentForResponse();
                }
            } else {
            	currentEntry = project;
            }		
            
            // These strings become the isVersionControlled and isPrivateWorkspaceUsed attributes
            // on the location element for this action.
            _isVersionedControlled = new Boolean(project.getRepository().isVersionControlled()).toString();
            _isPrivateWorkspaceUsed = new Boolean(project.getRepository().isPrivateWorkspaceUsed()).toString();
            
            // Bookmark state and the authorization reload apply only when authorization is on and
            // DaaS is off.
            if (rmaSession.getSessionProperties().isAuthorizationEnabled() && !rmaSession.getSessionProperties().isDaaSEnabled()) {
                NdIRmaUser currentUser = (NdIRmaUser) rmaSession.getSessionProperties().getSessionProperty("userObject");
                String projectLocation = rmaSession.getProject().getLocation().toString();
                // The project location is passed as both location arguments, so this checks
                // whether the project itself is bookmarked for the current user and repository.
                _isProjectBookMarked = String.valueOf(NdDataAccessorFactory.getUserFavoritesDao().isBookmarked(currentUser, projectLocation, projectLocation, 
                        NdLcmUtils.getRepositoryName(rmaSession.getRepository())));
                try {                	
                    NdPromAuthorizationManager promAuthorizationManager = ((NdRmaProjectImpl) project).getRomProject().
                       getRomConnectionContext().getPromAuthorizationManager(); 
                     // Only a NdDefaultAuthorizationManager is reloaded; a null or any other
                     // manager is left as it is.
                     if (promAuthorizationManager != null && promAuthorizationManager instanceof NdDefaultAuthorizationManager) {                         
                    	 ((NdDefaultAuthorizationManager)promAuthorizationManager).reload();                  	 
                     }
                } catch (NdRepositoryAuthorizationException ae) {
                    NdRmaServerException exception = new NdRmaServerException(ae);
                    action.setResponseExceptions(new Exception[] { exception });
                    return action.getDocumentForResponse();
                }
            }
            
        } else if (_actionId.equals("navigate_to_entry")) {
            // The "location" parameter is kept as the parent attribute of the returned location
            // element.
            _parentLocation = action.getRequestParameter("location");
            try {
            	currentEntry =
            			project.lookupEntryByLocation(NdLocationFactory.createLocation(_parentLocation));
            } catch (NdRMAException RMAexception) {
              NdRmaServerException exception = new NdRmaServerException(RMAexception);
              action.setResponseExceptions(new Exception[] { exception });
              return action.getDocumentForResponse();
          	}
        } else if (_actionId.equals("get_all_project_data")) {
            // The full-project action builds and returns its own response, skipping the shared
            // listing below.
            return _createFullProjectXML();
        }

        NdRmaPageListOfFiles.FileEntry[] data = null;
        try {
            // Lists the files of the entry chosen by the branch above, then orders them with
            // directories first.
            NdRmaPageListOfFiles page = new NdRmaPageListOfFiles(rmaSession, currentEntry);
            // Reset so _createXMLResponseData starts a fresh document for this response.
            _responseDocument = null;
           Document doc =  _createXMLResponseData(getSortedFilesArray(page.fileEntries));
           NdRmaRepository repos = project.getRepository();
           // LCM lock data is added only when LCM is enabled and the repository is version
           // controlled.
           if (rmaSession.getSessionProperties().isLCMEnabled()
                    && repos.isVersionControlled()) {
            	setLcmLockStatus(doc);
            }
           action.setResponseData(doc.getDocumentElement());
        } catch (NdRMAException e) {
            NdRmaServerException exception = new NdRmaServerException(e);
            action.setResponseExceptions(new Exception[] { exception });
            return action.getDocumentForResponse();
        } catch (Exception e) {
            NdRmaServerException exception = new NdRmaServerException(e);
            action.setResponseExceptions(new Exception[] { exception });
            return action.getDocumentForResponse();
        }
        action.setResponseStatus("success");
        return action.getDocumentForResponse();
    }

    /**
     * Looks up LCM processes for every file entry in the response and appends the process status
     * and lock state to each matching entry. A locked entry gets its statusCode replaced by
     * "locked_by_lcm", with the former value kept in actualStatusCode. It depends on the element
     * names "location", "isDirectory" and "statusCode" written by _createRmaEntryElement.
     */
    protected void setLcmLockStatus(Document responseDocument)
            throws NdXPathException {
        List locationsList = new ArrayList();
        // Maps trimmed location text to its entry element; if two entries share a location, the
        // later one wins.
        Map locationToNode = new HashMap();
        // Only file entries directly under a top-level location are matched, so entries nested
        // inside other entry elements are not considered.
        Element[] entryChildren = NdXPathUtils.getNodeList(responseDocument,
                "/list/location/entry[isDirectory='false']");
        if (entryChildren!=null) {
	        for (int i=0; i< entryChildren.length; i++)
	        {
	                Node locationNode = NdXPathUtils.selectSingleNode(
	                		entryChildren[i], "location");
	                if(locationNode !=null){
		                locationToNode.put(locationNode.getTextContent().trim(), entryChildren[i]);	
	                }    
	        }
        locationsList.addAll(locationToNode.keySet());
        // Nothing is looked up when no file entry has a location.
        if(locationsList.size()>0){
                String lcmRepository = NdLcmUtils.getRepositoryName(project.getRepository());            
                List<NdLcmProcess> lcmProcessesList= NdLcmHelper.getLcmProcesses
                		(locationsList, project.getLocation().toString(), lcmRepository);
                if (lcmProcessesList != null && lcmProcessesList.size()>0){
                    for (int i=0; i< lcmProcessesList.size(); i++)
                    {
                            NdLcmProcess lcmProcess = lcmProcessesList.get(i);
                            // A process whose instance location matches no entry in this response
                            // is skipped.
                            Element parentNode = (Element)locationToNode.get(
                            		lcmProcess.getInstanceLocation());
                            if (parentNode != null){
                                Element lcmLockByLcm =  responseDocument.createElement("lockedByLcm");
	                            Element lcmProcessStatus =  responseDocument.createElement("lcmProcessStatus");
	                            lcmProcessStatus.setTextContent(NdLcmCache.getLcmStatusNameById(
	                                        lcmProcess.getProcessStatusId()));
                                if (lcmProcess.isLocked()){                            	
	                                lcmLockByLcm.setTextContent("true");
	                                // actualStatusCode is appended even when the entry has no
	                                // statusCode; in that case it stays empty.
	                                Element actualStatusCode =  responseDocument.createElement(
	                                		"actualStatusCode");
	                                Element[] statusCodes = NdXPathUtils.getNodeList(parentNode, "statusCode");
	                                if (statusCodes != null && statusCodes.length > 0){
	                                	// The original status is copied before being overwritten,
	                                	// for example "checked_out" moves to actualStatusCode and
	                                	// statusCode becomes "locked_by_lcm".
	                                	actualStatusCode.setTextContent(statusCodes[0].getTextContent());
	                                	statusCodes[0].setTextContent("locked_by_lcm");
	                                }
	                                parentNode.appendChild(actualStatusCode);
                                }else{
	                                lcmLockByLcm.setTextContent("false");
                                }
                                // Each matching process appends its own set of elements, so an
                                // entry with two processes gets two lcmProcessStatus and two
                                // lockedByLcm elements.
                                parentNode.appendChild(lcmProcessStatus);                                 
                                parentNode.appendChild(lcmLockByLcm);                         	
                            }
                    }
                }

            }
        }

    }
    
    /**
     * Builds the whole project tree as nested entry elements under one location element, starting
     * from the project and going down through its directories. The version-control and workspace
     * attributes are set on the outer location after the tree is built.
     */
    protected Document _createFullProjectXML() throws NdRmaServerException {
        // The local array shadows the currentEntry field and holds only the project as the root of
        // the walk.
        NdRmaEntry[] currentEntry = new NdRmaEntry [] { project };
        _isVersionedControlled = new Boolean(project.getRepository().isVersionControlled()).toString();
        _isPrivateWorkspaceUsed = new Boolean(project.getRepository().isPrivateWorkspaceUsed()).toString();
        // A new document is made here instead of resetting the field, because
        // _createRmaEntryElement creates its elements through _responseDocument.
        _responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element recordsNode = _responseDocument.createElement("list");
        _responseDocument.appendChild(recordsNode);
        Element locationNode = _responseDocument.createElement("location");
        recordsNode.appendChild(locationNode);
        
        try {
            _appendInstanceEntries(currentEntry, locationNode);
        } catch (NdRMAException RMAexception) {
              NdRmaServerException exception = new NdRmaServerException(RMAexception);
              action.setResponseExceptions(new Exception[] { exception });
              return action.getDocumentForResponse();
          	}

        locationNode.setAttribute("isVersionControlled", _isVersionedControlled);
        locationNode.setAttribute("isPrivateWorkspaceUsed", _isPrivateWorkspaceUsed);
        action.setResponseData(_responseDocument.getDocumentElement());
        action.setResponseStatus("success");
        return action.getDocumentForResponse();
    }


    /**
     * Walks the entries depth first and appends each directory's or project's listed files into
     * the tree; other entries are skipped. The first level goes straight into an empty
     * locationNode. Each later level is appended under the entry element whose location child
     * equals the directory's location, and the walk then goes on from that element.
     */
    protected void _appendInstanceEntries(NdRmaEntry[] currentEntry, Node locationNode) throws NdRMAException {
        String filter = null;
        String primaryRole = null;
        String secondaryRole = null;
        

        if (currentEntry == null || currentEntry.length == 0) {
            return;
        }


        for (int i = 0; i<currentEntry.length; i++) {
                if (NdRmaSessionSupport.isDirectory(currentEntry[i]) || NdRmaSessionSupport.isProject(currentEntry[i])) {

                    
                    try {
                        NdRmaPageListOfFiles page1 = new NdRmaPageListOfFiles(rmaSession, currentEntry[i]);
                        Element doc = _createRmaEntryElement(getSortedFilesArray(page1.fileEntries));

                        NodeList childList = doc.getChildNodes();

                        Node nodeTobeAdded = locationNode;
                        // An empty node means this is the first level, so the listed entries go
                        // straight into it rather than under a matching entry.
                        if (locationNode.getChildNodes() == null || locationNode.getChildNodes().getLength() == 0) {
                            for (int k=0; k < childList.getLength(); k++) {
                                // Only the entry children are cloned, so the attributes of the
                                // temporary location element are dropped.
                                locationNode.appendChild(childList.item(k).cloneNode(true));
                            }
                        } else {
                            // A leading "//" searches the whole document, not just locationNode.
                            // Quoting goes through toXPathLiteral so locations holding quote marks
                            // still form a valid expression.
                            Node parentNode = NdXPathUtils.selectSingleNode(locationNode, "//entry[location=" + toXPathLiteral(currentEntry[i].getLocation().toString()) + "]");
                            if (parentNode != null) {
                                for (int k=0; k < childList.getLength(); k++) {
                                    parentNode.appendChild(childList.item(k).cloneNode(true));
                                }
                                // If no matching entry is found, nothing from this listing is
                                // attached, and the children are searched from the same node.
                                nodeTobeAdded = parentNode;
                            }
                        }
                        NdRmaEntry[] childEntries = page1.getChildEntries(currentEntry[i]);
                        _appendInstanceEntries(childEntries, nodeTobeAdded);

                    } catch (NdXPathException e) {
                        throw new NdRMAException(e);
                    }
                }
            }
    }    

    // Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
    private static String toXPathLiteral(String value) {
        // Example: O'Brien has a single quote but no double quote, so it becomes "O'Brien" in
        // double quotes.
        if (value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        // Each single quote is split out as a double-quoted piece; for example a'b"c becomes
        // concat('a',"'",'b"c').
        return "concat('" + value.replace("'", "',\"'\",'") + "')";
    }
 
    /**
     * Lists each location named in the request's locations/entry elements and appends one location
     * element per path to a single shared response. LCM lock state is applied once, after all the
     * paths have been listed.
     */
    protected Document _processRefreshEntries() throws NdRmaServerException {
        Document data = null;
        try {
            Element[] entryNodes = NdXPathUtils.getNodeList(action.getRequestData(), "locations/entry");
            _responseDocument = null;
            // If the request has no entries, _responseDocument is still null at the
            // setResponseData call below.
            for (int i = 0; i < entryNodes.length; i++) {
                // The entry element's text is taken as the repository path to list.
                String value = entryNodes[i].getFirstChild().getNodeValue();

                NdRmaEntry instance = NdRmaSessionSupport.getEntryByPath(rmaSession,
                        value);
                // Set before listing so each location element gets its own path as the parent
                // attribute.
                _parentLocation = value;
                NdRmaPageListOfFiles page = new NdRmaPageListOfFiles(rmaSession, instance);
                // After the first pass the document already exists, so later paths are appended to
                // the same "list" root.
                data = _createXMLResponseData(getSortedFilesArray(page.fileEntries));
            }
            
            // Same condition as in execute: version-controlled repository and LCM enabled.
            if(project.getRepository().isVersionControlled() 
            		&& rmaSession.getSessionProperties().isLCMEnabled()){
            	setLcmLockStatus(_responseDocument);
            }
            action.setResponseData(_responseDocument.getDocumentElement());
            action.setResponseStatus("success");
        } catch (NdXPathException e) {
            NdRmaServerException RMAexception = new NdRmaServerException(e);
            action.setResponseExceptions(new Exception[] { RMAexception });
            return action.getDocumentForResponse();
        } catch (NdRMAException e) {
            NdRmaServerException RMAexception = new NdRmaServerException(e);
            action.setResponseExceptions(new Exception[] { RMAexception });
            return action.getDocumentForResponse();
        }
        return action.getDocumentForResponse();
    }

    /**
     * Creates the document with a "list" root on first use, then appends one location element for
     * the given files and returns the shared document.
     */
    protected Document _createXMLResponseData(NdRmaPageListOfFiles
                                                      .FileEntry[] files)
            throws NdRMAException {
    	Element filesNode = null;
        if (_responseDocument == null) {
            _responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
            filesNode = _responseDocument.createElement("list");
            _responseDocument.appendChild(filesNode);
        }else {
        	filesNode = _responseDocument.getDocumentElement();
        }
        filesNode.appendChild(_createRmaEntryElement(files));
        return _responseDocument;
    }

    protected Element _createRmaEntryElement(NdRmaPageListOfFiles.FileEntry[] files)
            throws NdRMAException {  
        // Builds one location element with an entry child per file; a null files array gives an
        // empty location element carrying only its attributes.
        Element locationNode = _responseDocument.createElement("location");
        // Navigate, refresh and full-project responses carry only the parent location; other
        // actions carry the repository flags and, when known, the bookmark state.
        if (_actionId.equals("navigate_to_entry") || _actionId.equals("refresh_entries") || _actionId.equals("get_all_project_data")) {
            locationNode.setAttribute("parent", _parentLocation);
        } else {
        	locationNode.setAttribute("isVersionControlled", _isVersionedControlled);
        	locationNode.setAttribute("isPrivateWorkspaceUsed", _isPrivateWorkspaceUsed);
        	if (_isProjectBookMarked != null) locationNode.setAttribute("isProjectBookMarked", _isProjectBookMarked);
        }

        if (files == null) {
            return locationNode;
        }

        // Each entry gets 21 child elements in a fixed order, and several names differ from the
        // FileEntry fields they come from.
        for (int i = 0; i < files.length; i++) {
            Element rmaEntry = _responseDocument.createElement("entry");

            Element fileLocationAsString = _responseDocument.createElement("location");
            NdXPathUtils.setNodeValue(fileLocationAsString, files[i].fileLocationAsString);

            
            Element isEditable = _responseDocument.createElement("isEditable");
            NdXPathUtils.setNodeValue(isEditable, files[i].isEditable);

            Element hasChildren = _responseDocument.createElement("hasChildren");
            NdXPathUtils.setNodeValue(hasChildren, files[i].hasChildren);

            Element name = _responseDocument.createElement("displayName");
            
            
            // Of all the fields, only the display name is passed through encode before being
            // stored.
            NdXPathUtils.setNodeValue(name,encode(files[i].name));

            Element displayPath = _responseDocument.createElement("displayPath");
            // The display path segments are joined into one slash-separated string.
            NdXPathUtils.setNodeValue(displayPath, getDisplayPathAsString(files[i].displayPath));

            Element displayNameAsLink = _responseDocument.createElement("displayNameIsLink");
            NdXPathUtils.setNodeValue(displayNameAsLink, files[i].displayNameAsLink);

            Element statusCode = _responseDocument.createElement("statusCode");
            NdXPathUtils.setNodeValue(statusCode, files[i].statusCode);

            Element version = _responseDocument.createElement("version");
            NdXPathUtils.setNodeValue(version, files[i].version);

            Element owner = _responseDocument.createElement("owner");
            NdXPathUtils.setNodeValue(owner, files[i].owner);

            
            // The lastModified value is written under the element name "date".
            Element lastModified = _responseDocument.createElement("date");
            NdXPathUtils.setNodeValue(lastModified, files[i].lastModified);

            Element schemaType = _responseDocument.createElement("schemaType");
            // The schema and content type fields go through String.valueOf before being stored.
            NdXPathUtils.setNodeValue(schemaType, String.valueOf(files[i].schemaType));

            Element schemaSubType = _responseDocument.createElement("schemaSubType");
            NdXPathUtils.setNodeValue(schemaSubType, String.valueOf(files[i].schemaSubType));

            Element contentType = _responseDocument.createElement("contentType");
            NdXPathUtils.setNodeValue(contentType, String.valueOf(files[i].contentType));

            Element isNew = _responseDocument.createElement("isNew");
            NdXPathUtils.setNodeValue(isNew, files[i].isNew);

            // The element is named isLocallyModified, without the "ByThisUser" part of the field
            // name.
            Element isLocallyModifiedByThisUser = _responseDocument.createElement("isLocallyModified");
            NdXPathUtils.setNodeValue(isLocallyModifiedByThisUser, files[i].isLocallyModifiedByThisUser);
            
            Element isDeleted = _responseDocument.createElement("isDeleted");
            NdXPathUtils.setNodeValue(isDeleted, files[i].isDeleted);
            
            Element isDirectory = _responseDocument.createElement("isDirectory");
            NdXPathUtils.setNodeValue(isDirectory, files[i].isDirectory);

            Element isProjectRootDirectory = _responseDocument.createElement("isProjectRootDirectory");
            NdXPathUtils.setNodeValue(isProjectRootDirectory, files[i].isProjectRootDirectory);

            // The element names say "Authorized" while the fields say "Allowed",
            // "CreationAuthorized" and "DeletionAuthorized".
            Element isVersioningAllowed = _responseDocument.createElement("isVersioningAuthorized");
            NdXPathUtils.setNodeValue(isVersioningAllowed, files[i].isVersioningAllowed);
            
            Element isEntryAddAuthorized = _responseDocument.createElement("isEntryCreationAuthorized");
            NdXPathUtils.setNodeValue(isEntryAddAuthorized, files[i].isEntryCreationAuthorized);
            
            Element isEntryDeleteAuthorized = _responseDocument.createElement("isEntryDeletionAuthorized");
            NdXPathUtils.setNodeValue(isEntryDeleteAuthorized, files[i].isDeletionAuthorized);
            
            // The append order here fixes the order of child elements inside each entry.
            rmaEntry.appendChild(fileLocationAsString);
            rmaEntry.appendChild(isEditable);
            rmaEntry.appendChild(hasChildren);
            rmaEntry.appendChild(name);
            rmaEntry.appendChild(displayPath);
            rmaEntry.appendChild(displayNameAsLink);
            rmaEntry.appendChild(statusCode);
            rmaEntry.appendChild(version);
            rmaEntry.appendChild(owner);
            rmaEntry.appendChild(lastModified);
            rmaEntry.appendChild(schemaType);
            rmaEntry.appendChild(schemaSubType);
            rmaEntry.appendChild(contentType);
            rmaEntry.appendChild(isNew);
            rmaEntry.appendChild(isLocallyModifiedByThisUser);
            rmaEntry.appendChild(isDeleted);
            rmaEntry.appendChild(isDirectory);
            rmaEntry.appendChild(isProjectRootDirectory);
            rmaEntry.appendChild(isVersioningAllowed);
            rmaEntry.appendChild(isEntryAddAuthorized);
            rmaEntry.appendChild(isEntryDeleteAuthorized);

            locationNode.appendChild(rmaEntry);
        }

        
        return locationNode;
    }
    /**
     * Encodes strings so that double quotes, single quotes, ampersands and angle-brackets are
     * replaced by the corresponding HTML entity references. 
     * @param  string Original String
     * @return String The string with those characters replaced by the corresponding entity
     * references, or an empty string for null.
     */
     public static String encode(String string) {
    	      // Null gives "" instead of an exception. Example: a<b&"c" becomes
    	      // a&lt;b&amp;&quot;c&quot;.
    	      if (string == null) {
    	         return "";
    	      }
    	      StringBuffer sb = new StringBuffer();
    	      int length = string.length();
    	      for (int i = 0; i < length; i++) {
    	         char c = string.charAt(i);
    	         switch (c) {
    	            case '<':
    	               sb.append("&lt;");
    	               break;
    	            case '>':
    	               sb.append("&gt;");
    	               break;
    	            case '"':
    	               sb.append("&quot;");
    	               break;
    	            case '\'':
    	               // The single quote uses a numeric character reference rather than a named
    	               // one.
    	               sb.append("&#39;");
    	               break;
    	            case '&':
    	               sb.append("&amp;");
    	               break;
    	            default:
    	               sb.append(c);
    	               break;
    	         }
    	      }
    	      return sb.toString();
    	   }
     
    /**
     * Joins the segments with '/' between them; for example {"proj","src","a.xml"} gives
     * "proj/src/a.xml", and an empty array gives "".
     */
    public static String getDisplayPathAsString(String displayPath []) {
        StringBuffer returnValue = new StringBuffer();
        for (int i=0; i<displayPath.length; i++) {
            if (i > 0) returnValue.append('/');
            returnValue.append(displayPath[i]);
        }
        return returnValue.toString();
    }

    /**
     * Returns a new array with directories first and other entries after, each group in its input
     * order; a null input gives an empty array.
     */
    public NdRmaPageListOfFiles.FileEntry[] getSortedFilesArray(NdRmaPageListOfFiles.FileEntry[] files) {
        return new DirectoryFirstSorter(files).toArray();
    }
    
    /**
     * Orders file entries so that directories come before the other entries.
     */
    protected class DirectoryFirstSorter {

        /**
         * Directories occupy indexes 0 to directoryCount - 1, and all other entries follow them.
         */
        private Vector entries = new java.util.Vector();
        /**
         * The number of directories inserted so far, which is also the index where the next
         * directory goes.
         */
        private int directoryCount = 0;

        public DirectoryFirstSorter(NdRmaPageListOfFiles.FileEntry[] files) {
            if (files == null) return;

            for (int i = 0; i < files.length; i++) {
                NdRmaPageListOfFiles.FileEntry element = (NdRmaPageListOfFiles.FileEntry) files[i];
                if (element.isDirectory.equals(TRUE_VALUE)) {
                    // Inserting at the running count keeps directories in input order; for example
                    // f1, d1, f2, d2 becomes d1, d2, f1, f2.
                    entries.insertElementAt(element, directoryCount++);
                } else {
                    entries.addElement(element);
                }
            }
        }

        public NdRmaPageListOfFiles.FileEntry[] toArray() {
            int size = entries.size();
            Object[] objArray = new Object[size];
            NdRmaPageListOfFiles.FileEntry[] fileEntries = new NdRmaPageListOfFiles.FileEntry[size];

            // The Vector holds raw Objects, so it is copied out and each element is cast back to
            // FileEntry.
            entries.copyInto(objArray);

            for (int i = 0; i < size;i++) {
                fileEntries[i] =  (NdRmaPageListOfFiles.FileEntry) objArray[i];
            }

            return fileEntries;
        }
    }
}
