/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. The instance an instance file holds, one per file entry: its
 * nodes, template and instance tree are those the file reads from its XML (see InstanceFileContentSource),
 * and as the provider of the entry's instance it gives that tree, keyed by the file's location. Its linking errors
 * and fixes compare it with the template it names (see getLinkingFixes).
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.objects.NdPromInstance;

public class InstanceFileInstance implements NdRmaInstance, EntryInstanceProvider, NdRmaQueryResultItem {

    protected final InstanceFileContentSource file;

    InstanceFileInstance(InstanceFileContentSource file) {
        this.file = file;
    }

    public NdRmaInstanceFile getFile() {
        return file;
    }

    public NdRmaTemplate getTemplate() {
        return file.getTemplate();
    }

    public NdInstanceElementNode[] getInstanceElementNodesForTOC() {
        return file.getInstanceElementNodesForTOC();
    }

    public NdInstanceElementNode[] getInstanceElementNodesForTOC(NdInstanceElementNode node) {
        return file.getInstanceElementNodesForTOC(node);
    }

    public NdInstanceElementNode lookupInstanceElementNode(String sectionName, String path, boolean create) {
        return file.lookupInstanceElementNode(sectionName, path, create);
    }

    /** The value of the valued node at the path, or null when there is no such node. */
    String nodeValue(String path) {
        NdInstanceElementNode node = lookupInstanceElementNode(null, path, false);
        return node instanceof com.quarilix.template.introspector.NdInstanceNodeImpl
            ? ((com.quarilix.template.introspector.NdInstanceNodeImpl) node).getValue() : null;
    }

    public void setNodeValue(NdInstanceElementNode node, String value) {
        file.setNodeValue(node, value);
    }

    /** The file's instance tree (see InstanceFileContentSource.getContent). */
    public NdPromInstance getPromInstance() {
        return file.getPromInstance();
    }

    public Object loadPromInstance() {
        return file.getPromInstance();
    }

    public Object getInstanceContent() {
        return file.getContent();
    }

    public Object getRootInstantiation() {
        return file.getRootElement();
    }

    /** The holder of the file's item in its project's object model (see NdRmaPromProjectAdapter). */
    public com.quarilix.template.repository.objects.ItemHolder getItemReference() throws NdRMAException {
        try {
            return new com.quarilix.template.repository.objects.ItemHolder(file.getPromItem());
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new NdRMAException(e);
        }
    }

    /**
     * The fixes of the instance's linking errors, against the template its file's "template" attribute names (none when
     * it names no template file): "Add <name>" for each <value name> of the template the instance has no element of
     * (adding the template's first value, as a new instance gets it), "Remove <name>" for each element the template
     * does not declare.
     */
    public com.quarilix.template.engine.NdInstantiationFix[] getLinkingFixes() {
        java.util.List<com.quarilix.template.engine.NdInstantiationFix> fixes = new java.util.ArrayList<com.quarilix.template.engine.NdInstantiationFix>();
        java.util.List<org.w3c.dom.Element> values = templateValues();
        NdPromInstance tree = values == null ? null : getPromInstance();
        if (tree == null) {
            return new com.quarilix.template.engine.NdInstantiationFix[0];
        }
        java.util.Set<String> declared = new java.util.HashSet<String>();
        java.util.Set<String> present = new java.util.LinkedHashSet<String>();
        for (com.quarilix.template.engine.NdInstantiationElement e : tree.getElements()) {
            present.add(e.getName());
        }
        for (org.w3c.dom.Element value : values) {
            declared.add(value.getAttribute("name"));
            if (!present.contains(value.getAttribute("name"))) {
                fixes.add(new com.quarilix.template.engine.NdInstantiationFix("Add " + value.getAttribute("name"), firstValue(value), null));
            }
        }
        for (String name : present) {
            if (!declared.contains(name)) {
                fixes.add(new com.quarilix.template.engine.NdInstantiationFix("Remove " + name, null, name));
            }
        }
        return fixes.toArray(new com.quarilix.template.engine.NdInstantiationFix[0]);
    }

    public boolean hasLinkingFixes() {
        return getLinkingFixes().length > 0;
    }

    /** An error for each element of the instance its template does not declare (see getLinkingFixes). */
    public NdRMAException[] getLinkingErrors() {
        java.util.List<NdRMAException> errors = new java.util.ArrayList<NdRMAException>();
        for (com.quarilix.template.engine.NdInstantiationFix fix : getLinkingFixes()) {
            if (fix.getMessage().startsWith("Remove ")) {
                errors.add(new NdRMAException("The template " + getTemplate().getDisplayName() + " declares no "
                    + fix.getMessage().substring("Remove ".length()) + "."));
            }
        }
        return errors.toArray(new NdRMAException[0]);
    }

    public boolean hasLinkingErrors() {
        return getLinkingErrors().length > 0;
    }

    /** Applies the fixes (see getLinkingFixes) to the instance; the file's save writes them. */
    public void fixLinkingErrors() throws NdRMAException {
        try {
            com.quarilix.template.engine.NdInstantiationFixer.applyFixes(getPromInstance(), getLinkingFixes());
        } catch (com.quarilix.template.engine.NdTemplateException e) {
            throw new NdRMAException(e);
        }
        file.contentEdited();
    }

    /** The <value> children of the template the file's "template" attribute names; null when it names no template file. */
    private java.util.List<org.w3c.dom.Element> templateValues() {
        org.w3c.dom.Element root = file.document().getDocumentElement();
        java.io.File templateFile = root == null ? null
            : TemplateFileContentSource.lookupTemplateFile(file.getProject(), root.getAttribute("template"));
        if (templateFile == null) {
            return null;
        }
        try {
            return valueChildren(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(templateFile)
                .getDocumentElement());
        } catch (Exception e) {
            return null;
        }
    }

    private static java.util.List<org.w3c.dom.Element> valueChildren(org.w3c.dom.Element parent) {
        java.util.List<org.w3c.dom.Element> values = new java.util.ArrayList<org.w3c.dom.Element>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && "value".equals(((org.w3c.dom.Element) n).getTagName())) {
                values.add((org.w3c.dom.Element) n);
            }
        }
        return values;
    }

    /**
     * The element a template's <value> gives a new instance (see TemplateFileContentSource.generateInstance): its text,
     * a list (list="true") of its <value>s, or a structure of its <value>s.
     */
    private static com.quarilix.template.engine.NdInstantiationElement firstValue(org.w3c.dom.Element value) {
        String name = value.getAttribute("name");
        java.util.List<org.w3c.dom.Element> nested = valueChildren(value);
        boolean list = "true".equals(value.getAttribute("list"));
        if (!list && nested.isEmpty()) {
            com.quarilix.template.engine.NdValuedInstance valued = new com.quarilix.template.engine.NdValuedInstance(name);
            valued.setValue(value.getTextContent());
            return valued;
        }
        com.quarilix.template.engine.NdInstantiationElement element = list ? new com.quarilix.template.engine.NdInstantiationList(name)
            : new com.quarilix.template.engine.NdStructuredInstance(name);
        for (org.w3c.dom.Element n : nested) {
            element.addChild(firstValue(n));
        }
        return element;
    }

    /** The location of the file: it stays the same for every entry of the file. */
    public String getInstanceKey() {
        return file.getLocation().toString();
    }
}
