/*
 * Wraps one NdDecTableCellInfo with its row and column and exposes its rendering, editing and
 * template details through inner view classes that delegate each getter to the underlying info
 * object. The outer getters create a view only when the matching info is present and return null
 * otherwise, so each view captures a non-null delegate when it is built. Link infos are attached
 * separately through the setter, and the error list is always empty.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

import java.util.HashSet;

public class NdCellInfoWrapper {
    /**
     * Package-private and final, so the cell and its position are fixed at construction.
     */
    final NdDecTableCellInfo cellInfo;
    final int cellRow;
    final int cellColumn;
    /**
     * Stays null until setLinkinfos is called; getLinkInfos returns whatever was last set.
     */
    private NdMetaphorInstanceLinkInfo[] linkInfos;

    NdCellInfoWrapper(int cellRow, int cellColumn, NdDecTableCellInfo cellInfo) {
        this.cellRow = cellRow;
        this.cellColumn = cellColumn;
        this.cellInfo = cellInfo;
    }

    public NdMetaphorInstanceLinkInfo[] getLinkInfos() {
        return linkInfos;
    }

    public void setLinkinfos(NdMetaphorInstanceLinkInfo[] linkInfos) {
        this.linkInfos = linkInfos;
    }

    /**
     * Returns a new view on each call, or null when the cell has no rendering info, so callers
     * must check for null before reading properties.
     */
    public _RenderingInfo getRenderingInfo() {
        return cellInfo.getRenderingInfo() != null ? new _RenderingInfo() : null;
    }

    public _EditingInfo getEditingInfo() {
        return cellInfo.getEditingInfo() != null ? new _EditingInfo() : null;
    }

    public _TemplatesInfo getTemplatesInfo() {
        return cellInfo.getTemplatesInfo() != null ? new _TemplatesInfo() : null;
    }

    public boolean isIsLink() {
        return cellInfo.isLink();
    }

    /**
     * One shared zero-length array, so getErrors never reports errors and allocates nothing.
     */
    private static final Object[] EMPTY_ERRORS = new Object[0];
    public Object[] getErrors() {
        return EMPTY_ERRORS;
    }

    /**
     * Calls toString on the rendering info directly, so a cell without rendering info throws
     * NullPointerException here.
     */
    public String toString() {
        return (this.cellInfo.getRenderingInfo()).toString();
    }

    public class _TemplatesInfo {
        /**
         * Read once when the view is created; later changes to the cell's templates info are not
         * seen by this view.
         */
        private NdRangeTableCellTemplatesInfo templatesInfo=cellInfo.getTemplatesInfo();

        public String getCurrentCellTemplateDisplayName() {
            return templatesInfo.getCurrentCellTemplateDisplayName();
        }

        public String[] getAllowedDisplayNames() {
            return templatesInfo.getAllowedCellTemplateDisplayNames();
        }

        public NdMetaphorModelException getException() {
            return templatesInfo.getException();

        }
    }

    public class _EditingInfo {
        /**
         * Captured at construction; getEditingInfo only builds this view when the cell's editing
         * info is non-null.
         */
        private NdRangeTableCellEditingInfo editingInfo=cellInfo.getEditingInfo();

        public String getEditingDescription() {
            return editingInfo.getEditingDescription();
        }

        public String[][] getAllowedValues() {
            return editingInfo.getAllowedValues();
        }

        public String[] getRangeValidationInfo() {
            return editingInfo.getRangeValidationInfo();
        }

        public int getMaximum() {
            return editingInfo.getMaximum();
        }

        public int getMinimum() {
            return editingInfo.getMinimum();
        }

        public boolean isUnlimitedMaximum() {
            return editingInfo.hasUnlimitedMaximum();
        }

        public boolean isIsInstantiationSelection() {
            return editingInfo.isInstantiationSelection();
        }

        public boolean isIsInstantiationList() {
            return editingInfo.isInstantiationList();
        }

        public NdMetaphorModelException getException() {
            return editingInfo.getException();
        }
    }
    public class _RenderingInfo {
        /**
         * Captured at construction; getRenderingInfo only builds this view when the cell's
         * rendering info is non-null.
         */
        private NdRangeTableCellRenderingInfo renderingInfo=cellInfo.getRenderingInfo();

        public int getRole() {
            return renderingInfo.getRole();
        }

        public int getDiffType() {
            return renderingInfo.getDiffType();
        }

        public boolean isIsEmpty() {
            return renderingInfo.isEmpty();
        }

        public boolean isIsLabel() {
            return renderingInfo.isLabel();
        }

        public boolean isIsEditable() {
            return renderingInfo.isEditable();
        }

        public int getHeaderOrientation() {
            return renderingInfo.getHeaderOrientation();
        }

        public String getRenderingDescription() {
            // A null description is returned as "" so callers always get a string.
            String descr=renderingInfo.getRenderingDescription();
            return descr!=null?descr:"";
        }

        public String getLabel() {
            return renderingInfo.getLabel();
        }

        public String[] getValues() {
            // A null values array is replaced by a new empty array, so callers can iterate without
            // a null check.
            return renderingInfo.getValues()!=null?renderingInfo.getValues():new String[0];

        }

        public boolean isIsColumnOptional() {
            return renderingInfo.isColumnOptional();
        }

        public boolean isIsRowOptional() {
            return renderingInfo.isRowOptional();
        }

        public boolean isIsInstantiationList() {
            return renderingInfo.isInstantiationList();
        }

        public boolean isIsInstantiationSelection() {
            return renderingInfo.isInstantiationSelection();
        }

        public NdMetaphorModelException getException() {
            return renderingInfo.getException();
        }
        /**
         * Returns the rendering info's own set, not a copy made here.
         */
        public HashSet<Integer> getCellPasswordFiledInfos(){
            return renderingInfo.getCellPasswordFiledInfo();
        }
    }
}
