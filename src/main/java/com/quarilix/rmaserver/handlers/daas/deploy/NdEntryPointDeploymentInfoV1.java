/*
 * Leaf of the deployment link tree: one entry point's id, name, WSDL URL and REST URL, written by
 * Jackson through its getters and setters in the listed order. Deserialization fails on unknown
 * properties. The deploy helper leaves wsdl or rest null when no matching endpoint supplied that
 * URL.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({ "id", "name", "wsdl", "rest" })
public class NdEntryPointDeploymentInfoV1
{
	private String id;
	private String name;
	private String wsdl;
	private String rest;

	public NdEntryPointDeploymentInfoV1()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getWsdl()
	{
		return wsdl;
	}

	public void setWsdl(String wsdl)
	{
		this.wsdl = wsdl;
	}

	public String getRest()
	{
		return rest;
	}

	public void setRest(String rest)
	{
		this.rest = rest;
	}

	@Override
	public String toString()
	{
		// Fields are joined with no separators, and null fields print as null.
		return "NdEntryPointDeploymentInfo details" + id + name + wsdl + rest;
	}

}
