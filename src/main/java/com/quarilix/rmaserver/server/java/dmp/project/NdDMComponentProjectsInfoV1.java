/*
 * Jackson data object pairing a list of decision modeler project infos with one component
 * lifecycle state. It is bound through getters and setters only and rejects unknown JSON
 * properties. equals and hashCode both cover the two fields and treat null as a value of its own.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({
    "decisionModelerProjectInfos", "componentLifecycleState"
})
public class NdDMComponentProjectsInfoV1 {
    // Stored and returned as the same list reference, so later changes made through the caller's
    // list show through here.
    private List<NdDecisionModelerProjectInfoV1> decisionModelerProjectInfos;
	private NdDMComponentLifecycleStateV1 componentLifecycleState;

	public NdDMComponentProjectsInfoV1() {

	}

	public List<NdDecisionModelerProjectInfoV1> getDecisionModelerProjectInfos() {
		return decisionModelerProjectInfos;
	}

	public void setDecisionModelerProjectInfos(
			List<NdDecisionModelerProjectInfoV1> decisionModelerProjectInfos) {
		this.decisionModelerProjectInfos = decisionModelerProjectInfos;
	}

	public NdDMComponentLifecycleStateV1 getComponentLifecycleState() {
		return componentLifecycleState;
	}

	public void setComponentLifecycleState(
			NdDMComponentLifecycleStateV1 componentLifecycleState) {
		this.componentLifecycleState = componentLifecycleState;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field contributes 0, so with both fields null the hash is 31*(31*1+0)+0 = 961. A
		// list's hash depends on its elements and their order.
		result = prime
				* result
				+ ((decisionModelerProjectInfos == null) ? 0
						: decisionModelerProjectInfos.hashCode());
		result = prime
				* result
				+ ((componentLifecycleState == null) ? 0 : componentLifecycleState
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof, so a subclass instance can compare equal when both fields match.
		if (!(obj instanceof NdDMComponentProjectsInfoV1))
			return false;
		NdDMComponentProjectsInfoV1 other = (NdDMComponentProjectsInfoV1) obj;
		if (decisionModelerProjectInfos == null) {
			if (other.decisionModelerProjectInfos != null)
				return false;
		} else if (!decisionModelerProjectInfos
				.equals(other.decisionModelerProjectInfos))
			return false;
		if (componentLifecycleState == null) {
			if (other.componentLifecycleState != null)
				return false;
		} else if (!componentLifecycleState.equals(other.componentLifecycleState))
			return false;
		return true;
	}


}
