/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationList, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationList extends NdInstantiationElement {
    private NdTemplate template;

    public NdInstantiationList() {
    }

    public NdInstantiationList(String name) {
        super(name);
    }

    /** The element whose id (name) this is, else the descendant at the path. */
    public NdInstantiationElement getElement(String name) {
        for (NdInstantiationElement e : getElements()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return lookup(name);
    }

    /** The list's template: the one set on it, else that of the nearest element above it that has one (the instance's). */
    public NdTemplate getTemplate() throws NdTemplateException {
        for (NdInstantiationElement e = getParent(); template == null && e != null; e = e.getParent())
            if (e.getTemplate() != null)
                return e.getTemplate();
        return template;
    }

    public void addElement(NdInstantiationElement element) {
        addChild(element);
    }

    /** The id of the element at the index: its name. */
    public String getId(int index) {
        return getElement(index).getName();
    }

    public void setId(int index, String id) throws NdInstantiationException {
        NdInstantiationElement old = getElement(index);
        NdInstantiationElement renamed = old.cloneAsInstance();
        renamed.rename(id);
        replaceElement(old, renamed);
    }

    /** Removes every element of this list. */
    public void removeAll() {
        for (NdInstantiationElement e : getElements()) {
            removeChild(e);
        }
    }

    /** Creates a valued element at the given index (clamped to the list) and returns it. */
    public NdInstantiationElement createElementAt(int index) {
        return addChild(index, new NdValuedInstance(String.valueOf(getElementCount())));
    }
}
