/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.code.NdCodeEditorModelFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

public class NdCodeEditorModelFactory {

    public static NdCodeEditorModel createCodeMetaphorModel() {
        return new NdCodeEditorModel();
    }

    /** The model's text is kept in the instance from now on. */
    public static void setCodeMetaphorInstance(NdCodeEditorModel model, NdInstantiationElement instance)
        throws NdMetaphorWarningException {
        model.setInstance(instance);
    }
}
