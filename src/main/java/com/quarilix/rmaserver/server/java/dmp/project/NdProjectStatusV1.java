/*
 * Models a project's asynchronous status as a tree: each node carries a name, id, description and
 * WSDL URL, plus an optional list of child nodes. setTasks and addTask link each child back with
 * the inherited setParentTask and then call the inherited fireUpdateEvent. toString renders the
 * tree recursively. equals and hashCode cover the five own fields and descend into the children,
 * and canEqual keeps equality symmetric with subclasses.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.rmaserver.server.java.rest.NdRmaRestAPIAsyncBackgroundStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NdProjectStatusV1 extends NdRmaRestAPIAsyncBackgroundStatus implements Serializable
{
    private static final long serialVersionUID = 901531688554587736L;
    
    private String wsdlUrl;
    private String projectId;
    private String name;
    private String description;
    
    private List<NdProjectStatusV1> tasks;

    public NdProjectStatusV1()
    {
    }

    public NdProjectStatusV1 (String name, String projectId, String description)
    {
        this();
        this.name = name;
        this.projectId = projectId;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getWsdlUrl()
    {
        return wsdlUrl;
    }

    public void setWsdlUrl(String wsdlUrl)
    {
        this.wsdlUrl = wsdlUrl;
    }

    public List<NdProjectStatusV1> getTasks()
    {
        return tasks;
    }

    /**
     * Stores the given list itself, so children later added straight to that list are not linked
     * to this parent and fire no event.
     */
    public void setTasks(List<NdProjectStatusV1> tasks)
    {
        this.tasks = tasks;
        // A null list is allowed: nothing is linked, but the update event still fires.
        if(null != tasks) {
            for(NdProjectStatusV1 task : tasks) {
                task.setParentTask(this);
            }
        }
        fireUpdateEvent();
    }

    public void addTask(NdProjectStatusV1 task)
    {
        // The list is created lazily, so a node built by either constructor has null tasks until
        // its first child arrives. The task must be non-null because it is linked right after it
        // is added.
        if(null == tasks) {
            tasks = new ArrayList<NdProjectStatusV1>();
        }
        tasks.add(task);
        task.setParentTask(this);
        fireUpdateEvent();
    }

    @Override
    public String toString()
    {
        return toString("");
    }

    @Override
    public String toString(String indents)
    {

        // Each node prints its non-null name, id and description, each followed by a space. Each
        // child then goes on a new line, with the indent two spaces deeper. For example, a root
        // named "P" with id "7" gives "P 7 ", its children are indented two spaces, and its
        // grandchildren four.
        StringBuilder sb = new StringBuilder();
        if(null != name)
            sb.append(name).append(" ");
        if(null != projectId)
            sb.append(projectId).append(" ");
        if(null != description)
            sb.append(description).append(" ");

        if(null != tasks) {
            String childIndent = indents + "  ";
            for(NdProjectStatusV1 task : tasks) {
                sb.append("\n)").append(childIndent);
                sb.append(task.toString(childIndent));
            }
        }

        return sb.toString();
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((projectId == null) ? 0 : projectId.hashCode());
		result = prime * result + ((wsdlUrl == null) ? 0 : wsdlUrl.hashCode());
		// Hashing the task list hashes every child, so it walks the whole subtree, and equals
		// below does the same.
		result = prime * result + ((tasks == null) ? 0 : tasks.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NdProjectStatusV1))
			return false;
		NdProjectStatusV1 other = (NdProjectStatusV1) obj;
		if (!other.canEqual(this))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (projectId == null) {
			if (other.projectId != null)
				return false;
		} else if (!projectId.equals(other.projectId))
			return false;
		if (wsdlUrl == null) {
			if (other.wsdlUrl != null)
				return false;
		} else if (!wsdlUrl.equals(other.wsdlUrl))
			return false;
		if (tasks == null) {
			if (other.tasks != null)
				return false;
		} else if (!tasks.equals(other.tasks))
			return false;
		return true;
	}
	
	@Override
	public boolean canEqual(Object other) {
		return other instanceof NdProjectStatusV1;
	}

}
