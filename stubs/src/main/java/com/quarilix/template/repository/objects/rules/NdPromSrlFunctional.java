/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlFunctional, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlFunctional extends com.quarilix.template.repository.objects.NdPromEntity {
    private int type;

  
    public int getType() {
        return type;
    }  private int subType;

  
    public int getSubType() {
        return subType;
    }  private String comment;

    public String getComment() {
        return comment;
    }

    public String getName() {
        return null;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        return null;
    }

    public NdPromSrlParameter[] getSrlParameters() {
        return new NdPromSrlParameter[0];
    }

    private com.quarilix.template.repository.NdPromItem item;

    /** The item (file) the function is kept in. */
    public com.quarilix.template.repository.NdPromItem getItem() {
        return item;
    }
}
