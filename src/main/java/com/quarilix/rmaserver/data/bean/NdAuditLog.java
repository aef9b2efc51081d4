package com.quarilix.rmaserver.data.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * An audit log instance records an auditable event that took place<br>
 * in one of the subsystems (LCM, decision modeler etc).<br>
 * An audit log instance can be identified by the key - audit log id<br>
 * <p>
 * <b>Relationships</b><br>
 *  A audit log(N) can have only one audit log session(1)<br>
 *  A audit log(N) refers to one audit log type(1) by its id<br>
 *  A audit log(N) refers to one audit log sub type(1) by its id<br>
 *  A audit log(1) can have multiple audit log attributes
 */
public class NdAuditLog implements Serializable{
    
    /**
     *  unique identifier of an audit log instance 
     */
    private Long auditLogId;
    
    /**
     * audit log session with which this audit log is associated 
     */
    private NdAuditLogSession auditLogSession;
    
    /**
     *  type of the audit event.e.g lcm,deployment etc
     */
    private Long auditLogTypeId;
    
    /**
     *  subtype of the audit event.e.g create, save etc
     */
    private Long auditLogSubTypeId;
    
    /**
     *   This holds the repository id to which the project being audited belongs to.
     */
    private String auditLogRepository;
    
    /**
     *   This holds the project name (id) of the project being audited.
     */
    private String auditLogProjectName;
    
    /**
     * holds the exact instance path representing the audited object
     */
    private String auditLogInstancePath;
    
    /**
     * holds any comments given for the audit log
     */    
    private String auditLogInstanceComments;
    
    /**
     * identifier of the version to which is associated to this audit log instance.
     */    
    private String auditLogInstanceVersionId;
 
    /**
     *  holds the time when the audit event took place
     */
    private Date auditLogTime;
    
    /**
     * holds a string representing the current status of the audit log instance.
     */
    private String auditLogStatus;
    
    /**
     *  set of attributes associated to this audit log instance
     */
    private Set auditLogsAttributes = new HashSet(0);

    /**
     * default constructor
     */
    public NdAuditLog() {

    }

    /**
     * full constructor
     * 
     * @param ndAuditLogSession
     * @param auditLogTypeId
     * @param auditLogSubTypeId
     * @param auditLogRepository
     * @param auditLogProjectName
     * @param auditLogTime
     * @param auditLogStatus
     */
    public NdAuditLog(NdAuditLogSession ndAuditLogSession,Long auditLogTypeId,Long auditLogSubTypeId,
            String auditLogRepository,String auditLogProjectName,Date auditLogTime,
            String auditLogStatus) {
    
        // Only seven values are taken here; the id, instance path, comments and version id stay
        // null until their setters are called, and the attribute set stays the empty set made at
        // declaration.
        this.auditLogSession = ndAuditLogSession;
        this.auditLogTypeId = auditLogTypeId;
        this.auditLogSubTypeId = auditLogSubTypeId;
        this.auditLogRepository = auditLogRepository;
        this.auditLogProjectName = auditLogProjectName;
        this.auditLogTime = auditLogTime;
        this.auditLogStatus = auditLogStatus;
   
    }

    /**
     * @return the auditLogId
     */
    public Long getAuditLogId() {
        // The id is never assigned inside this class and is null until setAuditLogId is called, so
        // a newly built instance has no id.
        return auditLogId;
    }

    /**
     * @param auditLogId the auditLogId to set
     */
    public void setAuditLogId(Long auditLogId) {
        this.auditLogId = auditLogId;
    }
   
    /**
     *  return the audit log session for this audit log instance
     * @return the auditLogSession
     */
    public NdAuditLogSession getAuditLogSession() {
        return auditLogSession;
    }

    /**
     *  set the audit log session for this audit log instance
     * @param auditLogSession the auditLogSession to set
     */
    public void setAuditLogSession(NdAuditLogSession auditLogSession) {
        this.auditLogSession = auditLogSession;
    }

    /**
     * returns the type id to which the audit event is associated to
     * @return the auditLogTypeId
     */
    public Long getAuditLogTypeId() {
        return auditLogTypeId;
    }

    /**
     * set the type id to which the audit event is associated to
     * @param auditLogTypeId the auditLogTypeId to set
     */
    public void setAuditLogTypeId(Long auditLogTypeId) {
        this.auditLogTypeId = auditLogTypeId;
    }

    /**
     * returns the sub type id to which the audit event is associated to
     * @return the auditLogSubTypeId
     */
    public Long getAuditLogSubTypeId() {
        return auditLogSubTypeId;
    }

    /**
     * set the sub type id to which the audit event is associated to
     * @param auditLogSubTypeId the auditLogSubTypeId to set
     */
    public void setAuditLogSubTypeId(Long auditLogSubTypeId) {
        this.auditLogSubTypeId = auditLogSubTypeId;
    }

    /**
     * returns the repository id holding the value of repository id of the
     * instance being audited
     * 
     * @return the auditLogRepository
     */
    public String getAuditLogRepository() {
        return auditLogRepository;
    }

    /**
     * set the repository id holding the value of repository id of the
     * instance being audited
     * 
     * @param auditLogRepository the auditLogRepository to set
     */
    public void setAuditLogRepository(String auditLogRepository) {
        this.auditLogRepository = auditLogRepository;
    }

    /**
     * returns the projectname holding the value of project name(id) of the
     * instance being audited
     * 
     * @return the auditLogProjectName
     */
    public String getAuditLogProjectName() {
        return auditLogProjectName;
    }

    /**
     * set the projectname holding the value of project name(id) of the
     * instance being audited
     * 
     * @param auditLogProjectName the auditLogProjectName to set
     */
    public void setAuditLogProjectName(String auditLogProjectName) {
        this.auditLogProjectName = auditLogProjectName;
    }

    /**
     *  returns the time when the audit event took place
     * @return the auditLogTime
     */
    public Date getAuditLogTime() {
        return auditLogTime;
    }

    /**
     * set the time when the audit event took place
     * @param auditLogTime the auditLogTime to set
     */
    public void setAuditLogTime(Date auditLogTime) {
        this.auditLogTime = auditLogTime;
    }

    /**
     * @return the auditLogStatus
     */
    public String getAuditLogStatus() {
        return auditLogStatus;
    }

    /**
     * @param auditLogStatus the auditLogStatus to set
     */
    public void setAuditLogStatus(String auditLogStatus) {
        this.auditLogStatus = auditLogStatus;
    }

    /**
     * @return the auditLogsAttributes
     */
    public Set getAuditLogsAttributes() {
        // The live set is returned without a copy, so a caller who adds or removes attributes
        // changes this audit log's own set.
        return auditLogsAttributes;
    }

    /**
     * @param auditLogsAttributes the auditLogsAttributes to set
     */
    public void setAuditLogsAttributes(
            Set auditLogsAttributes) {
        // The given set replaces the field as is, with no copy and no null check; passing null
        // makes getAuditLogsAttributes return null.
        this.auditLogsAttributes = auditLogsAttributes;
    }

    /**
     * returns holding the value of path of the
     * instance being audited
     * 
     * @return the auditLogInstancePath
     */
    public String getAuditLogInstancePath() {
        return auditLogInstancePath;
    }

    /**
     *  set the value of the path of the
     * instance being audited
     * 
     * @param auditLogInstancePath the auditLogInstancePath to set
     */
    public void setAuditLogInstancePath(String auditLogInstancePath) {
        this.auditLogInstancePath = auditLogInstancePath;
    }

    /**
     * returns any comments given for the audit log instance
     * 
     * @return the auditLogInstanceComments
     */
    public String getAuditLogInstanceComments() {
        return auditLogInstanceComments;
    }

    /**
     * set any comments given for the audit log instance
     * 
     * @param auditLogInstanceComments the auditLogInstanceComments to set
     */
    public void setAuditLogInstanceComments(String auditLogInstanceComments) {
        this.auditLogInstanceComments = auditLogInstanceComments;
    }

    
    /**
     *  returns the version id with which this audit log instance is associated.
     *  
     * @return the auditLogInstanceVersionId
     */
    public String getAuditLogInstanceVersionId() {
        return auditLogInstanceVersionId;
    }

    /**
     * set the version id with which this audit log instance is associated
     * 
     * @param auditLogInstanceVersionId the auditLogInstanceVersionId to set
     */
    public void setAuditLogInstanceVersionId(String auditLogInstanceVersionId) {
        this.auditLogInstanceVersionId = auditLogInstanceVersionId;
    }

    
    /**
     * calculates the hashcode for this object
     * 
     * @return hashcode as generated
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash uses project name, repository, session, sub type id, time and type id, the same
        // six fields equals compares. It leaves out the id, path, comments, version id, status and
        // attributes, so two logs that differ only in those fields hash alike and compare equal.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((auditLogProjectName == null) ? 0 : auditLogProjectName.hashCode());
        result = PRIME * result + ((auditLogRepository == null) ? 0 : auditLogRepository.hashCode());
        // The session adds its own hashCode here, so any change to the session's IP address,
        // tenant or user id changes this log's hash. A log whose session changes while it is held
        // in a HashSet can then no longer be found in that set.
        result = PRIME * result + ((auditLogSession == null) ? 0 : auditLogSession.hashCode());
        result = PRIME * result + ((auditLogSubTypeId == null) ? 0 : auditLogSubTypeId.hashCode());
        // Date.hashCode is derived from the millisecond value, so times that differ by a single
        // millisecond give different hashes.
        result = PRIME * result + ((auditLogTime == null) ? 0 : auditLogTime.hashCode());
        result = PRIME * result + ((auditLogTypeId == null) ? 0 : auditLogTypeId.hashCode());
        return result;
    }

    /**
     * check this NdAuditLog object with another object for equality
     * 
     * @param obj the object to be check for equality with this NdAuditLog object
     * @return true if the specified object is equal to this NdAuditLog object false otherwise
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Two logs count as equal when all six identifying fields match, whatever their ids. Two
        // separate events with the same session, types, project, repository and time are treated
        // as one entry in a Set.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes rather than using instanceof means a subclass instance is never
        // equal to an NdAuditLog, which keeps equals symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final NdAuditLog other = (NdAuditLog) obj;
        if (auditLogProjectName == null) {
            if (other.auditLogProjectName != null) {
                return false;
            }
        } else if (!auditLogProjectName.equals(other.auditLogProjectName)) {
            return false;
        }
        if (auditLogRepository == null) {
            if (other.auditLogRepository != null) {
                return false;
            }
        } else if (!auditLogRepository.equals(other.auditLogRepository)) {
            return false;
        }
        if (auditLogSession == null) {
            if (other.auditLogSession != null) {
                return false;
            }
        } else if (!auditLogSession.equals(other.auditLogSession)) {
            return false;
        }
        if (auditLogSubTypeId == null) {
            if (other.auditLogSubTypeId != null) {
                return false;
            }
        } else if (!auditLogSubTypeId.equals(other.auditLogSubTypeId)) {
            return false;
        }
        if (auditLogTime == null) {
            if (other.auditLogTime != null) {
                return false;
            }
        } else if (!auditLogTime.equals(other.auditLogTime)) {
            return false;
        }
        if (auditLogTypeId == null) {
            if (other.auditLogTypeId != null) {
                return false;
            }
        } else if (!auditLogTypeId.equals(other.auditLogTypeId)) {
            return false;
        }
        return true;
    }
    
}
