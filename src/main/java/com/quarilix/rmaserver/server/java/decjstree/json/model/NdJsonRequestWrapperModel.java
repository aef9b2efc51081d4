/*
 * Wraps one request as a JAXB root element: a command id string, a tree id string and the
 * NdJsonDagModel holding the tree's data, each set and read through plain accessors.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NdJsonRequestWrapperModel {

    private String cmdId;
    private String treeId;
    /**
     * Holds the DAG itself; it stays null until setTreeDataModel is called.
     */
    private NdJsonDagModel treeDataModel;

    /**
     * get CmdId
     */
    public String getCmdId() {
        return cmdId;
    }

    /**
     * set CmdId
     */
    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    /**
     * get TreeId
     */
    public String getTreeId() {
        return treeId;
    }

    /**
     * set TreeId
     */
    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    /**
     * get Tree Data Model
     */
    public NdJsonDagModel getTreeDataModel() {
        return treeDataModel;
    }

    /**
     * set Tree Data Model
     */
    public void setTreeDataModel(NdJsonDagModel treeDataModel) {
        this.treeDataModel = treeDataModel;
    }
}
