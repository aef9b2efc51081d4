/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. A project file whose XML root element is named "template": a template
 * entry (NdRmaTemplate). Its "uuid" attribute is the reference id that its instances carry in their root's
 * template='..' attribute (its location when it has none); its "kind" attribute says what it makes: "filter",
 * "query" or "businessTermSet" (an instance file of that root element), "ruleset" or "decisionModel" (an
 * "instance" file), anything else an "instance" file. generateInstance writes a new instance file into the
 * folder: each <value name=".."> child of the template gives an element holding its text (list="true": an
 * empty list; <value> children: a structure of them).
 */
package com.quarilix.rma;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TemplateFileContentSource extends InstanceFileContentSource
        implements NdRmaTemplate, NdRmaRulesetTemplate, NdRmaDecisionModelTemplate, NdRmaBusinessTermSetTemplate {

    private final File templateFile;

    TemplateFileContentSource(NdRmaProject project, NdRmaDirectory parentDirectory, File file) {
        super(project, parentDirectory, file);
        this.templateFile = file;
    }

    /** Whether the file is a template: its root element is named "template". */
    static boolean isTemplateFile(File file) {
        return "template".equals(NdRmaProjectImpl.rootElementName(file));
    }

    private org.w3c.dom.Element root() throws NdRMAException {
        try {
            return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(templateFile).getDocumentElement();
        } catch (Exception e) {
            throw new NdRMAException(e);
        }
    }

    private String attribute(String name) {
        try {
            return root().getAttribute(name);
        } catch (NdRMAException e) {
            return "";
        }
    }

    String getKind() {
        return attribute("kind");
    }

    public NdRmaFile getFile() {
        return this;
    }

    /** The template's "displayName", else its "name", else its file name. */
    public String getDisplayName() {
        String name = attribute("displayName").length() > 0 ? attribute("displayName") : attribute("name");
        return name.length() > 0 ? name : super.getDisplayName();
    }

    /** The id its instances name it by: its "uuid", else its location. */
    public String getReferenceId() {
        String uuid = attribute("uuid");
        return uuid.length() > 0 ? uuid : getLocation().toString();
    }

    public boolean isRulesetTemplate() {
        return "ruleset".equals(getKind());
    }

    public boolean isQueryTemplate() {
        return "query".equals(getKind());
    }

    public boolean isDecisionModelTemplate() {
        return "decisionModel".equals(getKind());
    }

    public boolean isBusinessTermSetTemplate() {
        return "businessTermSet".equals(getKind());
    }

    /** Writes a new instance file of this template named instanceName into the folder; refused when the folder has one. */
    public NdRmaInstance generateInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException {
        if (folder == null || instanceName == null || instanceName.trim().length() == 0) {
            throw new NdRMAException("A new instance of " + getDisplayName() + " needs a folder and a name.");
        }
        com.quarilix.repository.naming.NdLocation location = folder.getLocation().appendComponent(instanceName.trim());
        File target = getProject().getRepository().folderOf(location);
        if (target.exists()) {
            throw new NdRMAException("An entry named " + instanceName.trim() + " already exists in " + folder.getLocation());
        }
        String kind = getKind();
        String rootName = "filter".equals(kind) || "query".equals(kind) || "businessTermSet".equals(kind) ? kind : "instance";
        StringBuilder text = new StringBuilder("<").append(rootName).append(" template='")
            .append(escape(getReferenceId()).replace("'", "&apos;")).append("'>");
        writeValues(root(), text);
        text.append("</").append(rootName).append(">\n");
        try {
            Files.write(target.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new NdRMAException(e);
        }
        return NdRmaSessionSupport.getEntryAsInstance(getProject().lookupEntryByLocation(location));
    }

    /** The <value> children of the element as instance elements (see the class comment). */
    private static void writeValues(org.w3c.dom.Element from, StringBuilder to) {
        for (org.w3c.dom.Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element) || !"value".equals(((org.w3c.dom.Element) n).getTagName())) {
                continue;
            }
            org.w3c.dom.Element value = (org.w3c.dom.Element) n;
            String name = value.getAttribute("name");
            boolean xmlName = name.matches("[A-Za-z_][A-Za-z0-9_.-]*");
            String tag = xmlName ? name : "value";
            to.append('<').append(tag);
            if (!xmlName) {
                to.append(" name=\"").append(escape(name)).append('"');
            }
            if ("true".equals(value.getAttribute("list"))) {
                to.append(" list=\"true\"");
            }
            to.append('>');
            if (value.getElementsByTagName("value").getLength() > 0 || "true".equals(value.getAttribute("list"))) {
                writeValues(value, to);
            } else {
                to.append(escape(value.getTextContent()));
            }
            to.append("</").append(tag).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The template file an instance's template attribute names: a location of the repository (starting with "/"),
     * else the "uuid" of a template file of the project; null when there is none.
     */
    static File lookupTemplateFile(NdRmaProject project, String reference) {
        if (reference == null || reference.length() == 0) {
            return null;
        }
        NdRmaRepository repository = project.getRepository();
        if (reference.startsWith("/")) {
            File f = repository.folderOf(com.quarilix.repository.naming.NdLocationFactory.createLocation(reference));
            return f.isFile() ? f : null;
        }
        File folder = repository.folderOf(project.getLocation());
        java.util.Deque<File> pending = new java.util.ArrayDeque<File>();
        pending.push(folder.isFile() ? folder.getParentFile() : folder);
        while (!pending.isEmpty()) {
            File[] children = pending.pop().listFiles();
            for (File c : children == null ? new File[0] : children) {
                if (c.isDirectory()) {
                    pending.push(c);
                } else if (isTemplateFile(c)) {
                    try {
                        if (reference.equals(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(c).getDocumentElement().getAttribute("uuid"))) {
                            return c;
                        }
                    } catch (Exception e) {
                        // not a readable template: skipped
                    }
                }
            }
        }
        return null;
    }

    /** The template entry an instance's template attribute names (see lookupTemplateFile), or null. */
    static NdRmaTemplate lookupTemplate(NdRmaProject project, String reference) throws NdRMAException {
        File f = lookupTemplateFile(project, reference);
        if (f == null) {
            return null;
        }
        java.nio.file.Path relative = project.getRepository().getRootFolder().toPath().toAbsolutePath().normalize()
            .relativize(f.toPath().toAbsolutePath().normalize());
        com.quarilix.repository.naming.NdLocation location = com.quarilix.repository.naming.NdLocationFactory.createLocation("/");
        for (java.nio.file.Path component : relative) {
            location = location.appendComponent(component.toString());
        }
        NdRmaEntry entry = project.lookupEntryByLocation(location);
        return entry instanceof NdRmaTemplate ? (NdRmaTemplate) entry : null;
    }

    /** Templates are equal when they are the same file. */
    public boolean equals(Object o) {
        return o instanceof TemplateFileContentSource && ((TemplateFileContentSource) o).templateFile.equals(templateFile);
    }

    public int hashCode() {
        return templateFile.hashCode();
    }
}
