/*
 * Combines two filters with logical OR across all four accepts overloads. Because ||
 * short-circuits, the right filter is consulted only when the left one returns false, so its work
 * or exceptions occur only then.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

public class NdOrFilter extends NdAbstractFilter {
    private NdFilter leftFilter, rightFilter;

    public NdOrFilter(NdFilter leftFilter, NdFilter rightFilter) {
        this.leftFilter = leftFilter;
        this.rightFilter = rightFilter;
    }

    @Override
    public boolean accepts(Comparable value) {
        return leftFilter.accepts(value) || rightFilter.accepts(value);
    }

    @Override
    public boolean accepts(String[] values) {
        return leftFilter.accepts(values) || rightFilter.accepts(values);
    }

    @Override
    public boolean accepts(NdDecTableCellInfo cellInfo) {
        return leftFilter.accepts(cellInfo) || rightFilter.accepts(cellInfo);
    }

    @Override
    public boolean accepts(Condition condition) {
        return leftFilter.accepts(condition) || rightFilter.accepts(condition);
    }

    @Override
    public void setDatatype(int t) {
        // The type goes to this filter through the superclass, then to both children, keeping all
        // three in step.
        super.setDatatype(t);
        leftFilter.setDatatype(t);
        rightFilter.setDatatype(t);
    }
}
