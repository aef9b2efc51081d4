/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdStructuredInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class NdStructuredInstance extends NdInstantiationElement {

    public NdStructuredInstance() {
    }

    public NdStructuredInstance(String name) {
        super(name);
    }

    /** A new structured instance of the template the reference names; its name is a new unique id (the ids of a list's elements). */
    public NdStructuredInstance(NdRepositoryItemReference reference) {
        super("_" + java.util.UUID.randomUUID());
    }

    /** Takes the template element it was made from as its template, with that template's valued children it lacks. */
    public void initializeAllValues(boolean arg0) {
        if (templateElement instanceof com.quarilix.template.repository.objects.NdPromTemplate) {
            com.quarilix.template.repository.objects.NdPromTemplate template = (com.quarilix.template.repository.objects.NdPromTemplate) templateElement;
            setTemplate(template);
            for (NdInstantiationElement value : template.generateInstantiation(arg0).getElements())
                if (lookup(value.getName()) == null)
                    addChild(value);
        }
    }
    private Object templateElement;

    public void setTemplateElement(Object templateElement) {
        this.templateElement = templateElement;
    }
}
