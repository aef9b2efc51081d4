/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.DescriptorElement, which is not available to this build.
 * Plain stand-in: one element of a component descriptor (component.json), read and written with Jackson.
 */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "kind", defaultImpl = DescriptorElement.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = RESTEndpointDescriptor.class, name = "rest"),
    @JsonSubTypes.Type(value = WSEndpointDescriptor.class, name = "ws"),
    @JsonSubTypes.Type(value = UserInterfaceDescriptor.class, name = "ui"),
    @JsonSubTypes.Type(value = FunctionFactoryDescriptor.class, name = "factory"),
    @JsonSubTypes.Type(value = AssetArchetypeDescriptor.class, name = "asset")
})
public class DescriptorElement {
    private String id;
    private String name;
    private String type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /** The kind of the element: the name its JSON subtype is listed under (null for a plain element). */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public String getKind() {
        for (JsonSubTypes.Type t : DescriptorElement.class.getAnnotation(JsonSubTypes.class).value()) {
            if (t.value() == getClass()) {
                return t.name();
            }
        }
        return null;
    }
}
