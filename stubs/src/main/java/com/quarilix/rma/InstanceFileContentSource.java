/*
 * Stand-in for the platform SDK type com.quarilix.rma.InstanceFileContentSource, which is not available to this build.
 * A plain stand-in: a file entry of a project kept as a file on disk (see NdRmaRepository). Its instance
 * (see InstanceFileInstance) is read from it: the file's XML elements under its root are the instance's nodes (an
 * element holding only text is a valued node, one with list="true" a list of its child elements,
 * any other a node holding its child elements; node paths join element names with "."). Values set
 * on nodes, and the edits of the file's item in its project's object model, are written back to the file by save;
 * the file's versioning is that of the version store of a versioned repository (see NdRmaRepository), else its
 * last-modified time; the root's "template" attribute names the template, and
 * its "ruleset" attribute, when there is one, the ruleset the instance tree resolves to (its "function" attribute, the
 * function; see getContent).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;

import java.io.File;
import java.util.Date;

import com.quarilix.repository.naming.NdLocation;

public class InstanceFileContentSource implements NdRmaInstanceFile, NdRmaBomFile, NdRmaProjectConnection {

    private final NdRmaProject project;
    private final NdRmaDirectory parentDirectory;
    private File file;
    private boolean modified;

    InstanceFileContentSource(NdRmaProject project, NdRmaDirectory parentDirectory, File file) {
        this.project = project;
        this.parentDirectory = parentDirectory;
        this.file = file;
    }

    public NdLocation getLocation() {
        return parentDirectory == null ? NdRmaRepository.folderLocationOf(project.getLocation()).appendComponent(file.getName())
                : parentDirectory.getLocation().appendComponent(file.getName());
    }

    public String getDisplayName() {
        return file.getName();
    }

    public void setDisplayName(String displayName) throws NdRMAException {
        File renamed = new File(file.getParentFile(), displayName);
        if (!file.renameTo(renamed)) {
            throw new NdRMAException("Cannot rename " + file.getName() + " to " + displayName);
        }
        new File(file.getPath() + ATTRIBUTES_SUFFIX).renameTo(new File(renamed.getPath() + ATTRIBUTES_SUFFIX));
        file = renamed;
        writeAttributes(file, getLocation(), displayName);
    }

    public String[] getDisplayPath() {
        return getLocation().getComponents();
    }

    public int getType() {
        return 0;
    }

    public int getSubType() {
        return 0;
    }

    public int getContentType() {
        return 0;
    }

    public NdRmaProject getProject() {
        return project;
    }

    public NdRmaDirectory getParentDirectory() {
        return parentDirectory;
    }

    /**
     * The file's versioning as this unversioned stand-in has it, read from the file: no one holds its lock, and its
     * current and working version are the time it was last written.
     */
    public NdRmaEntryVersioningInfo getVersioningInfo() {
        if (project.getRepository().isVersionControlled()) {
            return project.getRepository().versioningInfo(file, getLocation());
        }
        return new NdRmaEntryVersioningInfo() {
            public com.quarilix.repository.base.NdRepositoryEntryLockInfo getVersioningLockInfo() {
                return new com.quarilix.repository.base.NdRepositoryEntryLockInfo(false, null);
            }

            public com.quarilix.repository.base.NdRepositoryVersionResultSet getVersioningStatusInfo() {
                String version = String.valueOf(file.lastModified());
                return new com.quarilix.repository.base.NdRepositoryVersionResultSet(version, version, null, 0, false);
            }
        };
    }

    /** The operations of the version store of a versioned repository (see NdRmaRepository); none otherwise. */
    public NdRmaEntryVersioningOperations getVersioningOperations() {
        return project.getRepository().isVersionControlled() ? project.getRepository().versioningOperations(this, file) : null;
    }

    /**
     * The file as it was at a version: an entry at this file's location reading the kept copy, read-only, whose
     * tip is this file.
     */
    InstanceFileContentSource versionEntry(File version, final String versionId) {
        final InstanceFileContentSource tip = this;
        return new InstanceFileContentSource(project, parentDirectory, version) {
            public NdLocation getLocation() {
                return tip.getLocation();
            }

            public String getDisplayName() {
                return tip.getDisplayName();
            }

            public NdRmaEntryVersioningInfo getVersioningInfo() {
                return tip.getVersioningInfo();
            }

            public NdRmaEntryVersioningOperations getVersioningOperations() {
                return tip.getVersioningOperations();
            }

            public NdRmaEntry getOriginalTipEntry() {
                return tip;
            }

            public boolean isFileVersion() {
                return true;
            }

            public void save() throws NdRMAException {
                throw new NdRMAException("Version " + versionId + " of " + tip.getLocation() + " cannot be changed.");
            }
        };
    }

    public Date getLastModifiedDate() {
        return new Date(file.lastModified());
    }

    /** The tip of a file version; a file of this stand-in is always its own tip, so there is none (null). */
    public NdRmaEntry getOriginalTipEntry() {
        return null;
    }

    public boolean isFileVersion() {
        return false;
    }

    /** New to a versioned repository: never checked in (a BOM file too, see NdRmaProjectImpl.getBoms). */
    public boolean isNew() {
        return project.getRepository().isVersionControlled() && project.getRepository().latestVersion(file) == 0;
    }

    public String getSubInstancePath() {
        return null;
    }

    public String getSubInstanceIdePath() {
        return null;
    }

    public NdRmaInstanceFile getRootInstanceFile() {
        return this;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Whether a value was set on the file, or its item's instance tree was edited (see saveItem). */
    public boolean isModified() {
        try {
            return modified || itemChanged(getPromItem(), file);
        } catch (Exception e) {
            return modified;
        }
    }

    private InstanceFileInstance instance;

    /** The instance the file holds, made on first use (see InstanceFileInstance). */
    public NdRmaInstance getInstance() {
        if (instance == null)
            instance = newInstance();
        return instance;
    }

    /** Makes the instance of the file; files holding other kinds of instances make theirs. */
    InstanceFileInstance newInstance() {
        return "ruleset".equals(document().getDocumentElement() == null ? null : document().getDocumentElement().getTagName())
            ? new RulesetInstanceFileInstance(this) : new InstanceFileInstance(this);
    }

    /** The file's XML document (read on first use); edits to it are written by save() once marked modified. */
    org.w3c.dom.Document document() {
        loadInstance();
        return instanceDocument;
    }

    public void save() throws NdRMAException {
        if (instanceDocument != null && modified) {
            try {
                write(instanceDocument, file);
            } catch (javax.xml.transform.TransformerException | java.io.IOException e) {
                throw new NdRMAException(e);
            }
        }
        modified = false;
        saveContent();
        saveItem();
        writeAttributes(file, getLocation());
    }

    /** The suffix of the attributes file kept beside an instance file ("&lt;name&gt;.innovator_attbs"). */
    static final String ATTRIBUTES_SUFFIX = ".innovator_attbs";

    /** Whether the file is the attributes file of another (such files are not entries of a folder). */
    static boolean isAttributesFile(File f) {
        return f.getName().endsWith(ATTRIBUTES_SUFFIX);
    }

    /**
     * Writes the attributes file beside an instance file, as the search loader reads it (Java properties; keys already
     * there are kept): type (the XML root element's name, "file" for a file that is not XML), contentType "instance",
     * subType (the template the root element names, else "none"), and where absent innovatorDisplayName (the file's
     * name) and guid (its location, every character but letters and digits as '_'). A name holding a dot is no
     * instance name (the loader lists none), so such a file gets none.
     */
    static void writeAttributes(File file, NdLocation location) throws NdRMAException {
        writeAttributes(file, location, null);
    }

    /** Writes the attributes file (see above); a display name given (a rename's) is written as innovatorDisplayName. */
    static void writeAttributes(File file, NdLocation location, String displayName) throws NdRMAException {
        if (!file.isFile() || file.getName().indexOf('.') >= 0)
            return;
        File attributes = new File(file.getPath() + ATTRIBUTES_SUFFIX);
        java.util.Properties p = new java.util.Properties();
        try {
            if (attributes.isFile()) {
                try (java.io.Reader in = java.nio.file.Files.newBufferedReader(attributes.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                    p.load(in);
                }
            }
            String root = NdRmaProjectImpl.rootElementName(file);
            String template = "";
            if (root != null) {
                javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
                builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
                try {
                    template = builder.parse(file).getDocumentElement().getAttribute("template");
                } catch (org.xml.sax.SAXException e) {
                    root = null;
                }
            }
            p.setProperty("type", root == null ? "file" : root);
            p.setProperty("contentType", "instance");
            p.setProperty("subType", template.length() == 0 ? "none" : template);
            if (displayName != null || p.getProperty("innovatorDisplayName") == null)
                p.setProperty("innovatorDisplayName", displayName != null ? displayName : file.getName());
            if (p.getProperty("guid") == null)
                p.setProperty("guid", location.toString().replaceAll("[^A-Za-z0-9]", "_"));
            try (java.io.Writer out = java.nio.file.Files.newBufferedWriter(attributes.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                p.store(out, null);
            }
        } catch (java.io.IOException | javax.xml.parsers.ParserConfigurationException e) {
            throw new NdRMAException(e);
        }
    }

    /**
     * Writes the instance tree (see getContent), as linking fixes edit it, into the file's document and reads the nodes
     * from it again; save writes the document. The root's elements the tree no longer has are removed, and those it
     * gained are added as a new instance has them (see TemplateFileContentSource.generateInstance).
     */
    void contentEdited() {
        org.w3c.dom.Document document = document();
        com.quarilix.template.engine.NdInstantiationElement tree = (com.quarilix.template.engine.NdInstantiationElement) getContent();
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (com.quarilix.template.engine.NdInstantiationElement child : tree.getElements())
            names.add(child.getName());
        for (org.w3c.dom.Element e : childElements(document.getDocumentElement()))
            if (!names.contains(e.hasAttribute("name") ? e.getAttribute("name") : e.getTagName()))
                document.getDocumentElement().removeChild(e);
        java.util.List<org.w3c.dom.Element> elements = childElements(document.getDocumentElement());
        com.quarilix.template.engine.NdInstantiationElement[] children = tree.getElements();
        for (int i = 0; i < children.length; i++) {
            org.w3c.dom.Element e = i < elements.size() ? elements.get(i) : null;
            if (e == null || !children[i].getName().equals(e.hasAttribute("name") ? e.getAttribute("name") : e.getTagName())) {
                boolean xmlName = children[i].getName().matches("[A-Za-z_][A-Za-z0-9_.-]*");
                org.w3c.dom.Element added = document.createElement(xmlName ? children[i].getName() : "value");
                if (!xmlName)
                    added.setAttribute("name", children[i].getName());
                if (children[i].isList())
                    added.setAttribute("list", "true");
                elements.add(i, (org.w3c.dom.Element) document.getDocumentElement().insertBefore(added, e));
            }
        }
        writeChildren(document.getDocumentElement(), tree);
        readNodes();
        contentBase = (org.w3c.dom.Document) document.cloneNode(true);
        modified = true;
    }

    /** The file's document as its instance tree (see getContent) was read: an edit of the tree shows against it. */
    private org.w3c.dom.Document contentBase;

    /** Writes the instance tree of the file (see getContent) to the file when it was edited since it was read. */
    private void saveContent() throws NdRMAException {
        if (!(content instanceof com.quarilix.template.engine.NdInstantiationElement) || contentBase == null) {
            return;
        }
        try {
            org.w3c.dom.Document edited = (org.w3c.dom.Document) contentBase.cloneNode(true);
            writeChildren(edited.getDocumentElement(), (com.quarilix.template.engine.NdInstantiationElement) content);
            if (!edited.isEqualNode(contentBase)) {
                org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
                writeChildren(document.getDocumentElement(), (com.quarilix.template.engine.NdInstantiationElement) content);
                write(document, file);
                contentBase = edited;
            }
        } catch (Exception e) {
            throw new NdRMAException(e);
        }
    }

    /**
     * Writes the instance tree of the file's item in its project's object model (see getPromItem) to the file when
     * the tree no longer matches the file, as an edit of the item's instance (a decision table's, for one) leaves it.
     */
    private void saveItem() throws NdRMAException {
        try {
            com.quarilix.template.repository.NdPromItem item = getPromItem();
            if (itemChanged(item, file)) {
                item.save();
            }
        } catch (Exception e) {
            throw new NdRMAException(e);
        }
    }

    /** Whether the item's instance tree no longer matches the file it was read from. */
    static boolean itemChanged(com.quarilix.template.repository.NdPromItem item, File file) throws Exception {
        if (item == null || !(item.getItemStorageContent() instanceof com.quarilix.template.engine.NdInstantiationElement)) {
            return false;
        }
        org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        org.w3c.dom.Document written = (org.w3c.dom.Document) document.cloneNode(true);
        writeChildren(written.getDocumentElement(), (com.quarilix.template.engine.NdInstantiationElement) item.getItemStorageContent());
        return !written.isEqualNode(document);
    }

    /**
     * Writes the instance document to the file; its root's template attribute is written template='..', the form
     * that the project's readers of instance files look for.
     */
    static void write(org.w3c.dom.Document document, java.io.File file) throws javax.xml.transform.TransformerException, java.io.IOException {
        java.io.StringWriter text = new java.io.StringWriter();
        javax.xml.transform.TransformerFactory.newInstance().newTransformer()
            .transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(text));
        java.nio.file.Files.write(file.toPath(), text.toString().replaceFirst("^((<\\?[^>]*\\?>)?\\s*<[\\w.:-]+[^>]*? template=)\"([^\"']*)\"", "$1'$3'")
            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void reloadContent() throws NdRMAException {
        instanceDocument = null;
        modified = false;
    }

    private org.w3c.dom.Document instanceDocument;
    private final java.util.List<com.quarilix.template.introspector.NdAbstractInstanceNode> topNodes =
        new java.util.ArrayList<com.quarilix.template.introspector.NdAbstractInstanceNode>();
    private final java.util.Map<com.quarilix.template.introspector.NdInstanceElementNode, org.w3c.dom.Element> nodeElements =
        new java.util.HashMap<com.quarilix.template.introspector.NdInstanceElementNode, org.w3c.dom.Element>();

    /** Reads the file's XML into nodes on first use; a file that is not XML has no nodes. */
    private void loadInstance() {
        if (instanceDocument != null)
            return;
        topNodes.clear();
        nodeElements.clear();
        try {
            javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            instanceDocument = f.newDocumentBuilder().parse(file);
        } catch (Exception e) {
            instanceDocument = com.quarilix.util.xml.NdXMLParserFactory.getNewInstanceDOMDocument();
            return;
        }
        readNodes();
    }

    /** Reads the nodes of the file's document, each linked to its element of the instance tree (see linkElements). */
    private void readNodes() {
        topNodes.clear();
        nodeElements.clear();
        for (org.w3c.dom.Element child : childElements(instanceDocument.getDocumentElement()))
            topNodes.add(toNode(child, child.getTagName()));
        com.quarilix.template.engine.NdInstantiationElement root = (com.quarilix.template.engine.NdInstantiationElement) getContent();
        root.setProviderContext(getPromProject() != null ? getPromProject().getTemplateManager().getProviderContext()
            : new com.quarilix.template.engine.NdTemplateManager().getProviderContext());
        linkElements(getInstanceElementNodesForTOC(), root, instanceDocument.getDocumentElement().getAttribute("ruleset"));
    }

    /**
     * Gives each node the element of the instance tree (see getContent) read from the same XML element (both are read
     * in the same order); a valued element without a template gets one (see linkElement).
     */
    private void linkElements(com.quarilix.template.introspector.NdInstanceElementNode[] nodes,
            com.quarilix.template.engine.NdInstantiationElement parent, String ruleset) {
        com.quarilix.template.engine.NdInstantiationElement[] elements = parent.getElements();
        for (int i = 0; i < nodes.length && i < elements.length; i++) {
            linkElement(nodes[i], elements[i], ruleset);
            linkElements(getInstanceElementNodesForTOC(nodes[i]), elements[i], ruleset);
        }
    }

    /**
     * Makes the element the node's instantiation element. A valued element without a template gets a provider template
     * whose provider is an SRL expression provider over the ruleset the instance resolves to (when it names one).
     */
    static void linkElement(com.quarilix.template.introspector.NdInstanceElementNode node,
            com.quarilix.template.engine.NdInstantiationElement element, String ruleset) {
        node.setInstantantiationElement(element);
        try {
            if (element instanceof com.quarilix.template.engine.NdValuedInstance && element.getTemplate() == null) {
                com.quarilix.template.repository.provider.NdPromSrlExpressionProvider provider =
                    new com.quarilix.template.repository.provider.NdPromSrlExpressionProvider();
                provider.setArgs(element.getProviderContext(), ruleset == null || ruleset.isEmpty()
                    ? new com.quarilix.template.engine.NdProviderStaticArg[0]
                    : new com.quarilix.template.engine.NdProviderStaticArg[] { new com.quarilix.template.engine.NdProviderStaticSingleArg("ruleset", ruleset) });
                com.quarilix.template.repository.objects.NdPromProvider template = new com.quarilix.template.repository.objects.NdPromProvider();
                template.setIdeName(element.getName());
                template.setProvider(provider);
                element.setTemplate(template);
            }
        } catch (com.quarilix.template.engine.NdTemplateException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    private com.quarilix.template.introspector.NdAbstractInstanceNode toNode(org.w3c.dom.Element element, String path) {
        java.util.List<org.w3c.dom.Element> children = childElements(element);
        String name = element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
        com.quarilix.template.introspector.NdAbstractInstanceNode node;
        if ("true".equals(element.getAttribute("list"))) {
            com.quarilix.template.introspector.NdInstanceListNode list = new com.quarilix.template.introspector.NdInstanceListNode(name, path, null);
            for (int i = 0; i < children.size(); i++)
                list.addListItemNode(i, toNode(children.get(i), path + "." + i));
            node = list;
        } else if (children.isEmpty()) {
            node = new com.quarilix.template.introspector.NdInstanceNodeImpl(name, path, null, element.getTextContent());
        } else {
            node = new com.quarilix.template.introspector.NdAbstractInstanceNodeImpl(name, path, null);
            for (org.w3c.dom.Element child : children)
                node.addChildNode(toNode(child, path + "." + child.getTagName()));
        }
        node.setInstance(getInstance());
        node.setShownInTableOfContents(!children.isEmpty());
        nodeElements.put(node, element);
        return node;
    }

    private static java.util.List<org.w3c.dom.Element> childElements(org.w3c.dom.Element parent) {
        java.util.List<org.w3c.dom.Element> result = new java.util.ArrayList<org.w3c.dom.Element>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element)
                result.add((org.w3c.dom.Element) n);
        return result;
    }

    /** The template named by the root element's "template" attribute (see TemplateFileContentSource.lookupTemplate); else one that keeps only its name. */
    public NdRmaTemplate getTemplate() {
        loadInstance();
        org.w3c.dom.Element root = instanceDocument.getDocumentElement();
        final String name = root == null ? "" : root.getAttribute("template");
        try {
            NdRmaTemplate found = TemplateFileContentSource.lookupTemplate(project, name);
            if (found != null)
                return found;
        } catch (NdRMAException e) {
            // the template named cannot be opened: only its name is kept
        }
        return new NdRmaTemplate() {
            public NdRmaFile getFile() { return null; }
            public String getDisplayName() { return name; }
            public String getReferenceId() { return name; }
            public boolean isRulesetTemplate() { return false; }
            public boolean isQueryTemplate() { return false; }
            public boolean isDecisionModelTemplate() { return false; }
            public boolean isBusinessTermSetTemplate() { return false; }
            public NdRmaInstance generateInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException {
                throw new NdRMAException("Template " + name + " makes no instances in this stand-in.");
            }
        };
    }

    public com.quarilix.template.introspector.NdInstanceElementNode[] getInstanceElementNodesForTOC() {
        loadInstance();
        return topNodes.toArray(new com.quarilix.template.introspector.NdInstanceElementNode[0]);
    }

    public com.quarilix.template.introspector.NdInstanceElementNode[] getInstanceElementNodesForTOC(com.quarilix.template.introspector.NdInstanceElementNode node) {
        if (node instanceof com.quarilix.template.introspector.NdAbstractInstanceListNode) {
            com.quarilix.template.introspector.NdAbstractInstanceListNode list = (com.quarilix.template.introspector.NdAbstractInstanceListNode) node;
            com.quarilix.template.introspector.NdInstanceElementNode[] items = new com.quarilix.template.introspector.NdInstanceElementNode[list.getCount()];
            for (int i = 0; i < items.length; i++)
                items[i] = list.getListItemNode(i);
            return items;
        }
        return node instanceof com.quarilix.template.introspector.NdAbstractInstanceNode
            ? ((com.quarilix.template.introspector.NdAbstractInstanceNode) node).getChildNodes()
            : new com.quarilix.template.introspector.NdInstanceElementNode[0];
    }

    /** The node at the path (in the section, when one is given and nodes have sections), or null. */
    public com.quarilix.template.introspector.NdInstanceElementNode lookupInstanceElementNode(String sectionName, String path, boolean create) {
        return find(getInstanceElementNodesForTOC(), sectionName, path);
    }

    private com.quarilix.template.introspector.NdInstanceElementNode find(com.quarilix.template.introspector.NdInstanceElementNode[] nodes, String sectionName, String path) {
        for (com.quarilix.template.introspector.NdInstanceElementNode n : nodes) {
            com.quarilix.template.introspector.NdAbstractInstanceNode node = (com.quarilix.template.introspector.NdAbstractInstanceNode) n;
            boolean sectionFits = sectionName == null || sectionName.length() == 0 || node.getInstanceSectionName() == null
                || sectionName.equals(node.getInstanceSectionName());
            if (sectionFits && path != null && path.equals(node.getPath()))
                return node;
            com.quarilix.template.introspector.NdInstanceElementNode found = find(getInstanceElementNodesForTOC(node), sectionName, path);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Sets the value of a valued node, its element and its element of the instance tree (see getContent); save writes it to the file. */
    public void setNodeValue(com.quarilix.template.introspector.NdInstanceElementNode node, String value) {
        if (node instanceof com.quarilix.template.introspector.NdInstanceNodeImpl) {
            ((com.quarilix.template.introspector.NdInstanceNodeImpl) node).setValue(value);
            org.w3c.dom.Element element = nodeElements.get(node);
            if (element != null)
                element.setTextContent(value);
            if (node.getInstantantiationElement() instanceof com.quarilix.template.engine.NdValuedInstance)
                ((com.quarilix.template.engine.NdValuedInstance) node.getInstantantiationElement()).setValue(value);
            modified = true;
        }
    }
    private com.quarilix.template.engine.NdInstantiation content;

    /**
     * The instance tree of the file, read on first use and then kept with this entry: an element
     * holding only text is a valued node, one with list="true" a list, any other a structured node.
     */
    public Object getContent() {
        if (content == null && file.isFile()) {
            try {
                // read with the node values set and not yet saved (see setNodeValue)
                org.w3c.dom.Element root = instanceDocument != null && instanceDocument.getDocumentElement() != null
                    ? instanceDocument.getDocumentElement() : javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file).getDocumentElement();
                content = new NdPromInstance(file.getName());
                readChildren(root, content);
                contentBase = (org.w3c.dom.Document) root.getOwnerDocument().cloneNode(true);
                writeChildren(contentBase.getDocumentElement(), content);
                if (root.hasAttribute("ruleset")) {
                    ((NdPromInstance) content).setResolvedEntity(
                        new com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContentImpl(getPromItem(), root.getAttribute("ruleset"), null));
                } else if (root.hasAttribute("function")) {
                    com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl function =
                        new com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl(getPromProject());
                    function.setNameContent(new com.quarilix.template.repository.objects.NdPromTextContent(root.getAttribute("function")));
                    function.setItem(getPromItem());
                    ((NdPromInstance) content).setResolvedEntity(function);
                }
                // a "template" naming a template file of the repository gives the instance its template
                java.io.File templateFile = TemplateFileContentSource.lookupTemplateFile(project, root.getAttribute("template"));
                if (templateFile != null && templateFile.isFile()) {
                    ((NdPromInstance) content).setTemplate(NdRmaServiceSupport.readTemplate(javax.xml.parsers.DocumentBuilderFactory
                        .newInstance().newDocumentBuilder().parse(templateFile).getDocumentElement()));
                    // the template's manager is its project's
                    content.getTemplate().setManager(getPromProject() != null ? getPromProject().getTemplateManager()
                        : new com.quarilix.template.engine.NdTemplateManager());
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the instance " + file, e);
            }
        }
        return content;
    }

    static void readChildren(org.w3c.dom.Element from, com.quarilix.template.engine.NdInstantiationElement to) {
        for (org.w3c.dom.Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element e = (org.w3c.dom.Element) n;
            boolean hasElements = false;
            for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                hasElements |= c instanceof org.w3c.dom.Element;
            }
            // an element is named by its "name" attribute when it has one (names may hold spaces), else by its tag
            String name = e.hasAttribute("name") ? e.getAttribute("name") : e.getTagName();
            if ("true".equals(e.getAttribute("list"))) {
                readChildren(e, to.addChild(new com.quarilix.template.engine.NdInstantiationList(name)));
            } else if (hasElements) {
                readChildren(e, to.addChild(new com.quarilix.template.engine.NdStructuredInstance(name)));
            } else {
                to.addChild(new com.quarilix.template.engine.NdValuedInstance(name)).setValue(e.getTextContent());
            }
        }
    }
    /**
     * Writes an instance tree back into the elements it was read from (see readChildren), child by child in order:
     * a valued element's value becomes its element's text; a child added (one whose name is not that of the element
     * in its place) gets a new element there, tagged with its name where it is an XML name, else with the last
     * element's tag and its name in a "name" attribute (list="true" for a list); elements removed are removed.
     */
    static void writeChildren(org.w3c.dom.Element to, com.quarilix.template.engine.NdInstantiationElement from) {
        java.util.List<org.w3c.dom.Element> elements = childElements(to);
        com.quarilix.template.engine.NdInstantiationElement[] children = from.getElements();
        for (int i = 0; i < children.length; i++) {
            org.w3c.dom.Element e = i < elements.size() ? elements.get(i) : null;
            if (e == null || !children[i].getName().equals(e.hasAttribute("name") ? e.getAttribute("name") : e.getTagName())) {
                String tag = children[i].getName().matches("[A-Za-z_][A-Za-z0-9_.-]*") ? children[i].getName()
                    : elements.isEmpty() ? "value" : elements.get(elements.size() - 1).getTagName();
                org.w3c.dom.Element added = (org.w3c.dom.Element) to.insertBefore(to.getOwnerDocument().createElement(tag), e);
                if (!tag.equals(children[i].getName())) {
                    added.setAttribute("name", children[i].getName());
                }
                if (children[i].isList()) {
                    added.setAttribute("list", "true");
                }
                elements.add(i, added);
                e = added;
            }
            if (children[i] instanceof com.quarilix.template.engine.NdValuedInstance) {
                String value = ((com.quarilix.template.engine.NdValuedInstance) children[i]).getValue();
                e.setTextContent(value == null ? "" : value);
            } else {
                if (childElements(e).isEmpty()) {
                    e.setTextContent("");
                }
                writeChildren(e, children[i]);
            }
        }
        for (int i = children.length; i < elements.size(); i++)
            to.removeChild(elements.get(i));
    }

    private NdPromProject promProject;

    /** The object model view of the project holding the file. */
    public NdPromProject getPromProject() {
        return promProject != null || !(project instanceof NdPromProjectHolder) ? promProject
            : ((NdPromProjectHolder) project).getPromProject();
    }
    private NdPromInstance promInstance;

    /** The item of the file in its project's object model, or null when the project has none. */
    com.quarilix.template.repository.NdPromItem getPromItem() throws com.quarilix.template.repository.NdRomException {
        Object entry = getPromProject() == null ? null : getPromProject().lookupEntryByAbsoluteLocation(getLocation());
        return entry instanceof com.quarilix.template.repository.NdPromItem ? (com.quarilix.template.repository.NdPromItem) entry : null;
    }

    /** The instance tree of the file (see getContent). */
    public NdPromInstance getPromInstance() {
        return promInstance != null ? promInstance : (NdPromInstance) getContent();
    }
    /**
     * The root of the file's instance tree: the instance of the file's item in its project's object model, which save
     * writes to the file (see saveItem), else the tree read from the file (see getContent).
     */
    public Object getRootElement() {
        try {
            com.quarilix.template.repository.NdPromItem item = getPromItem();
            if (item != null && item.getItemContent() instanceof com.quarilix.template.engine.NdInstantiation) {
                return item.getItemContent();
            }
        } catch (com.quarilix.template.repository.NdRomException e) {
            // no object model item: the tree read from the file
        }
        return getContent();
    }

    /** The project file that holds an object model item of the project. */
    public InstanceFileContentSource(com.quarilix.template.repository.NdPromItem item, NdRmaProject project, NdRmaDirectory parentDirectory) {
        this(project, parentDirectory, project.getRepository().folderOf(item.getLocation()));
    }

    public NdRmaFile saveAs(NdRmaDirectory directory, String name) throws NdRMAException {
        com.quarilix.repository.naming.NdLocation target = directory.getLocation().appendComponent(name);
        java.io.File targetFile = project.getRepository().folderOf(target);
        try {
            if (instanceDocument != null) {
                write(instanceDocument, targetFile);
            } else {
                java.nio.file.Files.copy(file.toPath(), targetFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            throw new NdRMAException(e);
        }
        writeAttributes(targetFile, target);
        return (NdRmaFile) project.lookupEntryByLocation(target);
    }
}
