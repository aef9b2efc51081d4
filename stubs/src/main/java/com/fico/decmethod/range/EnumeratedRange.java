/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.EnumeratedRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import java.util.List;

public interface EnumeratedRange extends Range {
    List getElements();
}
