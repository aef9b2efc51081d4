/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this class is a
 * stand-in, not an SDK type. The ruleset instance an instance file holds when its root element is <ruleset>:
 * <description/>, <rules><rule id=".."><name/><description/><startDate/><endDate/></rule></rules> and
 * <variables><variable id=".."><name/><description/><type/><srlType/><inCollection/><suchThat/></variable></variables>.
 * The model, rules and variables are read from and written to the file's XML (saved by the file's save()); the
 * editor's node-based calls on the instance tree are not kept by this stand-in and are refused.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.metaphor.ruleset.NdRuleModel;
import com.quarilix.template.metaphor.ruleset.NdRulesetLocalEntityModel;
import com.quarilix.template.metaphor.ruleset.NdRulesetModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RulesetInstanceFileInstance extends InstanceFileInstance implements NdRmaRulesetInstance {

    RulesetInstanceFileInstance(InstanceFileContentSource file) {
        super(file);
    }

    private Element root() {
        return file.document().getDocumentElement();
    }

    private static Element child(Element parent, String tag, boolean create) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                return (Element) n;
            }
        }
        if (!create) {
            return null;
        }
        Element e = parent.getOwnerDocument().createElement(tag);
        parent.appendChild(e);
        return e;
    }

    private static String text(Element parent, String tag) {
        Element e = child(parent, tag, false);
        return e == null ? null : e.getTextContent();
    }

    private void setText(Element parent, String tag, String value) {
        child(parent, tag, true).setTextContent(value);
        file.setModified(true);
    }

    private List<Element> items(String listTag, String itemTag) {
        List<Element> result = new ArrayList<Element>();
        Element list = child(root(), listTag, false);
        if (list != null) {
            for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals(itemTag)) {
                    result.add((Element) n);
                }
            }
        }
        return result;
    }

    /** A new item at the end of the list, with an id not used in it (prefix and the next number). */
    private Element appendItem(String listTag, String itemTag, String prefix) {
        List<Element> existing = items(listTag, itemTag);
        int n = existing.size() + 1;
        while (find(existing, prefix + n) != null) {
            n++;
        }
        Element e = file.document().createElement(itemTag);
        e.setAttribute("id", prefix + n);
        child(root(), listTag, true).appendChild(e);
        file.setModified(true);
        return e;
    }

    private static Element find(List<Element> items, String id) {
        for (Element e : items) {
            if (e.getAttribute("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    public NdRulesetModel getRulesetModel() throws NdRMAException {
        NdRulesetModel model = new NdRulesetModel();
        model.setDescription(text(root(), "description"));
        List<NdRuleModel> rules = new ArrayList<NdRuleModel>();
        for (Element r : items("rules", "rule")) {
            NdRuleModel rule = new NdRuleModel();
            rule.setId(r.getAttribute("id"));
            rule.setName(text(r, "name"));
            rule.setDescription(text(r, "description"));
            rules.add(rule);
        }
        model.setRules(rules);
        List<NdRulesetLocalEntityModel> vars = new ArrayList<NdRulesetLocalEntityModel>();
        for (Element v : items("variables", "variable")) {
            NdRulesetLocalEntityModel var = new NdRulesetLocalEntityModel();
            var.setId(v.getAttribute("id"));
            var.setName(text(v, "name"));
            var.setDescription(text(v, "description"));
            vars.add(var);
        }
        model.setLocalEntities(vars);
        return model;
    }

    /** Writes the model's description and the names and descriptions of the rules and variables it names by id. */
    public void setRulesetModel(NdRulesetModel model) throws NdRMAException {
        if (model.getDescription() != null) {
            setText(root(), "description", model.getDescription());
        }
        if (model.getRules() != null) {
            for (NdRuleModel rule : model.getRules()) {
                Element r = find(items("rules", "rule"), rule.getId());
                if (r == null) {
                    throw new NdRMAException("The ruleset has no rule " + rule.getId() + ".");
                }
                if (rule.getName() != null) setText(r, "name", rule.getName());
                if (rule.getDescription() != null) setText(r, "description", rule.getDescription());
            }
        }
        if (model.getLocalEntities() != null) {
            for (NdRulesetLocalEntityModel var : model.getLocalEntities()) {
                Element v = find(items("variables", "variable"), var.getId());
                if (v == null) {
                    throw new NdRMAException("The ruleset has no variable " + var.getId() + ".");
                }
                if (var.getName() != null) setText(v, "name", var.getName());
                if (var.getDescription() != null) setText(v, "description", var.getDescription());
            }
        }
    }

    public void setRulesetDescription(String description) throws NdRMAException {
        setText(root(), "description", description);
    }

    public void setReturnType(String returnType) throws NdRMAException {
        setText(root(), "returnType", returnType);
    }

    /** A rule of the file. */
    private class Rule implements NdRmaRuleNode {
        private final Element e;

        Rule(Element e) { this.e = e; }

        public String getName() { return text(e, "name"); }
        public String getUidPath() { return file.getLocation() + "#" + getRuleId(); }
        public String getRuleId() { return e.getAttribute("id"); }
        public boolean isRuleNameNode(NdInstanceElementNode node) { return false; }
        public boolean isRuleDescriptionNode(NdInstanceElementNode node) { return false; }
        public boolean isRuleStartDateNode(NdInstanceElementNode node) { return false; }
        public boolean isRuleEndDateNode(NdInstanceElementNode node) { return false; }
        public void setRuleName(String name) { setText(e, "name", name); }
        public void setRuleDescription(String description) { setText(e, "description", description); }
        public void setRuleStartDate(String date) { setText(e, "startDate", date); }
        public void setRuleEndDate(String date) { setText(e, "endDate", date); }
    }

    /** A variable (initialization entity) of the file. */
    private class Variable implements NdRmaInitializationEntityNode {
        private final Element e;

        Variable(Element e) { this.e = e; }

        public String getInitializationEntityId() { return e.getAttribute("id"); }
        public String getInitializationEntityName() { return text(e, "name"); }
        public boolean isInitializationEntityNameNode(NdInstanceElementNode node) { return false; }
        public boolean isInitializationEntityDescriptionNode(NdInstanceElementNode node) { return false; }
        public boolean isInitializationEntityTypeNode(NdInstanceElementNode node) { return false; }
        public boolean isInitializationEntitySrlTypeNode(NdInstanceElementNode node) { return false; }
        public boolean isInitializationEntityInCollectionNode(NdInstanceElementNode node) { return false; }
        public boolean isInitializationEntitySuchThatNode(NdInstanceElementNode node) { return false; }
        public void setInitializationEntityName(String name) { setText(e, "name", name); }
        public void setInitializationEntityDescription(String description) { setText(e, "description", description); }
        public void setInitializationEntityType(String type) { setText(e, "type", type); }
        public void setInitializationEntitySrlType(String type) { setText(e, "srlType", type); }
        public void setInitializationEntityInCollection(String collection) { setText(e, "inCollection", collection); }
        public void setInitializationEntitySuchThat(String condition) { setText(e, "suchThat", condition); }
    }

    public NdRmaRuleNode appendNewRule() throws NdRMAException {
        return new Rule(appendItem("rules", "rule", "rule"));
    }

    public NdRmaInitializationEntityNode appendNewInitializationEntity() throws NdRMAException {
        return new Variable(appendItem("variables", "variable", "variable"));
    }

    public NdRmaInitializationEntityNode[] getInitializationEntities() throws NdRMAException {
        List<NdRmaInitializationEntityNode> result = new ArrayList<NdRmaInitializationEntityNode>();
        for (Element v : items("variables", "variable")) {
            result.add(new Variable(v));
        }
        return result.toArray(new NdRmaInitializationEntityNode[0]);
    }

    public void deleteRule(NdRmaRuleNode rule) throws NdRMAException {
        Element r = find(items("rules", "rule"), rule.getRuleId());
        if (r != null) {
            r.getParentNode().removeChild(r);
            file.setModified(true);
        }
    }

    public void deleteInitializationEntity(NdRmaInitializationEntityNode entity) throws NdRMAException {
        Element v = find(items("variables", "variable"), entity.getInitializationEntityId());
        if (v != null) {
            v.getParentNode().removeChild(v);
            file.setModified(true);
        }
    }

    /** The editor's calls on the nodes of the instance tree: this stand-in does not keep a ruleset as nodes. */
    private static NdRMAException noNodes() {
        return new NdRMAException("The ruleset's instance nodes are not kept by this stand-in.");
    }

    public boolean isRulesetNameNode(NdInstanceElementNode node) { return false; }
    public boolean isRulesetDescriptionNode(NdInstanceElementNode node) { return false; }
    public boolean isReturnTypeNode(NdInstanceElementNode node) { return false; }
    public boolean isRulePropertyNode(NdInstanceElementNode node) { return false; }
    public boolean isParameterPropertyNode(NdInstanceElementNode node) { return false; }
    public boolean isInitializationEntityPropertyNode(NdInstanceElementNode node) { return false; }
    public boolean isRulesListNode(NdInstanceElementNode node) { return false; }
    public boolean isParametersListNode(NdInstanceElementNode node) { return false; }
    public boolean isInitializationEntitiesListNode(NdInstanceElementNode node) { return false; }
    public boolean isRuleNode(NdInstanceElementNode node) { return false; }
    public boolean isParameterNode(NdInstanceElementNode node) { return false; }
    public boolean isInitializationEntityNode(NdInstanceElementNode node) { return false; }
    public NdRmaRuleNode getRuleNode(NdInstanceElementNode node) throws NdRMAException { throw noNodes(); }
    public NdRmaRuleNode getRuleNodeForRulePropertyNode(NdInstanceElementNode node) throws NdRMAException { throw noNodes(); }
    public NdRmaParameterNode getParameterNode(NdInstanceElementNode node) throws NdRMAException { throw noNodes(); }
    public NdRmaParameterNode getParameterNodeForParameterPropertyNode(NdInstanceElementNode node) throws NdRMAException { throw noNodes(); }
    public NdRmaInitializationEntityNode getInitializationEntityNode(NdInstanceElementNode node) throws NdRMAException { throw noNodes(); }
    public NdRmaInitializationEntityNode getInitializationEntityNodeForInitializationEntityPropertyNode(NdInstanceElementNode node) throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode prependNewRule() throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode prependNewParameter() throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode prependNewInitializationEntity() throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode addNewRuleBefore(NdRmaRuleNode rule) throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode addNewRuleAfter(NdRmaRuleNode rule) throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode addNewParameterBefore(NdRmaParameterNode parameter) throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode addNewParameterAfter(NdRmaParameterNode parameter) throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode addNewInitializationEntityBefore(NdRmaInitializationEntityNode entity) throws NdRMAException { throw noNodes(); }
    public NdInstanceElementNode addNewInitializationEntityAfter(NdRmaInitializationEntityNode entity) throws NdRMAException { throw noNodes(); }
    public void deleteParameter(NdRmaParameterNode parameter) throws NdRMAException { throw noNodes(); }
}
