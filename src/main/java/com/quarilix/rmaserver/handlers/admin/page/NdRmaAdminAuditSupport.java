/*
 * Turns before-and-after copies of an administered permission set or user into a set of audit
 * attributes and writes them as one admin audit log entry. Each public log method reads the audit
 * session bean that the session holds under AUDIT_LOG_SESSION_START_BEAN, builds an NdAuditLog
 * stamped with the current GMT date, attaches the attributes from its matching private builder,
 * and hands the entry to the factory's logger. The builders compare old and new values field by
 * field through createInstance, which yields null for an unchanged value, and addAttribute drops
 * those nulls, so unchanged plain fields stay out of the log.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NdRmaAdminAuditSupport
{
	/**
	 * Joins role names and permission set names into one string; with two names A and B the result
	 * is "A ,B".
	 */
	private static final String SEPARATOR = " ,";

    /**
     * Logs a permission set change under the admin type and permission sub-type, passing comments
     * through to the entry.
     */
    public static void logPermissionSetModification(NdRmaSession session, String comments, NdSecrtyPermissionSet oldPS, NdSecrtyPermissionSet newPS)
  {
     // The session must already hold the audit session bean under this key; a value of any other
     // type fails the cast.
     NdAuditLogSession auditLogSessionBean= (NdAuditLogSession)session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
     String docLoc = session.getRepository().getRepositoryStorageLocation();
     NdAuditLog auditLog = new NdAuditLog(auditLogSessionBean, NdAuditLogType.AUDIT_LOG_TYPE_ADMIN_ID,
              NdAuditLogConstants.LOG_TYPE_ADMIN_SUB_TYPE_PERMISSION,
                  docLoc, null,  NdLcmUtils.getCurrentDateInGMT(),
              comments);

        Set auditLogAttributes = buildPermissionSetAttributes(oldPS, newPS);
        auditLog.setAuditLogsAttributes(auditLogAttributes);
        NdAuditLogFactory.getAuditLogger().writeLog(auditLog);      
    }            
    
  /**
   * Diffs two permission sets by resource path. The name attribute always appears; description and
   * status appear only when they differ. Each permission becomes an attribute whose values read
   * "operation - path": added ones have an empty old value, removed ones an empty new value, and
   * matched ones appear only when the operation changed.
   */
  private static Set buildPermissionSetAttributes(NdSecrtyPermissionSet oldPS, NdSecrtyPermissionSet newPS){
      Set attributes = new HashSet();
      // Built with the constructor rather than createInstance, so it is never null and records the
      // new name against an empty old value unless the loop below replaces it.
      NdAuditLogAttribute psetNameAttr = new NdAuditLogAttribute(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_NAME, "", newPS.getPermissionSetName());
      NdAuditLogAttribute psetDescAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_DESCRIPTION, oldPS.getDescription(), newPS.getDescription());
      NdAuditLogAttribute psetStatusAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_STATUS,oldPS.getRowStatusCd(), newPS.getRowStatusCd());
      List oldSsPerminsList = null;
      if(oldPS != null){
          oldSsPerminsList = oldPS.getSecrtyPermissions();
      }else{
          oldSsPerminsList = new ArrayList();
      }
      List newSsPerminsList = newPS.getSecrtyPermissions();
      Map oldNewPerms = new HashMap();
      NdSecrtyPermission ssPerms = null;
      // Indexes old permissions by resource path; if two share a path, the later one in the list
      // wins.
      for(int u = 0; u < oldSsPerminsList.size(); u++) {
        ssPerms = (NdSecrtyPermission)oldSsPerminsList.get(u);
         oldNewPerms.put(ssPerms.getSecrtyResource().getResourcePath(), ssPerms);
      }
      for(int i = 0; i < newSsPerminsList.size(); i++) {
          ssPerms = (NdSecrtyPermission)newSsPerminsList.get(i);
          String resourcePath = ssPerms.getSecrtyResource().getResourcePath();
        // No old permission sits on this path, so it is logged as added, e.g. old "" and new "READ
        // - /docs".
        if(oldNewPerms.get(resourcePath) == null) {
         NdAuditLogAttribute resoucePathAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_RESOURCEPATH, "", (ssPerms.getSecrtyOperation().getOperationName() + " - " + ssPerms.getSecrtyResource().getResourcePath()));
         addAttribute(attributes, resoucePathAttr);
         oldNewPerms.remove(resourcePath);
         continue;
     }
     // Matched path: the entry is removed at the end of this iteration, so after the loop the map
     // holds only permissions that were dropped.
     NdSecrtyPermission oldPerm = (NdSecrtyPermission)oldNewPerms.get(resourcePath);
     // The name is diffed only here, so a rename is logged with its old value only when at least
     // one resource path is shared; names differing only in letter case do not count as a rename.
     if(!oldPS.getPermissionSetName().equalsIgnoreCase(newPS.getPermissionSetName())) {
         psetNameAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_NAME,oldPS.getPermissionSetName(),newPS.getPermissionSetName());
     }
     // createInstance returns null when both strings are equal, so a path kept with the same
     // operation adds nothing, while "READ - /a" to "WRITE - /a" is logged.
     NdAuditLogAttribute resoucePathAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_RESOURCEPATH,
                (oldPerm.getSecrtyOperation().getOperationName() + " - " + oldPerm.getSecrtyResource().getResourcePath()), (ssPerms.getSecrtyOperation().getOperationName() + " - " + ssPerms.getSecrtyResource().getResourcePath()));
        addAttribute(attributes, resoucePathAttr);
        oldNewPerms.remove(resourcePath);
      }

      // Entries left over had no counterpart in the new set and are logged as removed, with an
      // empty new value.
      for(Iterator iter = oldNewPerms.keySet().iterator(); iter.hasNext();) {
          ssPerms = (NdSecrtyPermission)oldNewPerms.get((String)iter.next());
          NdAuditLogAttribute resoucePathAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_RESOURCEPATH,
              (ssPerms.getSecrtyOperation().getOperationName() + " - " + ssPerms.getSecrtyResource().getResourcePath()), "");
          addAttribute(attributes, resoucePathAttr);
      }

      addAttribute(attributes, psetNameAttr);
      addAttribute(attributes, psetDescAttr);
      addAttribute(attributes, psetStatusAttr);
      return attributes;
  }
  /**
   * Logs a user change under the admin type and user sub-type, using the same session bean lookup
   * and date stamp as the permission set path.
   */
  public static void logUserModification(NdRmaSession session, String comments, NdSecrtyUser oldUser, NdSecrtyUser newUser){
    // write audit entry
     NdAuditLogSession auditLogSessionBean= (NdAuditLogSession)session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
     String docLoc = session.getRepository().getRawRepositoryLocation();
     NdAuditLog auditLog = new NdAuditLog(auditLogSessionBean, NdAuditLogType.AUDIT_LOG_TYPE_ADMIN_ID,
              NdAuditLogConstants.LOG_TYPE_ADMIN_SUB_TYPE_USER,
                  docLoc, null,  NdLcmUtils.getCurrentDateInGMT(),
              comments);

        Set auditLogAttributes = buildUserAttributes(oldUser, newUser);
        auditLog.setAuditLogsAttributes(auditLogAttributes);
        NdAuditLogFactory.getAuditLogger().writeLog(auditLog);
  }           
    
  /**
   * Diffs two user records; oldUser must be non-null, and a record missing its party id or user
   * name is treated as a newly created user.
   */
  private static Set buildUserAttributes(NdSecrtyUser oldUser, NdSecrtyUser newUser){
    Set attributes = new HashSet();        
    boolean userCreated;
    NdAuditLogAttribute userIdentityAttr;    
    // For a new user the identity attribute is USER_CREATED with the new name; otherwise a
    // USERNAME attribute is always added, even when the name is unchanged, because it bypasses
    // createInstance.
    if(oldUser.getUserPartyId() == null || oldUser.getUserName() == null) {
         userCreated= true;
         userIdentityAttr = new NdAuditLogAttribute(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_USER_CREATED, "", newUser.getUserName());
    } else {
        userCreated = false;
            userIdentityAttr = new NdAuditLogAttribute();
            userIdentityAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_USERNAME);
            userIdentityAttr.setAuditLogAttributeOldValue(oldUser.getUserName());
            userIdentityAttr.setAuditLogAttributeCurrentValue(newUser.getUserName());
    }
    NdAuditLogAttribute firstNameAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_FIRSTNAME, oldUser.getFirstName(), newUser.getFirstName());            
    NdAuditLogAttribute lastNameAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_LASTNAME, oldUser.getLastName(), newUser.getLastName());                    
    NdAuditLogAttribute emailAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_EMAILID, oldUser.getEmailId(), newUser.getEmailId());
    NdAuditLogAttribute statusAttr = createInstance(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS, oldUser.getRowStatusCd(), newUser.getRowStatusCd());
    Set oldRoleSet = oldUser.getSecrtyUserRole();
    Set newRoleSet = newUser.getSecrtyUserRole();
    String oldStoredRoles = null;
    String newStorednewRoles = null;
    // Roles are compared only when both sets exist; an empty set leaves its joined string null, so
    // adding a first role logs null against e.g. "Admin".
    if(oldRoleSet != null && newRoleSet != null) {
        if(oldRoleSet.size() > 0) {
            StringBuffer ssrole1 = new StringBuffer();
            Iterator iterator = oldRoleSet.iterator();
            // Appends each name, and a separator only when another name follows, so there is no
            // trailing separator; order follows the set's iteration order.
            do {
                if(!iterator.hasNext()) {
                    break;
                }
                NdSecrtyUserRole secrtyRoles = (NdSecrtyUserRole)iterator.next();
                ssrole1.append(secrtyRoles.getRoleName());
                if(iterator.hasNext()) {
                     ssrole1.append(SEPARATOR);
                }
            } while(true);
            oldStoredRoles = ssrole1.toString();
        }
        if(newRoleSet.size() > 0) {
            StringBuffer ssrole1 = new StringBuffer();
            Iterator iterator1 = newRoleSet.iterator();
            do {
                if(!iterator1.hasNext()) {
                    break;
                }
                NdSecrtyUserRole secrtyRoles1 = (NdSecrtyUserRole)iterator1.next();
                ssrole1.append(secrtyRoles1.getRoleName());
                if(iterator1.hasNext()) {
                    ssrole1.append(SEPARATOR);
                }
            } while(true);
            newStorednewRoles = ssrole1.toString();
        }
        // The sets count as different unless the sizes match and each contains the other, which
        // relies on the role objects' equality.
        if(oldRoleSet.size() != newRoleSet.size() || !oldRoleSet.containsAll(newRoleSet) || !newRoleSet.containsAll(oldRoleSet)) {
            attributes.add(new NdAuditLogAttribute(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_ROLES_SET, oldStoredRoles, newStorednewRoles));
        }
    }
    Set oldPermissionPerSet = oldUser.getSecrtyPermissionSets();
    Set newPermissionPerSet = newUser.getSecrtyPermissionSets();
    String  oldPerSet = null;
    String newPerSet = null;
    // Permission sets are joined and compared the same way as roles.
    if(oldPermissionPerSet != null && newPermissionPerSet != null) {
        if(oldPermissionPerSet.size() > 0) {
            StringBuffer oldPerSetBuffer = new StringBuffer();
            Iterator oldPersetIterator = oldPermissionPerSet.iterator();
            do {
                if(!oldPersetIterator.hasNext()) {
                    break;
                }
                NdSecrtyPermissionSet ssPermissionPerSetSet = (NdSecrtyPermissionSet)oldPersetIterator.next();
                oldPerSetBuffer.append(ssPermissionPerSetSet.getPermissionSetName());
                if(oldPersetIterator.hasNext()) {
                    oldPerSetBuffer.append(SEPARATOR);
                }
            } while(true);
            oldPerSet = oldPerSetBuffer.toString();
        }
        if(newPermissionPerSet.size() > 0) {
            StringBuffer newPerSetBuffer = new StringBuffer();
            Iterator newPersetIterator = newPermissionPerSet.iterator();
            do {
                if(!newPersetIterator.hasNext()) {
                    break;
                }
                NdSecrtyPermissionSet ssPermissionPerSetSet1 = (NdSecrtyPermissionSet)newPersetIterator.next();
                newPerSetBuffer.append(ssPermissionPerSetSet1.getPermissionSetName());
                if(newPersetIterator.hasNext()) {
                    newPerSetBuffer.append(SEPARATOR);
                }
            } while(true);
            newPerSet = newPerSetBuffer.toString();
        }
        if(oldPermissionPerSet.size() != newPermissionPerSet.size() || !oldPermissionPerSet.containsAll(newPermissionPerSet) || !newPermissionPerSet.containsAll(oldPermissionPerSet)) {
            attributes.add(new NdAuditLogAttribute(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PERMISSION_SET, oldPerSet, newPerSet));
        }
    }
    // Both stored passwords are decrypted only to compare them; the attribute written holds the
    // changed marker in both value slots, never the password text.
    String oldPasswd = NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(oldUser.getUserPassword());
    String newPasswd = NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(newUser.getUserPassword());
    // Skipped for new users; for an existing one it is logged when the old password decrypts to
    // null or differs from the new one.
    if(!userCreated && (oldPasswd == null || oldPasswd != null && !oldPasswd.equals(newPasswd))) {
        attributes.add(new NdAuditLogAttribute(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PASSWORD, NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PASSWORD_CHANGED, NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_PASSWORD_CHANGED));
    }        
    addAttribute(attributes, userIdentityAttr);         
    addAttribute(attributes, lastNameAttr);                
    addAttribute(attributes, firstNameAttr);
    addAttribute(attributes, emailAttr);
    addAttribute(attributes, statusAttr);
    return attributes;
  }
  
  /**
   * Returns null when nothing worth logging changed: both values null, old null and new empty, or
   * old equal to new (case-sensitive). An old "" with a new null still yields an attribute, as
   * does "Active" to "Inactive".
   */
  public static NdAuditLogAttribute createInstance(String s, String s1, String s2){
    NdAuditLogAttribute ssauditlogattr1 = null;
    if(s1 == null && s2 == null || s1 == null && s2 != null && s2.length() == 0 || s1 != null && s1.equals(s2)) {
        ssauditlogattr1 = null;
    } else {
        ssauditlogattr1 = new NdAuditLogAttribute();
        ssauditlogattr1.setAuditLogAttributeName(s);
        ssauditlogattr1.setAuditLogAttributeOldValue(s1);
        ssauditlogattr1.setAuditLogAttributeCurrentValue(s2);
    }
    return ssauditlogattr1;
  }
    /**
     * Skips the nulls that createInstance uses to mean unchanged.
     */
    private static void addAttribute(Set set, NdAuditLogAttribute ssauditlogattr){
        if(ssauditlogattr != null) {
            set.add(ssauditlogattr);
        }
    }
}
