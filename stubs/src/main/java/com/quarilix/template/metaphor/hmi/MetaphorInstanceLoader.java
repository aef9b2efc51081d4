/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.hmi.MetaphorInstanceLoader, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.hmi;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MetaphorInstanceLoader {
    // the instance of each applet, per session: a metaphor opened again in the same session sees earlier edits
    private static final Map<NdRmaSession, Map<String, NdInstantiationElement>> INSTANCES = new WeakHashMap<>();

    private String appletId;

    public void setAppletId(String appletId) {
        this.appletId = appletId;
    }

    /** The instance the applet edits, made empty on first use; prefix names the kind of instance. */
    public NdInstantiationElement getInstantiationElement(NdRmaSession session, String appletId, String prefix) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(session, s -> new HashMap<>()).computeIfAbsent(prefix + appletId,
                k -> new NdInstantiation(k));
        }
    }

    /** Nothing to bind: the stand-in models read their instance directly. */
    public void bindModel(NdMetaphorInstanceModel model, NdRmaSession session) {
    }
}
