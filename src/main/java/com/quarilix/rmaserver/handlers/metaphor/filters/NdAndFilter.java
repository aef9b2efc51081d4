/*
 * Combines two child filters so that input passes only when both accept it. Every accepts variant
 * and setDatatype delegate to the children with short-circuit evaluation, so right is not called
 * when left rejects.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

/**
 * NdAndFilter
 *
 * and filter
 */
public class NdAndFilter extends NdAbstractFilter {
    // fields ----------------------------------------------------------------
    private NdFilter left;
    private NdFilter right;

    // constructor -----------------------------------------------------------
    public NdAndFilter(NdFilter left, NdFilter right) {
        this.left = left;
        this.right = right;
    } // constructor

    // abstract methods ------------------------------------------------------
    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(java.lang.Comparable)
     */
    @Override
    public boolean accepts(Comparable t) {
        return left.accepts(t) && right.accepts(t);
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(java.lang.String[])
     */
    @Override
    public boolean accepts(String[] text) {
        // Each child judges the whole array on its own, and NdAbstractFilter.accepts(String[])
        // accepts when any value passes. So for {"1", "9"}, left may pass on "1" and right on "9",
        // and the pair still passes.
        return left.accepts(text) && right.accepts(text);
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(com.quarilix.template.metaphor.dectable.NdDecTableCellInfo)
     */
    @Override
    public boolean accepts(NdDecTableCellInfo cellInfo) {
        return left.accepts(cellInfo) && right.accepts(cellInfo);
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdAbstractFilter#accepts(com.quarilix.rmaserver.handlers.metaphor.filters.Condition)
     */
    @Override
    public boolean accepts(Condition condition) {
        return left.accepts(condition) && right.accepts(condition);
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdAbstractFilter#setDatatype(int)
     */
    @Override
    public void setDatatype(int type) {
        // Pushes the type down so both children parse cell values the same way. Without this they
        // would keep their own datatype, which is 0 unless it was set.
        super.setDatatype(type);
        left.setDatatype(type);
        right.setDatatype(type);
    } // setDatatype
}
