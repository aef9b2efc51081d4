package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/** Project lifecycle action request object for DMP REST services */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder(
{
    "label",
    "action",
    "comments"
})
public class NdDMProjectsLifecycleActionRequestV1
{
	
    /** Constructor */
    public NdDMProjectsLifecycleActionRequestV1()
    {
    }
	
    /** Get the Label */
    public String getLabel()
    {
    	// JSON keys come only from these accessors; with ignoreUnknown=false, a key with no
    	// matching setter makes deserialization fail.
    	return label;
    }
    /** Set the Label */
    public void setLabel(String p_label)
    {
    	label = p_label;
    }
    /** Get the Action */
    public String getAction()
    {
    	return action;
    }
    /** Set the Action */
    public void setAction(String p_action)
    {
    	action = p_action;
    }
    /** Get the Comments */
    public String getComments()
    {
    	return comments;
    }
    /** Set the Comments */
    public void setComments(String p_comments)
    {
    	comments = p_comments;
    }
    
    // Comments are left out, so two requests that differ only in comments print the same text.
    @Override
    public String toString()
    {
    	return label + ":" + action;
    }
    
    // These fields have no JSON role of their own; fields are not auto-detected.
    private String label;
    private String action;
    private String comments;
}
