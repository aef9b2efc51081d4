/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableCellRange, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

public class NdDecTableCellRange {
    private NdDecTableCellCoordinates origin;
    private int xExtent;
    private int yExtent;
    private int type;

    /** For ranges that compute their extent themselves. */
    protected NdDecTableCellRange() {
    }

    /** A block of xExtent columns by yExtent rows starting at origin; type tells the cut/copy/paste kind. */
    public NdDecTableCellRange(NdDecTableCellCoordinates origin, int xExtent, int yExtent, int type) {
        this.origin = origin;
        this.xExtent = xExtent;
        this.yExtent = yExtent;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public NdDecTableCellCoordinates getOrigin() {
        return origin;
    }

    public NdDecTableCellCoordinates[] getAllCoordinates() {
        NdDecTableCellCoordinates[] all = new NdDecTableCellCoordinates[xExtent * yExtent];
        int k = 0;
        for (int r = 0; r < yExtent; r++) {
            for (int c = 0; c < xExtent; c++) {
                all[k++] = new NdDecTableCellCoordinates(origin.getRow() + r, origin.getColumn() + c);
            }
        }
        return all;
    }

    public int getYExtent() {
        return yExtent;
    }

    public int getXExtent() {
        return xExtent;
    }
}
