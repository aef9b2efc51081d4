/*
 * Holds the names and paths that describe one project deployment. Jackson reads and writes it as
 * JSON through its getters and setters only, because field detection is off. The annotation fixes
 * the property order, and ignoreUnknown=false makes deserialization fail on any JSON key that has
 * no matching setter. NdDecisionModelerProjectInfoV1 carries one instance of this class, and its
 * multiple-deployments subclass carries an array of them.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE, 
        getterVisibility = JsonAutoDetect.Visibility.ANY, 
        setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({ "rsdName", "rsdPath", "rsdEntryPoints", "sdPath", "ddPath", "deploymentInstancePath" })
public class NdProjectDeploymentInfoV1
{
    private String rsdName;
    
    private String rsdPath;
    
    private List<String> rsdEntryPoints;
    
    private String sdPath;
    
    private String ddPath;
    
    private String deploymentInstancePath;
    
    // Jackson needs this no-argument constructor to create an instance before it calls the
    // setters.
    public NdProjectDeploymentInfoV1()
    {
    }
    
    public String getRsdName()
    {
        return rsdName;
    }

    public void setRsdName(String rsdName)
    {
        this.rsdName = rsdName;
    }
    
    public String getRsdPath()
    {
        return rsdPath;
    }

    public void setRsdPath(String rsdPath)
    {
        this.rsdPath = rsdPath;
    }

    public List<String> getRsdEntryPoints()
    {
        return rsdEntryPoints;
    }

    // Keeps the caller's list itself rather than a copy, so later changes to that list show up in
    // this bean, its hash and its equality.
    public void setRsdEntryPoints(List<String> rsdEntryPoints)
    {
        this.rsdEntryPoints = rsdEntryPoints;
    }

    public String getSdPath()
    {
        return sdPath;
    }

    public void setSdPath(String sdPath)
    {
        this.sdPath = sdPath;
    }

    public String getDdPath()
    {
        return ddPath;
    }

    public void setDdPath(String ddPath)
    {
        this.ddPath = ddPath;
    }
    
    public String getDeploymentInstancePath()
    {
        return deploymentInstancePath;
    }

    public void setDeploymentInstancePath(String deploymentInstancePath)
    {
        this.deploymentInstancePath = deploymentInstancePath;
    }
    
    // Combines all six fields with the usual 31-multiplier scheme, with each null contributing 0.
    // It uses the same fields as equals, so equal beans hash alike.
    @Override
    public int hashCode(){
    	final int prime = 31;
        int result = 1;
        result = prime * result + ((rsdName == null) ? 0 : rsdName.hashCode());
        result = prime * result + ((rsdPath == null) ? 0 : rsdPath.hashCode());
        result = prime * result + ((rsdEntryPoints == null) ? 0 : rsdEntryPoints.hashCode());
        result = prime * result + ((sdPath == null) ? 0 : sdPath.hashCode());
        result = prime * result + ((ddPath == null) ? 0 : ddPath.hashCode());
        result = prime * result + ((deploymentInstancePath == null) ? 0 : deploymentInstancePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o){
    	if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Using instanceof rather than an exact class check lets a subclass instance compare equal
        // to a plain one when the six fields match.
        if (!(o instanceof NdProjectDeploymentInfoV1)) {
            return false;
        }
        NdProjectDeploymentInfoV1 other = (NdProjectDeploymentInfoV1) o;
        if (!NdBaseObject.areEqual(this.rsdName, other.rsdName)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.rsdPath, other.rsdPath)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.sdPath, other.sdPath)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.ddPath, other.ddPath)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.deploymentInstancePath, other.deploymentInstancePath)) {
            return false;
        }
        // The entry-point lists are compared last. A null list matches only another null, and a
        // size mismatch fails fast. List.equals then checks the elements in order, so [a, b] and
        // [b, a] are not equal.
        if(this.rsdEntryPoints == null && other.rsdEntryPoints != null){
        	return false;
        }else if(other.rsdEntryPoints == null && this.rsdEntryPoints !=  null){
        	return false;
        }else if(this.rsdEntryPoints != null && this.rsdEntryPoints.size() != other.rsdEntryPoints.size()){
        	return false;
        }else if(this.rsdEntryPoints != null && !this.rsdEntryPoints.equals(other.rsdEntryPoints)){
        	return false;
        }
        return true;
    }
}
