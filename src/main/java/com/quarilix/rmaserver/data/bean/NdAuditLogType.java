package com.quarilix.rmaserver.data.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * This class represents the type of an audit log event defined in the system.
 * Each type can have a set of audit log sub types.
 */
public class NdAuditLogType implements Serializable {
 
    /**
     * the unique identifier of the audit log type
     */
    private Long auditLogTypeId;
    
    /**
     * the name of the audit log type
     */
    private String auditLogTypeName;
    
    /**
     * a value used to represent the audit log type state
     */
    private String auditLogTypeState;
    
    /**
     *   audit log subtypes corresponding to the auditlog type
     */
    private Set auditLogSubTypes = new HashSet(0);
    
    /**
     * Constant used for defining the id for the type LCM
     * value = 1
     */
    public static final Long AUDIT_LOG_TYPE_LCM_ID=new Long(1);
    
    /**
     * Constant used for defining the id for the type Versioning
     * value = 2
     */
    public static final Long AUDIT_LOG_TYPE_VERSIONING_ID=new Long(2);
    
    /**
     * Constant used for defining the id for the type Admin
     * value = 3
     */
    public static final Long AUDIT_LOG_TYPE_ADMIN_ID=new Long(3);
    
    /**
     * Constant used for defining the id for the type Publishing
     * value = 4
     */
    public static final Long AUDIT_LOG_TYPE_PUBLISH_ID=new Long(4);
    
    /**
     * Constant used for defining the id for the type ADB
     * value = 5
     */
    public static final Long AUDIT_LOG_TYPE_ADB_ID=new Long(5);
    
    /**
     * Constant used for defining the id for the type Session
     * value = 6
     */
    public static final Long AUDIT_LOG_TYPE_SESSION_ID=new Long(6);
    
    /**
     * Constant used for defining the id for the type User
     * value = 7
     */
    public static final Long AUDIT_LOG_TYPE_USER_ID=new Long(7);
    
    /**
     * Constant used for defining the id for the type Project
     * value = 8
     */
    public static final Long AUDIT_LOG_TYPE_PROJECT=new Long(8);
    
    /**
     * Constant used for defining the id for the type Workspace
     * value = 9
     */
    public static final Long AUDIT_LOG_TYPE_WORKSPACE=new Long(9);

    /**
     * default constructor
     */
    public NdAuditLogType() {

    }

    /**
     * constructor without id and sub types as parameters
     * 
     * @param auditLogTypeName
     * @param auditLogTypeState
     */
    public NdAuditLogType(String auditLogTypeName,String auditLogTypeState) {
        // The sub type set stays the empty set made at declaration, and the id stays null.
        this.auditLogTypeName = auditLogTypeName;
        this.auditLogTypeState = auditLogTypeState;
    }

    /**
     * full constructor without id as parameter
     * 
     * @param auditLogTypeName
     * @param auditLogTypeState
     * @param ndAuditLogSubTypes
     */
    public NdAuditLogType(String auditLogTypeName,String auditLogTypeState,
            Set ndAuditLogSubTypes) {
        this.auditLogTypeName = auditLogTypeName;
        this.auditLogTypeState = auditLogTypeState;
        // The given set replaces the default without a copy; a null argument leaves
        // getAuditLogSubTypes returning null.
        this.auditLogSubTypes = ndAuditLogSubTypes;
    }

    /**
     * returns the unique identifer of the audit log type 
     * 
     * @return the auditLogTypeId
     */
    public Long getAuditLogTypeId() {
        return auditLogTypeId;
    }

    /**
     * sets the unique identifer for the audit log type 
     * 
     * @param auditLogTypeId the auditLogTypeId to set
     */
    public void setAuditLogTypeId(Long auditLogTypeId) {
        this.auditLogTypeId = auditLogTypeId;
    }

    /**
     *  returns the name of the audit log type
     * @return the auditLogTypeName
     */
    public String getAuditLogTypeName() {
        return auditLogTypeName;
    }
    
    
    /**
     *  sets the name of the audit log type
     * @param auditLogTypeName the auditLogTypeName to set
     */
    public void setAuditLogTypeName(String auditLogTypeName) {
        this.auditLogTypeName = auditLogTypeName;
    }

    /**
     *  returns a value used to represent the audit log type state
     * 
     * @return the auditLogTypeState
     */
    public String getAuditLogTypeState() {
        return auditLogTypeState;
    }
    
    /**
     *  sets a value used to represent the audit log type state
     * 
     * @param auditLogTypeState the auditLogTypeState to set
     */
    public void setAuditLogTypeState(String auditLogTypeState) {
        this.auditLogTypeState = auditLogTypeState;
    }
    
    /**
     *  returns audit log subtypes corresponding to the auditlog type
     *  
     * @return the auditLogSubTypes
     */
    public Set getAuditLogSubTypes() {
        // The live set is returned without a copy, so callers who change it change this type's sub
        // types.
        return auditLogSubTypes;
    }
    
    /**
     *  sets the audit log subtypes corresponding to the auditlog type
     *   
     * @param auditLogSubTypes the auditLogSubTypes to set
     */
    public void setAuditLogSubTypes(Set auditLogSubTypes) {
        this.auditLogSubTypes = auditLogSubTypes;
    }
    
    /**
     * calculates the hashcode for this object
     * 
     * @return hashcode as generated
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Only the name goes into the hash, so a null name hashes to 31 times 1 plus 0, which is
        // 31.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((auditLogTypeName == null) ? 0 : auditLogTypeName.hashCode());
        return result;
    }

    /**
     * check this NdAuditLogType object with another object for equality
     * 
     * @param obj the object to be check for equality with this NdAuditLogType object
     * @return true if the specified object is equal to this NdAuditLogType object false otherwise
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NdAuditLogType other = (NdAuditLogType) obj;
        // Types are equal only by name. The id, state and sub types are not compared, so two types
        // with the same name but different ids count as one.
        if (auditLogTypeName == null) {
            if (other.auditLogTypeName != null) {
                return false;
            }
        } else if (!auditLogTypeName.equals(other.auditLogTypeName)) {
            return false;
        }
        return true;
    }
   
    
}
