/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryDifference {
    private int differenceType;

  
    public int getDifferenceType() {
        return differenceType;
    }  private String name;

    public String getName() {
        return name;
    }
}
