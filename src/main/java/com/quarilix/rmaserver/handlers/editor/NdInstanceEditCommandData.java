package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;

/**
 * This interface carries the state of one edit command: its code, the instance being edited, and
 * the nodes it selected or created.
 */
public interface NdInstanceEditCommandData
{
    // Following methods query for list of instance element nodes selected by
    // the user
    public NdInstanceElementNode []getIENodesSelected();
    /**
     * The array is passed in as given. Nothing here defines whether it is copied or whether an
     * empty array and null mean the same thing.
     */
    public void setIENodesSelected(NdInstanceElementNode []ieNodes);
    // Following methods query for list of instance element nodes which have
    // been newly created as part of the edit operation
    public NdInstanceElementNode []getIENodesNewCreated();
    public void setIENodesNewCreated(NdInstanceElementNode []ieNodes);
    /**
     * This method takes and returns an int, while the code constants are short. Any short value
     * widens to int without loss.
     */
    public int getCommandCode();
    public void setCommandCode(int cmdCode);
    public NdAbstractInstanceNode getEditInstanceNode();
    public void setEditInstanceNode(NdAbstractInstanceNode instNode);
}
