/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.ComponentInstanceRevision, which is not available to this build.
 * Plain stand-in: a revision of a component instance as the platform manager describes it (read with Jackson).
 */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentInstanceRevision {
    private String id;
    private String fromComponentInstanceRevisionId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFromComponentInstanceRevisionId() { return fromComponentInstanceRevisionId; }
    public void setFromComponentInstanceRevisionId(String id) { this.fromComponentInstanceRevisionId = id; }
}
