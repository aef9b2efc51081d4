/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationElement, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationElement implements com.quarilix.template.repository.NdPromItemStorageContent, NdIInstantiationElement, Cloneable {
    private NdInstantiationElement parent;
    private String name = "";
    private java.util.List<NdInstantiationElement> children = new java.util.ArrayList<>();

    public NdInstantiationElement() {
    }

    public NdInstantiationElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void rename(String name) {
        this.name = name;
    }

    public NdInstantiationElement getParent() {
        return parent;
    }

    /** Inserts a child at the index (clamped to the children); the child's parent becomes this element. */
    public <T extends NdInstantiationElement> T addChild(int index, T child) {
        ((NdInstantiationElement) child).parent = this;
        children.add(Math.max(0, Math.min(index, children.size())), child);
        return child;
    }

    /** Adds a child at the end; the child's parent becomes this element. */
    public <T extends NdInstantiationElement> T addChild(T child) {
        ((NdInstantiationElement) child).parent = this;
        children.add(child);
        return child;
    }

    /** Adds an element at the end of this list (see addChild). */
    public void addElement(NdInstantiationElement element) {
        addChild(element);
    }

    /** The root instantiation this element belongs to. */
    public NdInstantiation getInstantiation() {
        NdInstantiationElement e = this;
        while (e.parent != null) {
            e = e.parent;
        }
        return e instanceof NdInstantiation ? (NdInstantiation) e : null;
    }
    public boolean isList() {
        return this instanceof NdInstantiationList;
    }

    /** The descendant at a path of child names separated by "/" or "."; null when there is none. */
    public NdInstantiationElement lookup(String path) {
        NdInstantiationElement e = this;
        for (String part : path.split("[/.]")) {
            if (part.isEmpty()) {
                continue;
            }
            NdInstantiationElement next = null;
            for (NdInstantiationElement c : e.children) {
                if (part.equals(c.name)) {
                    next = c;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            e = next;
        }
        return e;
    }

    public String[] tryGetAllowedInstantiationValues() {
        return null;
    }

    public void replaceElement(NdInstantiationList arg0, NdInstantiationList arg1) {
        replaceElement((NdInstantiationElement) arg0, (NdInstantiationElement) arg1);
    }
    private NdTemplate template;

    public NdTemplate getTemplate() throws NdTemplateException {
        return template;
    }

    public void setTemplate(NdTemplate template) {
        this.template = template;
    }

    /** The named content section of this element's template, for this element; null when it has none. */
    public NdContentSection resolveContentSection(String arg0, boolean arg1, boolean arg2, Object arg3) throws NdTemplateException, NdTemplateResolveException {
        String text = template == null ? null : template.getContentSection(arg0);
        return text == null ? null : new NdContentSection(text, this);
    }

    /** The path of child names from the root, separated by "/"; the root's own path is empty. */
    public String getUidPath() {
        return parent == null ? "" : (parent.parent == null ? "" : parent.getUidPath() + "/") + name;
    }

    public void initializeAllValues(boolean arg0) {
    }

    public NdInstantiationElement[] getElements() {
        return children.toArray(new NdInstantiationElement[0]);
    }
    private NdTemplate templateElement;

    /** The template element this element instantiates: in this stand-in, a template element of the element's name. */
    public NdTemplate getTemplateElement() {
        if (templateElement == null) {
            templateElement = new NdTemplate();
            templateElement.setIdeName(name);
        }
        return templateElement;
    }
    public boolean isValued() {
        return this instanceof NdValuedInstance;
    }

    public void removeChild(NdInstantiationElement child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    /** Sets the value of the valued child with the given name, creating it when missing. */
    public void setValue(String childName, String value) {
        NdInstantiationElement c = lookup(childName);
        if (!(c instanceof NdValuedInstance)) {
            if (c != null) {
                removeChild(c);
            }
            c = addChild(new NdValuedInstance(childName));
        }
        ((NdValuedInstance) c).setValue(value);
    }

    public void removeElement(String childName) {
        NdInstantiationElement c = lookup(childName);
        if (c != null && c.parent != null) {
            c.parent.removeChild(c);
        }
    }

    /**
     * Creates a structured child with the given name unless there is one; "list[i]" names the item at index i of the
     * list child "list", an item of a list of values: a valued element (see NdInstantiationList.createElementAt).
     */
    public NdInstantiationElement create(String childName) {
        java.util.regex.Matcher item = java.util.regex.Pattern.compile("(.*)\\[(\\d+)\\]").matcher(childName);
        if (item.matches() && lookup(item.group(1)) instanceof NdInstantiationList) {
            NdInstantiationList list = (NdInstantiationList) lookup(item.group(1));
            int index = Integer.parseInt(item.group(2));
            return index < list.getElementCount() ? list.getElement(index) : list.createElementAt(index);
        }
        NdInstantiationElement child = lookup(childName);
        if (child == null) {
            child = addChild(new NdStructuredInstance(childName));
        }
        return child;
    }

    public String getPath() {
        return getUidPath();
    }
    private NdProviderContext providerContext;

    /** The context the providers of this element work in: the one set on it, else its parent's; null when none is set. */
    public NdProviderContext getProviderContext() {
        return providerContext != null ? providerContext : parent != null ? parent.getProviderContext() : null;
    }

    public void setProviderContext(NdProviderContext providerContext) {
        this.providerContext = providerContext;
    }

    public String getDisplayName() {
        return name;
    }

    public int getElementCount() {
        return children.size();
    }

    public NdInstantiationElement getElement(int index) {
        return children.get(index);
    }

    /**
     * The values this element may be set to: those given here, else those the instance's template declares for a
     * parameter (provider) of this element's name; none when it declares none.
     */
    public String[] getAllowedInstantiationValues() throws NdTemplateException {
        String[] values = tryGetAllowedInstantiationValues();
        NdInstantiationElement root = this;
        while (values == null && root != null) {
            if (root.template != null) {
                for (NdTemplate t : root.template.getKeptTemplates()) {
                    if (t instanceof com.quarilix.template.repository.objects.NdPromProvider && name.equals(t.getIdeName())) {
                        values = ((com.quarilix.template.repository.objects.NdPromProvider) t).getAllowedInstantiationValues();
                    }
                }
            }
            root = root.parent;
        }
        return values != null ? values : new String[0];
    }

    /** The template parameter this element instantiates; an element built here has none. */
    public NdTemplateParameter tryGetParameter() {
        return null;
    }

    private Object templateElementReference;

    private Object referencedElement;

    private NdProviderStaticArg[] sourceArguments = new NdProviderStaticArg[0];

    public Object getTemplateElementReference() {
        return templateElementReference;
    }

    public void setTemplateElementReference(Object reference) {
        this.templateElementReference = reference;
    }

    /** The template element this element was made from. */
    public Object getReferencedElement() {
        return referencedElement;
    }

    public void setTemplateElement(Object templateElement) {
        this.referencedElement = templateElement;
    }

    public NdProviderStaticArg[] getSourceArguments() {
        return sourceArguments;
    }

    /** Replaces a child element by another at the same place. */
    public void replaceElement(NdInstantiationElement oldElement, NdInstantiationElement newElement) {
        int i = children.indexOf(oldElement);
        if (i >= 0) {
            oldElement.parent = null;
            newElement.parent = this;
            children.set(i, newElement);
        }
    }

    /** A deep copy without a parent. */
    @Override
    public Object clone() {
        try {
            NdInstantiationElement copy = (NdInstantiationElement) super.clone();
            copy.parent = null;
            copy.children = new java.util.ArrayList<>();
            for (NdInstantiationElement c : children) {
                NdInstantiationElement cc = (NdInstantiationElement) c.clone();
                cc.parent = copy;
                copy.children.add(cc);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public NdInstantiationElement cloneAsInstance() {
        return (NdInstantiationElement) clone();
    }

    private NdProviderStaticArg[] resolvedArguments = new NdProviderStaticArg[0];

    /** The provider arguments the user set on this element. */
    public NdProviderStaticArg[] getResolvedArguments() {
        return resolvedArguments;
    }

    public void setResolvedArguments(NdProviderStaticArg[] resolvedArguments) {
        this.resolvedArguments = resolvedArguments;
    }
}
