/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. A project file whose XML root element is named "businessTermSet"
 * is a business term set instance: its child elements "name", "globalVariableName", "inputClass",
 * "description", "terms" and "valueLists" are its nodes, set through the instance's setters and written
 * back by save. This stand-in adds no new terms or value lists.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;

import java.io.File;

public class BusinessTermSetInstanceFileContentSource extends InstanceFileContentSource implements NdRmaBusinessTermSetInstance {

    BusinessTermSetInstanceFileContentSource(NdRmaProject project, NdRmaDirectory parentDirectory, File file) {
        super(project, parentDirectory, file);
    }

    /** Whether the file holds a business term set: its root element is named "businessTermSet". */
    static boolean isBusinessTermSetFile(File file) {
        return "businessTermSet".equals(NdRmaProjectImpl.rootElementName(file));
    }

    private static boolean is(NdInstanceElementNode node, String name) {
        return node instanceof NdAbstractInstanceNode && name.equals(((NdAbstractInstanceNode) node).getPath());
    }

    private void set(String name, String value) throws NdRMAException {
        NdInstanceElementNode node = lookupInstanceElementNode(null, name, false);
        if (node == null)
            throw new NdRMAException("The business term set " + getDisplayName() + " has no " + name + ".");
        setNodeValue(node, value);
    }

    public boolean isNameNode(NdInstanceElementNode node) {
        return is(node, "name");
    }

    public boolean isGlobalVariableNameNode(NdInstanceElementNode node) {
        return is(node, "globalVariableName");
    }

    public boolean isInputClassNode(NdInstanceElementNode node) {
        return is(node, "inputClass");
    }

    public boolean isDescriptionNode(NdInstanceElementNode node) {
        return is(node, "description");
    }

    public boolean isTermsNode(NdInstanceElementNode node) {
        return is(node, "terms");
    }

    public boolean isValueListsNode(NdInstanceElementNode node) {
        return is(node, "valueLists");
    }

    public void setGlobalVariableName(String name) throws NdRMAException {
        set("globalVariableName", name);
    }

    public void setInputClass(String className) throws NdRMAException {
        set("inputClass", className);
    }

    public void setDescription(String description) throws NdRMAException {
        set("description", description);
    }

    private NdInstanceElementNode refuse(String what) throws NdRMAException {
        throw new NdRMAException("No new " + what + " can be added to " + getDisplayName() + " in this stand-in.");
    }

    public NdInstanceElementNode appendNewTerm() throws NdRMAException {
        return refuse("term");
    }

    public NdInstanceElementNode appendNewValueList() throws NdRMAException {
        return refuse("value list");
    }

    public NdInstanceElementNode addNewTermBefore(NdInstanceElementNode node) throws NdRMAException {
        return refuse("term");
    }

    public NdInstanceElementNode addNewTermAfter(NdInstanceElementNode node) throws NdRMAException {
        return refuse("term");
    }

    public NdInstanceElementNode addNewValueListBefore(NdInstanceElementNode node) throws NdRMAException {
        return refuse("value list");
    }

    public NdInstanceElementNode addNewValueListAfter(NdInstanceElementNode node) throws NdRMAException {
        return refuse("value list");
    }
}
