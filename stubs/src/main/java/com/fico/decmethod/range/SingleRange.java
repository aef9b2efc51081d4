/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.SingleRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

public interface SingleRange extends Range {
    boolean isEmpty();

    boolean isUniverse();
}
