/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

import java.util.Map;
import java.util.WeakHashMap;

public class NdScoreModelModelFactory {
    // the contents of each score model instance, so a model made again for the same instance sees earlier edits
    private static final Map<NdInstantiationElement, NdScoreModelInstanceModel.Content> CONTENTS = new WeakHashMap<>();

    public static Object createScoreModelModel() {
        return new NdScoreModelInstanceModel();
    }

    public static void setScoreModelInstance(NdScoreModelInstanceModel model, NdInstantiationElement instance)
        throws NdMetaphorWarningException {
        NdScoreModelInstanceModel.Content content;
        synchronized (CONTENTS) {
            content = instance == null ? new NdScoreModelInstanceModel.Content()
                : CONTENTS.computeIfAbsent(instance, k -> new NdScoreModelInstanceModel.Content());
        }
        model.setContent(content, instance);
    }
}
