/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.UserInterfaceDescriptor, which is not available to this build.
 * Plain stand-in: a user interface element of a component descriptor, with its URL.
 */
package com.fico.dmp.component.descriptor;

// a list of these is written without the "kind" of each element (the list's element type is erased): read back as such
@com.fasterxml.jackson.annotation.JsonTypeInfo(use = com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME,
    include = com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY, property = "kind", defaultImpl = UserInterfaceDescriptor.class)
public class UserInterfaceDescriptor extends DescriptorElement {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    private java.util.List<DescriptorElement> contributions = new java.util.ArrayList<>();
    private String width;
    private String height;

    public java.util.List<DescriptorElement> getContributions() { return contributions; }
    public void setContributions(java.util.List<DescriptorElement> contributions) { this.contributions = contributions; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
}
