/*
 * Stand-in for the platform SDK type com.fico.dmp.functions.descriptor.FunctionInterfaceDescriptor, which is not
 * available to this build. A plain stand-in: the interface of a persisted function as it was stored (JSON), kept
 * as its id and the stored properties.
 */
package com.fico.dmp.functions.descriptor;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionInterfaceDescriptor {

    private String id;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
