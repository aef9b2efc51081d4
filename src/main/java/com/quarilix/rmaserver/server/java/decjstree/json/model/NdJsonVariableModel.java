/*
 * Plain data holder for a variable read from JSON: a name, a type string and an NdJsonRangeModel,
 * each set and read through a getter and setter that do no checks.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

public class NdJsonVariableModel
{
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public NdJsonRangeModel getRange()
    {
        return range;
    }

    public void setRange(NdJsonRangeModel range)
    {
        this.range = range;
    }

    private String name;
    private String type;
    private NdJsonRangeModel range;
}
