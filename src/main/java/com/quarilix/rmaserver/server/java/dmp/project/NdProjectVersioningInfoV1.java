package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * Versioning info of a project: when it was last modified and who created it. As in the other
 * beans, unknown JSON properties cause an error on read, and only getters and setters are
 * serialized.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE, 
        getterVisibility = JsonAutoDetect.Visibility.ANY, 
        setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({ "lastModified", "createdBy" })
public class NdProjectVersioningInfoV1
{
    // Fields are not serialized directly; JSON goes through the getters and setters, so renaming
    // one renames its property.
    private Date lastModified;
    
    private String createdBy;
    
    // Jackson needs this no-argument constructor to create the bean before calling the setters.
    public NdProjectVersioningInfoV1()
    {
    }
    
    public Date getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }
    
    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }
}
