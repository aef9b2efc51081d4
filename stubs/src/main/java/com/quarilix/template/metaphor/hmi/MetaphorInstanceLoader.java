/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.hmi.MetaphorInstanceLoader, which is not available to this build.
 * A plain stand-in: it hands out the instance of the entry a view shows (see getInstantiationElement).
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.hmi;

import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.ItemHolder;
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

    /**
     * The instance the applet edits. An applet id "instance path:view id" names a view of the session: the applet
     * edits the instance of the entry open in that view, as the file's item holds it (the element at the instance
     * path, else the whole instance), so edits are read from and saved into the file. An applet of no such view
     * edits an instance of its own, made empty on first use; prefix names the kind of instance.
     */
    public NdInstantiationElement getInstantiationElement(NdRmaSession session, String appletId, String prefix) {
        NdInstantiationElement viewInstance = viewEntryInstance(session, appletId);
        if (viewInstance != null) {
            return viewInstance;
        }
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(session, s -> new HashMap<>()).computeIfAbsent(prefix + appletId,
                k -> new NdInstantiation(k));
        }
    }

    private static NdInstantiationElement viewEntryInstance(NdRmaSession session, String appletId) {
        int separator = appletId == null ? -1 : appletId.lastIndexOf(':');
        NdRmaView view = separator < 0 || session == null ? null : session.getView(appletId.substring(separator + 1));
        if (view == null || view.getViewEntry() == null) {
            return null;
        }
        try {
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry());
            ItemHolder holder = instance instanceof EntryInstanceProvider ? ((EntryInstanceProvider) instance).getItemReference() : null;
            Object content = holder == null || holder.getItem() == null ? null : holder.getItem().getItemContent();
            if (!(content instanceof NdInstantiation)) {
                return null;
            }
            NdInstantiationElement element = separator > 0 ? ((NdInstantiation) content).lookup(appletId.substring(0, separator)) : null;
            return element != null ? element : (NdInstantiation) content;
        } catch (NdRMAException | NdRomException e) {
            return null;
        }
    }

    /** Nothing to bind: the stand-in models read their instance directly. */
    public void bindModel(NdMetaphorInstanceModel model, NdRmaSession session) {
    }
}
