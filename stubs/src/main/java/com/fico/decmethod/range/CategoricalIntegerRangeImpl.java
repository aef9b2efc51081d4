/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.CategoricalIntegerRangeImpl, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import java.util.List;
import com.fico.decmethod.type.Type;

public class CategoricalIntegerRangeImpl implements CategoricalRange {

    private final Type type;
    private final List elements;
    private final boolean negated;

    public CategoricalIntegerRangeImpl(Type type, List elements, boolean negated) {
        this.type = type;
        this.elements = elements;
        this.negated = negated;
    }

    public Type getType() {
        return type;
    }

    public List getElements() {
        return elements;
    }

    public boolean isDefault() {
        return false;
    }

    public boolean isNegated() {
        return negated;
    }
}
