/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPContext, which is not available to this
 * build. A plain stand-in for the deployment platform's view of the signed-in user and the component: each value
 * is the platform setting of its name (see NdDMPUtil.getDmpProperty); roles are given in DMP_USER_ROLES as
 * "role=env1|env2;role2=env1". Nothing is set, so outside a configured platform all are null or empty.
 */
package com.quarilix.server.deploy.dmp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NdDMPContext {

    private static final NdDMPContext instance = new NdDMPContext();

    public static NdDMPContext getInstance() {
        return instance;
    }

    public String getEnv(String name) {
        return NdDMPUtil.getDmpProperty(name);
    }

    public String getUserId() {
        return getEnv("DMP_USER_ID");
    }

    /** Whether the platform hosts the component on its cloud: DMP_HOSTED_ON_FAC "true". */
    public boolean isHostedOnFAC() {
        return Boolean.parseBoolean(getEnv("DMP_HOSTED_ON_FAC"));
    }

    public String getUserName() {
        return getEnv("DMP_USER_NAME");
    }

    public String getUserAccessToken() {
        return getEnv("DMP_USER_ACCESS_TOKEN");
    }

    public String getOrganizationId() {
        return getEnv("DMP_ORGANIZATION_ID");
    }

    public String getSolutionUUID() {
        return getEnv("DMP_SOLUTION_UUID");
    }

    public String getComponentUUID() {
        return getEnv("DMP_COMPONENT_UUID");
    }

    public String getComponentInstanceUUID() {
        return getEnv("DMP_COMPONENT_INSTANCE_UUID");
    }

    public String getComponentURL() {
        return getEnv("DMP_COMPONENT_URL");
    }

    /** The component URL; the internal one when asked for and set. */
    public String getComponentURL(boolean internal) {
        String url = internal ? getEnv("DMP_COMPONENT_INTERNAL_URL") : null;
        return url != null ? url : getComponentURL();
    }

    public String getComponentWsdlURL(String projectId) {
        return getComponentWsdlURL(projectId, false);
    }

    public String getComponentWsdlURL(String projectId, boolean internal) {
        String url = getComponentURL();
        return url == null ? null : url + "/" + projectId + "?wsdl";
    }

    public String getFicoDriveServiceProviderURL() {
        return getEnv("DMP_DRIVE_SERVICE_PROVIDER_URL");
    }

    public String getFicoDriveServiceInstanceURL() {
        return getEnv("DMP_DRIVE_SERVICE_INSTANCE_URL");
    }

    public Map<String, List<String>> getUserComponentRolesWithEnvIds() {
        Map<String, List<String>> roles = new HashMap<String, List<String>>();
        String spec = getEnv("DMP_USER_ROLES");
        if (spec != null) {
            for (String entry : spec.split(";")) {
                String[] kv = entry.split("=", 2);
                if (kv[0].trim().length() > 0) {
                    roles.put(kv[0].trim(), kv.length > 1 ? Arrays.asList(kv[1].split("\\|")) : Arrays.<String>asList());
                }
            }
        }
        return roles;
    }

    public boolean isUserAdministrator() {
        return getUserComponentRolesWithEnvIds().containsKey("COMPONENT_ADMIN");
    }

    public boolean isUserConfigurer() {
        return getUserComponentRolesWithEnvIds().containsKey("COMPONENT_CONFIGURER");
    }

    public boolean isUserApprover() {
        return getUserComponentRolesWithEnvIds().containsKey("COMPONENT_APPROVER");
    }

    /** user id -> map holding the user's "role" in the design environment (DMP_DESIGN_USER_ROLES "user=role;..."). */
    public Map getUsersComponentRoleInDesingEnv() {
        Map users = new HashMap();
        String spec = getEnv("DMP_DESIGN_USER_ROLES");
        if (spec != null) {
            for (String entry : spec.split(";")) {
                String[] kv = entry.split("=", 2);
                if (kv.length == 2) {
                    Map m = new HashMap();
                    m.put("role", kv[1].trim());
                    users.put(kv[0].trim(), m);
                }
            }
        }
        return users;
    }

    public String getDMDatabaseURL() {
        return getEnv("DMP_DB_URL");
    }

    public String getDMDatabaseUser() {
        return getEnv("DMP_DB_USER");
    }

    public String getDMDatabasePassword() {
        return getEnv("DMP_DB_PASSWORD");
    }

    /** The user's component roles: the role names of DMP_USER_ROLES. */
    public List getUserComponentRole() {
        return new java.util.ArrayList<String>(getUserComponentRolesWithEnvIds().keySet());
    }

    /** The user's solution roles, from DMP_USER_SOLUTION_ROLES "role1;role2". */
    public List getUserSolutionRole() {
        java.util.Vector<String> roles = new java.util.Vector<String>();
        String spec = getEnv("DMP_USER_SOLUTION_ROLES");
        if (spec != null) {
            for (String role : spec.split(";")) {
                if (role.trim().length() > 0) {
                    roles.add(role.trim());
                }
            }
        }
        return roles;
    }

    public boolean isSolutionLocked() {
        return Boolean.parseBoolean(getEnv("DMP_SOLUTION_LOCKED"));
    }

    /** How many other users work in the component: setting DMP_OTHER_USERS (0 when not set). */
    public int getNumberOfOtherUsers() {
        String n = getEnv("DMP_OTHER_USERS");
        return n == null ? 0 : Integer.parseInt(n.trim());
    }

    public String getComponentAccessToken() {
        return getEnv("DMP_COMPONENT_ACCESS_TOKEN");
    }

    /** The component's users: the names listed in DMP_COMPONENT_USERS "user1;user2". */
    public java.util.Collection getComponentUserNames() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        String spec = getEnv("DMP_COMPONENT_USERS");
        if (spec != null)
            for (String n : spec.split(";"))
                if (n.trim().length() > 0) names.add(n.trim());
        return names;
    }

    public String getComponentUserRoles() {
        return getEnv("DMP_COMPONENT_USER_ROLES");
    }

    public String getDmpUsers() {
        return getEnv("DMP_USERS");
    }

    public String getUserEmail() {
        return getEnv("DMP_USER_EMAIL");
    }
}
