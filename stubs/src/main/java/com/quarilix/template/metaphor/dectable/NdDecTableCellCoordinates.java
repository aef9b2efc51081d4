/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

public class NdDecTableCellCoordinates {
    private final int row;
    private final int column;

    public NdDecTableCellCoordinates(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NdDecTableCellCoordinates && ((NdDecTableCellCoordinates) o).row == row
            && ((NdDecTableCellCoordinates) o).column == column;
    }

    @Override
    public int hashCode() {
        return row * 31 + column;
    }

    @Override
    public String toString() {
        return row + "," + column;
    }
}
