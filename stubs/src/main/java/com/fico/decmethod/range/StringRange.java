/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.StringRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import java.util.List;

public interface StringRange extends Range {
    List getElements();
}
