/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaBusinessTermSetInstance, which is not available to this build.
 * A business term set instance: its terms and value lists (see BusinessTermSetInstanceFileContentSource).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;

public interface NdRmaBusinessTermSetInstance extends NdRmaInstance {

    boolean isNameNode(NdInstanceElementNode node);

    boolean isGlobalVariableNameNode(NdInstanceElementNode node);

    boolean isInputClassNode(NdInstanceElementNode node);

    boolean isDescriptionNode(NdInstanceElementNode node);

    boolean isTermsNode(NdInstanceElementNode node);

    boolean isValueListsNode(NdInstanceElementNode node);

    void setGlobalVariableName(String name) throws NdRMAException;

    void setInputClass(String className) throws NdRMAException;

    void setDescription(String description) throws NdRMAException;

    NdInstanceElementNode appendNewTerm() throws NdRMAException;

    NdInstanceElementNode appendNewValueList() throws NdRMAException;

    NdInstanceElementNode addNewTermBefore(NdInstanceElementNode node) throws NdRMAException;

    NdInstanceElementNode addNewTermAfter(NdInstanceElementNode node) throws NdRMAException;

    NdInstanceElementNode addNewValueListBefore(NdInstanceElementNode node) throws NdRMAException;

    NdInstanceElementNode addNewValueListAfter(NdInstanceElementNode node) throws NdRMAException;
}
