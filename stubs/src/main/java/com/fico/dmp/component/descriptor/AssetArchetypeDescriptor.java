/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.AssetArchetypeDescriptor, which is not
 * available to this build. A plain stand-in: an asset contribution (kind "asset") of a descriptor, with the url
 * of its content.
 */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetArchetypeDescriptor extends ArchetypeDescriptor {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
