package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;

/**
 * Decision table interface.
 */
public interface DecisionTable {
    /**
     * @return Decision table name
     */
    String getName();
    
    /**
     * @return Decision table column types
     * @exception ProfilerException if column
     *	types cannot be retrieved
     */
    String[] getColumnTypes() throws ProfilerException;
    
     /**
     * @return Row count in the table
     */
    int getRowCount2();
    
     /**
     * Retrieves a condition, row or column at the specified
     * index.
     *
     * @param index Condition index
     * @return Condition
     * @exception NdTemplateException if condition cannot be
     *		retreieved.
     */
    TableRow getCondition(int index) throws NdTemplateException;

    /**
     * Adds a specified listener to receive profile events.
     *
     * @param l Listener to be added
     */
    void addListener(ProfilerControl l);

    /**
     * Removes a specified listener so that it no longer receives
     * profile events.
     *
     * @param l Listener to be removed
     */
    void removeListener(ProfilerControl l);

    /**
     * @return Column names of the decision table.
     */
    String[] getColumnNames();

    /**
     * Returns the cell coordinates of a cell based on the row and the column index.
     *
     * @param row Row index of the cell
     * @param col Column index of the cell
     * @return Cell coordinates as an instance of
     *		the <code>NdDecTableCellCoordinates</code> class
     */
    NdDecTableCellCoordinates getCellCoordinates(int row, int col);
    
    /**
     * Returns the cell index of a cell with specified coordinates.
     *
     * @param cell Cell coordinates
     * @return Cell index 
     */
    int getCellIndex(NdDecTableCellCoordinates cell);
    
    /**
     * Returns the action count in the condition at the specified
     * row or column index.
     * 
     * @param index Condition index
     * @return Action count
     */
    int getActionCount(int index);
}
