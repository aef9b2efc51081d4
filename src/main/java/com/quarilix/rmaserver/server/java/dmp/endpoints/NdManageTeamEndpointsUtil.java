/*
 * Wraps the team-management calls against the DMP runtime REST API: it reads component and
 * solution data, picks out the solution's Decision Modeler components, and saves user roles.
 * Saving first posts the component's user roles, then rebuilds and posts the solution's user list
 * so that each user given a global component role also gets the matching solution role. The
 * solution post carries the current principal's access token as a bearer header. The class also
 * checks a user's write access from permission sets held in the authorization DAO, and tests role
 * maps for design or global admin.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdIOUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.context.DMPUserPrincipal;
import com.fico.dmp.context.SecurityContext;
import com.fico.dmp.core.DMPClient;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.ComponentUserRole;
import com.fico.dmp.manager.model.SolutionUserRole;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the class keeps no state between calls, and each REST helper opens its own
 * DMPClient.
 */
public class NdManageTeamEndpointsUtil {

    /**
     * JSON keys read from and written to request and response payloads, such as the per-user
     * entries parsed by saveComponentUserRoles.
     */
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String LAST_NAME_KEY = "lastName";
    public static final String PROJECT_NAME_KEY = "projectName";
    public static final String PROJECT_ID_KEY = "projectId";
    public static final String ACCESS_KEY = "access";
    public static final String USER_NAME_KEY = "userName";
    public static final String IS_GLOBAL_ADMIN_KEY = "isGlobalAdmin";
    public static final String IS_DESIGN_ADMIN_KEY = "isDesignAdmin";
    public static final String ID_KEY = "id";
    public static final String USERS_KEY = "users";
    public static final String ROLE_KEY = "role";
    public static final String ENVID_KEY = "envId";
    public static final String PATH_KEY = "path";
    public static final String PERMISSIONS_KEY = "permissions";

    /**
     * Permission suffixes and fixed names; checkWriteAccess compares the part of a permission name
     * after its last underscore with FULL_ACCESS_PERMISSION, ignoring case.
     */
    public static final String NO_ACCESS_PERMISSION = "NoAccess";
    public static final String READONLY_ACCESS_PERMISSION = "ReadOnlyAccess";
    public static final String FULL_ACCESS_PERMISSION = "FullAccess";
    public static final String DEFAULT = "Default";
    public static final String ADMIN_USER = "admin";
    public static final String WORKSPACE_TYPE = "workspace";
    public static final String ROLES_KEY = "roles";
    public static final String COMPONENT_ID_KEY = "componentId";
    public static final String COMPONENT_IDS_KEY = "componentIDs";
    public static final String SOLUTION_ID_KEY = "solutionId";
    public static final String CREATED_BY_KEY = "createdBy";
    public static final String COMPONENT_OWNER_KEY = "componentOwner";
    public static final String COMPONENT_NAME_KEY = "componentName";
    public static final String NAME_KEY = "name";
    public static final String TOTAL_NO_OF_COMPONENTS = "totalNoOfComponents";
    public static final String DECISION_EXECUTOR_PROJECT_NAME = "Decision Executor";
    public static final String ROLE_ASSIGNMENTS_KEY = "roleAssignments";
    public static final String ENV_IDS_KEY = "envIds";
    public static final String USER_ROLES_KEY = "userRoles";
    /**
     * Component types are matched with endsWith, so any type string ending in this text counts as
     * a Decision Modeler component.
     */
    public static final String DECISION_MODELER_TYPE = "Decision Modeler";
    /**
     * Values of a user's envId that isDesignAdmin and isGlobalAdmin test for.
     */
    public static final String DESIGN_ENV_ID = "design";
    public static final String GLOBAL_ENV_ID = "global";


    /**
     * Gets the runtime record of the context's component and parses the response body into a
     * JSONObject; a body that is not a JSON object throws JSONException.
     */
    public static JSONObject getComponentData(NdDMPContext context) throws DMPException, JSONException {
        DMPClient dmpClient = new DMPClient();
        String componentUUID = context.getComponentUUID();
        String suffixPath = "rest/dmp/runtime/components/%s";
        String fullPath = NdDMPUtil.buildUrl(suffixPath, new Object[]{componentUUID});
        String response = dmpClient.get(fullPath);
        return new JSONObject(response);
    }

    /**
     * Returns the solution's runtime record as raw JSON text, without parsing, for callers that
     * read it with Jackson.
     */
    public static String getSolutionData(NdDMPContext context) throws DMPException, JSONException {
        DMPClient dmpClient = new DMPClient();
        String solutionUUID = context.getSolutionUUID();
        String suffixPath = "rest/dmp/runtime/solutions/%s";
        String fullPath = NdDMPUtil.buildUrl(suffixPath, new Object[]{solutionUUID});
        String response = dmpClient.get(fullPath);
        return response;

    }


    /**
     * Parses the solution record and keeps each entry of its "components" array whose "type" ends
     * with "Decision Modeler". Entries without a type are skipped, and a missing array gives an
     * empty list. Any failure in parsing, including a "components" value that is not an array, is
     * wrapped in NdRMAException.
     */
    public static ArrayList<JsonNode> getDMComponentsForSolution(NdDMPContext context) throws DMPException, JSONException, NdRMAException {
        String response = getSolutionData(context);
        ArrayList<JsonNode> dmComponents = new ArrayList();
        try {
            JsonNode solutionDetails = NdDMPUtil.getObjectMapper().readTree(response);
            ArrayNode componentsArr = (ArrayNode) solutionDetails.get("components");
            if (componentsArr != null) {
                for (int i = 0; i < componentsArr.size(); i++) {
                    if (componentsArr.get(i).get("type") != null) {
                        if (componentsArr.get(i).get("type").asText().endsWith(DECISION_MODELER_TYPE)) {
                            dmComponents.add(componentsArr.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new NdRMAException(e);
        }

        return dmComponents;
    }

    /**
     * Saves roles for a batch of users. Each entry needs userName and role, and may have envId and
     * roleAssignments. First it records userName to role, storing null when envId is present, so
     * only users with a global role can be mapped to a solution role. For a duplicate userName the
     * later entry wins. It then posts the component roles and syncs the solution users, in that
     * order. It returns the component post's response; the solution sync's response is dropped.
     */
    public static String saveComponentUserRoles(NdDMPContext context, JSONArray userDetails) throws Exception {
        Map<String, String> userNameGlobalRoleMapping = new HashMap();
        for (int i = 0; i < userDetails.length(); i++) {
            JSONObject userDetail = userDetails.getJSONObject(i);
            String userName = userDetail.getString(USER_NAME_KEY).trim();
            String role = userDetail.getString(ROLE_KEY);
            String envId = null;
            if (userDetail.has(ENVID_KEY)) {
                envId = userDetail.getString(ENVID_KEY);
            }
            // An env-scoped entry is marked with a null role. buildSolutionUserRolesJson then
            // keeps that user's current solution roles instead of mapping a new one.
            if (envId != null) {
                role = null;
            }
            userNameGlobalRoleMapping.put(userName, role);
        }
        String componentRolesJSON = buildComponentUserRolesJson(userDetails);
        DMPClient dmpClient = new DMPClient();
        String componentUUID = context.getComponentUUID();
        String suffixPath = "rest/dmp/runtime/components/%s/users";
        String fullPath = NdDMPUtil.buildUrl(suffixPath, new Object[]{componentUUID});
        String response = dmpClient.post(fullPath, componentRolesJSON, ContentType.APPLICATION_JSON);
        syncSolutionUserRoles(context, userNameGlobalRoleMapping);
        return response;
    }

    /**
     * Builds the body posted to the solution users endpoint, and changes the caller's map as it
     * goes. A current solution user found in the map is copied with their existing roles and
     * roleAssignments, and removed from the map, when their role is null or the solution has more
     * than one Decision Modeler component. Every user left with a non-null role gets a single
     * mapped solution role. For example, with one DM component, "ann" holding the component admin
     * role is left in the map and is sent with the solution admin role. Current solution users not
     * in the map are not in the body.
     */
    private static String buildSolutionUserRolesJson(NdDMPContext context, Map<String, String> userNameGlobalRoleMapping) throws DMPException, JSONException, NdRMAException {
        DMPClient dmpClient = new DMPClient();
        String solutionUUID = context.getSolutionUUID();
        String suffixPath = "rest/dmp/runtime/solutions/%s/users";
        String fullPath = NdDMPUtil.buildUrl(suffixPath, new Object[]{solutionUUID});
        String response = dmpClient.get(fullPath);
        JSONArray userArray = new JSONArray(response);
        ArrayList<JsonNode> dmComponents = getDMComponentsForSolution(context);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject userObj = userArray.getJSONObject(i);
            String userName = userObj.getString(USER_NAME_KEY).trim();
            JSONArray roles = userObj.has(ROLES_KEY) ? userObj.getJSONArray(ROLES_KEY) : null;
            JSONArray roleAssignments = userObj.has(ROLE_ASSIGNMENTS_KEY) ? userObj.getJSONArray(ROLE_ASSIGNMENTS_KEY) : null;
            JSONObject userObject = new JSONObject();
            userObject.put(USER_NAME_KEY, userName);
            userObject.put(SOLUTION_ID_KEY, solutionUUID);
            if (roles != null) {
                userObject.put(ROLES_KEY, roles);
            }
            if (roleAssignments != null) {
                userObject.put(ROLE_ASSIGNMENTS_KEY, roleAssignments);
            }
            if (userNameGlobalRoleMapping.containsKey(userName)) {
                // With several DM components, one component's role must not overwrite the solution
                // role, so the user's current solution roles are kept.
                if (userNameGlobalRoleMapping.get(userName) == null || dmComponents.size() > 1) {
                    userNameGlobalRoleMapping.remove(userName);
                    jsonArray.put(userObject);
                }
            }

        }


        // Null-role users found on the solution were removed above; any null-role entry still in
        // the map belongs to a user not on the solution and is skipped.
        for (String userName : userNameGlobalRoleMapping.keySet()) {
            if (userNameGlobalRoleMapping.get(userName) == null) {
                continue;
            }
            JSONObject userObject = new JSONObject();
            userObject.put(USER_NAME_KEY, userName);
            userObject.put(SOLUTION_ID_KEY, solutionUUID);
            String solutionRole = mapComponentRoleToSolutionRole(userNameGlobalRoleMapping.get(userName));
            JSONArray rolesArray = new JSONArray();
            rolesArray.put(solutionRole);
            userObject.put(ROLES_KEY, rolesArray);
            jsonArray.put(userObject);
        }

        return jsonArray.toString();

    }

    /*
     * Maps a component role to the matching solution role; any other role gives null.
     */
    private static String mapComponentRoleToSolutionRole(String componentRole) {
        String solutionRole = null;
        if (componentRole.equals(ComponentUserRole.COMPONENT_ADMIN.getValue())) {
            solutionRole = SolutionUserRole.SOLUTION_ADMIN.getValue();
        } else if (componentRole.equals(ComponentUserRole.COMPONENT_CONFIGURER.getValue())) {
            solutionRole = SolutionUserRole.SOLUTION_CONFIGURER.getValue();
        } else if (componentRole.equals(ComponentUserRole.COMPONENT_APPROVER.getValue())) {
            solutionRole = SolutionUserRole.SOLUTION_APPROVER.getValue();
        } else if (componentRole.equals(ComponentUserRole.COMPONENT_DEPLOYER.getValue())) {
            solutionRole = SolutionUserRole.SOLUTION_DEPLOYER.getValue();
        }
        return solutionRole;
    }

    /**
     * Builds the component users payload, with one object per input entry. It takes the component
     * id from NdDMPUtil.getCurrentContext() rather than from a context argument. A global entry,
     * or an env-scoped entry without roleAssignments, is sent as roles [role]. An env-scoped entry
     * with roleAssignments sends those assignments instead. A missing userName or role throws
     * JSONException.
     */
    private static String buildComponentUserRolesJson(JSONArray userDetails) throws JSONException {
        String componentUUID = NdDMPUtil.getCurrentContext().getComponentUUID();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userDetails.length(); i++) {
            JSONObject userDetail = userDetails.getJSONObject(i);
            String userName = userDetail.getString(USER_NAME_KEY).trim();
            String role = userDetail.getString(ROLE_KEY);
            JSONObject userObject = new JSONObject();
            userObject.put(USER_NAME_KEY, userName);
            userObject.put(COMPONENT_ID_KEY, componentUUID);
            String envId = null;
            if (userDetail.has(ENVID_KEY)) {
                envId = userDetail.getString(ENVID_KEY);
            }
            JSONArray roleAssignments = userDetail.has(ROLE_ASSIGNMENTS_KEY) ? userDetail.getJSONArray(ROLE_ASSIGNMENTS_KEY) : null;
            if (envId == null || (envId != null && roleAssignments == null)) {
                JSONArray rolesArray = new JSONArray();
                rolesArray.put(role);
                userObject.put(ROLES_KEY, rolesArray);
            } else {
                userObject.put(ROLE_ASSIGNMENTS_KEY, roleAssignments);
            }
            jsonArray.put(userObject);
        }
        return jsonArray.toString();
    }

    /**
     * Posts the rebuilt solution user list. The bearer token comes from the current DMPContext's
     * security principal. If the context, the security context or the principal is absent, the
     * token stays an empty string, and the header is then just "Bearer ".
     */
    private static String syncSolutionUserRoles(NdDMPContext context, Map<String, String> userNameGlobalRoleMapping) throws Exception {
        String componentUserRolesJson = buildSolutionUserRolesJson(context, userNameGlobalRoleMapping);
        if (componentUserRolesJson == null)
            return null;
        String solutionUUID = context.getSolutionUUID();
        String suffixPath = "rest/dmp/runtime/solutions/%s/users";
        String fullPath = NdDMPUtil.buildUrl(suffixPath, new Object[]{solutionUUID});
        String accessToken = "";
        DMPContext dmpContext = DMPContext.getContext();
        if (dmpContext != null) {
            SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                DMPUserPrincipal dmpUserPrincipal = securityContext.getUserPrincipal();
                if (dmpUserPrincipal != null) {
                    accessToken = dmpUserPrincipal.getAccessToken();
                }
            }
        }

        String response = postJsonWithBearerToken(fullPath, componentUserRolesJson, accessToken);
        return response;
    }

    /**
     * Sends data as a JSON POST with a bearer token. It uses a 10-second connect timeout and
     * fixed-length streaming sized to the encoded bytes. A 200 or 201 response returns its body
     * with line breaks collapsed, and a 204 returns an empty string. Any other status reads the
     * error stream and throws an IOException with the code and error text. An unparseable endpoint
     * becomes IllegalArgumentException.
     */
    private static String postJsonWithBearerToken(String endPoint, String data, String accessToken) throws Exception {
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        byte[] bytes = null;
        InputStream errorStream = null;
        String str = null;
        try {
            try {
                try {
                    url = new URL(endPoint);
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException("Invalid url: " + endPoint);
                }
                bytes = data.getBytes();

                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                // The fixed length must equal the bytes written below; a different count makes the
                // write or the request fail.
                httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                httpURLConnection.getOutputStream().write(bytes);

                if (httpURLConnection.getResponseCode() == 200 || httpURLConnection.getResponseCode() == 201) {
                    errorStream = httpURLConnection.getInputStream();
                    if (errorStream != null) {
                        str = readStreamToString(errorStream);
                    }

                } else if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                    errorStream = httpURLConnection.getErrorStream();
                    String errorResponse = readStreamToString(errorStream);
                    throw new IOException((new StringBuilder("The response code returned with: ")).append(httpURLConnection.getResponseCode()).append(".\n").append("The response message is: ").append(errorResponse).toString());
                } else {
                    str = "";
                }
            } catch (Exception e) {
                throw e;
            }
        } finally {
            // Runs on success and on failure, so the stream read above is closed and the
            // connection is released in both cases.
            NdIOUtil.closeSafely(errorStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return str;
    }

    /**
     * Reads all lines and joins them with newlines, then turns each tab, newline and carriage
     * return into a space and trims the ends. For example, "a\n\tb" becomes "a\n\tb\n", then "a  b
     * ", and finally "a  b". The reader is closed even when reading fails.
     */
    private static String readStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer stringBuffer = new StringBuffer();
        String readString = "";

        try {
            while ((readString = reader.readLine()) != null) {
                stringBuffer.append(readString);
                stringBuffer.append('\n');
            }
        } catch (IOException e) {
            throw e;
        } finally {
            NdIOUtil.closeSafely(reader);
        }
        return stringBuffer.toString().replaceAll("[\\t\\n\\r]", " ").trim();
    }

    /**
     * Allows a write only for users with full access. The accessToken argument is looked up as a
     * user name, and an unknown name throws. Each permission set name is split at its last
     * underscore, so "Proj_A_FullAccess" gives project "Proj_A" and access "FullAccess". A name
     * without an underscore makes substring throw.
     */
    public static void checkWriteAccess(String projectId, String accessToken) throws NdRMAException {
        boolean hasAdminPrivilege = false;
        boolean hasProjectAccess = false;
        List<String> usernames = new ArrayList<String>();
        List<Long> usrIds = new ArrayList<>();
        List<String> usrPerms = null;
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        String sessionTokenFromRequest = accessToken;
        usernames.add(sessionTokenFromRequest);
        Map<String, NdSecrtyUser> userNameMap = dao.getUsersByNames(usernames);
        if (userNameMap.get(sessionTokenFromRequest) == null)
            throw new NdRMAException(NdStrings.lookup("DeleteOperationNotAllowed"));
        usrIds.add(userNameMap.get(sessionTokenFromRequest).getUserPartyId());
        Map<Integer, List<String>> mapIdtoPermissions = dao.getPermissionSetNamesByUserIds(usrIds, null);
        usrPerms = mapIdtoPermissions.get(usrIds.get(0));
        if (usrPerms != null) {
            for (Object perm : usrPerms) {
                String projName = perm.toString().substring(0, perm.toString().lastIndexOf("_"));
                String access = perm.toString().substring(perm.toString().lastIndexOf("_") + 1);
                // Full access on the project grants the write. Any permission on the project marks
                // it as having explicit access, which stops the default fallback below.
                if (projectId.equals(projName) && access.equalsIgnoreCase(FULL_ACCESS_PERMISSION)) {
                    hasAdminPrivilege = true;
                }
                if (projectId.equals(projName)) {
                    hasProjectAccess = true;
                }
            }
        }

        // Default_FullAccess counts only when the user has no permission at all for this project.
        // So a user with "Proj_ReadOnlyAccess" is refused even when they also hold the default
        // full access.
        if (!hasProjectAccess && usrPerms != null && usrPerms.contains("Default_FullAccess")) {
            hasAdminPrivilege = true;
        }
        if (!hasAdminPrivilege)
            throw new NdRMAException(NdStrings.lookup("DeleteOperationNotAllowed"));

    }

    /**
     * Expects userRolesMap to map a user name to that user's role and envId values. It is true
     * only for the component admin role with envId "design". A user who is missing, or has another
     * role or env, gets false.
     */
    public static boolean isDesignAdmin(Map<String, Map<String, String>> userRolesMap, String userName) {
        String role = null;
        String envId = null;
        if (userRolesMap.get(userName) != null) {
            role = (userRolesMap.get(userName).get(ROLE_KEY));
            envId = (userRolesMap.get(userName).get(ENVID_KEY));
            if (ComponentUserRole.COMPONENT_ADMIN.getValue().equals(role) && DESIGN_ENV_ID.equals(envId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isDesignAdmin, but with envId "global".
     */
    public static boolean isGlobalAdmin(Map<String, Map<String, String>> userRolesMap, String userName) {
        String role = null;
        String envId = null;
        if (userRolesMap.get(userName) != null) {
            role = (userRolesMap.get(userName).get(ROLE_KEY));
            envId = (userRolesMap.get(userName).get(ENVID_KEY));
            if (ComponentUserRole.COMPONENT_ADMIN.getValue().equals(role) && GLOBAL_ENV_ID.equals(envId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Immutable holder of a user's name parts and role string, set once in the constructor.
     */
    public static class UserDetails {
        private String firstName;
        private String lastName;
        private String role;

        public UserDetails(String firstName, String lastName, String role) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.role = role;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getRole() {
            return role;
        }
    }

}
