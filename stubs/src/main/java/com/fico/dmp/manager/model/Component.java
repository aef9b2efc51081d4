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

    public List<ComponentInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<ComponentInstance> instances) {
        this.instances = instances;
    }
}
