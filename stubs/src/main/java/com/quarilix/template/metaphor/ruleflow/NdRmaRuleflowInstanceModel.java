/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.ruleflow.NdRmaRuleflowInstanceModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.rma.NdRMAException;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NdRmaRuleflowInstanceModel extends com.quarilix.template.metaphor.NdMetaphorInstanceModel {
    private static final DataFlavor FLOW_FLAVOR = new DataFlavor(NdInstantiationElement[].class, "ruleflow entities");

    private final NdRmaSession session;
    private final NdRmaView view;
    private final String appletId;
    private NdInstantiationElement metaphorInstance;
    private boolean readOnly;

    public NdRmaRuleflowInstanceModel(NdRmaSession session, NdRmaView view, String appletId) {
        this.session = session;
        this.view = view;
        this.appletId = appletId;
    }

    /** The ruleflow is kept in the instance: each flow entity is a child holding its template name. */
    public void setMetaphorInstance(NdInstantiationElement metaphorInstance) throws NdRuleflowModelException {
        if (metaphorInstance == null) {
            throw new NdRuleflowModelException("No ruleflow instance");
        }
        this.metaphorInstance = metaphorInstance;
    }

    public NdInstantiationElement getMetaphorInstance() {
        return metaphorInstance;
    }

    public RuleflowInfo getRuleflowInfo() throws NdRuleflowModelException {
        return new RuleflowInfo(metaphorInstance);
    }

    public boolean isGenericDecisionFlow() {
        return metaphorInstance != null && "true".equals(valueOf(metaphorInstance, "genericDecisionFlow"));
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean hasCoexistingErrors() {
        return false;
    }

    public Throwable[] getCoexistingErrors() {
        return new Throwable[0];
    }

    public String insertBranchFlowEntityAt(String parentPath, String template, int index) throws NdRuleflowModelException {
        String path = insertFlowEntityAt(parentPath, template, index);
        metaphorInstance.lookup(path).setValue("branch", "true");
        return path;
    }

    /** Adds an entity of the template under the parent (the flow itself when the path is empty) at the index. */
    public String insertFlowEntityAt(String parentPath, String template, int index) throws NdRuleflowModelException {
        checkWritable();
        NdInstantiationElement parent = parent(parentPath);
        NdStructuredInstance entity = new NdStructuredInstance(newName());
        entity.setValue("template", template);
        parent.addChild(index < 0 ? parent.getElementCount() : index, entity);
        return entity.getUidPath();
    }

    public void removeFlowEntities(String[] paths) throws NdRuleflowModelException {
        checkWritable();
        List<NdInstantiationElement> found = new ArrayList<>();
        for (String p : paths) {
            found.add(getFlowEntityByPath(p));
        }
        for (NdInstantiationElement e : found) {
            e.getParent().removeChild(e);
        }
    }

    public Transferable copyFlowEntitiesToTransferable(String[] paths) throws NdRuleflowModelException {
        final NdInstantiationElement[] copies = new NdInstantiationElement[paths.length];
        for (int i = 0; i < paths.length; i++) {
            copies[i] = getFlowEntityByPath(paths[i]).cloneAsInstance();
        }
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { FLOW_FLAVOR };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return FLOW_FLAVOR.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return copies;
            }
        };
    }

    /** Paths are the entities' paths from the root of the instance, as getUidPath gives them. */
    public NdInstantiationElement getFlowEntityByPath(String path) throws NdRuleflowModelException {
        NdInstantiationElement root = metaphorInstance.getInstantiation() != null ? metaphorInstance.getInstantiation()
            : metaphorInstance;
        NdInstantiationElement e = root.lookup(path);
        if (e == null || e == metaphorInstance) {
            throw new NdRuleflowModelException("No flow entity at " + path);
        }
        return e;
    }

    /** Pastes copies of the transferred entities under the first parent path at the index. */
    public String[] pasteFlowEntitiesFromTransferable(String[] parentPaths, Transferable t, int index)
        throws NdRuleflowModelException {
        checkWritable();
        NdInstantiationElement parent = parent(parentPaths == null || parentPaths.length == 0 ? "" : parentPaths[0]);
        NdInstantiationElement[] entities = entities(t);
        String[] paths = new String[entities.length];
        int at = index < 0 ? parent.getElementCount() : index;
        for (int i = 0; i < entities.length; i++) {
            NdInstantiationElement copy = entities[i].cloneAsInstance();
            NdStructuredInstance renamed = new NdStructuredInstance(newName());
            for (NdInstantiationElement c : copy.getElements()) {
                copy.removeChild(c);
                renamed.addChild(c);
            }
            parent.addChild(at + i, renamed);
            paths[i] = renamed.getUidPath();
        }
        return paths;
    }

    public String[] replaceFlowEntitiesFromTransferable(String[] replacePaths, String[] parentPaths, Transferable t,
        int index) throws NdRuleflowModelException {
        removeFlowEntities(replacePaths);
        return pasteFlowEntitiesFromTransferable(parentPaths, t, index);
    }

    /** Gives the entity another template; its path stays. */
    public String replaceFlowEntity(String path, String template) throws NdRuleflowModelException {
        checkWritable();
        NdInstantiationElement e = getFlowEntityByPath(path);
        e.setValue("template", template);
        return e.getUidPath();
    }

    /** A flow item opens in no separate view in this stand-in. */
    public String viewFlowItem(String path) throws NdRuleflowModelException, NdRMAException {
        getFlowEntityByPath(path);
        return null;
    }

    private NdInstantiationElement parent(String path) throws NdRuleflowModelException {
        if (path == null || path.isEmpty()) {
            return metaphorInstance;
        }
        return getFlowEntityByPath(path);
    }

    private String newName() {
        int n = Integer.parseInt(valueOrZero(metaphorInstance, "lastEntityNumber")) + 1;
        metaphorInstance.setValue("lastEntityNumber", String.valueOf(n));
        return "entity" + n;
    }

    private void checkWritable() throws NdRuleflowModelException {
        if (readOnly) {
            throw new NdRuleflowModelException("The ruleflow is read-only");
        }
    }

    private static NdInstantiationElement[] entities(Transferable t) throws NdRuleflowModelException {
        try {
            return (NdInstantiationElement[]) t.getTransferData(FLOW_FLAVOR);
        } catch (UnsupportedFlavorException | java.io.IOException e) {
            throw new NdRuleflowModelException(e.getMessage());
        }
    }

    private static String valueOf(NdInstantiationElement e, String name) {
        NdInstantiationElement v = e.lookup(name);
        return v instanceof NdValuedInstance ? ((NdValuedInstance) v).getValue() : null;
    }

    private static String valueOrZero(NdInstantiationElement e, String name) {
        String v = valueOf(e, name);
        return v == null ? "0" : v;
    }

    /** The flow as nested maps: each entity with its path, template and the entities under it. */
    public static class RuleflowInfo {
        private final NdInstantiationElement root;

        RuleflowInfo(NdInstantiationElement root) {
            this.root = root;
        }

        public Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("name", root.getDisplayName());
            json.put("entities", entities(root));
            return json;
        }

        private static List<Object> entities(NdInstantiationElement parent) {
            List<Object> list = new ArrayList<>();
            for (NdInstantiationElement e : parent.getElements()) {
                if (e instanceof NdValuedInstance) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("path", e.getUidPath());
                m.put("template", String.valueOf(valueOf(e, "template")));
                if ("true".equals(valueOf(e, "branch"))) {
                    m.put("branch", "true");
                }
                List<Object> children = entities(e);
                if (!children.isEmpty()) {
                    m.put("entities", children);
                }
                list.add(new org.json.JSONObject(m));
            }
            return list;
        }
    }
}
