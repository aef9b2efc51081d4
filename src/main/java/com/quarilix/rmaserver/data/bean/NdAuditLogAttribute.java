package com.quarilix.rmaserver.data.bean;

import java.io.Serializable;

/**
 * <p>
 * An attribute of an audit log instance, holding the name of the attribute<br>
 * together with its old and current value.<br>
 * <p>
 * <b>Relationships</b><br>
 *  A audit log(1) can have multiple audit log attributes(N)<br>
 */
public class NdAuditLogAttribute implements Serializable{
    
    /**
     *  unique identifier of an audit log attribute 
     */
    private Long auditLogAttributeId;
    
    /**
     *  unique identifier of an audit log instance 
     */
    private Long auditLogId;
    
    /**
     * holds the name of the attribute
     */
    private String auditLogAttributeName;
    
    /**
     * holds the old value of the attribute
     */
    private String auditLogAttributeOldValue;
    
    /**
     * holds the current value of the attribute
     */
    private String auditLogAttributeCurrentValue;
    
    
    /**
     * default constructor
     */
    public NdAuditLogAttribute(){
        
    }

    
    /**
     * full constructor with the audit log id as one parameter
     *   
     * @param auditLogId
     * @param auditLogAttributeName
     * @param auditLogAttributeOldValue
     * @param auditLogAttributeCurrentValue
     */
    public NdAuditLogAttribute(Long auditLogId,String auditLogAttributeName,String auditLogAttributeOldValue,
                    String auditLogAttributeCurrentValue) {
        // This constructor links the attribute to its audit log by id; auditLogAttributeId stays
        // null until it is set.
        this.auditLogId = auditLogId;
        this.auditLogAttributeName = auditLogAttributeName;
        this.auditLogAttributeOldValue = auditLogAttributeOldValue;
        this.auditLogAttributeCurrentValue = auditLogAttributeCurrentValue;
    }
    
    /**
     * constructor where the id of the audit log attribute is the only parameter
     * 
     * @param auditLogAttributeId
     */
    public NdAuditLogAttribute(Long auditLogAttributeId){
        // Only the id is set here; name, old value, current value and audit log id all stay null.
        this.auditLogAttributeId = auditLogAttributeId;
    }

    
    /**
     * full constructor without id(audit log att id) as parameter
     * @param auditLogAttributeName
     * @param auditLogAttributeOldValue
     * @param auditLogAttributeCurrentValue
     */
    public NdAuditLogAttribute(String auditLogAttributeName,String auditLogAttributeOldValue,
                    String auditLogAttributeCurrentValue) {
        // The audit log id stays null here, so the attribute is not tied to any log until
        // setAuditLogId is called.
        this.auditLogAttributeName = auditLogAttributeName;
        this.auditLogAttributeOldValue = auditLogAttributeOldValue;
        this.auditLogAttributeCurrentValue = auditLogAttributeCurrentValue;
    }
    
    
    /**
     * @return the auditLogAttributeId
     */
    public Long getAuditLogAttributeId() {
        return auditLogAttributeId;
    }

    /**
     * @param auditLogAttributeId the auditLogAttributeId to set
     */
    public void setAuditLogAttributeId(Long auditLogAttributeId) {
        this.auditLogAttributeId = auditLogAttributeId;
    }

    /**
     * @return the auditLogId
     */
    public Long getAuditLogId() {
        return auditLogId;
    }

    /**
     * @param auditLogId the auditLogId to set
     */
    public void setAuditLogId(Long auditLogId) {
        this.auditLogId = auditLogId;
    }

    /**
     * @return the auditLogAttributeName
     */
    public String getAuditLogAttributeName() {
        return auditLogAttributeName;
    }

    /**
     * @param auditLogAttributeName the auditLogAttributeName to set
     */
    public void setAuditLogAttributeName(String auditLogAttributeName) {
        this.auditLogAttributeName = auditLogAttributeName;
    }

    /**
     * @return the auditLogAttributeOldValue
     */
    public String getAuditLogAttributeOldValue() {
        return auditLogAttributeOldValue;
    }

    /**
     * @param auditLogAttributeOldValue the auditLogAttributeOldValue to set
     */
    public void setAuditLogAttributeOldValue(String auditLogAttributeOldValue) {
        this.auditLogAttributeOldValue = auditLogAttributeOldValue;
    }

    /**
     * @return the auditLogAttributeCurrentValue
     */
    public String getAuditLogAttributeCurrentValue() {
        return auditLogAttributeCurrentValue;
    }

    /**
     * @param auditLogAttributeCurrentValue the auditLogAttributeCurrentValue to set
     */
    public void setAuditLogAttributeCurrentValue(String auditLogAttributeCurrentValue) {
        this.auditLogAttributeCurrentValue = auditLogAttributeCurrentValue;
    }

    
    /**
     * calculates the hashcode for this object
     * 
     * @return hashcode as generated
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash uses only the name and audit log id, while equals also compares the old and
        // current values. Objects that are equal therefore always hash the same, but attributes
        // with the same name on the same log collide.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((auditLogAttributeName == null) ? 0 : auditLogAttributeName.hashCode());
        // While auditLogId is null, every attribute with the same name hashes alike, whatever log
        // it will later join.
        result = PRIME * result + ((auditLogId == null) ? 0 : auditLogId.hashCode());
        return result;
    }

    /**
     * check this NdAuditLogAttribute object with another object for equality
     * 
     * @param obj the object to be check for equality with this NdAuditLogAttribute object
     * @return true if the specified object is equal to this NdAuditLogAttribute object false otherwise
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
        final NdAuditLogAttribute other = (NdAuditLogAttribute) obj;
        // Equality needs the name, old value, current value and audit log id all to match. The
        // attribute id is never compared, so two stored rows with the same content are equal.
        if (auditLogAttributeName == null) {
            if (other.auditLogAttributeName != null) {
                return false;
            }
        } else if (!auditLogAttributeName.equals(other.auditLogAttributeName)) {
            return false;
        }
        if (auditLogAttributeOldValue == null) {
            if (other.auditLogAttributeOldValue != null) {
                return false;
            }
        } else if (!auditLogAttributeOldValue.equals(other.auditLogAttributeOldValue)) {
            return false;
        }
        if (auditLogAttributeCurrentValue == null) {
            if (other.auditLogAttributeCurrentValue != null) {
                return false;
            }
        } else if (!auditLogAttributeCurrentValue.equals(other.auditLogAttributeCurrentValue)) {
            return false;
        }
        // A null audit log id equals only another null one, so attributes built without a log id
        // compare equal across logs as long as their content matches.
        if (auditLogId == null) {
            if (other.auditLogId != null) {
                return false;
            }
        } else if (!auditLogId.equals(other.auditLogId)) {
            return false;
        }
        return true;
    }
    
}
