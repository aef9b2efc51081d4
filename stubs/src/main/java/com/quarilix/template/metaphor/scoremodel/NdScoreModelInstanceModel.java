/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class NdScoreModelInstanceModel extends com.quarilix.template.metaphor.NdMetaphorInstanceModel {

    /** A range of a bin: its field values (operator and bound, or a category). */
    static final class Range {
        final List<String> fields = new ArrayList<>();
    }

    /** One bin of a characteristic. */
    static final class Bin {
        String label = "";
        String scoreWeight = "0";
        String reasonCodeName = "";
        boolean unexpected;
        final List<Range> ranges = new ArrayList<>();
    }

    /** One characteristic: the property it scores and its bins. */
    static final class Characteristic {
        String label = "";
        String cellGroup = "";
        String propertyPath = "";
        String description = "";
        String baselineScore = "0";
        boolean optional;
        final List<Bin> bins = new ArrayList<>();
    }

    /** The score model's contents. */
    static final class Content {
        final Settings settings = new Settings();
        final List<Characteristic> characteristics = new ArrayList<>();
    }

    private Content content = new Content();
    private NdInstantiationElement metaphorInstance;
    private String metaphorName;
    private boolean readOnly;

    void setContent(Content content, NdInstantiationElement instance) {
        this.content = content;
        this.metaphorInstance = instance;
    }

    public String getMetaphorName() {
        return metaphorName;
    }

    public void setMetaphorName(String metaphorName) {
        this.metaphorName = metaphorName;
    }

    public Settings getSettings() {
        return content.settings;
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

    /** Reason codes are used once a bin names one. */
    public boolean getUseReasonCodes() {
        for (Characteristic c : content.characteristics) {
            for (Bin b : c.bins) {
                if (!b.reasonCodeName.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The reason code names the bins use. */
    public List<String> getAllowedReasonCodes() {
        Set<String> names = new TreeSet<>();
        for (Characteristic c : content.characteristics) {
            for (Bin b : c.bins) {
                if (!b.reasonCodeName.isEmpty()) {
                    names.add(b.reasonCodeName);
                }
            }
        }
        return new ArrayList<>(names);
    }

    public int getCharacteristicCount() {
        return content.characteristics.size();
    }

    /** No parameters to check the columns against in this stand-in. */
    public Map validateColumnsWithParameters() {
        return new HashMap();
    }

    public NdScoreModelCharRenderingInfo[] getCharacteristicsRenderingInfo(int start, int count) {
        NdScoreModelCharRenderingInfo[] r = new NdScoreModelCharRenderingInfo[count];
        for (int i = 0; i < count; i++) {
            Characteristic c = characteristic(start + i);
            r[i] = new NdScoreModelCharRenderingInfo(c.label, c.baselineScore, c.description, c.optional);
        }
        return r;
    }

    public boolean isGenericMetaphorInstance() {
        return false;
    }

    public NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
        NdDecisionMetaphorCellGroupDescriptor[] r = new NdDecisionMetaphorCellGroupDescriptor[content.characteristics.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = getCellGroupInfo(i);
        }
        return r;
    }

    public boolean isOptionalCharacteristicAvailable(String cellGroup) {
        return false;
    }

    public Map getColumnIndexExceptionMap() {
        return new HashMap();
    }

    public ScoreModelCharacteristic getCharacteristic(int index) {
        Characteristic c = characteristic(index);
        return new ScoreModelCharacteristic(c.cellGroup, c.bins.size(), metaphorInstance);
    }

    public NdDecisionMetaphorCellGroupDescriptor getCellGroupInfo(int index) {
        Characteristic c = characteristic(index);
        return new NdDecisionMetaphorCellGroupDescriptor(c.cellGroup, c.label, c.propertyPath, c.optional);
    }

    public NdInstantiationElement getMetaphorInstance() {
        return metaphorInstance;
    }

    public int getBinCount(int characteristic) {
        return characteristic(characteristic).bins.size();
    }

    public NdScoreModelBinRenderingInfo[] getBinsRenderingInfo(int characteristic, int start, int count) {
        NdScoreModelBinRenderingInfo[] r = new NdScoreModelBinRenderingInfo[count];
        for (int i = 0; i < count; i++) {
            Bin b = bin(characteristic, start + i);
            r[i] = new NdScoreModelBinRenderingInfo(b.label, b.scoreWeight, b.reasonCodeName, b.unexpected);
        }
        return r;
    }

    /** The ranges of a bin, one row each. */
    public NdRangeTableModel getBinRangeTableModel(int characteristic, int bin) {
        final Bin b = bin(characteristic, bin);
        return new NdRangeTableModel() {
            @Override
            public int getRowCount() {
                return b.ranges.size();
            }

            @Override
            public NdRangeTableCellRenderingInfo getRenderingInfo(int row) {
                String[] values = b.ranges.get(row).fields.toArray(new String[0]);
                return new NdRangeTableCellRenderingInfo(values, String.join(" ", values), !readOnly, false);
            }

            @Override
            public NdRangeTableCellEditingInfo getEditingInfo(int row) {
                String[] types = new String[b.ranges.get(row).fields.size()];
                java.util.Arrays.fill(types, "string");
                return new NdRangeTableCellEditingInfo(types);
            }

            @Override
            public void setFieldValue(int row, int field, String value) {
                setField(b.ranges.get(row), field, value);
            }

            @Override
            public void insertRow(int row) {
                b.ranges.add(Math.max(0, Math.min(row, b.ranges.size())), new Range());
            }
        };
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void insertNewBin(int characteristic, int index) {
        List<Bin> bins = characteristic(characteristic).bins;
        Bin b = new Bin();
        b.ranges.add(new Range());
        bins.add(Math.max(0, Math.min(index, bins.size())), b);
    }

    public void setRangeFieldValue(int characteristic, int bin, int range, int field, String value) {
        setField(bin(characteristic, bin).ranges.get(range), field, value);
    }

    public void insertNewRange(int characteristic, int bin, int index) {
        List<Range> ranges = bin(characteristic, bin).ranges;
        ranges.add(Math.max(0, Math.min(index, ranges.size())), new Range());
    }

    public void deleteBin(int characteristic, int bin) {
        characteristic(characteristic).bins.remove(bin);
    }

    public void deleteCharacteristic(int index) {
        content.characteristics.remove(index);
    }

    public void setCharacteristicDescription(int index, String description) {
        characteristic(index).description = description == null ? "" : description;
    }

    public void setCharacteristicBaselineScore(int index, String score) {
        characteristic(index).baselineScore = score;
    }

    public void setBinLabel(int characteristic, int bin, String label) {
        bin(characteristic, bin).label = label == null ? "" : label;
    }

    public void setBinReasonCodeName(int characteristic, int bin, String name) {
        bin(characteristic, bin).reasonCodeName = name == null ? "" : name;
    }

    public void setBinScoreWeight(int characteristic, int bin, String weight) {
        bin(characteristic, bin).scoreWeight = weight;
    }

    public void setBinUnexpected(int characteristic, int bin, Boolean unexpected) {
        bin(characteristic, bin).unexpected = Boolean.TRUE.equals(unexpected);
    }

    /** A characteristic scoring the property the cell group names, with one empty bin. */
    public void insertNewCharacteristic(int index, String cellGroup) {
        insertNewDynamicCharacteristic(index, cellGroup, cellGroup, cellGroup);
    }

    public void insertNewDynamicCharacteristic(int index, String cellGroup, String propertyPath, String title) {
        Characteristic c = new Characteristic();
        c.cellGroup = cellGroup;
        c.propertyPath = propertyPath;
        c.label = title;
        List<Characteristic> list = content.characteristics;
        list.add(Math.max(0, Math.min(index, list.size())), c);
        insertNewBin(list.indexOf(c), 0);
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor getAllEntitiesCellGroupNodeDescriptor() {
        return null;
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups() {
        return new NdMetaphorEntityPickerCellGroupNodeDescriptor[0];
    }

    /** The characteristic scoring the cell group, when there is one. */
    public NdDecisionMetaphorCellGroupDescriptor findInDynamicCellGroups(Object cellGroup) {
        for (int i = 0; i < content.characteristics.size(); i++) {
            if (content.characteristics.get(i).cellGroup.equals(cellGroup)) {
                return getCellGroupInfo(i);
            }
        }
        return null;
    }

    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(String cellGroup, String propertyClass,
        String selected) {
        return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
    }

    private Characteristic characteristic(int index) {
        return content.characteristics.get(index);
    }

    private Bin bin(int characteristic, int bin) {
        return characteristic(characteristic).bins.get(bin);
    }

    private static void setField(Range r, int field, String value) {
        while (r.fields.size() <= field) {
            r.fields.add("");
        }
        r.fields.set(field, value == null ? "" : value);
    }
}
