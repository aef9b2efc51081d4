/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableModelFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

import java.util.Map;
import java.util.WeakHashMap;

public class NdDecTableModelFactory {
    // the table of each decision table instance, read from it on first use, so a model made again for the same
    // instance sees earlier edits (an instance read again from its file reads the table the file holds)
    private static final Map<NdInstantiationElement, NdDecTableRmaServerModel.Table> TABLES = new WeakHashMap<>();

    public static NdDecTableRmaServerModel createDecTableRmaServerModel(NdRmaSession session) {
        return new NdDecTableInstanceModel();
    }

    public static void setDecTableInstance(NdDecTableRmaServerModel model, NdInstantiationElement instance)
        throws NdMetaphorWarningException {
        NdDecTableRmaServerModel.Table table;
        synchronized (TABLES) {
            table = instance == null ? new NdDecTableRmaServerModel.Table()
                : TABLES.computeIfAbsent(instance, NdDecTableRmaServerModel::read);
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
