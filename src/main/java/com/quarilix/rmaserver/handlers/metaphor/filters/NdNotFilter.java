package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

/**
 * NdNotFilter
 *
 * not filter
 */
public class NdNotFilter extends NdAbstractFilter {
    // fields ----------------------------------------------------------------
    private NdFilter negated;

    // constructor -----------------------------------------------------------
    public NdNotFilter(NdFilter negated) {
        this.negated = negated;
    } // constructor

    // abstract methods ------------------------------------------------------
    /**
     * Does this filter accept a particular value?
     * @param t The value to check.
     * @return <code>true</code> if it does and <code>false</code>
     * otherwise
     */
    @Override
    public boolean accepts(Comparable t) {
        // A value that throws in the negated filter also throws here, and callers treat that as
        // rejected, not accepted.
        return !negated.accepts(t);
    } // accepts

    /**
     * Does this filter accept a particular value?
     * @param text The values to check.
     * @return <code>true</code> if it does and <code>false</code>
     * otherwise
     */
    @Override
    public boolean accepts(String[] text) {
        return !negated.accepts(text);
    } // accepts

    /**
     * Does this filter accept a particular value?
     * @param cellInfo The cell to check.
     * @return <code>true</code> if it does and <code>false</code>
     * otherwise
     */
    @Override
    public boolean accepts(NdDecTableCellInfo cellInfo) {
        // An empty cell is flipped too: a negated filter that rejects empty cells makes this one
        // accept them.
        return !negated.accepts(cellInfo);
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdAbstractFilter#accepts(com.quarilix.rmaserver.handlers.metaphor.filters.Condition)
     */
    @Override
    public boolean accepts(Condition condition) {
        return !negated.accepts(condition);
    } // accepts

    @Override
    public void setDatatype(int type) {
        // Passes the type to the negated filter so it parses values the same way.
        super.setDatatype(type);
        negated.setDatatype(type);
    } // setDatatype
}
