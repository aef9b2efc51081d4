/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdRangeTableModel;
import java.util.Map;

public class NdScoreModelInstanceModel extends com.quarilix.template.metaphor.NdMetaphorInstanceModel {
    private String metaphorName;

    public String getMetaphorName() {
        return metaphorName;
    }    private final Settings settings = new Settings();

    public Settings getSettings() {
        return settings;
    }

    /** Score model wide settings. */
    public static class Settings {
        private String initialScore = "0";

        public String getInitialScore() {
            return initialScore;
        }

        public void setInitialScore(String initialScore) {
            this.initialScore = initialScore;
        }
    }
    private Object useReasonCodes;

    public Object getUseReasonCodes() {
        return useReasonCodes;
    }
    private Object allowedReasonCodes;

    public Object getAllowedReasonCodes() {
        return allowedReasonCodes;
    }
    private int characteristicCount;

    public int getCharacteristicCount() {
        return characteristicCount;
    }

    public Map validateColumnsWithParameters() {
        return null;
    }

    public NdScoreModelCharRenderingInfo[] getCharacteristicsRenderingInfo(int arg0, int arg1) {
        return null;
    }
    private boolean genericMetaphorInstance;

    public boolean isGenericMetaphorInstance() {
        return genericMetaphorInstance;
    }
    private NdDecisionMetaphorCellGroupDescriptor[] allConditionGroups;

    public NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
        return allConditionGroups;
    }

    public boolean isOptionalCharacteristicAvailable(String arg0) {
        return false;
    }
    private Map columnIndexExceptionMap;

    public Map getColumnIndexExceptionMap() {
        return columnIndexExceptionMap;
    }

    public ScoreModelCharacteristic getCharacteristic(int arg0) {
        return null;
    }

    public NdDecisionMetaphorCellGroupDescriptor getCellGroupInfo(int arg0) {
        return null;
    }
    private NdInstantiationElement metaphorInstance;

    public NdInstantiationElement getMetaphorInstance() {
        return metaphorInstance;
    }

    public int getBinCount(int arg0) {
        return 0;
    }

    public NdScoreModelBinRenderingInfo[] getBinsRenderingInfo(int arg0, int arg1, int arg2) {
        return null;
    }

    public NdRangeTableModel getBinRangeTableModel(int arg0, int arg1) {
        return null;
    }

    private boolean readOnly;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setMetaphorName(String metaphorName) {
        this.metaphorName = metaphorName;
    }

    public void insertNewBin(int arg0, int arg1) {
    }

    public void setRangeFieldValue(int arg0, int arg1, int arg2, int arg3, String arg4) {
    }

    public void insertNewRange(int arg0, int arg1, int arg2) {
    }

    public void deleteBin(int arg0, int arg1) {
    }

    public void deleteCharacteristic(int arg0) {
    }

    public void setCharacteristicDescription(int arg0, String arg1) {
    }

    public void setCharacteristicBaselineScore(int arg0, String arg1) {
    }

    public void setBinLabel(int arg0, int arg1, String arg2) {
    }

    public void setBinReasonCodeName(int arg0, int arg1, String arg2) {
    }

    public void setBinScoreWeight(int arg0, int arg1, String arg2) {
    }

    public void setBinUnexpected(int arg0, int arg1, Boolean arg2) {
    }

    public void insertNewCharacteristic(int arg0, String arg1) {
    }

    public void insertNewDynamicCharacteristic(int arg0, String arg1, String arg2, String arg3) {
    }
    private NdMetaphorEntityPickerCellGroupNodeDescriptor allEntitiesCellGroupNodeDescriptor;

    public NdMetaphorEntityPickerCellGroupNodeDescriptor getAllEntitiesCellGroupNodeDescriptor() {
        return allEntitiesCellGroupNodeDescriptor;
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups() {
        return null;
    }

    public NdDecisionMetaphorCellGroupDescriptor findInDynamicCellGroups(Object arg0) {
        return null;
    }

    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(String arg0, String arg1, String arg2) {
        return null;
    }
}
