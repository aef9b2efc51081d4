/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. The business term set instance of a business term set file (see
 * BusinessTermSetInstanceFileContentSource): the file's child elements "name", "globalVariableName",
 * "inputClass", "description", "terms" and "valueLists" are its nodes, set through the setters and
 * written back by the file's save. This stand-in adds no new terms or value lists.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;

public class BusinessTermSetInstanceFileInstance extends InstanceFileInstance implements NdRmaBusinessTermSetInstance {

    BusinessTermSetInstanceFileInstance(BusinessTermSetInstanceFileContentSource file) {
        super(file);
    }

    private static boolean is(NdInstanceElementNode node, String name) {
        return node instanceof NdAbstractInstanceNode && name.equals(((NdAbstractInstanceNode) node).getPath());
    }

    private void set(String name, String value) throws NdRMAException {
        NdInstanceElementNode node = lookupInstanceElementNode(null, name, false);
        if (node == null)
            throw new NdRMAException("The business term set " + file.getDisplayName() + " has no " + name + ".");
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
        throw new NdRMAException("No new " + what + " can be added to " + file.getDisplayName() + " in this stand-in.");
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
