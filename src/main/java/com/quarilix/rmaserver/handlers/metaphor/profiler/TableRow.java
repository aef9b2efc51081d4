/*
 * Declares the row contract the profilers read: an identifier for error messages and one cell
 * descriptor per condition column.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;

public interface TableRow
{
    public String getIdentifier();

    public NdDecTableRmaServerModel.CellSrlDescriptor[] getExpressions();
}
