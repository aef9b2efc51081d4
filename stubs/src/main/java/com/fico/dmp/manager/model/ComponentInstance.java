/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.ComponentInstance, which is not available to this build.
 * Plain stand-in: a component instance as the platform manager describes it (read with Jackson).
 */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentInstance {
    private String url;
    private String env;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getEnv() { return env; }
    public void setEnv(String env) { this.env = env; }

    private String id;
    private ComponentInstanceRevision currentRevision;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public ComponentInstanceRevision getCurrentRevision() { return currentRevision; }
    public void setCurrentRevision(ComponentInstanceRevision revision) { this.currentRevision = revision; }
}
