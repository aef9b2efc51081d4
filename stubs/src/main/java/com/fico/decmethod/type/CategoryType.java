/*
 * Stand-in for the platform SDK type com.fico.decmethod.type.CategoryType, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.type;

public interface CategoryType extends Type {
}
