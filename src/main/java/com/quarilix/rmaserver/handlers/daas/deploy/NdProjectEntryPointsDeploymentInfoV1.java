/*
 * One project's node in the deployment link tree: its id, display name, entry point leaves and
 * swagger URL, which Jackson writes as swagger.json. Equality and hash code both cover these four
 * fields, so both must be updated together if a field is added.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({ "id","name", "entryPoints", "swagger.json" })
public class NdProjectEntryPointsDeploymentInfoV1
{
	private String id;
	private String name;
	private List<NdEntryPointDeploymentInfoV1> entryPoints;
	private String swaggerJson;

	public NdProjectEntryPointsDeploymentInfoV1()
	{
		
	}

	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name =name;
	}

	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id =id;
	}	 
	
	
	// The annotated name replaces the bean name swaggerJson for both reading and writing.
	@JsonGetter("swagger.json")
	public String getSwaggerJson()
	{
		return swaggerJson;
	}
	
	@JsonSetter("swagger.json")
	public void setSwaggerJson(String swaggerJson)
	{
		this.swaggerJson= swaggerJson;
	}

	public List<NdEntryPointDeploymentInfoV1> getEntryPoints()
	{
		return entryPoints;
	}
	
	public void setEntryPoints(List<NdEntryPointDeploymentInfoV1> entryPoints)
	{
		this.entryPoints = entryPoints;
	}

	// With all fields null the result is 31^4 = 923521. The entry point leaves do not override
	// hashCode, so the list's share depends on the identity of those objects, not their contents.
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((swaggerJson == null) ? 0 : swaggerJson.hashCode());
		result = prime * result + ((entryPoints == null) ? 0 : entryPoints.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// The instanceof check lets a subclass instance compare equal to an instance of this
		// class.
		if (!(obj instanceof NdProjectEntryPointsDeploymentInfoV1))
		{
			return false;
		}
		NdProjectEntryPointsDeploymentInfoV1 other = (NdProjectEntryPointsDeploymentInfoV1) obj;
		if (!NdBaseObject.areEqual(id, other.id))
		{
			return false;
		}
		if (!NdBaseObject.areEqual(name, other.name))
		{
			return false;
		}
		if (!NdBaseObject.areEqual(swaggerJson, other.swaggerJson))
		{
			return false;
		}
		if (!NdBaseObject.areEqual(entryPoints, other.entryPoints))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		// Reports the entry point count, 0 when the list is null, instead of the entries
		// themselves; the swagger URL is left out.
		return "NdProjectEntryPointsDeploymentInfo details" + id + name + (entryPoints == null ? 0 : entryPoints.size())
				;
	}
}
