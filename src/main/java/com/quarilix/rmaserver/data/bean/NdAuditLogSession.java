package com.quarilix.rmaserver.data.bean;

import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * An audit log session corresponds to a user session.<br>
 * To each user session there can be one or more audited events.<br>
 * Therefore an audit log session can map to one or more audit logs.<br>
 * <p>
 * <b>Relationships</b><br>
 *  An audit log session(1) can map to zero,one or more audit logs(N)<br>
 */
public class NdAuditLogSession implements Serializable{
    
    /**
     * unique identifier of the audit log session
     */
    private String auditLogSessionId;
    
    /**
     * IP address of the user who's session this audit relates to
     */
    private String auditLogSessionIpAddress;
    
    /**
     * user id of the user who's related to this audit log session
     */
    private String auditLogSessionUserId;
    
    /**
     * Tenant id of the user id associated with this audit log session
     */
    private String auditLogSessionTenantId;
    
    /**
     * time when user started the session related this audit log
     */
    private Date auditLogSessionStartTime;
    
    /**
     * time when user ended the session related this audit log
     */
    private Date auditLogSessionEndTime;
    
    /**
     *  an string which represents the current state of the audit log session
     */
    private String auditLogSessionStatus;
    
    /**
     * set of audit logs corresponding to the audit log session
     */
    private Set auditLogs = new HashSet(0);

    
    /**
     * default constructor
     */
    public NdAuditLogSession() {

    }

    /**
     * constructor with minimum information
     *  
     * @param auditLogSessionUserId
     */
    public NdAuditLogSession(String auditLogSessionUserId) {
        // This constructor stores the given user id directly and does not call the setter, so the
        // DMP user check in setAuditLogSessionUserId is not applied here.
        this.auditLogSessionUserId = auditLogSessionUserId;
    }

    /**
     * @return the auditLogSessionId
     */
    public String getAuditLogSessionId() {
        return auditLogSessionId;
    }

    /**
     * @param auditLogSessionId the auditLogSessionId to set
     */
    public void setAuditLogSessionId(String auditLogSessionId) {
        this.auditLogSessionId = auditLogSessionId;
    }

    /**
     * @return the auditLogSessionIpAddress
     */
    public String getAuditLogSessionIpAddress() {
        return auditLogSessionIpAddress;
    }

    /**
     * @param auditLogSessionIpAddress the auditLogSessionIpAddress to set
     */
    public void setAuditLogSessionIpAddress(String auditLogSessionIpAddress) {
        this.auditLogSessionIpAddress = auditLogSessionIpAddress;
    }

    /**
     * @return the auditLogSessionUserId
     */
    public String getAuditLogSessionUserId() {
        return auditLogSessionUserId;
    }
    
    /**
     * @param auditLogSessionUserId the auditLogSessionUserId to set
     */
    public void setAuditLogSessionUserId(String auditLogSessionUserId) {
        //Get the user id if dmp is present
        if(NdDMPUtil.isDMPPresent())
        {
            // When DMP is present, the user id passed in is ignored and the DMP user's id is
            // stored instead, so a value that was set cannot be read back unchanged.
            this.auditLogSessionUserId = NdDMPUtil.getDMPUser().getUserId();
        }
        else
        {
            // This branch is reached only when DMP is absent, and it stores the argument as given,
            // null included.
            this.auditLogSessionUserId = auditLogSessionUserId;
        }
    }

    /**
     * @return the auditLogSessionTenantId
     */
    public String getAuditLogSessionTenantId() {
        return auditLogSessionTenantId;
    }

    /**
     * @param auditLogSessionTenantId the auditLogSessionTenantId to set
     */
    public void setAuditLogSessionTenantId(String auditLogSessionTenantId) {
        this.auditLogSessionTenantId = auditLogSessionTenantId;
    }

    /**
     * @return the auditLogSessionStartTime
     */
    public Date getAuditLogSessionStartTime() {
        return auditLogSessionStartTime;
    }

    /**
     * @param auditLogSessionStartTime the auditLogSessionStartTime to set
     */
    public void setAuditLogSessionStartTime(Date auditLogSessionStartTime) {
        this.auditLogSessionStartTime = auditLogSessionStartTime;
    }

    /**
     * @return the auditLogSessionEndTime
     */
    public Date getAuditLogSessionEndTime() {
        return auditLogSessionEndTime;
    }

    /**
     * @param auditLogSessionEndTime the auditLogSessionEndTime to set
     */
    public void setAuditLogSessionEndTime(Date auditLogSessionEndTime) {
        this.auditLogSessionEndTime = auditLogSessionEndTime;
    }

    /**
     * @return the auditLogSessionStatus
     */
    public String getAuditLogSessionStatus() {
        return auditLogSessionStatus;
    }

    /**
     * @param auditLogSessionStatus the auditLogSessionStatus to set
     */
    public void setAuditLogSessionStatus(String auditLogSessionStatus) {
        this.auditLogSessionStatus = auditLogSessionStatus;
    }

    /**
     * @return the auditLogs
     */
    public Set getAuditLogs() {
        // The live set is returned without a copy; changes made through it change this session's
        // own logs.
        return auditLogs;
    }

    /**
     * @param auditLogs the auditLogs to set
     */
    public void setAuditLogs(Set auditLogs) {
        this.auditLogs = auditLogs;
    }
    
    /**
     * calculates the hashcode for this object
     * 
     * @return hashcode as generated
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash covers only the IP address, tenant id and user id, the same three fields equals
        // compares. Sessions that differ only in id, times or status are treated as equal.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((auditLogSessionIpAddress == null) ? 0 : auditLogSessionIpAddress.hashCode());
        result = PRIME * result + ((auditLogSessionTenantId == null) ? 0 : auditLogSessionTenantId.hashCode());
        // Because the user id may come from DMP, setting a user id can change this hash even when
        // the same value is passed in.
        result = PRIME * result + ((auditLogSessionUserId== null) ? 0 : auditLogSessionUserId.hashCode());
        return result;
    }

    /**
     * check this NdAuditLogSession object with another object for equality
     * 
     * @param obj the object to be check for equality with this NdAuditLogSession object
     * @return true if the specified object is equal to this NdAuditLogSession object false otherwise
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // The session id, start and end times, status and log set are never compared. Two sessions
        // for the same user, tenant and IP address count as one in a Set.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NdAuditLogSession other = (NdAuditLogSession) obj;
        if (auditLogSessionIpAddress == null) {
            if (other.auditLogSessionIpAddress != null) {
                return false;
            }
        } else if (!auditLogSessionIpAddress.equals(other.auditLogSessionIpAddress)) {
            return false;
        }
        if (auditLogSessionTenantId == null) {
            if (other.auditLogSessionTenantId != null) {
                return false;
            }
        } else if (!auditLogSessionTenantId.equals(other.auditLogSessionTenantId)) {
            return false;
        }
        if (auditLogSessionUserId == null) {
            if (other.auditLogSessionUserId != null) {
                return false;
            }
        } else if (!auditLogSessionUserId.equals(other.auditLogSessionUserId)) {
            return false;
        }
        return true;
    }
 
}
