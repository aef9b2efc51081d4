/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

public class NdTemplate {
    private Object ideName;

    public String getIdeName() {
        return ideName == null ? null : ideName.toString();
    }

    public void setIdeName(String ideName) {
        this.ideName = ideName;
    }
    private Object reference;

    public Object getReference() {
        return reference;
    }

    public void setReference(Object reference) {
        this.reference = reference;
    }

    private final java.util.List<NdTemplate> kept = new java.util.ArrayList<NdTemplate>();

    /** The templates kept under this one (see addTemplate), in the order they were given. */
    public NdTemplate[] getKeptTemplates() {
        return kept.toArray(new NdTemplate[0]);
    }
    private NdTemplateManager manager;

    /** The manager that loaded the template; a template kept under another has that one's. */
    public NdTemplateManager getManager() {
        return manager != null || owner == null ? manager : owner.getManager();
    }

    public void setManager(NdTemplateManager manager) {
        this.manager = manager;
    }

    // Templates kept under this one, by internal location name; and, in the outermost template, all by uuid.
    private NdTemplate owner;
    private final java.util.Map<String, NdTemplate> byLocation = new java.util.HashMap<String, NdTemplate>();
    private final java.util.Map<String, NdTemplate> byUuid = new java.util.HashMap<String, NdTemplate>();
    private final java.util.Map<String, String> contentSections = new java.util.HashMap<String, String>();

    /** Keeps a template under this one: by its internal location name and/or its uuid (either may be null). */
    public void addTemplate(String internalLocation, String uuid, NdTemplate template) {
        template.owner = this;
        kept.add(template);
        if (internalLocation != null)
            byLocation.put(internalLocation, template);
        if (uuid != null) {
            NdTemplate root = this;
            while (root.owner != null)
                root = root.owner;
            root.byUuid.put(uuid, template);
        }
    }

    /** The template kept under this one by the location's last name; null when there is none. */
    public NdTemplate lookupTemplateByInternalLocation(NdLocation location) throws NdTemplateException {
        return byLocation.get(location.lastExternalComponent());
    }

    /** The template kept by this uuid in the outermost template; null when there is none. */
    public NdTemplate tryLookup(String uuid) {
        NdTemplate root = this;
        while (root.owner != null)
            root = root.owner;
        return root.byUuid.get(uuid);
    }

    /** Keeps the text of a content section (e.g. "srl"); "{name}" stands for the value of the child of that name. */
    public void setContentSection(String name, String text) {
        contentSections.put(name, text);
    }

    public String getContentSection(String name) {
        return contentSections.get(name);
    }
}
