/*
 * Serves the admin user-management page. Each request is checked for the EDIT_USERS right, then
 * routed by its numeric command code to list or view users, save (create or update) a user, or
 * soft-delete one. The JSON string produced is returned to the client inside a CDATA section of an
 * XML document. Persistence goes through NdRmaAdminUserPageHandler and the authorization DAO.
 * Every successful save or delete writes an audit entry pairing the user as it was before with the
 * user as saved. Saves validate the username, email and password before anything is written, and
 * map selected groups to user roles and selected roles to permission-set authorizations.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Process Admin User Actions.
 *
 */

public class NdAdminUserPageCommandProcessor extends NdAbstractAdminCommandProcessor
{

    public NdAdminUserPageCommandProcessor()
    {
    }

    /**
     * Access is checked first, so a caller without EDIT_USERS gets an exception before any
     * parameter is read or any data changes. The command's JSON text is then placed in a CDATA
     * section under data/json-data, which keeps characters such as < and & in the JSON from being
     * read as XML markup.
     */
    @Override
    public Document execute(NdActionRequest requestIn) throws NdRmaServerException
    {
        // Ensuring access. Throws exception if don't
        checkAccess(requestIn, "EDIT_USERS");

        NdAction action = requestIn.getAction();
        int commandCode = getCommandCodeFromRequest(requestIn);
        NdRmaSession session = getRmaSession(requestIn);

        String commandOutput = processCommand(commandCode, session, action);

        //Forming the xml for the client
        Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element respElement = document.createElement("data");

        // create new element named 'json-data'
        Element createElement = document.createElement("json-data");
        CDATASection cdataResult = document.createCDATASection(commandOutput);
        createElement.appendChild(cdataResult);
        respElement.appendChild(createElement);

        document.appendChild(respElement);
        // The data element is both the root of the local document and the action's response
        // payload; the returned document comes from the action, not from the local document built
        // here.
        action.setResponseData(respElement);

        return action.getDocument(true);
    }

    /**
     * Rejects the request when PageViewRequested is missing or empty, then dispatches: code 1
     * reads page data, 2 saves a user and 4 deletes one. Any other code, 3 included, matches no
     * case and leaves the command output null.
     */
    private String processCommand(int commandCode, NdRmaSession session,
                                  NdAction action) throws NdRmaServerException
    {
        String returnString = null;
        String pageViewRequested = getParameter("PageViewRequested", action);
        if (pageViewRequested != null && !"".equals(pageViewRequested))
        {
            switch (commandCode)
            {
                case 1:
                {
                    returnString = getUserPageData(action, session);
                    break;
                }
                case 2:
                {
                    returnString = saveUser(action, session);
                    break;
                }
                case 4:
                {
                    returnString = deleteUser(action, session);
                    break;
                }
            }
            return returnString;
        }
        else
        {
            // throwing exception for missing command var
            throw new NdRmaServerException(
                    NdStrings.formatMessage("MissingRequestParameter", "PageViewRequested"));
        }
    }

    private String deleteUser(NdAction action, NdRmaSession session)
            throws NdRmaServerException
    {
        // The id must be numeric: Long.valueOf throws NumberFormatException for a missing or
        // non-numeric elm_userId, and that unchecked exception escapes rather than an
        // NdRmaServerException.
        String userIdStr = getParameter("elm_userId", action);
        String toClient = null;
        NdSecrtyUser user = NdRmaAdminUserPageHandler
                .getUser(Long.valueOf(userIdStr));
        // The same id is looked up again to supply the before-image passed to the audit log as
        // oldUser.
        NdSecrtyUser oldUser = NdRmaAdminUserPageHandler
                .getUser(Long.valueOf(userIdStr));
        // Deletion is a soft delete: the row stays, and only its status code becomes Deleted
        // before it is saved.
        user.setRowStatusCd("Deleted");
        NdSecrtyUser newUser = user;
        NdSecrtyUser savedUser = NdRmaAdminUserPageHandler.saveUser(newUser);
        // Success is audited as soon as the save returns. If building the JSON reply then fails, a
        // failure entry is written as well and the JSONException is wrapped.
        NdRmaAdminAuditSupport.logUserModification(session,
                NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS, oldUser, savedUser);
        try
        {
            JSONObject json = new JSONObject();
            String userDetail = getJsonString(savedUser);
            json.put("userdetail", userDetail);
            toClient = json.toString();
        }
        catch (JSONException e)
        {
            NdRmaAdminAuditSupport.logUserModification(session,
                    NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE, oldUser,
                    newUser);
            throw new NdRmaServerException(e);
        }
        return toClient;
    }

    /**
     * SaveUser as SubCommand updates the user named by elm_userId; any other value, including
     * none, creates a new user. Only JSONException is caught and audited as a failure, so
     * validation errors and duplicate names propagate as NdRmaServerException with no audit entry.
     */
    private String saveUser(NdAction action, NdRmaSession session)
            throws NdRmaServerException
    {
        String toClient = null;
        getParameter("PageViewRequested", action);
        String email = getParameter("elm_email", action);
        String fName = getParameter("elm_firstname", action);
        String lname = getParameter("elm_lastname", action);
        String password = getParameter("elm_password", action);
        String status = getParameter("elm_status", action);
        // A nonblank password is encrypted straight away, so every later use of password in this
        // method, including the checks and the stored value, sees the encrypted form.
        if (password != null && !"".equals(password.trim()))
        {
            password = encryptPassword(session, password);
        }
        String userName = getParameter("elm_username", action);
        // Surrounding spaces are dropped so the uniqueness lookups and the stored name use the
        // trimmed value; a name of only spaces becomes empty and is rejected by validateUsername.
        if (null != userName)
        {
            userName = userName.trim();
        }
        // usertmp is never saved; it only carries the submitted name and contact details into
        // validatePassword.
        NdSecrtyUser usertmp = new NdSecrtyUser();
        usertmp.setEmailId(email);
        usertmp.setFirstName(fName);
        usertmp.setLastName(lname);
        usertmp.setUserName(userName);
        validateUsername(userName);
        validateEmailId(email);

        // A blank password skips validation here. On update it means the stored password is kept;
        // on create the user is inserted with no password set.
        if (password != null && !"".equals(password.trim()))
        {
            NdAdminHelper.validatePassword(usertmp, password);
        }

        String[] groupAry = action.getRequestParameterValues("elm_selectGroups");
        String[] roleAry = action.getRequestParameterValues("elm_selectRoles");
        String subCommand = getParameter("SubCommand", action);
        String userIdStr = null;
        NdSecrtyUser newUser = null;
        // The elm_selectGroups ids become role objects, stored as the user's roles, while the
        // elm_selectRoles ids become permission sets, stored as authorizations.
        List groupLst = NdRmaAdminUserPageHandler
                .getRolesWithIds(groupAry);
        List roleLst = NdRmaAdminUserPageHandler
                .getPermissionSets(roleAry);
        Set userGroups = new HashSet(groupLst);
        NdSecrtyUser oldUser = null;
        try
        {
            NdSecrtyUser savedUser;
            if ("SaveUser".equals(subCommand))
            {
                userIdStr = getParameter("elm_userId", action);
                newUser = NdRmaAdminUserPageHandler
                        .getUser(Long.valueOf(userIdStr));
                oldUser = NdRmaAdminUserPageHandler
                        .getUser(Long.valueOf(userIdStr));
                // On update a name match is a conflict only when it belongs to a different party
                // id, so saving a user under its own unchanged name passes. Example: user 7
                // renamed to a name held by user 9 fails with UserAlreadyExists.
                NdSecrtyUser checkForUser = NdDataAccessorFactory
                        .getAuthorizationDao().findUserByName(
                                userName);
                if (checkForUser != null
                        && !checkForUser.getUserPartyId().equals(
                        newUser.getUserPartyId()))
                {
                    throw new NdRmaServerException(NdStrings.formatMessage(
                            "UserAlreadyExists", userName));
                }
                // Authorizations are built from the loaded user, so each one carries that user's
                // existing party id.
                Set authSet = buildAuthorizations(newUser, roleLst);
                newUser.setFirstName(fName);
                newUser.setLastName(lname);
                newUser.setUserName(userName);
                newUser.setEmailId(email);
                // The stored password and the submitted one, already encrypted above, are both
                // decrypted and compared; equal plaintexts are refused with SamePassword, so an
                // update cannot set the current password again.
                String existingPwd = newUser.getUserPassword();
                if (NdRMAEncryptionUtil
                        .decryptPasswordWithDefaultEncryptionManager(
                                existingPwd).equals(
                        NdRMAEncryptionUtil
                                .decryptPasswordWithDefaultEncryptionManager(password)))
                {
                    throw new NdRmaServerException(NdStrings.formatMessage(
                            "SamePassword", password));
                }
                else if (password != null && !"".equals(password.trim()))
                {
                    newUser.setUserPassword(password);
                }
                else
                {
                    // Without a new password the stored one is kept, but it must still pass
                    // validatePassword; if it fails, the save is refused with changePassword so
                    // the administrator has to supply a new one.
                    try
                    {
                        NdAdminHelper.validatePassword(newUser, existingPwd);
                    }
                    catch (NdRmaServerException e)
                    {
                        // the existing password no longer passes validation
                        throw new NdRmaServerException(NdStrings.formatMessage(
                                "changePassword", ""));
                    }
                }
                // Status, roles and authorizations replace the user's previous values with exactly
                // the current selection, so roles or permission sets left unselected are no longer
                // set on the user.
                newUser.setRowStatusCd(status);
                newUser.setSecrtyUserRole(userGroups);
                newUser.setSecrtyAuthorizations(authSet);
                savedUser = NdRmaAdminUserPageHandler.saveUser(newUser);
            }
            else
            {
                // On create, any existing user with the name is a conflict, whatever its id.
                NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
                validateUsername(userName);
                NdSecrtyUser checkForUser = dao.findUserByName(userName);
                if (checkForUser != null)
                {
                    throw new NdRmaServerException(NdStrings.formatMessage(
                            "UserAlreadyExists", userName));
                }
                // An empty NdSecrtyUser is the before-image for the audit entry of a creation.
                oldUser = new NdSecrtyUser();
                newUser = new NdSecrtyUser();
                newUser.setFirstName(fName);
                newUser.setLastName(lname);
                newUser.setUserName(userName);
                if (password != null && !"".equals(password.trim()))
                {
                    newUser.setUserPassword(password);
                }
                newUser.setRowStatusCd(status);
                newUser.setEmailId(email);
                newUser.setSecrtyUserRole(userGroups);
                // The user is inserted before authorizations are built, so buildAuthorizations
                // reads the party id of the user returned by the insert; the second save then
                // stores the authorizations and roles on it.
                NdSecrtyUser insertedUser = NdRmaAdminUserPageHandler.insertUser(newUser);
                Set authSet = buildAuthorizations(insertedUser, roleLst);
                insertedUser.setSecrtyAuthorizations(authSet);
                insertedUser.setSecrtyUserRole(userGroups);
                savedUser = NdRmaAdminUserPageHandler.saveUser(insertedUser);
            }
            // The saved user is read again by party id, and that fresh copy is what both the audit
            // entry and the reply describe.
            NdSecrtyUser userFromCion = NdRmaAdminUserPageHandler
                    .getUser(savedUser.getUserPartyId());
            NdRmaAdminAuditSupport.logUserModification(session,
                    NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS, oldUser,
                    userFromCion);
            JSONObject json = new JSONObject();
            String userDetail = getJsonString(userFromCion);
            json.put("userdetail", userDetail);
            // The reply also carries the full role and permission-set lists under allgroups and
            // allRoles respectively, the same keys getUserPageData uses.
            List rolelst = NdRmaAdminUserPageHandler.getAllRoles();
            List permsetlst = NdRmaAdminUserPageHandler.getAllPermissionSets();
            String allgroups = getJsonString(rolelst);
            String allRoles = getJsonString(permsetlst);
            json.put("allgroups", allgroups);
            json.put("allRoles", allRoles);
            toClient = json.toString();
        }
        catch (JSONException e)
        {
            NdRmaAdminAuditSupport.logUserModification(session,
                    NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE, oldUser,
                    newUser);
            throw new NdRmaServerException(e);
        }
        return toClient;
    }

    /**
     * Rejects a null or empty name, any name containing one of < > : " / \ | ? *, and any name
     * beginning with a dot. Example: jdoe passes, while j/doe and .jdoe both throw
     * ProvideValidName. Spaces and other punctuation are not checked.
     */
    protected void validateUsername(String username)
            throws NdRmaServerException
    {
        if (null != username && 0 != username.length())
        {
            if (null == username
                    || username.matches(".*[<>:\"/\\\\|?*]+.*")
                    || username.startsWith("."))
            {
                throw new NdRmaServerException(NdStrings.formatMessage(
                        "ProvideValidName", username));
            }
        }
        else
        {
            // username must not be empty
            throw new NdRmaServerException(NdStrings.formatMessage(
                    "ProvideValidName", username));
        }
    }

    protected void validateEmailId(String emailaddr)
            throws NdRmaServerException
    {
        if (emailaddr != null && !"".equals(emailaddr.trim())
                && !emailaddr.matches("^[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*@[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"))
        {
            throw new NdRmaServerException(NdStrings.formatMessage(
                    "ProvideValidEmailId", emailaddr));
        }
    }

    /**
     * Builds one Active authorization per permission set in roleLst, each pointing at newUser,
     * whose party id fills the owner, created-by and last-updated-by fields. The id is read as it
     * is at call time, which is why the create path calls this only after insertUser. An empty
     * list gives an empty set.
     */
    private Set buildAuthorizations(NdSecrtyUser newUser, List roleLst)
    {
        Set authSet = new HashSet();
        Iterator iterator = roleLst.iterator();
        while (iterator.hasNext())
        {
            NdSecrtyPermissionSet secrtyRole;
            secrtyRole = (NdSecrtyPermissionSet) iterator.next();
            NdSecrtyAuthorization secrtyAuthorization = new NdSecrtyAuthorization();
            // The created and last-updated timestamps come from two separate Date calls and can
            // differ by a few milliseconds.
            secrtyAuthorization.setLastUpdatedDttm(new Date());
            secrtyAuthorization
                    .setAuthorizationTypeStrg("random");
            secrtyAuthorization.setCreatedByUserId(newUser.getUserPartyId());
            secrtyAuthorization.setCreatedDttm(new Date());
            secrtyAuthorization.setLastUpdatedByUserId(newUser
                    .getUserPartyId());
            secrtyAuthorization
                    .setRowStatusCd("Active");
            secrtyAuthorization.setSecrtyUserByCreatedByUserId(newUser);
            secrtyAuthorization.setUserPartyId(newUser.getUserPartyId());
            secrtyAuthorization.setSecrtyPermissionSet(secrtyRole);
            authSet.add(secrtyAuthorization);
        }
        return authSet;
    }

    /**
     * Delegates to NdRmaAdminUserPageHandler.encryptText; only the password text is passed on.
     */
    private String encryptPassword(NdRmaSession session, String password)
            throws NdRmaServerException
    {
        return NdRmaAdminUserPageHandler.encryptText(password);
    }

    /**
     * Answers the read-only views selected by SubCommand, which is required and compared ignoring
     * case. ViewCreateUser returns the role and permission-set lists with their mapping, List
     * returns the users, and ViewEditUser adds one user's detail to those lists. An unrecognised
     * SubCommand returns an empty string.
     */
    private String getUserPageData(NdAction action, NdRmaSession session)
            throws NdRmaServerException
    {
        String returnData = "";
        try
        {
            getParameter("PageViewRequested", action);
            String userIdStr = null;
            String subCommand = getParameter("SubCommand", action);
            if (subCommand == null || "".equals(subCommand))
            {
                throw new NdRmaServerException(NdStrings.formatMessage(
                        "MissingRequestParameter", "SubCommand"));
            }
            if ("ViewCreateUser".equalsIgnoreCase(subCommand))
            {
                List rolelst = NdRmaAdminUserPageHandler.getAllRoles();
                List permsetlst = NdRmaAdminUserPageHandler.getAllPermissionSets();
                Map rolePermSetMap = NdRmaAdminUserPageHandler.getRolePermSetMappings();
                String allgroups = getJsonString(rolelst);
                String allRoles = getJsonString(permsetlst);
                JSONObject json = new JSONObject();
                json.put("allgroups", allgroups);
                json.put("allRoles", allRoles);
                json.put("rolePermSetMap", rolePermSetMap);
                returnData = json.toString();
            }
            else if ("List".equalsIgnoreCase(subCommand))
            {
                NdRmaRepository rep = session.getRepository();
                List lst = NdRmaAdminUserPageHandler.getAllUsers();

                // the "admin" user is left out in DMP mode and for
                // version controlled repositories of versioning type other than 1
                List newLst = new ArrayList();
                // Read once before the loop; these repository settings decide whether admin is
                // dropped below.
                boolean isRepoVC = rep.isVersionControlled();
                int repoVCType = rep.getRepositoryVersioningType();
                for (int i = 0; i < lst.size(); i++)
                {
                    NdSecrtyUser user = (NdSecrtyUser) lst.get(i);
                    // In DMP mode a user named admin, in any letter case, is skipped and left out
                    // of the reply, though it stays in lst.
                    if (user.getUserName().equalsIgnoreCase("admin"))
                    {
                        if (NdDMPUtil.isDmpEnabled())
                        {
                            continue;
                        }
                    }
                    // For a version-controlled repository whose versioning type is not 1, only the
                    // exact lowercase name admin is removed, and from lst itself. Example: with
                    // admin at index 0, removal shifts the next user to index 0, i drops to -1,
                    // and the loop's increment brings it back to 0.
                    if (isRepoVC && repoVCType != 1)
                    {
                        if (user.getUserName().equals("admin"))
                        {
                            lst.remove(i);
                            // step back so the element shifted into this index is not skipped
                            i--;
                            continue;
                        }
                    }

                    // Display values are filled in place on the loaded beans: the last-update time
                    // is converted for display, null names and email become empty strings, and the
                    // status code is replaced by its localised message.
                    if (user.getLastUpdatedDttm() != null)
                    {
                        user.setLastUpdatedDttmStr(convertGMTDateToOtherTimeZone(user.getLastUpdatedDttm()));
                    }
                    else if (user.getLastUpdatedDttm() == null)
                    {
                        user.setLastUpdatedDttmStr("");
                    }
                    if (user.getFirstName() == null)
                    {
                        user.setFirstName("");
                    }
                    if(user.getLastName() == null)
                    {
                        user.setLastName("");
                    }
                    if (user.getEmailId() == null)
                    {
                        user.setEmailId("");
                    }
                    user.setRowStatusCd(NdStrings.getMessage(user.getRowStatusCd()));
                    newLst.add(user);
                }

                returnData = getJsonString(newLst);
            }
            else if ("ViewEditUser".equalsIgnoreCase(subCommand))
            {
                // The same numeric elm_userId rule as in deleteUser applies; the reply reuses
                // allgroups and allRoles for roles and permission sets.
                userIdStr = getParameter("elm_userId", action);
                String user = getJsonString(NdRmaAdminUserPageHandler
                        .getUser(Long.valueOf(userIdStr)));
                JSONObject json = new JSONObject();
                json.put("userdetail", user);
                List rolelst = NdRmaAdminUserPageHandler.getAllRoles();
                List allPermSets = NdRmaAdminUserPageHandler.getAllPermissionSets();
                Map rolePermSetMap = NdRmaAdminUserPageHandler.getRolePermSetMappings();
                String allgroups = getJsonString(rolelst);
                String allPermissionSets = getJsonString(allPermSets);
                json.put("allgroups", allgroups);
                json.put("allRoles", allPermissionSets);
                json.put("rolePermSetMap", rolePermSetMap);
                returnData = json.toString();
            }
        }
        catch (JSONException jse)
        {
            throw new NdRmaServerException(jse);
        }
        return returnData;
    }
}
