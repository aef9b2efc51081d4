/*
 * Serves the admin page for permission sets. execute checks the EDIT_PERMISSIONS access first,
 * then stores the request's action, RMA session and current user in fields for the private helpers
 * to read. It then sends the request to a fetch, save or delete helper based on a command code.
 * Each helper returns a JSON string, which execute wraps in a CDATA section under data/json-data.
 * The fetch path loads the operation list once and caches it in the session properties under
 * "rmaLCMOperations"; the save path reads that cached list back. Because the fields are refilled
 * on each call, the helpers depend on execute having set them first.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdAdminPermissionPageCommandProcessor extends NdAbstractAdminCommandProcessor
{

   
    /**
     * Per-request state kept on the instance: execute assigns all three before any helper runs,
     * and every helper reads them rather than taking parameters.
     */
    private NdSecrtyUser currentUser = null;
    private NdAction action = null;
    private NdRmaSession rmaSession = null;

    
    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException
    {
        // Runs before any session attribute or request parameter is read.
        checkAccess(request, "EDIT_PERMISSIONS");
        // Stays empty when the command code matches none of the three branches, so the response
        // then carries an empty CDATA section.
        String jsonData = "";
        
        action = request.getAction();
        rmaSession = (NdRmaSession) request.getAttribute("com.quarilix.rma.rmaSession");
        NdIRmaUser user = (NdIRmaUser) rmaSession.getSessionProperties().getSessionProperty("userObject");
        // Supplies the party id and tenant that save and delete stamp on each row they write.
        this.currentUser = user.getNativeBeanUserObject();
        String userCommand = action.getRequestParameter("CommandCodeParam");
        // Codes are compared as strings: "1" fetches, "6" saves and "4" deletes. For example,
        // CommandCodeParam "6" routes to savePermissionSet.
        if (userCommand.equalsIgnoreCase(String.valueOf(1))) {
            jsonData = getPermissionSetJson();
        } else if (userCommand.equalsIgnoreCase(String.valueOf(6))) {
            jsonData = savePermissionSet();
        } else if (userCommand.equalsIgnoreCase(String.valueOf(4))) {
            jsonData = deletePermissionSet();
        }

        Document ret = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element dataElement = ret.createElement("data");
        Element jsonDataElement = ret.createElement("json-data");
        // CDATA lets quotes and angle brackets inside the JSON pass into the XML without escaping.
        CDATASection cdata = ret.createCDATASection(jsonData);

        jsonDataElement.appendChild(cdata);
        dataElement.appendChild(jsonDataElement);
        ret.appendChild(dataElement);
        // The data element is handed to the action, and the action builds the document that is
        // returned.
        action.setResponseData(dataElement);
        return action.getDocument(true);
    }

    /**
     * SubCommand "List" (in any case) returns every set as JSON. Any other non-empty value returns
     * the operations, plus the set named by elm_roleId with its permissions when that parameter is
     * present. A missing or empty SubCommand throws MissingRequestParameter.
     */
    private String getPermissionSetJson() throws NdRmaServerException
    {	
    	Object o = null;
    	String jsonStr = "";
    	String subCommand = getParameter("SubCommand", action);
        if (subCommand != null && !"".equals(subCommand)){
	        try {
	        	// The operation list is read from the DAO only when the session has no cached
	        	// copy, and is then stored for later calls and for savePermissionSet.
	        	o = rmaSession.getSessionProperties().getSessionProperty("rmaLCMOperations");
	        	if (o == null){
	        		o = NdDataAccessorFactory.getAuthorizationDao().getAllOperations();
	        		rmaSession.getSessionProperties().setSessionProperty("rmaLCMOperations", o);
	        	}
	        	List<NdSecrtyOperation> operations = (List<NdSecrtyOperation>)o;
	        	
		        if ("List".equalsIgnoreCase(subCommand)){
		        	List<NdSecrtyPermissionSet> permissionSets = NdDataAccessorFactory.getAuthorizationDao().getAllPermissionSets();
		        	for (int i=0; i<permissionSets.size(); i++){
		        		NdSecrtyPermissionSet permissionSet = permissionSets.get(i);
		        		// Map rows are cleared on each set so that only set-level fields remain
		        		// when the list is serialized.
		        		permissionSet.setSecrtyPermissonSetMaps(null);
		        		// A null timestamp becomes an empty string, so every set carries a string
		        		// date field.
		        		if (permissionSet.getLastUpdatedDttm() != null) {
		        			String strDate = this.convertGMTDateToOtherTimeZone(permissionSet.getLastUpdatedDttm());
		        			permissionSet.setLastUpdatedDttmStr(strDate);
		        		} else {
		        			permissionSet.setLastUpdatedDttmStr("");
		        		}
		        	}

	        		jsonStr = getJsonString(permissionSets);
		        	
		        } else {
		        	String permissionSetId = getParameter("elm_roleId", action);
		        	JSONObject json;
					try {
						json = new JSONObject();
						json.put("operations", operationsToJson(operations));
			            // Without elm_roleId, only the operations array is returned.
			            if (permissionSetId != null){
			            	NdSecrtyPermissionSet permissionSet = NdDataAccessorFactory.getAuthorizationDao().fetchPermissionSetWithPermissionsById(permissionSetId);
			            	permissionSet.setSecrtyPermissonSetMaps(null);
			            	json.put("role", permissionSetToJson(permissionSet));
			            }
						jsonStr = json.toString();
					} catch (JSONException e1) {
						throw new NdRmaServerException(e1);
					}
		        
		        }
	        } catch (NdRMAException e) {
	            // An NdRMAException is printed and swallowed here, so the caller receives whatever
	            // jsonStr held at that point, which may be "".
	            e.printStackTrace();
	        }
	        
	        return jsonStr;
            
            
        } else{
        	throw new NdRmaServerException(NdStrings.formatMessage("MissingRequestParameter", "SubCommand"));
        }
    	
    		
    	
    }
    
    /**
     * Deletes the set named by elm_permissionSetId only when canDeletePermSet allows it. In either
     * case it returns JSON with status "success" or "failure" and the set's name.
     */
    private String deletePermissionSet() throws NdRmaServerException{
    	String jsonStr = "";
    	String roleId = getParameter("elm_permissionSetId", action);
    	Boolean result = NdRmaAdminUserPageHandler.canDeletePermSet(Long.valueOf(roleId));
    	// Read before removal, so the name is still available for the response and the audit entry
    	// has the before-state.
    	NdSecrtyPermissionSet oldPermissionSet = NdDataAccessorFactory.getAuthorizationDao().findPermissionSetById(roleId);
    	if (result == true){
	    	NdRmaAdminUserPageHandler.removePermissionSet(Long.valueOf(roleId), currentUser.getUserPartyId());
	    	// Read again after removal, so the audit entry records the state that follows the
	    	// delete.
	    	NdSecrtyPermissionSet newPermissionSet = NdDataAccessorFactory.getAuthorizationDao().findPermissionSetById(roleId);
			  NdRmaAdminAuditSupport.logPermissionSetModification(rmaSession, NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS,
					  oldPermissionSet,
		        		newPermissionSet);
    	}
    	
    	try {
    		JSONObject json = new JSONObject();
			if (result == true){
				json.put("status", "success");
			}
			else
			{
				json.put("status", "failure");
			}		
			json.put("permissionSetName", oldPermissionSet.getPermissionSetName());
			jsonStr = json.toString();
			return jsonStr;
		} catch (Exception e1) {
			throw new NdRmaServerException(e1);
		}
    	
    	
    			
    	
    }

    /**
     * SubCommand "ViewCreatePermission" creates a new set; any other value updates the set named
     * by elm_roleId. All writes happen in one transaction. A create fails with PermissionPresent
     * if the name already exists. An update deletes the set's map rows and rebuilds them from the
     * submitted "Permission" values. On success it returns the saved set, the operations and a
     * saved message as JSON.
     */
    private String savePermissionSet() throws NdRmaServerException{
        NdIDataSession session = null;
        NdIDataTransaction trans = null;
        Object o = null;
        String jsonStr = "";
        NdSecrtyPermissionSet permissionSet = null;
        NdSecrtyPermissionSet oldPermissionSet = null;
        // Holds the submitted name, description and permission list, so the failure audit can
        // report the attempted change even when permissionSet was never built.
        NdSecrtyPermissionSet copyNewPermissionSet = new NdSecrtyPermissionSet();
        
        List<NdSecrtyPermission> permissions = new ArrayList<NdSecrtyPermission>();
        List<NdSecrtyPermissionSetMap> permissionSetMaps = new ArrayList<NdSecrtyPermissionSetMap>();
        String subCommand = getParameter("SubCommand", action);
        String permissionSetId= getParameter("elm_roleId", action);
        
        if (subCommand != null && !"".equals(subCommand)){
            o = rmaSession.getSessionProperties().getSessionProperty("rmaLCMOperations");
            // Taken from the session cache that getPermissionSetJson fills; no DAO load happens
            // here.
            List<NdSecrtyOperation> operations = (List<NdSecrtyOperation>)o;
        	// Each value packs an operation id and resource details into parts joined by "::".
        	String[] values = action.getRequestParameterValues("Permission");
        	
	    	 try {
	    		
	    		 session  = NdDataAccessorFactory.getDataSessionFactory().openSession();
	    		 trans = session.beginTransaction();
	    		 // The lookup by the submitted name drives the duplicate-name check in both
	    		 // branches.
	    		 NdSecrtyPermissionSet nameFetchPermissionSet = NdDataAccessorFactory.getAuthorizationDao().findPermissionSetByName(getParameter("elm_role_name", action));
	    		 if (subCommand.equalsIgnoreCase("ViewCreatePermission")){
	    			 if (nameFetchPermissionSet == null)
	    			 {
	    				 permissionSet = createPermissionSet(session);
	    				 oldPermissionSet = new NdSecrtyPermissionSet();	    				                                                     
	    			 }else{
	    				 throw new NdRmaServerException(NdStrings.getMessage("PermissionPresent"));
	    			 }
	    		 }
	    		 else
	    		 {
	    			 // An update passes when the name is unused or belongs to this same set. For
	    			 // example, editing id 12 under a name held by set 12 passes, while a name
	    			 // held by set 15 throws PermissionPresent.
	    			 if (nameFetchPermissionSet == null || permissionSetId.equals(nameFetchPermissionSet.getPermissionSetId().toString()) ){
	    				 oldPermissionSet = NdDataAccessorFactory.getAuthorizationDao().fetchPermissionSetWithPermissionsById(permissionSetId);
	    				 // The old map rows are deleted inside this transaction, so a rollback
	    				 // restores them; the loop below inserts the replacements.
	    				 NdDataAccessorFactory.getAuthorizationDao().deletePermissionSetMap(permissionSetId, session);
	    				 permissionSet = NdDataAccessorFactory.getAuthorizationDao().findPermissionSetById(permissionSetId); 
	    			 }
	    			 else{
	    				 throw new NdRmaServerException(NdStrings.getMessage("PermissionPresent"));
	    			 }
	    		 }
	    		 permissionSet.setpermissionSetName(getParameter("elm_role_name", action));
	    		 permissionSet.setDescription(getParameter("elm_description", action));
	    		 permissionSet.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
	    		 
	    		 //for audit.
	    		 copyNewPermissionSet.setpermissionSetName(getParameter("elm_role_name", action));
	    		 copyNewPermissionSet.setDescription(getParameter("elm_description", action));
	    		 // This list is the same one the loop below fills, so a failure audit sees the
	    		 // permissions added before the error.
	    		 copyNewPermissionSet.setSecrtyPermissions(permissions);
	    		 
	    		 //save the permission set.
	    		 session.saveOrUpdate(permissionSet, false);
	    		 session.update(permissionSet);

	        	
	        	Map<String, String> operationsMap = new HashMap<String, String>() ;
	        	Map<String, NdSecrtyResource> existingResourcesMap = new HashMap<String, NdSecrtyResource>();
	        	List<String> resourcePaths = new ArrayList<String>();
	        	List<NdSecrtyResource> resourcesList = new ArrayList<NdSecrtyResource>();
	        	List<NdSecrtyResource> existingResources = null;
	        	
	        	// Building the list of resources that are part of this permission set and creating a map of operationIds
	        	for (int i=0; i<values.length; i++){
	        		String operationId;
	        		String resourcePath; 
	        		String repositoryName;
	        		String projectName;
	        		String projectLocation;
	        		// Splits the value on "::" into at most five tokens. For example,
	        		// "3::/a/b::r::Proj::loc" gives ["3","/a/b","r","Proj","loc"]. A value with
	        		// more than five parts overflows the array, and the catch below turns that
	        		// into an NdRmaServerException.
	        		String[] tokens = new String[5];
	        		int pos1 = 0; int pos2 = 0; int ix=0; 
	        		while (pos2 != -1){
	        			pos2 = values[i].indexOf("::", pos1);
	        			if (pos2 != -1){
	        				tokens[ix++] = values[i].substring(pos1, pos2);
	        				pos1 = pos2 + 2;
	        			} else {
	        				tokens[ix++] = values[i].substring(pos1);
	        			}
	        		}
	        		operationId = tokens[0];
	        		resourcePath = tokens[1];      	
	        		// The third token is not read; every resource takes the repository name of the
	        		// session's current repository.
	        		repositoryName = NdLcmUtils.getRepositoryName(rmaSession.getRepository());
	        		projectName = tokens[3];
	        		projectLocation = tokens[4];
	        		
	        		// Create the resource object
	        		NdSecrtyResource ndsResource = new NdSecrtyResource();
	        		ndsResource.setResourcePath(resourcePath);
	        		ndsResource.setRepositoryName(repositoryName);
	        		ndsResource.setProjectDisplayName(projectName);
	        		ndsResource.setProjectLocation(projectLocation);
	        		resourcesList.add(ndsResource);
	        		resourcePaths.add(resourcePath);
	        		// Keyed by path, so when two values share a path, the later operation id wins
	        		// and only one permission is built for that path.
	        		operationsMap.put(resourcePath, operationId);
	        	}
	        	
	        	// Building up a map of existing resources based on resource paths
	        	if (resourcePaths.size() > 0){
	        		existingResources = NdDataAccessorFactory.getAuthorizationDao().getResourceByLocation(resourcePaths);
	        		for (int i=0; i<existingResources.size(); i++){
	        			NdSecrtyResource resource = existingResources.get(i);
	        			existingResourcesMap.put(resource.getResourcePath(), resource);
	        		}
	        	}
	        	
	        	// Looping through the referenced resources in the UI
	        	for (String path: operationsMap.keySet()){
	        		// Removing an entry from the resourcesList which is used to build up the array of resources
	        		// for this permission. This will make the list smaller
	        		NdSecrtyResource selectedResource = removeResourceByPath(resourcesList, path);
	        		NdSecrtyResource actualResource = null;
	        		// If no entry for this resource path in DB,  then insert it
		        	if (existingResourcesMap.get(path) == null){
		        		saveResource(selectedResource, session);        		
		        		actualResource = selectedResource;
		        	} else {
		        		// a resource exists for this resource path in DB
		        		NdSecrtyResource existingResource = existingResourcesMap.get(path);
		        		// check to see if the resources are different. If so, update the database
		        		if (!selectedResource.equals(existingResource)){
		        			existingResource.setRepositoryName(selectedResource.getRepositoryName());
		        			existingResource.setProjectDisplayName(selectedResource.getProjectDisplayName());
		        			existingResource.setProjectLocation(selectedResource.getProjectLocation());
		        			selectedResource = existingResource;
		        			saveResource(selectedResource, session);
		        		} else {
		        			selectedResource = existingResource;
		        		}
		        		// now attach the resource to the session
		        		session.merge(selectedResource);
		        		actualResource = selectedResource ;
		        	}
		        	
		        	// Now that tha actual resource has been identified, build a permission entry which is based on
		        	// a resource and an operation. Before creating one, checking to see if it is already present
		        	// out of the list retrieved based on resource id and operation id.
		    		NdSecrtyPermission permission = getOrCreatePermission(actualResource, findOperationById(operationsMap.get(path), operations), session);
		    		permissions.add(permission);
		    		
		    		// Now need to add an entry in map table for permission set to permissions.
		    		
		    		NdSecrtyPermissionSetMap map = new NdSecrtyPermissionSetMap();
		    		// A null id makes saveOrUpdate insert a new map row.
		    		map.setPermissionSetMapId(null);
		    		map.setSecrtyPermission(permission);
		    		map.setSecrtyPermissionSet(permissionSet);
		    		// The row goes into the set's own collection as well as being saved on its own
		    		// below.
		    		permissionSet.getSecrtyPermissonSetMaps().add(map);

		    		// setting various fields
		    		map.setRowStatusCd("Active");       		
		    		map.setCreatedByUserId(currentUser.getUserPartyId());
		    		map.setLastUpdatedByUserId(currentUser.getUserPartyId());
		    		
		    		if(currentUser.getActiveTenant()!=null)
		    			map.setSecrtyTenantcd(currentUser.getActiveTenant().getTenantCd());
		    		
		    		map.setCreatedDttm(new Date());
		    		map.setLastUpdatedDttm(new Date());
		    		session.saveOrUpdate(map, false);
		        	
	        	}
	        	
	        	// now commit the transaction if we have reached this point.
	        	trans.commit();
	        	
	        	// Attaching the permissions lets both the audit entry and permissionSetToJson
	        	// below list them.
	        	permissionSet.setSecrtyPermissions(permissions);
	        	NdRmaAdminAuditSupport.logPermissionSetModification(rmaSession, NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS,
	        		oldPermissionSet,
	        		permissionSet);
	        	
	    	 } catch (Exception e) {
	    		    e.printStackTrace();
	    		    // The rollback also undoes the map-row deletion done for an update.
	    		    trans.rollback();
	    		    try{
		        	 // Log the failed modification for audit.
		        	 NdRmaAdminAuditSupport.logPermissionSetModification(rmaSession, NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE,
			        		oldPermissionSet,
			        		copyNewPermissionSet);
	    		    }catch(Exception auditLogException){
	    		    	// a failing audit log must not hide the original error
	    		    }
	    		    // An NdRmaServerException, such as PermissionPresent, is rethrown unchanged;
	    		    // any other exception is wrapped, keeping only its message.
	    		    if (e instanceof NdRmaServerException)
	    		    	throw (NdRmaServerException)e;
	    		    else 
	        		   	throw new NdRmaServerException(e.getMessage());
	        	
	    	 } finally {
	            // The session is closed on both the success path and the failure path.
	            if (session != null)
	                session.close();
	        }
	    	 // Reached only after a commit, since every failure above ends in a throw.
	    	 JSONObject json = new JSONObject();
	    	 try {
				json.put("role", permissionSetToJson(permissionSet));
				json.put("operations", operationsToJson(operations));
				json.put("message_key", NdStrings.getMessage("SAVED_SUCCESSFULLY"));
				jsonStr = json.toString();
				return jsonStr;
	    	 } catch (JSONException e1) {
				throw new NdRmaServerException(e1);
			} catch (NdRMAException e1) {
				throw new NdRmaServerException(e1);
			}

        }else{
        	throw new NdRmaServerException(NdStrings.formatMessage("MissingRequestParameter", "SubCommand"));
        }
        
    	
    }

	/**
	 * Removes the first resource with the given path from the list and returns it, or null if there is none.
	 */
	private NdSecrtyResource removeResourceByPath(List <NdSecrtyResource> resources, String path){
		NdSecrtyResource selectedResource = null;
		for (int i=0;i<resources.size(); i++){
			NdSecrtyResource resource = resources.get(i);
			if (path.equals(resource.getResourcePath())){
				// The loop breaks right after removing, so the index shift caused by the removal
				// is never read.
				resources.remove(resource);
				selectedResource = resource;
				break;
			}
		}
		return selectedResource;
	}

	/**
	 * Creates a new, not yet saved permission set owned by the current user.
	 */
	private NdSecrtyPermissionSet createPermissionSet(NdIDataSession session) throws NdRmaServerException {
		NdSecrtyPermissionSet permissionSet;
		permissionSet = new NdSecrtyPermissionSet();//set the values to the fields
		
		if(currentUser.getActiveTenant()!=null)
			permissionSet.setSecrtyTenantcd(currentUser.getActiveTenant().getTenantCd());
		permissionSet.setCreatedByUserId(currentUser.getUserPartyId());
		permissionSet.setRowStatusCd("Active");
		permissionSet.setpermissionSetMutableFlg("1");
		permissionSet.setpermissionSetDisplayFlg("1");
		permissionSet.setLastUpdatedByUserId(currentUser.getUserPartyId());
		// Only the fields are filled here; the caller saves the set in its own session.
		permissionSet.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
		permissionSet.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
		return permissionSet;
	}

	/**
	 * Stamps the creation and update fields with new Date() and the current user, then calls
	 * saveOrUpdate. It serves both new resources and changed existing ones.
	 */
	private void saveResource(NdSecrtyResource resource,
			NdIDataSession session) {
		resource.setCreatedDttm(new Date());
		resource.setLastUpdatedDttm(new Date());//set the created and last-updated dttm
		resource.setCreatedByUserId(currentUser.getUserPartyId());
		resource.setLastUpdatedByUserId(currentUser.getUserPartyId());
		session.saveOrUpdate(resource, false);				
	}


	/**
	 * Returns the stored permission for the resource and operation, creating it if none exists.
	 */
	private NdSecrtyPermission getOrCreatePermission(
			NdSecrtyResource resource, NdSecrtyOperation operation, NdIDataSession session) {
		
		NdSecrtyPermission secrtyPermission=null;
		// Looks up the pair inside the caller's session, so a permission created earlier in the
		// same transaction can be found.
		secrtyPermission = NdDataAccessorFactory.getAuthorizationDao().getPermissionByResourceAndOperation(resource.getResourceId(),operation.getOperationId(), session);
		
		if(secrtyPermission == null) {
			
			// Creating a secrtyPermission record.
			
				secrtyPermission = new NdSecrtyPermission();

				//set the values to the fields
				secrtyPermission.setSecrtyResource(resource);
				secrtyPermission.setSecrtyOperation(operation);
				// New permissions always get application "LCM" and name "default".
				secrtyPermission.setApplicationName("LCM");
				secrtyPermission.setPermissionName("default");
				secrtyPermission.setRowStatusCd("Active");
				secrtyPermission.setCreatedByUserId(currentUser.getUserPartyId());
				secrtyPermission.setLastUpdatedByUserId(currentUser.getUserPartyId());
				
				// set the tenant if the user has an active one
				if(currentUser.getActiveTenant()!=null)
					secrtyPermission.setTenantcd(currentUser.getActiveTenant().getTenantCd());
				
				secrtyPermission.setCreatedDttm(new Date());
				secrtyPermission.setLastUpdatedDttm(new Date());//set the created and last-updated dttm
				
				
				session.saveOrUpdate(secrtyPermission, false);
			
		}else
		{
			// An existing permission is merged into this session before it is linked to a map row.
			session.merge(secrtyPermission);
		}
		return secrtyPermission;
	}

	/**
	 * Linear search that returns null when no id matches. A non-numeric operationId makes
	 * Long.valueOf throw NumberFormatException.
	 */
	private NdSecrtyOperation findOperationById(String operationId,
			List<NdSecrtyOperation> operations) {
		for (int i=0; i<operations.size(); i++){
			NdSecrtyOperation operation = operations.get(i);
			if (operation.getOperationId().equals(Long.valueOf(operationId)))
				return operation;
		}
		return null;
	}


	/**
	 * Builds secrtyPermissions with nested operation and resource objects, then adds the set's id,
	 * name and description. When the set has no permission collection, an empty object is
	 * returned.
	 */
	private JSONObject permissionSetToJson(NdSecrtyPermissionSet permissionSet) throws NdRmaServerException, NdRMAException {
		JSONObject json = new JSONObject();
		try {
			if (permissionSet.getSecrtyPermissions() != null ){
			Object[] perms = permissionSet.getSecrtyPermissions().toArray();
			JSONArray secrtyPermissions = new JSONArray();
			for (int i=0; i<perms.length; i++){
				JSONObject perm = new JSONObject();
				JSONObject op = new JSONObject();
				JSONObject res = new JSONObject();
				NdSecrtyOperation operation = ((NdSecrtyPermission)perms[i]).getSecrtyOperation();
				NdSecrtyResource resource = ((NdSecrtyPermission)perms[i]).getSecrtyResource();
				op.put("operationId", operation.getOperationId());
				op.put("operationName", operation.getOperationName());
				
				// building data for the resource block of the json string
				res.put("resourceId", resource.getResourceId());
				res.put("repositoryName", resource.getRepositoryName());
				res.put("projectName", resource.getProjectDisplayName());
				res.put("projectLocation", resource.getProjectLocation());
				res.put("resourcePath", resource.getResourcePath());
				// Shows the hierarchical path for resources in the open project and the raw path
				// for all others.
				res.put("displayPath", getDisplayPath(resource.getRepositoryName(), resource.getProjectLocation(),resource.getResourcePath()));
				
				perm.put("secrtyResource", res);
				perm.put("secrtyOperation", op);
				
				secrtyPermissions.put(perm);
			}
			json.put("secrtyPermissions", secrtyPermissions);
			
			json.put("permissionSetId", permissionSet.getPermissionSetId());
			json.put("permissionSetName", permissionSet.getPermissionSetName());
			json.put("description", permissionSet.getDescription());
				
			}
		
			return json;
		} catch (JSONException e) {
			throw new NdRmaServerException(e);
		}
    
	}

	/**
	 * Returns the hierarchical display path of a resource in the current project, else its resource path.
	 * @throws NdRMAException 
	 */
	private String getDisplayPath(String repositoryName, String projectLocation, String resourcePath) throws NdRMAException {
		// Returns "/" plus the entry's display path only when the repository name and project
		// location match the session's current ones, a project is open, and the entry is found.
		// Otherwise it returns resourcePath unchanged; for example, a resource from another
		// repository gets its raw path.
		String currRepositoryName = NdLcmUtils.getRepositoryName(rmaSession.getRepository());
		String currProjectLocation = rmaSession.getSessionProperties().getProjectLocationAsString();
		if (repositoryName.equals(currRepositoryName) && projectLocation.equals(currProjectLocation)
				&& rmaSession.getProject() != null){
			// this resource is from current project, so getting hierarchical path for it.
			NdRmaEntry entry = NdRmaSessionSupport.getEntryByPath(rmaSession, resourcePath);
			if (entry != null){
				String clearCasePath = NdRmaSessionSupport.getDisplayPathAsString(entry);
				return "/" + clearCasePath;
			} else {
				return resourcePath;
			}
		} else {
			return resourcePath;
		}
	}

	/**
	 * A null list yields an empty array; otherwise each operation becomes an object with its id,
	 * name and display name.
	 */
	private JSONArray operationsToJson(List<NdSecrtyOperation> operations) throws NdRmaServerException {
		JSONArray jsonRA = new JSONArray();
		JSONObject json;
		try {
			if (operations != null){
				Object[] operationsArray = operations.toArray();
				for (int i=0; i<operationsArray.length; i++){
					NdSecrtyOperation operation = (NdSecrtyOperation) operationsArray[i];
					json = new JSONObject();
					json.put("operationId", operation.getOperationId());
					json.put("operationName", operation.getOperationName());
					json.put("operationDisplayName", operation.getOperationDisplayName());
					jsonRA.put(json);
				}
			}
			return jsonRA;
		} catch (JSONException e) {
			throw new NdRmaServerException(e);
		}
	}


}
