/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.EndpointDescriptor, which is not available to this build.
 * Plain stand-in: an endpoint element of a component descriptor, with its URL.
 */
package com.fico.dmp.component.descriptor;

public class EndpointDescriptor extends DescriptorElement {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
