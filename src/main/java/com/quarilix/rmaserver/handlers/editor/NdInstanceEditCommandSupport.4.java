package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaQueryTemplate;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rma.NdRmaViewSupport;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.query.NdQueryHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdInstanceEditCommandSupport {
    private NdInstanceEditorUtils editorUtils;
    /**
     * Kept between calls, so one save's change log is what getChangelogPayload later returns.
     */
    private String changeLogPayload = null;

    /**
     * Creates a transient query instance from the query template at the given template path
     * and shows it, editable, in the action's view. If the entry is not a query template,
     * the error is only printed.
     *
     * @return the new query instance, or null if the entry is not a query template
     */
    private NdRmaInstance createQueryInstance(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
        final String templatePath = editorUtils.getMandatoryParameter("TemplatePathParam",action);
        final NdRmaView view = getEditorUtils().getView(session, action);
        final NdRmaProject project = session.getProject();
        final String trimmedPath = templatePath.trim();
        final NdLocation location = NdLocationFactory.createLocation(trimmedPath);
        final NdRmaEntry entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, location);
        // If handleLookupFailure returns, the null entry is passed on to getEntryAsTemplate.
        if (entry == null) {
            editorUtils.handleLookupFailure(location.toString());
        }
        final NdRmaTemplate entryAsTemplate = NdRmaSessionSupport.getEntryAsTemplate(entry);
        NdRmaInstance instance = null;
        if (entryAsTemplate.isQueryTemplate()) {
            final NdRmaQueryTemplate template = (NdRmaQueryTemplate)entryAsTemplate;
            instance = template.generateTransientQueryInstance(template.getFile().getDisplayName() + " Instance");
            view.setViewEntry(instance.getFile());
            view.getViewProperties().setReadOnly(false);
        }
        else {
            // An entry that is not a query template only prints the error; the caller receives
            // null and no response error is added.
            try {
                throw new NdRmaServerException(NdStrings.formatWithOne("InvalidQueryTemplatePath", trimmedPath));
            } catch (NdRmaServerException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Fixes the linking errors of the instance by calling fixLinkingErrors on NdRmaInstance;
     * an implicitly versioned instance is then checked in and checked out again.
     *
     * @return false if the versioning lock is not available
     */
    protected boolean fixLinkingErrors(final NdRmaSession session, final NdAction action, final int operation) throws NdRmaServerException, NdRMAException {
        final NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
        if (!editorUtils.hasVersioningLock(rmaEntry, action)) {
            action.addResponseException(new NdRMAException(NdStrings.getString("VersioningLock.NotAvailable")), "ERR_0X04_001");
            return false;
        }
        // Linking errors are fixed only on the tip version, after the lock check, so no change is
        // made without the lock.
        editorUtils.assertTipEntry(rmaEntry);
        NdRmaSessionSupport.getEntryAsInstance(rmaEntry).fixLinkingErrors();
        final NdRmaView view = editorUtils.getView(session, action);
        if(view.getViewProperties().isImplicitlyVersioned()) {
            String comment = editorUtils.getParameter("CommentParam", action);
            if (comment == null) {
                comment = NdStrings.getString("AppliedFixes");
            }
            // The entry returned by check-in replaces the old one in the view before it is checked
            // out again, so later edits work on the new version.
            final NdRmaEntry entry = NdRmaSessionSupport.handleImplicitCheckIn(rmaEntry, comment);
            view.setViewEntry(entry);
            view.refresh();
            NdRmaSessionSupport.handleImplicitCheckOut(entry);
        }
        return true;
    }

    /**
     * Ignores linking errors. This is just a protocol operation and doesn't do any server operation.
     */
    protected boolean ignoreLinkingErrors(final NdRmaSession session, final NdAction action, final int operation) throws NdRmaServerException, NdRMAException {
       return true;
    }

    /**
     * Applies a filter to a table node of the current sub-instance and keeps it in the session properties.
     */
    protected boolean setTableNodeFilter(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
        final String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);

        final NdRmaView view = editorUtils.getView(session, action);
        // Called for its check only; the result is not used, so a view entry that is not an
        // instance fails here before any session state changes.
        NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry());

        String viewInstanceSectionName = view.getViewInstanceSectionName();
        if(viewInstanceSectionName == null) {
            viewInstanceSectionName = "0";
        }

        final String columnNo = editorUtils.getMandatoryParameter("TableNodeFilterColumnNoParam", action);
        final String filterNo = editorUtils.getMandatoryParameter("TableNodeFilterNoParam", action);
        final String filterOperatorValue = editorUtils.getMandatoryParameter("TableNodeFilterOperatorParam", action);
        String filterOperandValue = editorUtils.getParameter("TableNodeFilterOperandParam", action);
        if(filterOperandValue != null)
        	filterOperandValue = filterOperandValue.trim();

        String currentSubinstance = ""; //contains the path of the current sub-instance.
        final NdRmaSessionProperties sessionProperties = session.getSessionProperties();
        // The sub-instance path is used as a session property key, so it must be set before this
        // call; a null path would yield keys starting with "null".
        currentSubinstance = (String)sessionProperties.getSessionProperty("CurrentSubInstancePath");
        Map propertyMap = (Map) sessionProperties.getSessionProperty(currentSubinstance);
        if (propertyMap == null) {
            propertyMap = new HashMap();
        }
        List filterNodePathList = (ArrayList)propertyMap.get("FilterNodePathList");
        if(filterNodePathList == null) {
        	filterNodePathList = new ArrayList();
        }
        // Node paths are kept without duplicates so each node's filters are re-applied only once.
        if(filterNodePathList != null && filterNodePathList.indexOf(nodePath) == -1){
        	filterNodePathList.add(nodePath);
        }
        propertyMap.put("FilterNodePathList", filterNodePathList);
        String absolutePath = "";
        // When the current sub-instance path already contains ".nodePath", the node is the
        // sub-instance itself and its filters live directly under it. Example: sub-instance "a.b"
        // with node "b" gives "a.b.Filter", while node "c" gives "a.b.c.Filter".
        if(nodePath != null && currentSubinstance.indexOf("."+nodePath)!= -1) {
	        absolutePath = currentSubinstance+"."+"Filter";
        }
        else {
	        absolutePath = currentSubinstance+"."+nodePath+"."+"Filter";
        }
        Map filterMap = (Map) sessionProperties.getSessionProperty(absolutePath);
        if (filterMap == null) {
            filterMap = new HashMap();
        }
        ArrayList filterList = new ArrayList();
        filterList.add(columnNo);
        filterList.add(filterNo);
        filterList.add(filterOperatorValue);
        filterList.add(filterOperandValue);
        // Keyed by column number, so a later filter on the same column replaces the earlier one in
        // the session; the list order (column, filter number, operator, operand) is read back by
        // position in applyTableNodeFilters.
        filterMap.put(columnNo, filterList);
        sessionProperties.setSessionProperty(absolutePath,filterMap);
        sessionProperties.setSessionProperty(currentSubinstance,propertyMap);
        updateTableNodeFilter(view,nodePath,columnNo,filterNo,filterOperatorValue,filterOperandValue);
        updateEditedInstanceNode(session, action,nodePath);
        return true;
    }
    /**
     * Re-applies the table node filters kept in the session properties for the given node paths to the view.
     */
    private void applyTableNodeFilters(final NdRmaSession session, final NdAction action, List filterNodePathList,String currentSubinstance) throws NdRmaServerException, NdRMAException {
       String nodePath = "";
       String categoryPath = "";
       String columnNo= "";
       String filterNo = "";
       String filterOperatorValue = "";
       String filterOperandValue = "";
       List filterValues = new ArrayList();
       Map filterMap = new HashMap();
       final NdRmaView view = editorUtils.getView(session, action);
       final NdRmaSessionProperties sessionProperties = session.getSessionProperties();
       if(filterNodePathList != null) {
	       for(int pathIndex = 0; pathIndex < filterNodePathList.size(); pathIndex++) {
	    	   nodePath = (String)filterNodePathList.get(pathIndex);
	    	   if(nodePath != null) {
	    		   categoryPath = "";
		    	   String absolutePath = "";
			       // Must build the same key as setTableNodeFilter, or stored filters are not
			       // found again.
			       if(nodePath != null && currentSubinstance.indexOf("."+nodePath)!= -1) {
				        absolutePath = currentSubinstance+"."+"Filter";
			       }
			       else {
				        absolutePath = currentSubinstance+"."+nodePath+"."+"Filter";
			       }
                   filterMap = ((Map) sessionProperties.getSessionProperty(absolutePath));
                   if(filterMap != null) {
                       for (Object o : filterMap.keySet()) {
                           String k = (String) o;
                           filterValues = (ArrayList) filterMap.get(k);
                           // Entries are expected to hold four values, as written by
                           // setTableNodeFilter; shorter non-empty lists would throw
                           // IndexOutOfBoundsException.
                           if(filterValues != null && filterValues.size() > 0 ) {
                               columnNo = (String)filterValues.get(0);
                               filterNo = (String)filterValues.get(1);
                               filterOperatorValue = (String)filterValues.get(2);
                               filterOperandValue = (String)filterValues.get(3);
                               updateTableNodeFilter(view, nodePath, columnNo, filterNo, filterOperatorValue, filterOperandValue);
                           }
                       }
                   }
	    	   }
	       }
        }
    }
    /**
     * Adds or replaces a filter of a table node column in the view's custom properties.
     */
    private void updateTableNodeFilter(NdRmaView view, String nodePath, String cNo, String fNo, String operator, String operand) throws NdRmaServerException, NdRMAException {
        final Hashtable customProperties = view.getViewProperties().getCustomProperties();
        List tableNodeFilterList = (List) customProperties.get("TableNodeFilter");
        NdTableNodeFilterList nodeEntry = null;
        NdTableNodeFilterData filterEntry = null;
        boolean attProcessed = false;
        if(tableNodeFilterList != null){
	        for (int index = 0; index < tableNodeFilterList.size(); index++) {
	            nodeEntry = (NdTableNodeFilterList) tableNodeFilterList.get(index);
                // A node entry matches on both node path and column index, so each column of a
                // node keeps its own filter list; cNo and fNo must parse as integers or
                // NumberFormatException is thrown.
                if (nodeEntry.getNodePath().equals(nodePath) && (nodeEntry.getColumnIndex() == Integer.parseInt(cNo))) {
	                 attProcessed = true;
	                 // Only the first filter with the same number is removed, so the filter added
	                 // below replaces it rather than duplicating it.
	                 for(int flen = 0; flen < nodeEntry.getFilters().size();flen++){
	                	int fData = ((NdTableNodeFilterData)nodeEntry.getFilters().get(flen)).getFilterNo();
	                	if(fData == Integer.parseInt(fNo)) {
	                	   nodeEntry.getFilters().remove(flen);
	                	   break;
	                	}
	                }//filters for loop ends here
                    break;
	            }
	         }
	        // On a match the new filter is added even when operator and operand are both
	        // insignificant, unlike the branches that create a node entry.
	        if(attProcessed){
              filterEntry = new NdTableNodeFilterData( Integer.parseInt(fNo), operator, operand);
              nodeEntry.add(filterEntry);
            }
	        else {//new entry to be added
              nodeEntry = new NdTableNodeFilterList(Integer.parseInt(cNo), nodePath);
              filterEntry = new NdTableNodeFilterData(Integer.parseInt(fNo), operator, operand);
              // A new node entry is stored only when the operator or the operand is significant;
              // otherwise nothing is added for this column.
              if (NdRmaServiceSupport.isValueSignificant(operator) || NdRmaServiceSupport.isValueSignificant(operand)) {
                nodeEntry.add(filterEntry);
                tableNodeFilterList.add(nodeEntry);
              }
	        }
        }
        else {// list to be created
           List lst = new ArrayList();
           nodeEntry = new NdTableNodeFilterList(Integer.parseInt(cNo), nodePath);
           filterEntry = new NdTableNodeFilterData(Integer.parseInt(fNo), operator, operand);
           // An empty list is still stored under "TableNodeFilter" when the filter is not
           // significant, so later calls take the branch for an existing list.
           if (NdRmaServiceSupport.isValueSignificant(operator) || NdRmaServiceSupport.isValueSignificant(operand)) {
               nodeEntry.add(filterEntry);
               lst.add(nodeEntry);
           }
           customProperties.put("TableNodeFilter",lst);
       }
    }

    /**
     * Checks-out the instance if it is implicitly versioned.
     * It also handles errors - if any.
     * It opens the instance to edit.
     */
    protected boolean editInstance(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
        final NdRmaView view = editorUtils.getView(session, action);
        final NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
        editorUtils.assertTipEntry(rmaEntry);
        boolean implicitlyVersioned = view.getViewProperties().isImplicitlyVersioned();
        setSubInstanceUidPath(session, action, rmaEntry);
        // Check-out, audit and LCM handling happen only when this user can check the entry out;
        // otherwise the entry is edited as it is.
        if (implicitlyVersioned && NdRmaSessionSupport.canBeCheckedOutByThisUser(rmaEntry)) {
            NdRmaSessionSupport.handleImplicitCheckOut(rmaEntry);
            NdAuditVersioningTO auditToObject = new NdAuditVersioningTO();
            auditToObject.setInstanceName(rmaEntry.getDisplayName());
            auditToObject.setInstancePath(rmaEntry.getLocation().toString());
            String explicitVerId = NdLcmUtils.getTipVersionId(rmaEntry);
            boolean isSeparateFile = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(rmaEntry);
            auditToObject.setCurrentVersionId(explicitVerId);
            auditToObject.setSubInstance(isSeparateFile);
            if (isLCMEnabled(session,rmaEntry)) {
                String instancePath = "";
                //In case of a separate file the instancePath is the root instance path plus the subInstancePath
                if (isSeparateFile) {
                    String subInstancePath = ((NdRmaFile) rmaEntry).getSubInstancePath();
                    String rootInstancePath = ((NdRmaFile) rmaEntry).getRootInstanceFile().getLocation().toString();
                    instancePath = rootInstancePath + "." + subInstancePath;
                }else
                {
                    instancePath = rmaEntry.getLocation().toString();
                }
                NdLcmHelper.handleCheckOut(session, instancePath, explicitVerId, isSeparateFile);
            }
            auditToObject.setSuccess(true);
            NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditToObject);
            view.refresh();
        }
        // A missing lock is reported in the response but still returns true, so the view stays
        // open read-only.
        if (editorUtils.isVersionedRepository(rmaEntry) && !editorUtils.hasVersioningLock(rmaEntry, action)) {
            action.addResponseException(new NdRMAException(NdStrings.getString("VersioningLock.NotAvailable")), "ERR_0X04_001");
            return true;
        }

        // Locking on the session makes the check for other editing views and the switch to
        // editable one step, so two requests of the same session cannot both make the entry
        // editable.
        synchronized(session) { 
            if (NdRmaViewSupport.isViewEntryCurrentlyEditableInOtherView(view)) {
                action.addResponseException(new NdRMAException(NdStrings.getString("EditingLock.NotAvailable")), "ERR_0X02_002");
                return true;
            }
            view.getViewProperties().setReadOnly(false);            
        }        
        
        // RMA for DAaS: Check and handle errors if the Project Deployment Information Template Instance is opened.
        if (session.getSessionProperties().isDaaSEnabled() && rmaEntry instanceof NdRmaInstanceFile && rmaEntry.getLocation().toString().endsWith("Project Deployment Information Template Instance")) {     
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
            instance.validate();
            editorUtils.checkAndHandleErrors(instance, action);
        }
        // linking errors are only handled when IgnoreLinkingErrorsParam is not given.
        if (editorUtils.getParameter("IgnoreLinkingErrorsParam", action) == null) {
            return editorUtils.handleLinkingErrors(view, action);
        } else
            return true;
    }

    /**
     * Saves an instance in the EditorService.
     * <p/>
     * If the instance is implicitly versioned, then perform
     * checkin, and checkout again unless the view is being closed.
     * <p/>
     * If the instance is not modified and not implicitly versioned,
     * only its errors are cleared.
     * <p/>
     * Also deals with validation errors and handles errors properly.
     *
     * @return whether the view stays open
     */
    protected boolean saveInstance(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
       NdRmaSearchHelper searchObject = new NdRmaSearchHelper(session);
       NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
       final NdRmaView view = editorUtils.getView(session, action);
       final NdRmaViewProperties props = view.getViewProperties();
       final NdRmaEditableFile file = NdRmaSessionSupport.getEntryAsEditableFile(rmaEntry);
       boolean implicitlyVersioned = props.isImplicitlyVersioned();
       clearCachedTableRowNode(session, action);
        String toolbarAction = editorUtils.getParameter("edit_toolbar_action",action);
        String introspection = editorUtils.getParameter("REQUEST_INTROSPECTION",action);
        boolean viewOpen = true;
        // Only the exact value "false" closes the view; a missing parameter keeps it open.
        if (introspection != null && introspection.equals("false")) {
            viewOpen = false;
        }

        // If not modified then don't save or check in.
        // Just clear editing and validation errors.
        if (!file.isModified() && !implicitlyVersioned) {
            final NdRmaInstance instance = file.getInstance();
            instance.clearEditingErrors();
            instance.clearValidationErrors();
        } else {

            final boolean sourceDefinedForView = isSourceDefinedForView(view);

            boolean readOnly = props.isReadOnly();
            String saveOnCancelVal = editorUtils.getParameter("SaveOnCancelEdit", action);
            boolean saveOnCancel = ((saveOnCancelVal != null) && saveOnCancelVal.equals("true"));

            // Checkin for implicitly versioned instance.
            if (implicitlyVersioned) {
                String version = "";
                String comment = editorUtils.getParameter("CommentParam", action);
                if (comment == null) {
                    comment = "";
                }
                // if the instance can be checked out by this user
                if(NdRmaSessionSupport.canBeCheckedOutByThisUser(file)){
                    // Check out the instance, so that it can be saved.
                    NdRmaSessionSupport.handleImplicitCheckOut(file);
                }
                file.save();
                searchObject.handleSave(file.getLocation().toString());

                boolean shouldCheckInProject = false;
                // A business user project that is not yet checked in is checked in as a whole
                // instead of just this entry; the entry is then reloaded in place.
                if (!getProjectCommandSupport().isProjectCheckedIn(session)) {
                    // check if it is business user project
                    if(NdProjectCreationHandler.isBusinessUserProject(session.getProject())) {
                        shouldCheckInProject = true;
                    }
                }
                if(shouldCheckInProject) {
                    // check in project.
                    getProjectCommandSupport().checkInProject(session, action, comment);
                    NdRmaSessionSupport.reload(rmaEntry);
                }
                else {
                    // perform checkin and continue with the returned entry
                    version = rmaEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
                    rmaEntry = NdRmaSessionSupport.handleImplicitCheckIn(rmaEntry, comment);
                    searchObject.handleCheckIn(rmaEntry.getLocation().toString(), false);
                }
                // reset view entry.
                view.setViewEntry(rmaEntry);
                view.refresh();
                if(NdDMPUtil.isDMPEnabled()){
                    NdQueryHelper queryHelper = new NdQueryHelper(session);
                    queryHelper.executeCompareAndLogChangesTask(rmaEntry,version,comment,view.getViewId());
                    changeLogPayload = queryHelper.getChangeLogPayLoad();
                }
                // The entry is checked out again only when the view stays in use: not on close,
                // not on save-on-cancel, not when the view has a source and not in a BKM host.
                if(!"IEF_CONST_OP_InstanceClose".equals(toolbarAction) && saveOnCancel == false && !sourceDefinedForView && !session.getSessionProperties().isBKMHostEnabled()){
                     NdRmaSessionSupport.handleImplicitCheckOut(rmaEntry);
                }
                view.refresh();
                if(!session.getSessionProperties().isBKMHostEnabled()){
                    props.setReadOnly(false);
                }else {
                    props.setReadOnly(true);
                }
            } else {
                // not implicitly versioned: just save.
                file.save();
                searchObject.handleSave(file.getLocation().toString());
            }

            // If saveOnCancel is set to true, the view is made read-only.
            // If source is defined for the view, the view returned by openSeparateSubinstanceView
            // takes the read-only state and its parent view is made read-only.
            if (saveOnCancel) {
                props.setReadOnly(true);
                readOnly = true;
                viewOpen = true;
            }
            if (sourceDefinedForView) {
                NdRmaView newView = openSeparateSubinstanceView(view);
                if (implicitlyVersioned) {
                    newView.getViewProperties().setReadOnly(readOnly);
                    newView.getParentView().getViewProperties().setReadOnly(true);
                }
                viewOpen = true;
            }

            NdRmaInstance instance = file.getInstance();
            instance.clearEditingErrors();
            instance.clearValidationErrors();
            // Validation runs after any view switch, so errors are reported against the saved
            // instance.
            instance.validate(3);
            editorUtils.handleValidationErrors(instance, action);
            
        }
        // the view does not stay open on the close action
       if("IEF_CONST_OP_InstanceClose".equals(toolbarAction))
           viewOpen = false;
        return viewOpen;
   }
    
    /**
     * Returns the payload kept from the last DMP save; it is null if no save has produced one.
     * Always returns false.
     */
    protected boolean getChangelogPayload(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException{
        Document doc =_getPayloadData(changeLogPayload,action);
        if(doc!=null){
            action.setResponseData(doc.getDocumentElement());
        }
        return false;
    }

    /**
     * Builds results/data with the payload as CDATA and also sets it as the action's response, so
     * the caller setting it again has no further effect.
     */
    protected Document _getPayloadData(String data,NdAction action) throws NdRmaServerException{
        Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element elm1= xmlDocument.createElement("data");
        Element elm2 = xmlDocument.createElement("results");
        elm1.appendChild(xmlDocument.createCDATASection(data));
        elm2.appendChild(elm1);
        xmlDocument.appendChild(elm2);
        action.setResponseData(elm2);
        return xmlDocument;
        
    }
}
