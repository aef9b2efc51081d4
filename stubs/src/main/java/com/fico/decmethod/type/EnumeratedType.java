/*
 * Stand-in for the platform SDK type com.fico.decmethod.type.EnumeratedType, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.type;

import java.util.List;

public interface EnumeratedType extends Type {
    List getItems();
}
