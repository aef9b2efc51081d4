/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableModelFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.repository.objects.NdPromInstance;

import java.util.Map;
import java.util.WeakHashMap;

public class NdDecTableModelFactory {
    // the table of each decision table instance, so a model made again for the same instance sees earlier edits
    private static final Map<NdInstantiationElement, NdDecTableRmaServerModel.Table> TABLES = new WeakHashMap<>();
    // the table of each decision table instance kept in a repository item, by the item's location
    private static final Map<String, NdDecTableRmaServerModel.Table> BY_LOCATION = new java.util.HashMap<>();

    public static NdDecTableRmaServerModel createDecTableRmaServerModel(NdRmaSession session) {
        return new NdDecTableInstanceModel();
    }

    public static void setDecTableInstance(NdDecTableRmaServerModel model, NdInstantiationElement instance)
        throws NdMetaphorWarningException {
        NdDecTableRmaServerModel.Table table;
        synchronized (TABLES) {
            // an instance read from a repository item: the table of that item, however often it is read again
            com.quarilix.repository.naming.NdLocation location = instance instanceof NdPromInstance
                ? ((NdPromInstance) instance).getFullLocation() : null;
            table = instance == null ? new NdDecTableRmaServerModel.Table() : location != null
                ? BY_LOCATION.computeIfAbsent(location.toString(), k -> new NdDecTableRmaServerModel.Table())
                : TABLES.computeIfAbsent(instance, k -> new NdDecTableRmaServerModel.Table());
        }
        model.setTable(table, instance);
    }

    /** A model not yet bound to a session's view. */
    public static NdDecTableModel createDecTableModel() {
        return new NdDecTableInstanceModel();
    }

    /** Binds a model made by createDecTableModel to the decision table instance. */
    public static void setDecTableInstance(NdDecTableModel model, NdInstantiationElement instance)
        throws NdMetaphorWarningException {
        setDecTableInstance((NdDecTableRmaServerModel) model, instance);
    }
}
