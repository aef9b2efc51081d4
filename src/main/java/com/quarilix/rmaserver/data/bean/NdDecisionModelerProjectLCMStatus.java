package com.quarilix.rmaserver.data.bean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A plain holder for one project's life cycle status, who submitted it and when, and the
 * approve/deny and deploy user and time. It has no equals or hashCode, so equality is by identity.
 */
public class NdDecisionModelerProjectLCMStatus implements Serializable{

    /**
     * default constructor
     */
    public NdDecisionModelerProjectLCMStatus(){
        
    }
    
    /**
     * constructor with the project and submission details
     * 
     * @param projectId
     * @param projectName
     * @param lifeCycleStatus
     * @param submitted_time
     * @param submitted_user
     */

    public NdDecisionModelerProjectLCMStatus(String projectId, String projectName, String lifeCycleStatus,
                                             Timestamp submitted_time, String submitted_user){
        // Only the project and submission details are set here; project status and the
        // approval/deny and deploy fields stay null until their setters are called.
        this.projectId = projectId;
        this.projectName = projectName;
        this.projectLifeCycleStatus = lifeCycleStatus;
        // The Timestamp reference is stored without a copy, so a later change to the caller's
        // Timestamp also changes this bean.
        this.submittedTime = submitted_time;
        this.submittedUser = submitted_user;
    }
    
    /**
     * @return the projectId
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * @param projectId the projectId to set
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @param projectName the projectName to set
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @return the projectLifeCycleStatus
     */
    public String getProjectLifeCycleStatus() {
        return projectLifeCycleStatus;
    }

    /**
     * @param projectLifeCycleStatus the projectLifeCycleStatus to set
     */
    public void setProjectLifeCycleStatus(String projectLifeCycleStatus) {
        this.projectLifeCycleStatus = projectLifeCycleStatus;
    }

    /**
     * @return the submittedTime
     */
    public Timestamp getSubmittedTime() {
        return submittedTime;
    }

    /**
     * @param submittedTime the submittedTime to set
     */
    public void setSubmittedTime(Timestamp submittedTime) {
        this.submittedTime = submittedTime;
    }

    /**
     * @return the submittedUser
     */
    public String getSubmittedUser() {
        return submittedUser;
    }

    /**
     * @param submittedUser the submittedUser to set
     */
    public void setSubmittedUser(String submittedUser) {
        this.submittedUser = submittedUser;
    }

    /**
     * @return the projectStatus
     */
    public String getProjectStatus() {
        return projectStatus;
    }

    /**
     * @param projectStatus the projectStatus to set
     */
    public void setProjectStatus(String projectStatus) {
        this.projectStatus = projectStatus;
    }

    /**
     * @return the approval_deniedTime
     */
    public Timestamp getApproval_deniedTime() {
        // The name stands for a single time covering either an approval or a denial; this bean
        // holds no field saying which of the two took place.
        return approval_deniedTime;
    }

    /**
     * @param approval_deniedTime the approval_deniedTime to set
     */
    public void setApproval_deniedTime(Timestamp approval_deniedTime) {
        this.approval_deniedTime = approval_deniedTime;
    }

    /**
     * @return the approval_deniedUser
     */
    public String getApproval_deniedUser() {
        return approval_deniedUser;
    }

    /**
     * @param approval_deniedUser the approval_deniedUser to set
     */
    public void setApproval_deniedUser(String approval_deniedUser) {
        this.approval_deniedUser = approval_deniedUser;
    }

    /**
     * @return the deployedUser
     */
    public String getDeployedUser() {
        return deployedUser;
    }

    /**
     * @param deployedUser the deployedUser to set
     */
    public void setDeployedUser(String deployedUser) {
        this.deployedUser = deployedUser;
    }

    /**
     * @return the deployedTime
     */
    public Timestamp getDeployedTime() {
        return deployedTime;
    }

    /**
     * @param deployedTime the deployedTime to set
     */
    public void setDeployedTime(Timestamp deployedTime) {
        this.deployedTime = deployedTime;
    }

    /**
     * These fields are declared after the methods, but Java places no constraint on field order
     * within a class.
     */
    private String projectId;
    
    private String projectName;
    
    private String projectLifeCycleStatus;
    
    private String projectStatus;
    
    private Timestamp submittedTime;
    
    private String submittedUser;
    
    private Timestamp approval_deniedTime;
    
    private String approval_deniedUser;
    
    private Timestamp deployedTime;
    
    private String deployedUser;

}
