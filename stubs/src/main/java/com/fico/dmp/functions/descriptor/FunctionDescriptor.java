/*
 * Stand-in for the platform SDK type com.fico.dmp.functions.descriptor.FunctionDescriptor, which is not available
 * to this build. A plain stand-in: the id and name of a persisted function (read from and written as JSON).
 */
package com.fico.dmp.functions.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionDescriptor {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
