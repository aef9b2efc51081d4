/*
 * Builds the state handed to the client after an RMA session starts. getUpdatedExcludedPaths
 * merges a caller's excluded paths with the folder exclusions of the project's selected RMA
 * definition. getRmaSessionPrefsAfterLogin reads session properties, repository, project and HTTP
 * configuration and turns them into an ordered list of name/value preferences. Role information
 * comes from the authorization user object when authorization is on, otherwise from the DMP
 * context when DMP is enabled.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmad.NdDMPRMADefinitionSupport;
import com.quarilix.rmad.NdRMADefinition;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdNameValuePair;
import com.fico.dmp.manager.model.ComponentUserRole;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdRmaInitializationSupport {
    
    /**
     * Returns a new Vector: the basic list is cloned, so adding folder exclusions never changes
     * the caller's list, and a null basic list starts from an empty Vector. When folder exclusions
     * are requested, rmaProject must be an NdRmaProjectImpl or the cast fails.
     */
    public static Vector getUpdatedExcludedPaths(NdRmaProject rmaProject, Vector basicExcludedPaths,
                                                 boolean bIncludeFolderExclusions, boolean bFailIfProjectNotFound)
        throws NdRmaServerException
    {   
        // build list of excluded paths
        Vector excludedPaths = basicExcludedPaths != null?(Vector)basicExcludedPaths.clone():new Vector();
        if(bIncludeFolderExclusions)
        {
            NdPromProject promProject = ((NdRmaProjectImpl)rmaProject).getPromProject();
            if(promProject != null)
            {
                try
                {
                    String as[] = new String[0];

                    // With no selected RMA definition the array stays empty, so only the basic
                    // paths are returned.
                    NdRMADefinition rmad = NdDMPRMADefinitionSupport.getSelectedRMAD(promProject);
                    if(rmad != null) {

                        as =  NdDMPRMADefinitionSupport.getFolderExclusionList(rmad);
                    }

                    for(int i = 0; i < as.length; i++)
                    {
                        // Skips duplicates; e.g. basic [a, b] and folder exclusions [b, c] give
                        // [a, b, c], keeping the original order.
                        if(!excludedPaths.contains(as[i]))
                            excludedPaths.addElement(as[i]);
                    }
                }
                catch(NdRomException ex)
                {
                    // Repository errors from reading the definition are rewrapped so callers only
                    // handle NdRmaServerException.
                    throw new NdRmaServerException(ex);
                }
            }
            else
            {
                // Without a project, the flag decides between failing with a localized message and
                // returning the copied basic list unchanged.
                if(bFailIfProjectNotFound)
                    throw new NdRmaServerException(NdStrings.getString("ProjectNotFoundUpdatingExclusionList"));
            }
        }
        return excludedPaths;
    }

    /**
     * Session properties and repository are dereferenced directly and must be non-null; the
     * project and the HTTP config may be null. Some entries are always added (project name, flags,
     * login time, repository types, full-access flag), while user, default instance and role
     * entries are added only when their conditions hold.
     */
    public static ArrayList getRmaSessionPrefsAfterLogin(NdRmaSession session, NdRmaHttpConfiguration rmaHttpConfig)
            throws NdRMAException {

        ArrayList sessionPrefs = new ArrayList();

        NdRmaSessionProperties sessionProps = session.getSessionProperties();
        NdRmaRepository repository = session.getRepository();
        NdRmaProject project = session.getProject();

        // user
        String user = sessionProps.getUserNameConnectionArgPropertyName();
        // CURRENT_USER is added only when NdRmaServiceSupport.isValueSignificant accepts the
        // value.
        if(NdRmaServiceSupport.isValueSignificant(user))
            sessionPrefs.add(new NdNameValuePair("CURRENT_USER", user));
        // project
        String projectName = "";
        // Any failure reading the display name is ignored, so CURRENT_PROJECT_NAME is always
        // present, as an empty string when there is no project or the lookup throws.
        try {
            if (project != null)
        	projectName = project.getDisplayName();
        } catch(Exception ex) {
        }
        sessionPrefs.add(new NdNameValuePair("CURRENT_PROJECT_NAME", projectName));
        // multi-project flag
        boolean bMultiProject = sessionProps.isMultiProjectEnvironment();
        sessionPrefs.add(new NdNameValuePair("IS_MULTI_PROJECT", new Boolean(bMultiProject)));

        // login timestamp
        long timestamp = sessionProps.getLoggedInSinceTimestamp();
        // The stored login time in milliseconds is wrapped in a Date and formatted by the
        // repository rather than a fixed pattern.
        Date ts = new Date(timestamp);
        String loginTimeStr = repository.formatDateForDisplay(ts);
        sessionPrefs.add(new NdNameValuePair("LOGIN_TIME", loginTimeStr));
        // private workspace used at login
        boolean bPrivateWorkspaceUsed = sessionProps.isPrivateWorkspaceUsed();
        sessionPrefs.add(new NdNameValuePair("PRIVATE_WORKSPACE_USED", new Boolean(bPrivateWorkspaceUsed)));

        boolean bIsVersionControlled = repository.isVersionControlled();
        sessionPrefs.add(new NdNameValuePair("IS_VERSION_CONTROLLED", new Boolean(bIsVersionControlled)));
        
        // add default instance
        if (rmaHttpConfig != null) {
            String defaultInstancePath = rmaHttpConfig.getDefaultInstancePath();
            if (defaultInstancePath != null)
                sessionPrefs.add(new NdNameValuePair("DEFAULT_INSTANCE", defaultInstancePath));

            // Added only when edit mode is on in the configuration; it carries the same path value
            // as DEFAULT_INSTANCE.
            if (rmaHttpConfig.isDefaultEditMode()) {
                sessionPrefs.add(new NdNameValuePair("DEFAULT_INSTANCE_EDIT_MODE", defaultInstancePath));
            }
        }

        // Add user roles and features
        boolean authorizationEnabled = sessionProps.isAuthorizationEnabled();
        if(authorizationEnabled)
        {
            // Roles are read from the user object stored under "userObject"; without it no role
            // entries are added.
            NdIRmaUser user1 = (NdIRmaUser)sessionProps.getSessionProperty("userObject");
            if(user1 != null)
            {
                Set userRoleSet = user1.getNativeBeanUserObject().getSecrtyUserRole();
                StringBuffer userRoles = new StringBuffer();
                // Role names are joined with "::" only between entries, e.g. Admin and Author give
                // "Admin::Author"; an empty set gives an empty string.
                for(Iterator iter = userRoleSet.iterator(); iter.hasNext();)
                {
                    NdSecrtyUserRole userRole = (NdSecrtyUserRole)iter.next();
                    userRoles.append(userRole.getRoleName());
                    if (iter.hasNext()) { userRoles.append("::"); }
                }
                
                String roleFeatures = NdLcmUtils.getRoleFeaturesMappingsAsJson();
                sessionPrefs.add(new NdNameValuePair("USER_ROLES", userRoles.toString()));
                sessionPrefs.add(new NdNameValuePair("USER_ROLE_FEATURES", roleFeatures));
            }
        }
        else
        {
            if(NdDMPUtil.isDmpEnabled())
            {
                NdDMPContext dmpContext = NdDMPUtil.getDmpContext();
                // Only users whose DMP component roles include the component admin value get a
                // role entry in this branch.
                if(dmpContext != null && dmpContext.getUserComponentRole() != null
                        && dmpContext.getUserComponentRole().contains(ComponentUserRole.COMPONENT_ADMIN.getValue()))
                {
                    String role = "DMPOwner";

                    // role features
                    JSONObject roleFeatures = new JSONObject();
                    JSONArray featureArray = new JSONArray();
                    JSONObject feature = new JSONObject();
                    int featureId = 4;
                    // Produces {"DMPOwner":[{"featureId":4,"featureName":"BREAK_LOCK"}]}; both
                    // role entries are added only after every put succeeds, so a JSONException
                    // leaves neither in the list.
                    try
                    {
                        feature.put("featureId", new Integer(featureId));
                        feature.put("featureName", "BREAK_LOCK");
                        featureArray.put(feature);

                        roleFeatures.put(role, featureArray);

                        sessionPrefs.add(new NdNameValuePair("USER_ROLES", role));
                        sessionPrefs.add(new NdNameValuePair("USER_ROLE_FEATURES", roleFeatures.toString()));
                    }
                    catch (JSONException e)
                    {
                        // do nothing
                    }
                }
            }
        }

        // Business user project or not

        boolean bIsBusinessUserProject = NdProjectCreationHandler.isBusinessUserProject(project);

        sessionPrefs.add(new NdNameValuePair("IS_BUSINESS_USER_PROJECT", new Boolean(bIsBusinessUserProject)));

        // The numeric repository types are sent as strings via String.valueOf.
        String versioningType = String.valueOf(repository.getRepositoryVersioningType());
        String repositoryType = String.valueOf(repository.getRepositoryType());

        sessionPrefs.add(new NdNameValuePair("REPOSITORY_VERSIONING_TYPE", versioningType));
        sessionPrefs.add(new NdNameValuePair("REPOSITORY_TYPE", repositoryType));

        // full access permissions
        boolean fullAccessPermission = true;
        // Full access defaults to true and is narrowed only when authorization or DMP is active
        // and a project exists to check.
        if(authorizationEnabled || NdDMPUtil.isDmpEnabled())
        {
            if(project != null)
            {
                fullAccessPermission = NdRmaAuthorizationSupport.isModifiableEntry(project);
            }
        }

        sessionPrefs.add(new NdNameValuePair("HAS_FULL_ACCESS_PERMISSION", new Boolean(fullAccessPermission)));
        return(sessionPrefs);
    }
}
