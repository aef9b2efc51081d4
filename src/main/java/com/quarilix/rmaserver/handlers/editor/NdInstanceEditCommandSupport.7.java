package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaClipboard;
import com.quarilix.rma.NdRmaClipboardObject;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdInstanceEditCommandSupport {

    private NdInstanceEditorUtils editorUtils;
    
	protected boolean promoteInstance(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaView view = editorUtils.getView(session, action);
		NdRmaEntry entry = editorUtils.getRmaEntry(session, action);
    	setSubInstanceUidPath(session, action, entry);
		editorUtils.assertNonTipEntry(entry);
		if(!editorUtils.isVersionedRepository(entry)){
			action.addResponseException(new NdRMAException(NdStrings.getString("Repository.NotVersioned")), "ERR_0X04_002");
			return false;
		}
		// With implicit versioning the tip entry must be checked out before promote, because
		// promote changes the versioned repository.
		if(view.getViewProperties().isImplicitlyVersioned() && NdRmaSessionSupport.isNotCheckedOut(((NdRmaFile)entry).getOriginalTipEntry())){
			NdRmaSessionSupport.handleImplicitCheckOut(((NdRmaFile)entry).getOriginalTipEntry());
		}

    	NdRmaEntry promotedEntry = entry.getVersioningOperations().promote();
    	view.setViewEntry(promotedEntry);
    	// A sub-instance stored in its own file is loaded explicitly; only entries held inside
    	// their parent file have their content reloaded after promote.
    	boolean explicitlyLoadedInstance = NdRmaSessionSupport.isSubInstanceStoredSeparately(entry);
    	if(!explicitlyLoadedInstance){
    		NdRmaEditableFile promotedEditableFile = NdRmaSessionSupport.getEntryAsEditableFile(entry);
    		promotedEditableFile.reloadContent();
    	}
        // When the host setting is on, a promote whose compile reports errors is rolled back by
        // cancelling the edit. A compile exception with no recorded errors is ignored and
        // promotion goes on.
        if (session.getSessionProperties().isBKMHostEnabled()) {
            NdRmaProject project = (NdRmaProject) session.getProject();
            try {
                project.compile();
            } catch (NdRMAException e) {
                if (project.getCompileErrors() != null && project.getCompileErrors().length > 0) {
                    cancelEditInstance(session, action);
                    action.addResponseException(new NdRMAException(NdStrings.getString("CompilationError")), "ERR_0X02_002");
                    return true;
                }
            }
        }
        // Post promotion, the instance section and node path of the view need to be validated;
		// if they are invalid they are emptied.
		String instanceElementNodeUidPath = view.getViewNodePath();
		// Only a non-empty node path is checked; the lookup is run against the promoted instance,
		// because the old node may no longer exist there.
		if (NdRmaServiceSupport.isValueSignificant(instanceElementNodeUidPath)) {
			NdRmaInstance promotedInstance = NdRmaSessionSupport.getEntryAsInstance(promotedEntry);
			NdInstanceElementNode nextNode = promotedInstance.lookupInstanceElementNode(view
					.getViewInstanceSectionName(), instanceElementNodeUidPath, false);
			if (nextNode == null){
				view.setViewInstanceSectionName(null);
				view.setViewNodePath(null);
			}
		}
		// The check for an edit in another view and the switch to writable are done under the
		// session lock, so two views of the same session cannot both become writable for one
		// entry.
		synchronized(session) {
			if(!NdRmaViewSupport.isViewEntryCurrentlyEditableInOtherView(view)) {
				view.getViewProperties().setReadOnly(false);
			}
			else {// must be edited from a different view
				// The promotion has already happened here; only the editing lock is refused, so
				// the method still reports true and the view stays read-only.
				action.addResponseException(new NdRMAException(NdStrings.getString("EditingLock.NotAvailable")), "ERR_0X02_002");
				return true;
			}
		}

        return true;
	}

	
	protected boolean saveInstanceAs(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		NdRmaEntry entry = editorUtils.getRmaEntry(session, action);
        NdRmaView view = editorUtils.getView(session,action);
        
        // save as should save implicitly versioned if the parent is implicitly versioned folder....
        editorUtils.setImplicitVersioningMode(action, entry, view);
      
        if (entry instanceof NdRmaEditableFile) {
            String saveAsName = editorUtils.getMandatoryParameter("SaveAsNameParam", action);
            NdRmaEntry targetDir = editorUtils.getEntryFromPathParam(session, action, "TargetDirLocationParam");
            
            // The implicit versioning flag is read before the save, because the later reload and
            // reset steps can change it; it is restored onto the view at the end.
            boolean initialViewVersionState = view.getViewProperties().isImplicitlyVersioned();
            if(targetDir instanceof NdRmaDirectory){
            	NdRmaFile savedFile = ((NdRmaEditableFile) entry).saveAs((NdRmaDirectory) targetDir, saveAsName);
	            searchHelper.handleSave(savedFile.getLocation().toString());
	            if(initialViewVersionState){
		            boolean isSaveAsOfTemplate = false;
		            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entry);
		            if (instance instanceof NdRmaQueryInstance) {
		            	((NdRmaQueryInstance)instance).isTransient();
		            	isSaveAsOfTemplate = true;
		            }
		            // reload the view if the session user created the entry, otherwise revert the check-out
		            if(isSaveAsOfTemplate || NdRmaSessionSupport.isLocallyCreatedByThisUser(entry)){
		            	editorUtils.reloadViewEntry(view, true);
		            } else {
		            	NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
		            	view.refresh();
		            }
		            String comment = editorUtils.getParameter("CommentParam", action);
		            // A missing comment becomes an empty string, so the implicit check-in always
		            // gets a non-null comment.
		            if(comment == null){
		            	comment = "";
		            }
		            // Check-in can return a different entry object, so the result replaces
		            // savedFile before it is indexed and shown.
		            savedFile = (NdRmaFile) NdRmaSessionSupport.handleImplicitCheckIn(savedFile, comment);
	                searchHelper.handleCheckIn(savedFile.getLocation().toString(), false);
	            	view.setViewEntry(savedFile);
	            	view.refresh();
           		}
	            else{
	            	editorUtils.reloadViewEntry(view, true);
	            }
	            // The reset clears view state, so the entry and flags are set again after it;
	            // reordering these lines would lose them.
	            view.resetView();
	            view.setViewEntry(savedFile);
	            view.getViewProperties().setImplicitlyVersioned(initialViewVersionState);
	            view.getViewProperties().setReadOnly(false);
	            // Record the saved instance among the recent favorites
				if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
				  NdUserFavoritesHelper.addFavoriteEntry(session, savedFile.getLocation().toString(), "Recent");
				}
       		} else {
           		throw new NdRmaServerException("Supplied location is not a directory.");
           	}
        } else {
            throw new NdRmaServerException("Entry not an NdRmaEditableFile");
        }
        return true;
    }
    
    protected boolean fetchInstanceType(NdRmaSession session, NdAction action) throws NdRmaServerException {
        try {
            String instancePathRequestParm = editorUtils.getMandatoryParameter("InstancePathParam", action);
            editorUtils.assertParameterExists(instancePathRequestParm, "InstancePathParam");

            String instancePath = instancePathRequestParm;
            // Anything from the first dot on is dropped, so "dir/file.sub.path" looks up only the
            // entry "dir/file".
            if (instancePathRequestParm.indexOf(".") > -1) {
                instancePath = instancePathRequestParm.substring(0, instancePathRequestParm.indexOf("."));
            }
            NdRmaEntry requestedEntry = editorUtils.getEntryFromPath(session, instancePath);

            Document instanceTypeInfoDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element instanceInfoDocumentElement = instanceTypeInfoDocument.createElement("instanceTypeInfo");
            instanceTypeInfoDocument.appendChild(instanceInfoDocumentElement);
            NdRmaEntry entry = requestedEntry;
            String schemaType = String.valueOf(entry.getType());
            String schemaSubType = String.valueOf(entry.getSubType());
            String dataType = String.valueOf(entry.getContentType());

            instanceInfoDocumentElement.setAttribute("schemaType", schemaType);
            instanceInfoDocumentElement.setAttribute("schemaSubType", schemaSubType);
            instanceInfoDocumentElement.setAttribute("contentType", dataType);
            action.setResponseData(instanceTypeInfoDocument.getDocumentElement());
        } catch (NdRMAException e) {
            action.addResponseException(e);
        }
        // Returns false on success as well; only the response data carries the type information.
        return false;
    }


    protected boolean fetchInstanceModifiedStatus(NdRmaSession session, NdAction action) throws NdRmaServerException {
        try {
           NdRmaView view = editorUtils.getView(session, action);
           NdRmaEditableFile targetEditableFile = NdRmaSessionSupport.getEntryAsEditableFile(view.getViewEntry());
            boolean isModified = false;
            // A read-only view always reports "false" even if the file holds changes.
            if (!view.getViewProperties().isReadOnly()) {
            	isModified = targetEditableFile.isModified();
           	}
            Document instanceInfoDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element instanceInfoDocumentElement = instanceInfoDocument.createElement("instanceInfo");
            instanceInfoDocument.appendChild(instanceInfoDocumentElement);
            instanceInfoDocumentElement.setAttribute("isModified", String.valueOf(isModified));
            action.setResponseData(instanceInfoDocument.getDocumentElement());
        } catch (NdRMAException e) {
            action.addResponseException(e);
        }
        return false;
    }
    
	
	protected boolean sortTableNode(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {

		String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
		String tableColNo = editorUtils.getMandatoryParameter("TableNodeSortColumnNoParam", action);
		String sortHow = editorUtils.getMandatoryParameter("TableNodeSortOrderParam", action);
		Map sortColNoCol=null;
		NdRmaView view = editorUtils.getView(session, action);
		
		NdRmaSessionProperties sessionProps = session.getSessionProperties();
		String currentSubInstancePath = (String)sessionProps.getSessionProperty("CurrentSubInstancePath");
		Map currentSubInstancePathProperties = (Map)sessionProps.getSessionProperty(currentSubInstancePath);
		// A missing property map is replaced with a new one, which is stored back into the session
		// properties below.
		if(currentSubInstancePathProperties==null) currentSubInstancePathProperties = new HashMap();
		
		List sortNodePathList = (ArrayList)currentSubInstancePathProperties.get("SortNodePathList");
		if(sortNodePathList == null) {
			sortNodePathList = new ArrayList();
		}
		
		// Each node path is stored once, in the order it was first sorted, so reapplying follows
		// that order.
		if(sortNodePathList != null && sortNodePathList.indexOf(nodePath) == -1) {
			sortNodePathList.add(nodePath);
		}
		currentSubInstancePathProperties.put("SortNodePathList", sortNodePathList);
		sortColNoCol = new HashMap();
		// Only one column per node is kept; a new sort replaces the earlier column and order.
		sortColNoCol.put(tableColNo, sortHow);
		
		String sortSubInstancePath = "";
		// The substring test checks whether the current sub-instance path already ends in this
		// node, so the sort key is not built with the node path twice; with path "A.B" and node
		// "B" the key is "A.B.Sort", otherwise "A.B.<node>.Sort".
		if(nodePath!=null && currentSubInstancePath.indexOf("." + nodePath)!=-1){
			sortSubInstancePath = currentSubInstancePath + "." + "Sort";
		} else {
			sortSubInstancePath = currentSubInstancePath + "." + nodePath + "." + "Sort";
		}
		sessionProps.setSessionProperty(sortSubInstancePath, sortColNoCol);
		sessionProps.setSessionProperty(currentSubInstancePath, currentSubInstancePathProperties);
		storeTableNodeSort(view,nodePath, tableColNo,sortHow);
		updateEditedInstanceNode(session, action, nodePath);
		return true;
	}
	
	private void updateEditedInstanceNode(NdRmaSession session, NdAction action, String nodePath) throws NdRmaServerException, NdRMAException {
		NdSmartIntrospectionState smartIntrospectionState = getSmartIntrospectionState(session, action);
	    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(session, action));
	    String sectionName = editorUtils.getView(session, action) .getViewInstanceSectionName();
	    // A blank section name falls back to section "0".
	    if ((sectionName == null) || (sectionName.trim().length() == 0)) {
	      sectionName = "0";
	    }
	    NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(sectionName, nodePath, false);
	    if (instanceElementNode != null)
	    	smartIntrospectionState.setEditedInstanceNode(instanceElementNode);
	}
 
	
	/**
	 * Reads the sorts stored by sortTableNode for each listed node and writes them back into the
	 * view's TableNodeSort list.
	 */
	private void reapplyTableNodeSorts(NdRmaSession session, NdAction action, List sortNodePathList, String nodePath) 
	throws NdRmaServerException, NdRMAException {
		String tableColNo = "";
		String sortHow = "";
		String sortSubInstancePath= "";
		Map sortColNoCol = new HashMap();
		NdRmaView view = editorUtils.getView(session, action);		
		NdRmaSessionProperties sessionProps = session.getSessionProperties();
		
		if(sortNodePathList != null) {
			for (int i=0; i<sortNodePathList.size(); i++) {
				String sortTableNodePath = (String)sortNodePathList.get(i);
				if(sortTableNodePath != null) {
					sortSubInstancePath="";
					// Mirrors the key built in sortTableNode, so a sort stored there is found here
					// under the same "<path>.<node>.Sort" or "<path>.Sort" key.
					if(sortTableNodePath!=null && nodePath.indexOf(".".concat(sortTableNodePath))!=-1){
						sortSubInstancePath = nodePath.concat(".").concat("Sort");
					} else {
						sortSubInstancePath = nodePath.concat(".").concat(sortTableNodePath).concat(".").concat("Sort");
					}
					sortColNoCol = (Map)sessionProps.getSessionProperty(sortSubInstancePath);
					if(sortColNoCol != null) {
						// If several columns are stored, each call replaces the previous entry for
						// the node, so the column seen last by the map's iteration order wins.
						for (String colNo : (Set<String>) sortColNoCol.keySet()) {
							tableColNo = colNo;
							sortHow = (String)sortColNoCol.get(tableColNo);
							storeTableNodeSort(view,sortTableNodePath, tableColNo, sortHow);
						}
					} 
				}
			}
		}
	}
	
	private  void clearCachedTableRowNode(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaView view = editorUtils.getView(session, action);
		NdRmaEntry entry = view.getViewEntry();
    	setSubInstanceUidPath(session, action, entry);
    	removeCachedTableRowNode(view);
	}
	
	/**
	 * Removes the cached table row node of the view's entry when that entry is modified.
	 * @param view
	 * @throws NdRMAException
	 */
	public  static void removeCachedTableRowNode(NdRmaView view) throws NdRMAException {
	  NdRmaEntry entry = view.getViewEntry();
	  NdRmaEditableFile targetEditableFile = NdRmaSessionSupport.getEntryAsEditableFile(entry);
	  // Nothing is removed unless the file has unsaved changes.
	  if ((targetEditableFile.isModified())) {
		  NdRmaEntry changedEntry = null;
		  String changedNodeUIDPath = null;
		  
		  // For a separately stored sub-instance with no node path, the cache belongs to the
		  // parent entry under the sub-instance path; the root instance file is used when the
		  // parent view has no entry.
		  if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {      
			  String viewNodePath = view.getViewNodePath();
			  if (!NdRmaServiceSupport.isValueSignificant(viewNodePath)) {
				  changedNodeUIDPath =((NdRmaFile) entry).getSubInstancePath();
				  changedEntry = view.getParentView().getViewEntry();
				  if (changedEntry == null) {
					  changedEntry = ((NdRmaFile) entry).getRootInstanceFile();
				  }
			  } else {
				  changedEntry = entry;
				  changedNodeUIDPath = viewNodePath;
			  }
		  } else {
			  changedEntry = entry;
			  changedNodeUIDPath = view.getViewNodePath();
		  }
		  // Removal needs both a non-empty node path and an entry; otherwise the cache is left
		  // alone.
		  if ((NdRmaServiceSupport.isValueSignificant(changedNodeUIDPath)) && (changedEntry != null)){
			  NdRmaServiceSupport.removeCachedTableRowNode(changedEntry, changedNodeUIDPath);
		  }
	  }
	}
	
	
	/**
	 * Keeps at most one sort record per node path: an existing record is removed and the new one
	 * goes to the end of the list. colNo must parse as an int, or NumberFormatException is thrown.
	 */
	private  void storeTableNodeSort(NdRmaView view, String nodePath, String colNo, String sortType) throws NdRmaServerException{
		Hashtable customProperties = view.getViewProperties().getCustomProperties();
		List nodeSortList = null;
		nodeSortList = (List)customProperties.get("TableNodeSort");
		
		NdTableNodeSortData thisNodeSortData = null;
		if(nodeSortList != null) {
			for (int i=0; i<nodeSortList.size(); i++) {
				thisNodeSortData = (NdTableNodeSortData)nodeSortList.get(i);
				if(thisNodeSortData.getNodePath().equals(nodePath)) {
					nodeSortList.remove(i);
					break;
				}
			}
			nodeSortList.add(new NdTableNodeSortData(Integer.parseInt(colNo), sortType, nodePath));
		} else {
			// The first sort creates the list and stores it in the view's custom properties; later
			// calls change that stored list in place.
			nodeSortList = new ArrayList();		
			nodeSortList.add(new NdTableNodeSortData(Integer.parseInt(colNo), sortType, nodePath));
			customProperties.put("TableNodeSort", nodeSortList);
		}	
	}
	
	/** 
	* pastes the data from clipboard to the specific node.
	* Reports an error when the clipboard content cannot be pasted to the target.
	*/
	protected boolean pasteListItems(NdRmaSession session, NdAction action) throws NdRmaServerException {
	  try {
	    NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
	    NdRmaEntry targetEntry = editorUtils.getRmaEntry(session, action);
	    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(targetEntry);
	    NdRmaClipboard clipboard = session.getClipboard();
	    
	    NdInstanceElementNode targetNode = editorUtils.getTargetNode(instance, action);
	    if (targetNode == null) {
	      action.addResponseException(new NdRMAException(NdStrings.getString("TargetInstanceElementNode.Empty")), "ERR_0X00");
	      return false;
	    }
	    if (clipboard.canPasteContentToTarget(targetNode)) {
	      NdRmaClipboardObject[] objects = NdRmaSessionSupport.paste(session, targetNode);
	      // An empty result array means the paste failed; a null result passes this check.
	      if ((objects != null) && (objects.length == 0)) {
	        action.addResponseException(new NdRmaServerException(NdStrings.getString("PasteUnsuccessful")));
	        return false;
	      }
	            
	      NdSmartIntrospectionState smartIntrospectionState = getSmartIntrospectionState(session, action);
	      if(smartIntrospectionState != null) {
	        smartIntrospectionState.setEditedInstanceNodeForListItemNode(targetNode);
	        NdInstanceElementNode[] copiedIENs = new NdInstanceElementNode[objects.length];
	        
	        for (int i = 0; i < objects.length; i++) {
	          // Every pasted object is cast to an instance element node; a clipboard object of
	          // another type throws ClassCastException here.
	          copiedIENs[i] = (NdInstanceElementNode)objects[i];
	            if ((objects[i] instanceof NdAbstractInstanceNode)) {
	              NdAbstractInstanceNode copiedSource = (NdAbstractInstanceNode)objects[i];
	              if (copiedSource.hasSourceDefined()) {
	                // The LCM source value is the target entry location joined to the copied
	                // node's uid path with a dot.
	                String sourceValue = targetEntry.getLocation().toString() + "." + copiedSource.getUidPath();
	                if(isLCMEnabled(session, targetEntry)) {
	                  NdLcmHelper.handlePaste(session, sourceValue, true);
	                }
	              }
	            }
	          }
	        smartIntrospectionState.setIENodesNewCreated(copiedIENs);	        
	        notifyEntryPointsAdded(instance, Arrays.asList(copiedIENs), "Add");
	      }
	      return true;
	    }
	    action.addResponseException(new NdRmaServerException(NdStrings.getString("ClipBoard.Empty")), "ERR_0X00");
	    return false;
	  } catch (NdRmaServerException e) {
	    action.addResponseException(e, "ERR_0X00");
	    return false;
	  } catch (NdRMAException e) {
	    // NdRMAException is reported the same way as the server exception and reaches the final
	    // return false.
	    action.addResponseException(e, "ERR_0X00");
	  } 
	  return false;
	}
	
	/** 
	 * moves the items from a tabular node
	 */
	protected boolean cutListItems(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		 	
		NdSmartIntrospectionState smartIntrospectionState = getSmartIntrospectionState(session, action);
		NdRmaEntry sourceTargetEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(sourceTargetEntry);

		NdInstanceElementNode[] sourceNodes = editorUtils.getSourceNodes(instance, action);
		if ((sourceNodes == null) || (sourceNodes.length == 0)) {
			throw new NdRmaServerException(NdStrings.getString("SourceInstanceElementNode.Empty"));
		}
	
		if(smartIntrospectionState != null) {
			for (int i = 0; i < sourceNodes.length; i++) {
				smartIntrospectionState.setEditedInstanceNodeForListItemNode(sourceNodes[i]);
				// For each source node the edited node is set to the value just chosen for the
				// list item, so the last source node decides the final edited node.
				smartIntrospectionState.setEditedInstanceNode(smartIntrospectionState.getEditedInstanceNode());
			}
		}
		// The cut runs after the edited node is recorded and before listeners are told of the
		// deletion.
		NdRmaSessionSupport.cut(session, sourceNodes);
		notifyEntryPointsAdded(instance, Arrays.asList(sourceNodes), "Delete");
		
		return true;
	}
	
	/**
	 * copies items from a tabular node
	 */
	protected boolean copyListItems(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {

		NdRmaEntry sourceEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(sourceEntry);
		NdInstanceElementNode[] sourceNodes = editorUtils.getSourceNodes(instance, action);
		if ((sourceNodes == null) || (sourceNodes.length == 0)) {
			throw new NdRmaServerException(NdStrings.getString("SourceInstanceElementNode.Empty"));
		}
		NdRmaSessionSupport.copy(session, sourceNodes);
		return false;
	}
	
	protected boolean checkListItemsPasteAllowed(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		 
		NdRmaEntry sourceEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstance ndInstance = NdRmaSessionSupport.getEntryAsInstance(sourceEntry);
		boolean pasteAllowed = false;
		try {
			Document checkListItemsPasteAllowedDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element docElem = checkListItemsPasteAllowedDoc.createElement("IsListItemsPasteAllowed");
			NdRmaClipboard clipboard = session.getClipboard();
			if (clipboard.hasContent()) {
				NdInstanceElementNode targetNode = editorUtils.getTargetNode(ndInstance, action);
				// A target node with no instance is treated as a place where nothing can be
				// pasted.
				if (targetNode.getInstance() != null) {
					if (clipboard.canPasteContentToTarget(targetNode)) {
						pasteAllowed = true;
					}
				}
			}
			docElem.setTextContent(String.valueOf(pasteAllowed));
			checkListItemsPasteAllowedDoc.appendChild(docElem);
			action.setResponseData(checkListItemsPasteAllowedDoc.getDocumentElement());
			
		} catch (NdRmaServerException e) {
			action.addResponseException(e);
		}
		return false;
	}
	
	/**
	 * Returns the status of report generation. If the request reports reportCompleted, the stored status is set to cleared.
	 * @param session
	 * @param action
	 * @return
	 * @throws NdRmaServerException
	 * @throws NdRMAException
	 */
	protected boolean checkReportGenerationStatus(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		NdRmaSessionProperties sessionProps = session.getSessionProperties();
		// The status is read before any clear is applied, so the request that clears it still gets
		// "reportCompleted".
		String reportStatus = (String)sessionProps.getSessionProperty("reportStatus");
		
		try {
			Document checkReportGenStatusDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element rootElement = checkReportGenStatusDoc.createElement("reportStatus");
			//Get clear status request
			String clearStatus = action.getRequestParameter("reportStatus");
			
			// Only "reportCompleted" in the request clears the stored status; later calls then
			// report "reportGenerationInProgress".
			if (clearStatus != null && clearStatus.equals("reportCompleted")) {
				session.getSessionProperties().setSessionProperty("reportStatus", "cleared");
			}
			
			if (reportStatus != null && reportStatus.equals("reportCompleted")) {
				rootElement.setTextContent("reportCompleted");
			} else {
				rootElement.setTextContent("reportGenerationInProgress");
			}
			
			checkReportGenStatusDoc.appendChild(rootElement);
			action.setResponseData(checkReportGenStatusDoc.getDocumentElement());
			
		} catch (NdRmaServerException e) {
			action.addResponseException(e);
		}
		
		return false;
	}
}
