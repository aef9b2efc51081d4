/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.Range, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import com.fico.decmethod.type.Type;

public interface Range {
    Type getType();

    boolean isDefault();

    boolean isNegated();
}
