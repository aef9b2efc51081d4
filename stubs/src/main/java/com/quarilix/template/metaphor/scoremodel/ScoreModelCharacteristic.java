/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.ScoreModelCharacteristic, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;

public class ScoreModelCharacteristic {
    private final String cellGroup;
    private final int cellCount;
    private final NdInstantiationElement element;
    private String label;

    public ScoreModelCharacteristic(String cellGroup, int cellCount, NdInstantiationElement element) {
        this.cellGroup = cellGroup;
        this.cellCount = cellCount;
        this.element = element;
    }

    public String getCellGroup() {
        return cellGroup;
    }

    /** One cell per bin. */
    public int getCellCount() {
        return cellCount;
    }

    public void loadCell(int index) {
    }

    public ScoreModelCellGroupTableInfo getCellGroupTableInfo(int index) {
        return new ScoreModelCellGroupTableInfo();
    }

    public void releaseCell(int index) {
    }

    /** The score model instance the characteristic belongs to. */
    public NdInstantiationElement getElement() {
        return element;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
