/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.ArchetypeDescriptor, which is not available
 * to this build. A plain stand-in: a component or extension descriptor read from its JSON file (groupId,
 * artifactId, name, type, kind, attributes, contributions); a contribution of kind "asset" is an
 * AssetArchetypeDescriptor.
 */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "kind",
    visible = true, defaultImpl = ArchetypeDescriptor.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = AssetArchetypeDescriptor.class, name = "asset") })
public class ArchetypeDescriptor extends DescriptorElement {

    private String groupId;
    private String artifactId;
    private String name;
    private String type;
    private String kind;
    private Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private List<ArchetypeDescriptor> contributions = new ArrayList<ArchetypeDescriptor>();

    public static ArchetypeDescriptor fromJSON(File file) throws IOException {
        return new ObjectMapper().readValue(file, ArchetypeDescriptor.class);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public List<ArchetypeDescriptor> getContributions() {
        return contributions;
    }

    public void setContributions(List<ArchetypeDescriptor> contributions) {
        this.contributions = contributions;
    }
}
