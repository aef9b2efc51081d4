/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.ScoreModelCharacteristic, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;

public class ScoreModelCharacteristic {
    private Object cellGroup;

    public Object getCellGroup() {
        return cellGroup;
    }
    private int cellCount;

    public int getCellCount() {
        return cellCount;
    }

    public void loadCell(int arg0) {
    }

    public ScoreModelCellGroupTableInfo getCellGroupTableInfo(int arg0) {
        return null;
    }

    public void releaseCell(int arg0) {
    }
    private NdInstantiationElement element;

    public NdInstantiationElement getElement() {
        return element;
    }
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }
}
