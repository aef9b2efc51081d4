/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.ComponentDescriptor, which is not available to this build.
 * Plain stand-in: the component descriptor (component.json) read from and written to a file with Jackson.
 */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentDescriptor {
    private String id;
    private String name;
    private String type;
    private String version;
    private List<DescriptorElement> contributions = new ArrayList<>();

    /** Reads a descriptor file; a missing file gives an empty descriptor. */
    public static ComponentDescriptor load(String path) {
        File file = new File(path);
        if (!file.isFile())
            return new ComponentDescriptor();
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(file, ComponentDescriptor.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<DescriptorElement> getContributions() { return contributions; }
    public void setContributions(List<DescriptorElement> contributions) { this.contributions = contributions; }
    public void addContribution(DescriptorElement contribution) { contributions.add(contribution); }

    /** The platform's other fields of the file (description, solution, instances, ...), kept when it is written. */
    private final java.util.Map<String, Object> other = new java.util.LinkedHashMap<>();

    @com.fasterxml.jackson.annotation.JsonAnySetter
    public void setOther(String name, Object value) { other.put(name, value); }

    @com.fasterxml.jackson.annotation.JsonAnyGetter
    public java.util.Map<String, Object> getOther() { return other; }
}
