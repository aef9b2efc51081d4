package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * <p>
 * Java bean representing the details of a Decision Modeller project. It includes the following details:
 * </p>
 * <ol>
 * <li>Details of a Decision Modeller Project</li>
 * <li>Details of all Decision Modeller Deployments of this Decision Modeller Project</li>
 * </ol>
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
public class NdDecisionModelerProjectMultipleDeploymentsInfoV1 extends NdDecisionModelerProjectInfoV1
{
	/**
	 * Details of all Decision Modeler Deployments of this Decision Modeler Projects
	 */
    private NdProjectDeploymentInfoV1[] projectDeploymentsInfo;

    /**
     * Gets Details of all Decision Modeler Deployments of this Decision Modeler Project.
     * 
     * @return Decision Modeler Project Deployments Details
     */
    public NdProjectDeploymentInfoV1[] getProjectDeploymentsInfo()
    {
        // The array is returned without copying, so changes made by the caller show up in this
        // bean.
        return projectDeploymentsInfo;
    }

    /**
     * Sets Details of all Decision Modeler Deployments of this Decision Modeler Project.
     * 
     * @param projectDeploymentsInfo Decision Modeler Project Deployments Details
     */
    public void setProjectDeploymentsInfo(NdProjectDeploymentInfoV1[] projectDeploymentsInfo)
    {
        this.projectDeploymentsInfo = projectDeploymentsInfo;
    }

	@Override
	public int hashCode() {
		// Array hashCode depends on identity, not on contents, so two beans holding equal arrays
		// can hash differently and still compare equal if areEqual compares contents.
		return super.hashCode() + 
				((projectDeploymentsInfo == null) ? 0 : projectDeploymentsInfo.hashCode());
				
	}
	
	@Override
    public boolean equals(Object o){
		 // The base check runs first and accepts any base-class instance; the instanceof test
		 // below then turns away base-only objects.
		 if(!super.equals(o)){
			 return false;
		 }
		 
	      // Because of this check, a base bean can equal this object while this object does not
	      // equal the base bean, so equals is not symmetric across the two types.
	      if(!(o instanceof NdDecisionModelerProjectMultipleDeploymentsInfoV1)) {
	            return false;
	     }
	      
	     NdDecisionModelerProjectMultipleDeploymentsInfoV1 other = (NdDecisionModelerProjectMultipleDeploymentsInfoV1) o;
	     if(!NdBaseObject.areEqual(this.projectDeploymentsInfo, other.projectDeploymentsInfo)){
    	 	return false;
	     }
		return true; 
    	 
	}
    
}
