/*
 * Extends the project status node with a lifecycle state. Its equals and hashCode look only at
 * that state and ignore the inherited name, id, description, WSDL URL and tasks.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

public class NdProjectLifecylcleStatusV1 extends NdProjectStatusV1
{

    private static final long serialVersionUID = 1L;
    
    private String lifecycleState;     

    public String getLifecycleState()
    {
        return lifecycleState;
    }

    public void setLifecycleState(String lifecycleState)
    {
        this.lifecycleState = lifecycleState;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((lifecycleState == null) ? 0 : lifecycleState.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NdProjectLifecylcleStatusV1))
			return false;
		NdProjectLifecylcleStatusV1 other = (NdProjectLifecylcleStatusV1) obj;
		if (!other.canEqual(this))
			return false;
		if (lifecycleState == null) {
			if (other.lifecycleState != null)
				return false;
		} else if (!lifecycleState.equals(other.lifecycleState))
			return false;
		return true;
	}

	@Override
	public boolean canEqual(Object other) {
		// Returns true only for this subclass. When NdProjectStatusV1.equals compares a plain
		// status with one of these, its check other.canEqual(this) fails, so the two stay unequal
		// in both directions.
		return (other instanceof NdProjectLifecylcleStatusV1);
	}

}
