/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query.java.diff;

public interface NdDiffQueryOptionNames {

    /** The names of the difference view colour preferences (the names the project's callers use). */
    String[] VIEW_OPTIONS = {
        "diffquery.color.add.text", "diffquery.color.add.background",
        "diffquery.color.change.text", "diffquery.color.change.background",
        "diffquery.color.delete.text", "diffquery.color.delete.background",
        "diffquery.color.orderchange.text", "diffquery.color.orderchange.background" };
}
