/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.Component, which is not available to this build.
 * A plain stand-in: a platform component with its instances (read from the platform's JSON answers).
 */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Component {

    private List<ComponentInstance> instances = new ArrayList<ComponentInstance>();

    /** The lifecycle states of a component. */
    public enum State {
        READY, BUSY, SUBMITTED, APPROVED, REJECTED, PUBLISHED
    }

    private State state;

    private String stateDescription;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    public void setStateDescription(String stateDescription) {
        this.stateDescription = stateDescription;
    }

    public List<ComponentInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<ComponentInstance> instances) {
        this.instances = instances;
    }
}
