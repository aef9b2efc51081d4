/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

import java.util.Map;
import java.util.HashMap;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.engine.NdInstantiationElement;

public class NdPromInstance extends com.quarilix.template.engine.NdInstantiation
        implements NdPromItemContent, com.quarilix.template.repository.NdPromItemStorageContent {

    public NdInstantiationElement lookup(String arg0) {
        return super.lookup(arg0);
    }
    private com.quarilix.template.engine.NdTemplate template;

    public NdPromInstance() {
    }

    public NdPromInstance(String name) {
        super(name);
    }

    public com.quarilix.template.engine.NdTemplate getTemplate() {
        return template;
    }

    public void setTemplate(com.quarilix.template.engine.NdTemplate template) {
        this.template = template;
        super.setTemplate(template);
    }
    private Object repositoryItemGUID;

    public Object getRepositoryItemGUID() {
        return repositoryItemGUID;
    }
    private com.quarilix.template.repository.NdPromItem item;

    public com.quarilix.template.repository.NdPromItem getItem() {
        return item;
    }

    public void resetEntityContent() {
    }

    private final Map sourceArgs = new HashMap();

    public NdPromEntityContent getContentContainer() {
        return null;
    }

    /** The project of the instance's item. */
    public NdPromProject getProject() {
        return getItem() == null ? null : getItem().getProject();
    }

    /** Element -> the static arguments it was built from. */
    public Map getSourceArgs() {
        return sourceArgs;
    }

    /** Looks up an element by path; null when there is none. */
    public NdInstantiationElement safeLookup(String path) {
        return lookup(path);
    }

    /** A copy of this instance, as an element that can replace a reference to it. */
    public NdInstantiationElement cloneAsInstance() {
        NdPromInstance copy = new NdPromInstance();
        copy.item = this.item;
        copy.sourceArgs.putAll(this.sourceArgs);
        return copy;
    }

    /** The location of the repository item holding the instance, or null when it is in none. */
    public com.quarilix.repository.naming.NdLocation getFullLocation() {
        return getItem() == null ? null : getItem().getLocation();
    }

    /** The name of the rule entity the instance stands for: its own name. */
    public String getSRLEntityName() {
        return getName();
    }

    private NdPromEntity resolvedEntity;
    private int subType;

    /** The rule entity the instance was resolved to, if one was set. */
    public NdPromEntity getResolvedEntity() throws com.quarilix.template.repository.NdRomException {
        return resolvedEntity;
    }

    public void setResolvedEntity(NdPromEntity resolvedEntity) {
        this.resolvedEntity = resolvedEntity;
    }

    /** The kind of instance, as set by whoever made it (0 until then). */
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
