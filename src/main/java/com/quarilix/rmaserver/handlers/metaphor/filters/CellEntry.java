/*
 * Mutable public holder pairing a cell's row and column with a value and its TypedValue.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

public class CellEntry {
    public Object value;
    public TypedValue info;
    public int row;
    public int column;

    public CellEntry() {

    }

    public CellEntry(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
