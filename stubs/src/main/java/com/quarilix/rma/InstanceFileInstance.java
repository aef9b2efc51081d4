/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. The instance an instance file holds, one per file entry: its
 * nodes, template and instance tree are those the file reads from its XML (see InstanceFileContentSource),
 * and as the provider of the entry's instance it gives that tree, keyed by the file's location.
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

    /** The location of the file: it stays the same for every entry of the file. */
    public String getInstanceKey() {
        return file.getLocation().toString();
    }
}
