/*
 * Serves the REST resource that lists and changes the users of a deployed component. GET returns
 * user project permissions, component roles or the platform user list. POST either rewrites
 * project permissions or saves component roles. Every public handler first checks the Accept
 * header for the internal v1.0 JSON media type, and sends failures through toErrorResponse and
 * buildResponse, which pick the HTTP status and error code. A permission write runs
 * applyUserPermissionUpdate, then _updatePermissions, which creates or updates user records and
 * any missing per-project permission sets, then deletes and re-inserts authorization rows in one
 * data transaction, optionally followed by one audit entry per diff item.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.engines.rules.NdRuntimeException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdISeedDataDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.admin.page.NdRmaAdminUserPageHandler;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.server.java.rest.NdDecTableExImEndpoints;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;
import com.fico.dmp.manager.model.ComponentUserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

@Path("/blaze/dm/users")
public class NdDMUserEndpoints extends NdRmaEndpointsBase {
	
	private static final Logger supplementalLogger = NdDMPUtil.getLogger(NdDMUserEndpoints.class);
	
	/**
	 * Supplies the class-wide static logger through the inherited hook, so every instance logs
	 * under the same logger.
	 */
	@Override
	protected Logger getSupplementatlLogger() {
		return supplementalLogger;
	}
	
	/**
	 * Error codes placed in APIError bodies. toErrorResponse maps exception types onto them, and
	 * updateUsersInfo uses the not-found code when neither query flag is set.
	 */
	public static final String _DM_USERS_ERR_CODE_SERVER_ERR = "DM-USERS-InternalServerError";
	public static final String _DM_USERS_ERR_CODE_BAD_REQ = "DM-USERS-BadRequest";
	public static final String _DM_USERS_ERR_CODE_CONFLICT_REQ = "DM-USERS-Conflict";
	public static final String _DM_USERS_ERR_CODE_NOT_FOUND = "DM-USERS-EntityNotFound";
	public static final String _DM_USERS_ERR_CODE_NO_AUTH = "DM-USERS-NotAuthorized";
	public static final String _DM_USERS_ERR_CODE_NOT_IMPLEMENTED = "DM-USERS-NotImplemented";

	/**
	 * _restSupport opens the per-user session that the permission and role writes need for the
	 * auditing check. _rmaRestUtil validates Accept headers and builds the APIError objects.
	 */
	protected final NdRmaRESTSupport _restSupport = new NdRmaRESTSupport();
	protected final NdRestUtil _rmaRestUtil = new NdRestUtil();

	/**
	 * Used for the inline 500 responses (no database, unparsable JSON from the context) and for
	 * the 406 response on a bad Accept header. Errors raised as exceptions go through
	 * toErrorResponse and carry _DM_USERS_ERR_CODE_SERVER_ERR instead, so both codes can appear in
	 * 500 responses.
	 */
	private static String internalServerErrorCode = "DM-USERS-Internal-Server-Error";

	public NdDMUserEndpoints(@Context Application application) {
		super(application);
	}

	/**
	 * Injected servlet context, passed on to getRmaSessionForUser when a write needs a session.
	 */
	@Context
	protected ServletContext context;

	/**
	 * Picks one of three reads from the query flags, and permissions wins over includeRoles. With
	 * ?permissions=true&includeRoles=true only the permission list is returned, and with neither
	 * flag the platform user list is returned. Absent flags bind to false as JAX-RS primitive
	 * booleans.
	 */
	@GET 
	@Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
	public Response getUsersInfo(
			@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@Context UriInfo uriInfo,
			@QueryParam("permissions") boolean includePermissions,
			@QueryParam("includeRoles") boolean includeRoles) {
		JSONObject responseObject = null;
		Status status = Status.OK;
		APIError error = null;		
		long begin = System.currentTimeMillis();
		Response rtnValue = null;
		// The Accept header must allow the internal media type; otherwise no branch runs and a 406
		// is returned.
		if(_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json")){
			try {
				if (includePermissions) {
					log("Fetching all the users and their project permissions inside the component");					
					String componentName = null;
					NdDMPContext dmp = NdDMPUtil.getDMPContext();
					// Permissions live in the component database, so the read needs both the
					// platform runtime and a database URL. Without either, the caller gets a 500
					// and no query runs.
					if (NdDMPUtil.isRunningInDMP() && dmp.getDMDatabaseURL() != null) {					
						// The null argument is passed straight through as the second argument of
						// getPermissionSetNamesByUserIds.
						JSONArray users = getUserPermissionsJson(null);
						responseObject = new JSONObject();
						responseObject.put("permissions", users);
						rtnValue = buildResponse(responseObject, status, null);
					}else{
						rtnValue = buildResponse(
								null,
								Status.INTERNAL_SERVER_ERROR,
								buildApiError(internalServerErrorCode, "DB Service not available", null));
					}
	
				}
				else if(includeRoles){
					log("Fetching all the users and their roles of the component");
					String userName = null;
					NdDMPContext dmp = NdDMPUtil.getDMPContext();
					// The context supplies the roles as a JSON string. A string that does not
					// parse as a JSON array is caught right here and becomes a 500 with the
					// message about user roles, instead of reaching the outer catch.
					String usersComponentRoles = dmp.getComponentUserRoles();
					JSONArray adminRoles = null;
					try{
						adminRoles = new JSONArray(usersComponentRoles);
						responseObject = new JSONObject();
						responseObject.put("roles", adminRoles);
						rtnValue = buildResponse(responseObject, status, null);
					}catch(JSONException je){
						rtnValue = buildResponse(
								null,
								Status.INTERNAL_SERVER_ERROR,
								buildApiError(internalServerErrorCode, "Error while fetching user roles", null));
					}
				}
				else {
					log("Fetching all the DMP user list");
					NdDMPContext dmp = NdDMPUtil.getDMPContext();
					responseObject = new JSONObject();
					JSONArray debugUsers = null;
					try{
						// Same pattern as the roles branch: the user list must be a JSON array
						// string, or a 500 about DMP users is returned.
						String dmpUsers = dmp.getDmpUsers();
						responseObject.put("users", new JSONArray(dmpUsers));
						rtnValue = buildResponse(responseObject, status, null);
					}catch(JSONException e){
						rtnValue = buildResponse(
								null,
								Status.INTERNAL_SERVER_ERROR,
								buildApiError(internalServerErrorCode, "Error while fetching DMP users", null));
					}
				}
			} catch (Exception e) {
				// Any other failure, for example a runtime exception from the context, is mapped
				// by exception type in toErrorResponse.
				log(e.getMessage(), e);
				rtnValue = toErrorResponse(e);
			}
		}
		else {
			log("Inside geteUsersInfo, Accept header is not valid.");
			rtnValue = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.internal.v1_0+json");
		}
		// Timing is logged on every path, including the 406 and error responses.
		long end = System.currentTimeMillis();
		log("Total time taken for the API call : " + (end-begin) + " ms ");
		return rtnValue;
	}
	
	/**
	 * Describes the calling user: the two admin flags come from the caller's entry in the
	 * design-environment role map, the owner and name come from the component data, and a
	 * component count comes from the solution's component list.
	 */
	@GET 
	@Path("/current")
	@Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
	public Response getCurrentUserInfo(
			@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@Context UriInfo uriInfo) {
		JSONObject responseObject = null;
		Status status = Status.OK;
		APIError error = null;		
		long begin = System.currentTimeMillis();
		Response rtnValue = null;
		if(_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json")){			
			try {
				log("Fetching current user details");
				NdDMPContext dmp = NdDMPUtil.getDMPContext();
				responseObject = new JSONObject();
				String userId = dmp.getUserId();
				Map designAdminRoleMap = dmp.getUsersComponentRoleInDesingEnv();
				boolean isGlobalAdmin =  NdManageTeamEndpointsUtil.isGlobalAdmin(designAdminRoleMap, userId);
				boolean isDesignAdmin =  NdManageTeamEndpointsUtil.isDesignAdmin(designAdminRoleMap, userId);	
				responseObject.put("isGlobalAdmin", isGlobalAdmin);
				responseObject.put("isDesignAdmin", isDesignAdmin);
				responseObject.put("userName", dmp.getUserId());
				JSONObject jsonObject = NdManageTeamEndpointsUtil.getComponentData(dmp);
				// getString throws JSONException when createdBy or name is missing. That exception
				// is not one of the mapped types, so the catch below turns it into a 500.
				responseObject.put("componentOwner", jsonObject.getString("createdBy"));
				responseObject.put("componentName",jsonObject.getString("name"));
				// Example: a solution listing 3 component names reports 3, while a list of 0 or 1
				// names reports 1.
				ArrayList componentNamesList = NdManageTeamEndpointsUtil.getDMComponentsForSolution(dmp);
				// A component that is not part of a multi-component solution counts as one
				if(componentNamesList.size()>1)
					responseObject.put("totalNoOfComponents",componentNamesList.size());
				else
					responseObject.put("totalNoOfComponents",1);

				rtnValue = buildResponse(responseObject, status, null);						
			} catch (Exception e) {
				log(e.getMessage(), e);
				rtnValue = toErrorResponse(e);
			}
		}
		else {
			log("Inside getCurrentUserInfo, Accept header is not valid.");
			rtnValue = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.internal.v1_0+json");
		}
		long end = System.currentTimeMillis();
		log("Total time taken for the API call : " + (end-begin) + " ms ");
		return rtnValue;
	}
	

/**
 * The two flags select one write, with permissions taking precedence. A POST with neither flag
 * gets a 404 with the not-found code. The body is read as a raw JSON string and parsed only inside
 * the chosen branch.
 */
@POST 
@Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
@Consumes({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
public Response updateUsersInfo(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@Context UriInfo uriInfo,
		@QueryParam("permissions") boolean updatePermissions,
		@QueryParam("includeRoles") boolean includeRoles, 
		String body) {
	
	JSONObject responseObject = null;
	Status status = Status.OK;
	APIError error = null;		
	long begin = System.currentTimeMillis();
	Response rtnValue = null;
	
	if(_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json")) {

		if (updatePermissions) {
			log("Updating all the user permissions inside the component");
			try {
				NdDMPContext dmp = NdDMPUtil.getDMPContext();				 
				// Same database precondition as the permission read. Without it the update is not
				// attempted and a 500 is returned.
				if (NdDMPUtil.isRunningInDMP() && dmp.getDMDatabaseURL() != null) {
					rtnValue = applyUserPermissionUpdate(request, response, body);
				} else {
					rtnValue = buildResponse(
											null,
											Status.INTERNAL_SERVER_ERROR,
											buildApiError(internalServerErrorCode, "DB Service not available", null));
				}
			} catch (Exception e) {
				log(e.getMessage(), e);
				rtnValue = toErrorResponse(e);
			}	
		} else if(includeRoles) {
				log("Updating all the users and their roles of the component");
				String userName = null;
				try{					
					NdDMPContext dmp = NdDMPUtil.getDMPContext();
					userName = dmp.getUserId();
	
					// The session is opened before the authorization check because it is needed
					// afterwards to test whether auditing is enabled. The workspace password comes
					// from the advisor configuration in the component directory.
					NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = NdRmaRESTSupport.findAdvisorConfig(NdDMPUtil.getComponentDirectory().getPath());
					NdRmaSession rmaSession = _restSupport.getRmaSessionForUser(context, request, response, true, 
							userName, config.workspacePassword);
					Map designAdminRoleMap = dmp.getUsersComponentRoleInDesingEnv();
					boolean runningInDMP = NdDMPUtil.isRunningInDMP();
					boolean isGlobalAdmin =  NdManageTeamEndpointsUtil.isGlobalAdmin(designAdminRoleMap, userName);
					// The global-admin check applies only when running in the platform. The
					// ForbiddenException is caught below and mapped to a 403 with the
					// not-authorized code.
					if(runningInDMP && !isGlobalAdmin){
						throw new ForbiddenException("User is not allowed to update roles");
					}
					// The body must hold a newUserRoleData array; a missing key or bad JSON throws
					// JSONException, which ends as a 500. diffInUserRoles is optional and is used
					// only for auditing.
					JSONObject jsonObject = new JSONObject(body);
					JSONArray updatedRoles = jsonObject.getJSONArray("newUserRoleData");
					// Roles are saved first. The audit step runs afterwards, and only when the
					// body carries diffInUserRoles and auditing is enabled for the session.
					NdManageTeamEndpointsUtil.saveComponentUserRoles(dmp, updatedRoles);						
					if(jsonObject.has("diffInUserRoles")){
						JSONArray diffArray = jsonObject.getJSONArray("diffInUserRoles");
						if(NdAuditHelper.isAuditEnabled(rmaSession))
							writeUserRoleAuditLogs(rmaSession, userName, diffArray);
					}
					// Success returns a bare 200 without a body or content type, unlike the JSON
					// responses built by buildResponse.
					rtnValue = Response.status(status).build();
				}catch(Exception e){
					log(e.getMessage(), e);
					rtnValue = toErrorResponse(e);
				}
			} else {
				rtnValue = buildResponse(
						null,
						Status.NOT_FOUND,
						buildApiError(_DM_USERS_ERR_CODE_NOT_FOUND,
								"The server can not find the requested resource",
								null));
			}
		}
		else {
			log("Inside updateUsersInfo, Accept header is not valid.");
			rtnValue = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.internal.v1_0+json");
		}
		long end = System.currentTimeMillis();
		log("Total time taken for the API call : " + (end-begin) + " ms ");
		return rtnValue;
	}

	
	private APIError buildApiError(String errorCode, String message,
			String detailedMessage) {
		return _rmaRestUtil.getApiErrorObj(errorCode, message, detailedMessage);
	}

	/**
	 * Maps an exception to a status and error code, using the exception message as the error text.
	 * Example: ForbiddenException("User is not allowed to update roles") becomes a 403 with the
	 * not-authorized code and that message. Any unlisted type, including JSONException, becomes a
	 * 500 with the server-error code.
	 */
	private Response toErrorResponse(Exception e) {
		log(e.getMessage());
		Status status = null;
		APIError error = null;
		if (e instanceof NotFoundException) {
			status = Status.NOT_FOUND;
			error = buildApiError(_DM_USERS_ERR_CODE_NOT_FOUND, e.getMessage(), null);
		} else if (e instanceof ProcessingException) {
			status = Status.CONFLICT;
			error = buildApiError(_DM_USERS_ERR_CODE_CONFLICT_REQ, e.getMessage(), null);
		} else if (e instanceof ForbiddenException) {
			status = Status.FORBIDDEN;
			error = buildApiError(_DM_USERS_ERR_CODE_NO_AUTH, e.getMessage(), null);
		} else if (e instanceof NdDecTableExImEndpoints.MethodNotImplementedException) {
			status = Status.NOT_IMPLEMENTED;
			error = buildApiError(_DM_USERS_ERR_CODE_NOT_IMPLEMENTED, e.getMessage(), null);
		} else {
			status = Status.INTERNAL_SERVER_ERROR;
			error = buildApiError(_DM_USERS_ERR_CODE_SERVER_ERR, e.getMessage(), null);
		}
		return buildResponse(null, status, error);
	}
	
	/**
	 * With OK, the JSON object is serialized as the body, so callers must pass a non-null object
	 * for that status. With any other status, the APIError is the entity and the object is
	 * ignored. Both cases are typed with the internal media type.
	 */
	private Response buildResponse(JSONObject responseObj, Status status,
			APIError apiError) {
		Response resp = null;		
		if (Status.OK.equals(status)) {
			resp = Response.status(Status.OK)
					.type("application/vnd.com.fico.blaze.internal.v1_0+json")
					.entity(responseObj.toString()).build();
		} else {
			resp = Response.status(status)
					.type("application/vnd.com.fico.blaze.internal.v1_0+json")
					.entity(apiError).build();
		}
		return resp;
	}
	
/**
 * Runs in three phases, each with its own error mapping. Caller authorization failures go through
 * toErrorResponse. Body parsing failures become a 400. Failures while writing or auditing become a
 * 500. Success is a bare 200.
 */
private Response applyUserPermissionUpdate(HttpServletRequest request, HttpServletResponse response, String body) 
			   {

		Status status = Status.OK;
		String vUserName = null;
		NdRmaSession vRmaSession = null;
		Map designAdminRoleMap = null;
		boolean isDesingAdmin = false;
		try {
			NdDMPContext dmp = NdDMPUtil.getDMPContext();
			vUserName = dmp.getUserId();

			NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = NdRmaRESTSupport.findAdvisorConfig(NdDMPUtil
					.getComponentDirectory().getPath());
			vRmaSession = _restSupport.getRmaSessionForUser(context, request,
					response, true, vUserName, config.workspacePassword);
			designAdminRoleMap = dmp.getUsersComponentRoleInDesingEnv();
			boolean runningInDMP = NdDMPUtil.isRunningInDMP();
			boolean isGlobalAdmin =  NdManageTeamEndpointsUtil.isGlobalAdmin(designAdminRoleMap, vUserName);	
			isDesingAdmin =  NdManageTeamEndpointsUtil.isDesignAdmin(designAdminRoleMap, vUserName);	
			// Inside the platform, either a global or a design admin may write. For example,
			// global=false and design=true passes. Outside the platform no role check is made.
			if(runningInDMP && (isGlobalAdmin == false && isDesingAdmin == false)){
				return toErrorResponse(new ForbiddenException("User is not allowed to update permissions"));
			}
		} catch(Exception e){
		   	log(e.getMessage(), e);
		   	return toErrorResponse(e);
		}

		String userNames[] = null;
		String projectPaths[] = null;
		String userAccessRights[] = null;
		JSONObject jsonObject = null;
		Map<String, NdManageTeamEndpointsUtil.UserDetails> userRoleMap = null;
		Map<String, Map<String, String>> userAccessMap = null;
		Map<String, String> nameToPathMap = null;

		try {
			// Expected body: newUserPermissions, an array of objects with userName, role,
			// firstName, lastName and permissions, where each permission holds projectId, path and
			// access. Any missing key throws JSONException, which is answered with a 400 before
			// anything is written.
			jsonObject = new JSONObject(body);
			JSONArray users = jsonObject.getJSONArray("newUserPermissions");
			userRoleMap = new HashMap<String, NdManageTeamEndpointsUtil.UserDetails>();
			userAccessMap = new HashMap<String, Map<String, String>>();
			nameToPathMap = new HashMap<String, String>();
			
			for(int i=0;i<users.length();i++) {
				JSONObject userObj = users.getJSONObject(i);
				String userName = userObj.getString("userName");
				String accessRole = userObj.getString("role");
				// A design admin may only update users that have a role in the design environment.
				if (isDesingAdmin && !designAdminRoleMap.containsKey(userName)) {
					// A skipped user never enters userRoleMap, so _updatePermissions neither
					// deletes nor rewrites that user's authorization rows. Example: a design admin
					// sends users a and b while the map holds only a, so b is left unchanged.
					continue;
				}
				// Users with a design environment role keep the role stored there.
				if (designAdminRoleMap.get(userName) != null && (isDesingAdmin || "design".equals(((Map)designAdminRoleMap.get(userName)).get("envId")))) {
					// Example: the stored entry {envId: design, role: R} with a requested role Q
					// yields R. A null stored role keeps Q. When the caller is a design admin, the
					// override applies whatever the stored envId is.
					Object origRole = ((Map)designAdminRoleMap.get(userName)).get("role");
					accessRole = origRole == null?accessRole:(String)((Map)designAdminRoleMap.get(userName)).get("role");
				}			
				// These maps are HashMaps keyed by user name, so when the same user appears twice
				// the later entry replaces the earlier one in both userRoleMap and userAccessMap.
				userRoleMap.put(userName, new NdManageTeamEndpointsUtil.UserDetails(userObj.getString("firstName"), userObj.getString("lastName"), accessRole));
				JSONArray permissions = userObj.getJSONArray("permissions");
				Map<String, String> userAccessPermissions = new HashMap<String, String>();

	
				for (int j=0;j<permissions.length();j++) {
					JSONObject perObj = permissions.getJSONObject(j);
					// nameToPathMap is shared across all users. If one projectId arrives with
					// different paths, the last path read is the one used when a missing
					// permission set is created.
					nameToPathMap.put(perObj.getString("projectId"), perObj.getString("path"));
					userAccessPermissions.put(perObj.getString("projectId"), perObj.getString("access"));
				}
				userAccessMap.put(userName, userAccessPermissions);
				// The check uses the role after the design-environment override. A configurer also
				// gets full access to the Decision Executor project, which the permission read
				// filters out again, so GET responses never show that entry.
				if(userRoleMap.get(userName).getRole().equals(ComponentUserRole.COMPONENT_CONFIGURER.getValue())) {
						userAccessPermissions.put("Decision Executor", "FullAccess");
						nameToPathMap.put("Decision Executor", "/Decision Executor");
				}
			}

		} catch(Exception e) {
		   	return buildResponse(null, Status.BAD_REQUEST, buildApiError(_DM_USERS_ERR_CODE_BAD_REQ, e.getMessage(), null));
		}
		
		try {
			// A null projectId selects full-replacement mode: each listed user's authorization
			// rows are rebuilt and workspace access is granted by role.
			_updatePermissions(
					null,
					userRoleMap,
					userAccessMap, 
					nameToPathMap);

			// Auditing runs only after the write has succeeded, and only when the body has a diff
			// array and the session has auditing enabled.
			if(jsonObject.has("diffInUserPermissions")){
				JSONArray diffArray = jsonObject.getJSONArray("diffInUserPermissions");
				if(NdAuditHelper.isAuditEnabled(vRmaSession))
					writeUserPermissionAuditLogs(vRmaSession, vUserName, diffArray);
			}
		} catch(Exception e){
		   	log(e.getMessage(), e);
		   	return buildResponse(null, Response.Status.INTERNAL_SERVER_ERROR, 
		   			buildApiError(_DM_USERS_ERR_CODE_BAD_REQ, e.getMessage(), null));
		}
				
		return Response.status(status).build();
	}
	
	/**
	 * Builds the permission list by resolving the component's user names to security users, their
	 * party ids to permission set names, and each name to a project and access. Outside the
	 * platform the database check is skipped. When no users are found, an empty array is returned.
	 */
	private JSONArray getUserPermissionsJson(Collection users) throws JSONException {
		JSONArray values = new JSONArray();
		
		NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
		
		/*
		 * Return an empty list when the database is not available.
		 */
		if (NdDMPUtil.isRunningInDMP()) {
			if (!NdRmaAdminUserPageHandler.isDbAvailable()) {
				return values;
			}
		}
		
		Collection componentUsers = dmpContext.getComponentUserNames();
		List usernameList = new ArrayList();
		for (Object s : componentUsers) {
			usernameList.add(s);
		}
		
		NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
		Map userNameToUserMap = authDao.getUsersByNames(usernameList);
		
		List userPartyIds = new ArrayList();
		// A null map leaves no party ids, so the permission query is skipped and the array stays
		// empty.
		if (userNameToUserMap != null) {
			for (NdSecrtyUser user : (Collection<NdSecrtyUser>)userNameToUserMap.values()) {
				userPartyIds.add(user.getUserPartyId());
			}	
		}
		
		if (userPartyIds.size() > 0) {
			Map userPartyIdToPermissionSetMap = authDao.getPermissionSetNamesByUserIds(userPartyIds, users);
			
			Iterator iter = userPartyIdToPermissionSetMap.keySet().iterator();
			
			while (iter.hasNext()) {
				Object userId = iter.next();
				// Reverse lookup by linear scan, because the DAO result is keyed by party id while
				// user details are keyed by name.
				String userName = findUserNameByPartyId((Long)userId, userNameToUserMap);
				
				/*
				 * Ignore admin user in permissions
				 */
				if (userName.equalsIgnoreCase("admin")) {
					continue;
				}
				
				JSONObject userObj = new JSONObject();
				JSONArray permissions = new JSONArray();
				userObj.put("userName", userName);				
				// Uses the first element that the user's role collection yields, translated from
				// the stored role name into the platform role name.
				String role = NdRmaAdminUserPageHandler.getDMPRoleForRmaRole(
						((NdSecrtyUserRole)((NdSecrtyUser)userNameToUserMap.get(userName)).getSecrtyUserRole().toArray()[0])
						.getRoleName());
				userObj.put("role", role);
				userObj.put("firstName", ((NdSecrtyUser)userNameToUserMap.get(userName)).getFirstName()); // First Name
				userObj.put("lastName", ((NdSecrtyUser)userNameToUserMap.get(userName)).getLastName()); // Last Name
				List permissionSetNames = (List)userPartyIdToPermissionSetMap.get(userId);
				Iterator psIter = permissionSetNames.iterator();
				while (psIter.hasNext()) {
					Object psName = psIter.next();	
					// Permission set names must contain an underscore. They split at the last one,
					// so A_B_FullAccess gives project A_B and access FullAccess. Project paths are
					// not part of the output, unlike the POST input.
					String projectId = psName.toString().substring(0, psName.toString().lastIndexOf("_"));
					String access = psName.toString().substring(psName.toString().lastIndexOf("_") + 1);
					JSONObject projectObj = new JSONObject();
					// Default is matched case-insensitively, while Decision Executor must match
					// exactly.
					if(projectId.equalsIgnoreCase("Default") || projectId.equals("Decision Executor"))
						continue;
					projectObj.put("projectId", projectId);
					projectObj.put("access", access);
					permissions.put(projectObj);
				}
				userObj.put("permissions", permissions);
				values.put(userObj);
			}
		}
		
		return values;		
	}
	
	/**
	 * Creates or updates the given users and replaces their authorizations.
	 * 
	 * If projectId is null, all authorizations of the given users are replaced and
	 * every given user gets workspace access according to the user's role.
	 * 
	 * If projectId is not null, only the authorizations of the projects' permission
	 * sets are replaced and no workspace access is granted.
	 * 
	 * @param projectId
	 * @param userRoleMap
	 * @param userAccessMap
	 * @param nameToPathMap
	 */
	public void _updatePermissions(
			String projectId,
			Map<String, NdManageTeamEndpointsUtil.UserDetails> userRoleMap,
			Map<String, Map<String, String>> userAccessMap, 
			Map<String, String> nameToPathMap) 
	{
		NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
		NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
		// This first lookup decides, user by user, between creating a record and updating the
		// existing one.
		Map userNameToUserMap = authDao.getUsersByNames(userRoleMap.keySet());
		
		boolean createUser = true; 
		
		// The flag also controls whether the admin party id is fetched and whether workspace
		// grants are written later.
		if (projectId != null) {
			createUser = false;
		}
		
		Iterator iter = userRoleMap.keySet().iterator();
		while (iter.hasNext()) {
			String userName = (String)iter.next();
			if (!userNameToUserMap.containsKey(userName)) {
				// Create User
				String role = null;	
				// In project mode a new user's role is derived from that project's access value;
				// otherwise it comes from the platform role in the request. If creation fails, the
				// exception is printed and the loop moves on to the next user.
				if (projectId != null) {
					role = 
						NdRmaAdminUserPageHandler.getRmaRoleFromPermissionName(
								userAccessMap.get(userName).get(projectId));
				} else {
					role = 
						NdRmaAdminUserPageHandler.getRmaRoleForDMPRole(
								userRoleMap.get(userName).getRole());
				}
				
				try {
					NdRmaAdminUserPageHandler.createDMPUser(userName, role, userRoleMap.get(userName).getFirstName(), userRoleMap.get(userName).getLastName());		
				} catch (NdRmaServerException ex) {
					ex.printStackTrace();
				}
			}else {
			  
				// Update the role and name of an existing user
				NdSecrtyUser oldUser = null;			
				NdManageTeamEndpointsUtil.UserDetails ud = userRoleMap.get(userName);
				if (ud != null) {
					boolean updateUser = false;
					oldUser = (NdSecrtyUser)userNameToUserMap.get(userName);
					// Compares the first stored role with the mapped request role. On a difference
					// the role set is cleared and refilled with the one role the DAO returns.
					String existingRole = ((NdSecrtyUserRole)oldUser.getSecrtyUserRole().toArray()[0]).getRoleName();
					String role = NdRmaAdminUserPageHandler.getRmaRoleForDMPRole(ud.getRole());
					final String firstName= ud.getFirstName();
					final String lastName=ud.getLastName();
					if (!existingRole.equals(role)) {
						updateUser = true;
						oldUser.getSecrtyUserRole().clear();
						NdSecrtyUserRole r = authDao.getRoleByName(role);
						oldUser.getSecrtyUserRole().add(r);
						
					}
				   // A null stored first or last name always forces an update. Example: stored
				   // Ann/null and requested Ann/Lee updates the names. The user is saved, with a
				   // new GMT timestamp, only when the role or a name changed.
				   if(oldUser.getFirstName() == null || oldUser.getLastName() == null 
						   || !firstName.equals(oldUser.getFirstName()) || !lastName.equals(oldUser.getLastName())){ 
				     updateUser = true;
				     oldUser.setFirstName(firstName);
				     oldUser.setLastName(lastName);
				   }
					if (updateUser) {
						oldUser.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
						authDao.saveUser(oldUser);
					}
				}
			}
		}
		// Read again so that users created above have party ids for the authorization rows.
		userNameToUserMap = authDao.getUsersByNames(userRoleMap.keySet());
		// The caller is the creator only if the caller is among the users in the request.
		// Otherwise party id 1 is recorded as creator.
		NdSecrtyUser creatingUser = (NdSecrtyUser)userNameToUserMap.get(dmpContext.getUserName());
		Long creatingUserPartyId = 1L;
		
		if (creatingUser != null) {
			creatingUserPartyId = creatingUser.getUserPartyId();
		}
		
		// Holds the project ids that already have at least one permission set, taken from set
		// names with the access suffix removed.
		Set existingPermissions = new HashSet();
		List existingPermissionsList = authDao.getPermissionSetNamesByProjectIds(nameToPathMap.keySet());

		if (existingPermissionsList != null) {
			Iterator permIter = existingPermissionsList.iterator();
			while (permIter.hasNext()) {
				String pn = permIter.next().toString();
				existingPermissions.add(pn.substring(0, pn.lastIndexOf("_")));
			}
		}			
		
		iter = nameToPathMap.keySet().iterator();
		
		while (iter.hasNext()) {
			Object projKey = iter.next();
			if (!existingPermissions.contains(projKey.toString())) {
				try {
					// A project without permission sets gets a workspace set created from its
					// path. Any failure aborts the method before the authorization transaction
					// opens.
					NdRmaAdminUserPageHandler.createPermissionSet("workspace", projKey.toString(), nameToPathMap.get(projKey), creatingUserPartyId);
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		
		// Indexes the sets as project, then access, then set. Example: sets Loans_X and Loans_Y
		// give {Loans: {X: setX, Y: setY}}. psIds collects every set id for the project-mode
		// delete.
		List permissionSets = authDao.getPermissionSetsByProjectIds(nameToPathMap.keySet());	
		List psIds = new ArrayList();
		Map psIdMap = new HashMap();
		
		for (int x = 0; x < permissionSets.size(); x++) {
			 NdSecrtyPermissionSet ps = (NdSecrtyPermissionSet)permissionSets.get(x);
			 psIds.add(ps.getPermissionSetId());
			 String psName = ps.getPermissionSetName();
			 String projId = psName.substring(0, psName.lastIndexOf("_"));
			 String access = psName.substring(psName.lastIndexOf("_") + 1);
			 Map accessMap = (Map)psIdMap.get(projId);
			 if (accessMap == null) {
				 accessMap = new HashMap();
				 psIdMap.put(projId, accessMap);
			 }
			 accessMap.put(access, ps);
		}
		
		NdIDataSession dataSession = null;
		NdIDataTransaction dataTx = null;
		NdISeedDataDao seedDao = NdDataAccessorFactory.getSeedData();
		// Seed sets used for workspace grants: full access for admin, configurer and client roles,
		// read-only for approver.
		NdSecrtyPermissionSet fullAccessPermissionSet = seedDao.getPermissionSetFullAccess();
		NdSecrtyPermissionSet readOnlyPermissionSet = seedDao.getPermissionSetReadOnlyAccess();
		
		Long dmpAdminUserPartyId = null;

		if (createUser) {
			// In project mode this stays null, and it is not used because that delete filters by
			// permission set ids.
			dmpAdminUserPartyId = getDmpAdminUserPartyId();
		}
		
		try {
			// Delete and insert share one transaction. Any exception rolls back, is rethrown as a
			// RuntimeException carrying only the message, and the session is closed in every case.
			dataSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
			dataTx = dataSession.beginTransaction();
			// Without a projectId the rows of the users in the request and of the admin user are
			// removed and rebuilt from the request; other users keep theirs. With a projectId only
			// rows tied to that project's permission sets are removed.
			String deleteAuthsQuery = "delete from NdSecrtyAuthorization auth ";
			if (projectId != null) {
				deleteAuthsQuery += " where auth.secrtyPermissionSet.permissionSetId in (:permsetIds)";
			} else {
				deleteAuthsQuery += " where auth.userPartyId in (:partyIds)";
			}
			NdIQuery delQuery = dataSession.createQuery(deleteAuthsQuery);
			if (projectId != null) {
				delQuery.setParameterList("permsetIds", psIds);
			} else {
				// Party ids of every user in the request, from the re-read map, plus the admin's
				// id, so the admin's workspace row is removed as well and rewritten below.
				List partyIds = new ArrayList();
				Iterator userIter = userNameToUserMap.values().iterator();
				while (userIter.hasNext()) {
					partyIds.add(((NdSecrtyUser)userIter.next()).getUserPartyId());
				}
				partyIds.add(dmpAdminUserPartyId);
				delQuery.setParameterList("partyIds", partyIds);
			}
			delQuery.executeUpdate();
			
			iter = userRoleMap.keySet().iterator();
			
			while (iter.hasNext()) {
				Object key = iter.next();
				Map userProjectPermissions = (Map)userAccessMap.get(key);
				Iterator permIter = userProjectPermissions.keySet().iterator();
				
				// One Project Access row is written for each user and project whose access value
				// names an existing set. Example: {Loans: X} with psIdMap[Loans] holding X writes
				// a row, while an access value Z with no matching set writes nothing.
				while (permIter.hasNext()) {
					Object projKey = permIter.next();
					NdSecrtyAuthorization newAuth = new NdSecrtyAuthorization();
					newAuth.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
					newAuth.setAuthorizationTypeStrg("Project Access");
					newAuth.setCreatedByUserId(creatingUserPartyId);
					newAuth.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
					newAuth.setLastUpdatedByUserId(creatingUserPartyId);
					newAuth.setRowStatusCd("Active");
					newAuth.setUserPartyId(((NdSecrtyUser)userNameToUserMap.get(key)).
							getUserPartyId());
					
					if ((psIdMap.get(projKey)) != null) {
						if ((((Map)psIdMap.get(projKey)).get(userProjectPermissions.get(projKey))) != null) {
							newAuth.setSecrtyPermissionSet(
									(NdSecrtyPermissionSet)(((Map)psIdMap.get(projKey)).get(userProjectPermissions.get(projKey))));
							dataSession.saveOrUpdate(newAuth, false);
						}
					}
				}
				String role = userRoleMap.get(key).getRole();
				// Workspace grants are written only in full-replacement mode, and only for the
				// four listed component roles; any other role gets project rows only.
				if (createUser && role != null) {					
					if(role.equals(ComponentUserRole.COMPONENT_ADMIN.getValue()) || role.equals(ComponentUserRole.COMPONENT_CONFIGURER.getValue()) || role.equals(ComponentUserRole.COMPONENT_CLIENT.getValue())){
						NdSecrtyAuthorization authorization = createWorkspaceAuthorization(creatingUserPartyId, ((NdSecrtyUser)userNameToUserMap.get(key)).getUserPartyId(), fullAccessPermissionSet);
						dataSession.saveOrUpdate(authorization, false);
					}
					else if(role.equals(ComponentUserRole.COMPONENT_APPROVER.getValue())){
						NdSecrtyAuthorization authorization = createWorkspaceAuthorization(creatingUserPartyId, ((NdSecrtyUser)userNameToUserMap.get(key)).getUserPartyId(), readOnlyPermissionSet);
						dataSession.saveOrUpdate(authorization, false);
					}
				}
			}
			
			// In a full replacement the admin user's workspace authorization is deleted along with
			// the updated users' rows, so it is written again here.
			if (createUser) {
				NdSecrtyAuthorization adminAuth = createWorkspaceAuthorization(creatingUserPartyId, dmpAdminUserPartyId, fullAccessPermissionSet);
				dataSession.saveOrUpdate(adminAuth, false);
			}
					
			dataTx.commit();
		} catch (Exception e) {
			log(e.getMessage(), e);
			dataTx.rollback();
			throw new RuntimeException(e.getMessage());
		} finally {
			dataSession.close();
		}
		
		// Runs only after a successful commit, because failures are rethrown above. It clears
		// cached permissions only for the users in the request.
		NdRmaAdminUserPageHandler.removeUserPermissionCache(userRoleMap.keySet());		
	}
	
	/**
	 * Looks up the dmpadmin user and creates it with the RmaAdmin role when absent. Any failure
	 * becomes an NdRuntimeException, which stops _updatePermissions before the transaction opens.
	 */
	private Long getDmpAdminUserPartyId() {
		NdSecrtyUser dmpAdmin = null;
		
		try {
			NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
			List adminUserList = new ArrayList();
			adminUserList.add("dmpadmin");
			Map<String, NdSecrtyUser> adminUserMap = authDao.getUsersByNames(adminUserList);
			dmpAdmin = adminUserMap.get("dmpadmin");
			
			if (dmpAdmin == null) {
				/*
				 * Create if not found
				 */
				dmpAdmin = NdRmaAdminUserPageHandler.createDMPUser(
										"dmpadmin", 
										"RmaAdmin", 
										"dmpadmin", 
										"");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NdRuntimeException(ex.getMessage());
		}
		
		return dmpAdmin.getUserPartyId();
	}
	
	/**
	 * Builds an unsaved, active Workspace Access row that grants the given permission set to the
	 * party in the second argument. The creator is recorded as both created-by and
	 * last-updated-by. Callers pass either seed set.
	 */
	private NdSecrtyAuthorization createWorkspaceAuthorization(
			final Long creatingUserPartyId,
			final Long dmpAdminUserPartyId,
			NdSecrtyPermissionSet fullAccessPermissionSet) 
	{
		NdSecrtyAuthorization newAuth = new NdSecrtyAuthorization();
		
		newAuth.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
		newAuth.setAuthorizationTypeStrg("Workspace Access");
		newAuth.setCreatedByUserId(creatingUserPartyId);
		newAuth.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
		newAuth.setLastUpdatedByUserId(creatingUserPartyId);
		newAuth.setRowStatusCd("Active");
		newAuth.setUserPartyId(dmpAdminUserPartyId);
		newAuth.setSecrtyPermissionSet(fullAccessPermissionSet);
		
		return newAuth;
	}

	/**
	 * Scans the map for the first entry whose user has the given party id, skipping null values.
	 * It returns null when no entry matches.
	 */
	private String findUserNameByPartyId(Long userId, Map<String, NdSecrtyUser> userNameToUserMap) {
		Iterator iter = userNameToUserMap.keySet().iterator();
		String userName = null;
		
		while (iter.hasNext()) {
			Object key = iter.next();
			
			if (userNameToUserMap.get(key) == null) {
				continue;
			}
			
			if ((userNameToUserMap.get(key)).getUserPartyId().equals(userId)) {
				userName = key.toString();
				break;
			}
		}
		
		return userName;
	}
	
	private void writeUserRoleAuditLogs(
		NdRmaSession rmaSession, String userName, JSONArray modifiedUserRoleDataArray) throws JSONException {

		String authFileName = null;
		NdAuditLog audit = null;
		Set<NdAuditLogAttribute> attributes = null;
		NdAuditLogAttribute auditLogAttribute = null;
		// The audit session bean is read from the session properties and relabeled with the
		// calling user before any entry is built. The repository storage location goes into each
		// audit log.
		NdAuditLogSession auditLogSessionBean = (NdAuditLogSession) rmaSession.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
		auditLogSessionBean.setAuditLogSessionUserId(userName);
		authFileName = rmaSession.getRepository().getRepositoryStorageLocation();
		attributes = new HashSet<NdAuditLogAttribute>();
		
		for(int i=0;i<modifiedUserRoleDataArray.length();i++){
			JSONObject userRoleDataObject = modifiedUserRoleDataArray.getJSONObject(i);
			String affectedUser = userRoleDataObject.getString("userName");
			// Missing keys become empty strings, and values are trimmed, so a whitespace-only role
			// counts as absent when choosing create, delete or change.
			String oldUserRole = userRoleDataObject.has("oldRole") ? userRoleDataObject.getString("oldRole").trim():"";
			String newUserRole = userRoleDataObject.has("newRole") ? userRoleDataObject.getString("newRole").trim():"";
			// A new attribute set is made for each diff item so that each audit log carries only
			// its own two attributes.
			attributes = new HashSet<NdAuditLogAttribute>();
			
			audit = new NdAuditLog(auditLogSessionBean, NdAuditLogType.AUDIT_LOG_TYPE_USER_ID, 
				NdAuditLogConstants.LOG_TYPE_USER_SUB_TYPE_USER_EDIT_ID, authFileName, null, new Date(), 
				NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
			
			auditLogAttribute = new NdAuditLogAttribute();
			// Example: {userName: u1, newRole: R} with no oldRole is logged as a role create with
			// old value empty and current value R. An empty newRole with an oldRole present is
			// logged as a delete.
			if(oldUserRole.isEmpty())
				auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_USER_ROLE_CREATE);
		   else if(newUserRole.isEmpty())
				auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_USER_ROLE_DELETE);
		    else
		    	auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_USER_ROLE_CHANGE);
			auditLogAttribute.setAuditLogAttributeOldValue(oldUserRole);
			auditLogAttribute.setAuditLogAttributeCurrentValue(newUserRole);
			attributes.add(auditLogAttribute);
			
			auditLogAttribute = new NdAuditLogAttribute();
			auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_USERNAME);
			auditLogAttribute.setAuditLogAttributeCurrentValue(affectedUser);
			attributes.add(auditLogAttribute);		
			audit.setAuditLogsAttributes(attributes);
			
			// finally write each row as a log
			NdAuditLogFactory.getAuditLogger().writeLog(audit);
		}
	
	}
	

	/**
	 * Writes one audit log for each permission entry of each user in the diff, not one per user.
	 * Each log holds a username attribute and a permission attribute.
	 */
	private void writeUserPermissionAuditLogs(
		NdRmaSession rmaSession, String userName, JSONArray modifiedUserRoleDataArray) throws JSONException {

		String authFileName = null;
		NdAuditLog audit = null;
		Set<NdAuditLogAttribute> attributes = null;
		NdAuditLogAttribute auditLogAttribute = null;
		NdAuditLogSession auditLogSessionBean = (NdAuditLogSession) rmaSession.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
		auditLogSessionBean.setAuditLogSessionUserId(userName);
		authFileName = rmaSession.getRepository().getRepositoryStorageLocation();
		attributes = new HashSet<NdAuditLogAttribute>();
		
		for(int i=0;i<modifiedUserRoleDataArray.length();i++){
			JSONObject userRoleDataObject = modifiedUserRoleDataArray.getJSONObject(i);
			String affectedUser = userRoleDataObject.getString("userName");
			JSONArray permissionObjects = userRoleDataObject.getJSONArray("permissions");
			for(int j=0; j<permissionObjects.length();j++){
			  JSONObject permissionObject = permissionObjects.getJSONObject(j);
			  String projectName = permissionObject.getString("projectName");
			  String newPermission = permissionObject.has("newPermission") ? permissionObject.getString("newPermission").trim():"";
			  String oldPermission = permissionObject.has("oldPermission") ? permissionObject.getString("oldPermission").trim():"";
			  attributes = new HashSet<NdAuditLogAttribute>();
			
			audit = new NdAuditLog(auditLogSessionBean, NdAuditLogType.AUDIT_LOG_TYPE_USER_ID, 
				NdAuditLogConstants.LOG_TYPE_USER_SUB_TYPE_USER_EDIT_ID, authFileName, null, new Date(), 
				NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
			
			auditLogAttribute = new NdAuditLogAttribute();
			auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_USERNAME);
			auditLogAttribute.setAuditLogAttributeCurrentValue(affectedUser);
			attributes.add(auditLogAttribute);
			
			auditLogAttribute = new NdAuditLogAttribute();
			if(oldPermission.isEmpty())
				auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_USER_PERMISSION_CREATE);
		   else if(newPermission.isEmpty())
				auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_USER_PERMISSION_DELETE);
		    else
		    	auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_USER_PERMISSION_CHANGE);
			// Non-empty values carry the project name. Example: oldPermission X, newPermission
			// empty, project Loans logs a delete with old value "X (Loans)" and an empty current
			// value.
			auditLogAttribute.setAuditLogAttributeOldValue(oldPermission.isEmpty()?oldPermission:(oldPermission+" (" + projectName + ")"));
			auditLogAttribute.setAuditLogAttributeCurrentValue(newPermission.isEmpty()?newPermission:(newPermission+" (" + projectName + ")"));
			attributes.add(auditLogAttribute);
			
			audit.setAuditLogsAttributes(attributes);
			// finally write each row as a log
			NdAuditLogFactory.getAuditLogger().writeLog(audit);
		 }	
		}
	
	}
	
}
