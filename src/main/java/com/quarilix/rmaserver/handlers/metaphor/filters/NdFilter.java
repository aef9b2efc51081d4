package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

/**
 * Description
 *
 * This interface specifies something can be used as a filter.
 */
public interface NdFilter {
    // interface operations --------------------------------------------------
    /**
     * Set the datatype.
     * @param type the type to set
     */
    void setDatatype(int type);

    /**
     * Get the datatype.
     * @return the type
     */
    int getDatatype();

    /**
     * Does this filter accept a condition?
     * @param c the condition to test
     * @return <code>true</code> if it accepts and
         * <code>false</code> otherwise
     */
    boolean accepts(Condition c);

    /**
     * Does this filter accept a value?
     * @param c the value to test
     * @return <code>true</code> if it accepts and
         * <code>false</code> otherwise
     */
    boolean accepts(Comparable c);

    /**
     * Does this filter accept the cell info?
     * @param cellInfo the info to test
     * @return <code>true</code> if it accepts and
         * <code>false</code> otherwise
     */
    boolean accepts(NdDecTableCellInfo cellInfo);

    /**
     * Does this filter accept an array of string values
     * @param text the text to evaluate
     * @return <code>true</code> if it accepts and
         * <code>false</code> otherwise
     */
    boolean accepts(String[] text);

    /**
     * Get the filter string.
     * @return the filter string
     */
    String getFilterString();

    /**
     * Set the filter string.
     * @param filterString the filter string to set
     */
    void setFilterString(String filterString);

    /**
     * Does this filter accept empty cell fields?
     * @return <code>true</code> if it does and
         * <code>false</code> otherwise
     */
    boolean acceptsEmptyCell();

    /**
     * Does this filter accept ranges?
     * @return <code>true</code> if it does and
         * <code>false</code> otherwise
     */
    boolean acceptsRanges();

    /**
     * Set an associated exception.
     * @param e the exception to set
     */
    void setException(Exception e);

    /**
     * Get an associated exception.
     * @return <code>null</code> if there is no exception
     */
    Exception getException();
}
