package com.quarilix.rmaserver.data.bean;

import java.io.Serializable;

/**
 * <p>
 * This class represents the sub type of an audit log event. Each sub type<br>
 * belongs to an audit log type and names a more specific action within it.<br>
 */
public class NdAuditLogSubType implements Serializable{
    
    /**
     * id of the audit log sub type
     */
    private Long auditLogSubTypeId;
    
    /**
     * type for which this sub type is associated with
     */
    private NdAuditLogType auditLogType;
   
    /**
     * action defined for this sub type under the type
     */
    private String auditLogSubTypeName;
    
    /**
     * state of this sub type
     */
    private String auditLogSubTypeState;
 
    /**
     * default constructor
     */
    public NdAuditLogSubType(){
        
    }
    
    
    /**
     * full constructor
     * 
     * @param auditLogType
     * @param auditLogSubTypeName
     * @param auditLogSubTypeState
     */
    public NdAuditLogSubType(NdAuditLogType auditLogType,String auditLogSubTypeName,String auditLogSubTypeState){
        
        // The sub type id is left null here and is set only through setAuditLogSubTypeId.
        this.auditLogType = auditLogType;
        this.auditLogSubTypeName = auditLogSubTypeName;
        this.auditLogSubTypeState = auditLogSubTypeState;
    }
    
    /**
     * @return the auditLogSubTypeId
     */
    public Long getAuditLogSubTypeId() {
        return auditLogSubTypeId;
    }

    /**
     * @param auditLogSubTypeId the auditLogSubTypeId to set
     */
    public void setAuditLogSubTypeId(Long auditLogSubTypeId) {
        this.auditLogSubTypeId = auditLogSubTypeId;
    }

    /**
     *  get the audit log type 
     * @return the auditLogType
     */
    public NdAuditLogType getAuditLogType() {
        return auditLogType;
    }

    /**
     * set the audit log type with which this audit sub type relates to
     * 
     * @param auditLogType the auditLogType to set
     */
    public void setAuditLogType(NdAuditLogType auditLogType) {
        this.auditLogType = auditLogType;
    }
    

    /**
     * @return the auditLogSubTypeName
     */
    public String getAuditLogSubTypeName() {
        return auditLogSubTypeName;
    }

    /**
     * @param auditLogSubTypeName the auditLogSubTypeName to set
     */
    public void setAuditLogSubTypeName(String auditLogSubTypeName) {
        this.auditLogSubTypeName = auditLogSubTypeName;
    }

    /**
     * @return the auditLogSubTypeState
     */
    public String getAuditLogSubTypeState() {
        return auditLogSubTypeState;
    }

    /**
     * @param auditLogSubTypeState the auditLogSubTypeState to set
     */
    public void setAuditLogSubTypeState(String auditLogSubTypeState) {
        this.auditLogSubTypeState = auditLogSubTypeState;
    }
    
    /**
     * calculates the hashcode for this object
     * 
     * @return hashcode as generated
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash uses the name and the type, the same two fields equals compares. The id and
        // state are left out, so changing either one never moves the object within a hash set.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((auditLogSubTypeName == null) ? 0 : auditLogSubTypeName.hashCode());
        // The type adds its own hashCode, which depends only on the type name.
        result = PRIME * result + ((auditLogType == null) ? 0 : auditLogType.hashCode());
        return result;
    }

    /**
     * check this NdAuditLogSubType object with another object for equality
     * 
     * @param obj the object to be check for equality with this NdAuditLogSubType object
     * @return true if the specified object is equal to this NdAuditLogSubType object false otherwise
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
        // Sub types are equal when their names match and their types are equal by name. The same
        // sub type name under two differently named types gives two distinct sub types.
        final NdAuditLogSubType other = (NdAuditLogSubType) obj;
        if (auditLogSubTypeName == null) {
            if (other.auditLogSubTypeName != null) {
                return false;
            }
        } else if (!auditLogSubTypeName.equals(other.auditLogSubTypeName)) {
            return false;
        }
        if (auditLogType == null) {
            if (other.auditLogType != null) {
                return false;
            }
        } else if (!auditLogType.equals(other.auditLogType)) {
            return false;
        }
        return true;
    }
   
 
}
