/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.xml.NdPromXmlEntity, which is not available to this build.
 * Plain stand-in: the XML content of a repository item, kept as text.
 */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.objects.NdPromEntity;

public class NdPromXmlEntity extends NdPromEntity {
    private String xml;

    public NdPromXmlEntity(NdPromItem item) {
        super(item, null);
    }

    public String getXml() { return xml; }
    public void setXml(String xml) { this.xml = xml; }
}
