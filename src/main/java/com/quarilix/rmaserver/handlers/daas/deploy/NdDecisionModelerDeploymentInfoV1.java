/*
 * Holds deployment details for a decision modeler component as a Jackson bean: an auth token type,
 * three untyped Hashtable maps for component version, client id and secret, and a list of project
 * link sets. Jackson reads and writes it only through the getters and setters. The JSON names come
 * from their annotations or, for clientId and secret, from the bean property names.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Hashtable;
import java.util.List;

/**
 * Unknown JSON properties make deserialization fail rather than being dropped. Fields are hidden
 * from Jackson, so renaming an unannotated getter or setter changes the JSON name.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({ "auth-token-type", "dmComponentVersion", "clientId","secret","deploymentLinks-info" })
public class NdDecisionModelerDeploymentInfoV1
{
	
	private String authenticationTokenType;
	// Raw Hashtable: keys and values are untyped, and Hashtable rejects null keys and values.
	private Hashtable dmComponentVersion;
	private List<NdProjectsDeploymentLinksInfoV1> deploymentLinksInfo;
	private Hashtable clientId;
	private Hashtable secret;
	
	public NdDecisionModelerDeploymentInfoV1()
	{
		
	}

	@JsonGetter("auth-token-type")
	public String getAuthenticationTokenType()
	{
		return authenticationTokenType;
	}

	@JsonGetter("dmComponentVersion")
	public Hashtable getDmComponentVersion()
	{
		return dmComponentVersion;
	}
	
	@JsonSetter("auth-token-type")
	public void setAuthenticationTokenType(String authenticationTokenType)
	{
		this.authenticationTokenType = authenticationTokenType;
	}

	@JsonSetter("dmComponentVersion")
	public void setDmComponentVersion(Hashtable dmComponentVersion)
	{
		this.dmComponentVersion = dmComponentVersion;
	}

	@JsonGetter("deploymentLinks-info")
	public List<NdProjectsDeploymentLinksInfoV1> getDeploymentLinksInfo() {
		return deploymentLinksInfo;
	}

	@JsonSetter("deploymentLinks-info")
	public void setDeploymentLinksInfo(
			List<NdProjectsDeploymentLinksInfoV1> deploymentLinksInfo) {
		this.deploymentLinksInfo = deploymentLinksInfo;
	}

	
	public Hashtable getClientId() {
		return clientId;
	}

	public void setClientId(Hashtable clientId) {
		this.clientId = clientId;
	}

	public Hashtable getSecret()
	{
		return secret;
	}

	public void setSecret(Hashtable secret)
	{
		this.secret = secret;
	}

	

}
