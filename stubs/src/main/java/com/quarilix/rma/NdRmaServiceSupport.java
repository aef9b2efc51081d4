/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaServiceSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;

public class NdRmaServiceSupport {

    public static void validateSRLIdentifier(NdRmaProject arg0, String arg1, String arg2) {
    }

    /** The list of tree nodes of the tree element at the node path: its first list child. */
    public static NdInstantiationList getJstreeInstantiationList(NdRmaEntry arg0, String arg1) throws NdRMAException {
        NdInstantiationElement tree = getJstreeInstantiationElement(arg0, arg1);
        for (NdInstantiationElement e : tree.getElements()) {
            if (e instanceof NdInstantiationList) {
                return (NdInstantiationList) e;
            }
        }
        throw new NdRMAException("The tree at " + arg1 + " of " + arg0.getLocation() + " holds no list of nodes");
    }

    /**
     * The tree element at the node path of the entry's instance (the instance itself for no path). On first
     * use it gets the template that the instance's "template" attribute names: a template file of the project
     * (see readTemplate).
     */
    public static NdInstantiationElement getJstreeInstantiationElement(NdRmaEntry arg0, String arg1) {
        try {
            InstanceFileContentSource file = (InstanceFileContentSource) NdRmaSessionSupport.getEntryAsInstance(arg0).getFile();
            NdInstantiationElement root = (NdInstantiationElement) file.getContent();
            NdInstantiationElement tree = arg1 == null || arg1.trim().length() == 0 ? root : root.lookup(arg1);
            if (tree != null && tree.getTemplate() == null) {
                java.io.File templateFile = TemplateFileContentSource.lookupTemplateFile(arg0.getProject(),
                    javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                        arg0.getProject().getRepository().folderOf(file.getLocation())).getDocumentElement().getAttribute("template"));
                tree.setTemplate(readTemplate(org.w3c.dom.Element.class.cast(javax.xml.parsers.DocumentBuilderFactory
                    .newInstance().newDocumentBuilder().parse(templateFile).getDocumentElement())));
            }
            return tree;
        } catch (Exception e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    /**
     * A template read from a template file: <template name=".." [displayName=".." uuid=".." srl=".."]>, holding
     * <provider location=".."> elements (a provider whose allowed values are the uuids of the templates it holds)
     * <value name=".." type=".." [property="..".. ]>first value</value> elements (the valued children of its
     * instances; every other attribute is a property of the child, e.g. rangeRole) and <template uuid=".."> elements
     * (the templates it is made of, referenced by their uuid).
     */
    static com.quarilix.template.repository.objects.NdPromTemplate readTemplate(org.w3c.dom.Element element) {
        com.quarilix.template.repository.objects.NdPromTemplate template = new com.quarilix.template.repository.objects.NdPromTemplate();
        template.setIdeName(element.getAttribute("name"));
        if (element.hasAttribute("displayName"))
            template.setDisplayName(element.getAttribute("displayName"));
        if (element.hasAttribute("srl"))
            template.setContentSection("srl", element.getAttribute("srl"));
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element))
                continue;
            org.w3c.dom.Element child = (org.w3c.dom.Element) n;
            if ("provider".equals(child.getTagName())) {
                com.quarilix.template.repository.objects.NdPromProvider provider = new com.quarilix.template.repository.objects.NdPromProvider();
                provider.setIdeName(child.getAttribute("location"));
                template.addTemplate(child.getAttribute("location"), null, provider);
                java.util.List<String> allowed = new java.util.ArrayList<String>();
                for (org.w3c.dom.Node m = child.getFirstChild(); m != null; m = m.getNextSibling()) {
                    if (m instanceof org.w3c.dom.Element) {
                        String uuid = ((org.w3c.dom.Element) m).getAttribute("uuid");
                        provider.addTemplate(null, uuid, readTemplate((org.w3c.dom.Element) m));
                        allowed.add(uuid);
                    }
                }
                provider.setAllowedInstantiationValues(allowed.toArray(new String[0]));
            } else if ("template".equals(child.getTagName())) {
                com.quarilix.template.repository.objects.NdPromTemplate part = readTemplate(child);
                part.setReference(child.getAttribute("uuid"));
                template.addTemplate(null, child.getAttribute("uuid"), part);
            } else if ("value".equals(child.getTagName())) {
                java.util.Properties properties = new java.util.Properties();
                org.w3c.dom.NamedNodeMap attributes = child.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++)
                    properties.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                template.addValue(child.getAttribute("name"), child.getAttribute("type"),
                    child.getTextContent().length() == 0 ? null : child.getTextContent(), properties);
            }
        }
        return template;
    }

    /** The basic types of rule values. */
    private static final String[] BASIC_TYPES = { "boolean", "date", "duration", "integer", "money", "real", "string", "time", "timestamp" };

    /** The types a value returned by a rule of the project may have (see getSupportedTypes). */
    public static NdRmaTypeInfo[] getSupportedReturnTypes(NdRmaProject arg0, int arg1, int arg2) throws NdRMAException {
        return getSupportedTypes(arg0, arg1, arg2);
    }

    /** The basic types, then the classes and enumerations of the project's BOMs, each once, in order. */
    public static NdRmaTypeInfo[] getSupportedTypes(NdRmaProject arg0, int arg1, int arg2) throws NdRMAException {
        java.util.Map<String, NdRmaTypeInfo> types = new java.util.LinkedHashMap<String, NdRmaTypeInfo>();
        for (String basic : BASIC_TYPES)
            types.put(basic, new NdRmaTypeInfo(basic, NdRmaTypeInfo.TYPE_BASIC));
        NdRmaBom[] boms = arg0 == null ? null : arg0.getBoms();
        for (int i = 0; boms != null && i < boms.length; i++) {
            for (NdRmaClass c : boms[i].getClasses())
                types.putIfAbsent(c.getName(), new NdRmaTypeInfo(c.getName(), NdRmaTypeInfo.TYPE_CLASS));
            for (NdRmaEnumeration e : boms[i].getEnumerations())
                types.putIfAbsent(e.getName(), new NdRmaTypeInfo(e.getName(), NdRmaTypeInfo.TYPE_ENUM));
        }
        return types.values().toArray(new NdRmaTypeInfo[0]);
    }

    /** True when the value holds more than white space. */
    public static boolean isValueSignificant(String arg0) {
        return arg0 != null && arg0.trim().length() > 0;
    }

    public static void removeCachedTableRowNode(NdRmaEntry arg0, String arg1) {
    }

    public static void removeCachedTableRowNode(NdRmaEntry arg0) {
    }

    /** Whether the path is an absolute file system path (java.io.File.isAbsolute). */
    public static boolean isAbsolutePath(String path) {
        return new java.io.File(path).isAbsolute();
    }

    /** The message to show for an error: the first message found along its causes. */
    public static String getDisplayableErrorMessage(Throwable error, NdRmaSession session) throws NdRMAException {
        return com.quarilix.util.NdWrappedExceptionSupport.getMessage(error);
    }

    public static void projectDispose(NdRmaProject project) {
        if (project != null) {
            try {
                project.dispose();
            } catch (NdRMAException e) {
                // disposing is best effort
            }
        }
    }

    public static boolean isArraySignificant(Object[] values) {
        return values != null && values.length > 0;
    }

    public static boolean isDeleted(NdRmaEntry entry) throws NdRMAException {
        return NdRmaSessionSupport.isDeleted(entry);
    }

    /** Drops cached table node info of a project (or of one entry); nothing is cached by this stand-in. */
    public static void disposeCachedTableNodeInfo(NdRmaProject project, NdRmaEntry entry) {
    }

    /** The projects' paths and sub-project paths, for the reference checks below. */
    public static NdRmaCommonProjectInfo[] convertToCommonProjectInfo(NdRmaProjectInfo[] infos) {
        NdRmaCommonProjectInfo[] result = new NdRmaCommonProjectInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            NdRmaCommonProjectInfo c = new NdRmaCommonProjectInfo();
            c.setId(infos[i].getGUID());
            c.setName(infos[i].getDisplayName());
            c.setDescription(infos[i].getDescription());
            c.setProjectPath(infos[i].getLocation().toString());
            java.util.List<String> subs = new java.util.ArrayList<String>();
            for (com.quarilix.repository.naming.NdLocation l : infos[i].getSubProjectLocations()) {
                subs.add(l.toString());
            }
            c.setSubProjectPaths(subs);
            result[i] = c;
        }
        return result;
    }

    /** True when following sub-project paths from some project leads back to it. */
    public static boolean hasCircularProjectReferences(NdRmaCommonProjectInfo[] infos) throws NdRMAException {
        java.util.Map<String, java.util.List<String>> graph = new java.util.HashMap<String, java.util.List<String>>();
        for (NdRmaCommonProjectInfo info : infos) {
            graph.put(info.getProjectPath(), info.getSubProjectPaths());
        }
        java.util.Set<String> done = new java.util.HashSet<String>();
        for (String start : graph.keySet()) {
            if (reachesCycle(start, graph, new java.util.HashSet<String>(), done)) {
                return true;
            }
        }
        return false;
    }

    private static boolean reachesCycle(String node, java.util.Map<String, java.util.List<String>> graph,
            java.util.Set<String> onPath, java.util.Set<String> done) {
        if (onPath.contains(node)) {
            return true;
        }
        if (done.contains(node)) {
            return false;
        }
        onPath.add(node);
        java.util.List<String> next = graph.get(node);
        if (next != null) {
            for (String n : next) {
                if (reachesCycle(n, graph, onPath, done)) {
                    return true;
                }
            }
        }
        onPath.remove(node);
        done.add(node);
        return false;
    }

    /** This stand-in holds no decision tree instances of that kind. */
    public static boolean isDecJSTreeInstance(NdRmaEntry entry) {
        return false;
    }

    /** The tree of the project's templates and the directories that hold them. */
    public static NdRmaTreeStructureInfo getTemplatesTreeStructureInfo(NdRmaProject project) throws NdRMAException {
        NdRmaTreeStructureInfo root = new NdRmaTreeStructureInfo(project, true);
        addTreeChildren(root, NdRmaSessionSupport.getChildEntries(project, false, null));
        return root;
    }

    /** Adds the templates of the entries, and each directory holding one; whether any was added. */
    private static boolean addTreeChildren(NdRmaTreeStructureInfo parent, NdRmaEntry[] entries) throws NdRMAException {
        boolean added = false;
        for (NdRmaEntry entry : entries) {
            boolean directory = entry instanceof NdRmaDirectory;
            NdRmaTreeStructureInfo child = new NdRmaTreeStructureInfo(entry, directory);
            if (directory ? addTreeChildren(child, NdRmaSessionSupport.getChildEntries(entry, false, null)) : entry instanceof NdRmaTemplate) {
                parent.addChild(child);
                added = true;
            }
        }
        return added;
    }

    /** Brings the entry at the location up to date from version control; nothing is versioned here. */
    public static void updateEntry(com.quarilix.repository.naming.NdLocation location,
            com.quarilix.template.repository.NdRomConnectionContext context, boolean updateWhenInvalid)
            throws com.quarilix.template.repository.NdRomException {
    }

    /** No authorization manager is configured here, so every project may be opened. */
    public static boolean isProjectAccessAuthorized(NdRmaRepository repository, com.quarilix.repository.naming.NdLocation location) {
        return true;
    }

    // Decision tree models, held by entry location and node path (and whether the beta model is asked for).
    private static final java.util.Map<String, com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel> decJsTreeModels =
        new java.util.concurrent.ConcurrentHashMap<String, com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel>();

    private static String decJsTreeKey(NdRmaEntry entry, String nodePath, boolean beta) {
        return entry.getLocation() + "#" + nodePath + (beta ? "#beta" : "");
    }

    /**
     * The decision tree model of the entry's node: the DAG last saved there (a new model, holding an empty tree and
     * an operation context with the plain factories, knowing the entry's project's BOMs, and no variables yet, when none was).
     */
    public static com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel getDecJsTreeModel(NdRmaEntry entry,
        String nodePath, boolean beta, boolean create) throws NdRMAException {
        String key = decJsTreeKey(entry, nodePath, beta);
        com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel model = decJsTreeModels.get(key);
        if (model == null && create) {
            model = new com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel(
                new com.quarilix.template.metaphor.NdDecisionMetaphorOperationContext(entry),
                new com.fico.decmethod.dag.DoubleLinkedDAGFactory().newLeveledDAG());
            decJsTreeModels.put(key, model);
        }
        return model;
    }

    public static com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel getDecJsTreeModel(NdRmaEntry entry,
        String nodePath) throws NdRMAException {
        return getDecJsTreeModel(entry, nodePath, false, true);
    }

    /** Keeps the DAG as the entry node's decision tree. */
    public static boolean saveLeveledDAG(com.fico.decmethod.dag.LeveledDAG dag, NdRmaEntry entry, String nodePath)
        throws NdRMAException {
        getDecJsTreeModel(entry, nodePath, false, true).setLeveledDAG(dag);
        return true;
    }

    /** The condition group labels of the node: none are kept by this stand-in. */
    public static java.util.Hashtable getConditionGroupLabels(NdRmaEntry entry, String nodePath)
        throws NdRMAException, com.quarilix.template.metaphor.NdMetaphorModelException {
        return new java.util.Hashtable();
    }

    /**
     * The display values of the value list of the property of the class (by name) in the entry's project's BOMs: the
     * items of the enumeration that is the property's type; null when it has none.
     */
    public static String[] getDisplayValueListConstraints(NdRmaEntry entry, String typeName, String variableName)
        throws NdRMAException {
        String type = propertyType(entry.getProject(), typeName, variableName);
        return type == null ? null : enumerationItems(entry.getProject(), type);
    }

    /** The type of the property of the class (by name) in the project's BOMs; null when there is none. */
    public static String propertyType(NdRmaProject project, String className, String propertyName) throws NdRMAException {
        for (NdRmaBom bom : project.getBoms()) {
            for (NdRmaClass c : bom.getClasses()) {
                for (NdRmaClassProperty p : c.getName().equals(className) ? c.getProperties() : new NdRmaClassProperty[0]) {
                    if (p.getName().equals(propertyName)) {
                        return p.getType();
                    }
                }
            }
        }
        return null;
    }

    /** The items of the enumeration of the name in the project's BOMs; null when there is none. */
    private static String[] enumerationItems(NdRmaProject project, String name) throws NdRMAException {
        for (NdRmaBom bom : project.getBoms()) {
            for (NdRmaEnumeration e : bom.getEnumerations()) {
                if (e.getName().equals(name)) {
                    NdRmaClassProperty[] items = e.getStaticProperties();
                    String[] labels = new String[items.length];
                    for (int i = 0; i < items.length; i++) {
                        labels[i] = items[i].getName();
                    }
                    return labels;
                }
            }
        }
        return null;
    }

    /** The display value of a value: without a value list constraint, the value itself. */
    public static String getDisplayValueListConstraint(NdRmaEntry entry, String typeName, String variableName,
        String value) throws NdRMAException {
        return value;
    }

    /** The SRL value of a display value: without a value list constraint, the value itself. */
    public static String getSrlValueListConstraint(NdRmaEntry entry, String typeName, String variableName,
        String displayValue) throws NdRMAException {
        return displayValue;
    }

    /** The item labels of an enumeration type of the entry's project's BOMs. */
    public static String[] getEnumerationItemLabels(NdRmaEntry entry, String typeName) throws NdRMAException {
        String[] labels = enumerationItems(entry.getProject(), typeName);
        if (labels == null) {
            throw new NdRMAException("Unknown enumeration " + typeName);
        }
        return labels;
    }

    /** The decision tree primitive type of a Java type name; null when it maps to none. */
    public static String getEquivalentDecJsTreePrimitiveType(NdRmaEntry entry, String typeName) throws NdRMAException {
        if (typeName == null) {
            return null;
        }
        switch (typeName) {
            case "int": case "long": case "short": case "java.lang.Integer": case "java.lang.Long": case "java.lang.Short":
                return "integer";
            case "double": case "float": case "java.lang.Double": case "java.lang.Float":
                return "real";
            case "boolean": case "java.lang.Boolean":
                return "boolean";
            case "java.lang.String":
                return "string";
            case "java.util.Date":
                return "date";
            default:
                return null;
        }
    }

    /** The SRL of a tree node: its name. */
    public static String resolveJstreeNodeSrl(NdRmaEntry entry, String name, String nodePath) throws NdRMAException {
        return name;
    }

    /** The DAG last saved as the entry node's decision tree (an empty tree when none was). */
    public static com.fico.decmethod.dag.LeveledDAG getLeveledDAG(NdRmaEntry entry, String nodePath) throws NdRMAException {
        return getDecJsTreeModel(entry, nodePath, false, true).getLeveledDAG();
    }

    /** The id after the largest node id of the entry node's decision tree (1 when it has none). */
    public static long getDAGNextId(NdRmaEntry entry, String nodePath) throws NdRMAException {
        com.fico.decmethod.dag.LeveledDAG dag = getLeveledDAG(entry, nodePath);
        long max = 0;
        if (dag != null) {
            for (java.util.Iterator it = dag.getLinearIterator(false); it.hasNext();) {
                max = Math.max(max, ((com.fico.decmethod.dag.DAGNode) it.next()).getId());
            }
        }
        return max + 1;
    }

    /** The file at the path when there is one, else a resource of the application class path; null when there is none. */
    public static java.io.InputStream getResourceAsStream(String path) {
        java.io.File file = new java.io.File(path);
        if (file.isFile()) {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                return null;
            }
        }
        return NdRmaServiceSupport.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }

    /** Records nothing: the project entries of a target repository are read when the project is opened. */
    public static void updateProjectEntries(com.quarilix.repository.naming.NdLocation location,
                                            com.quarilix.template.repository.NdRomConnectionContext context, java.util.Hashtable entries)
        throws com.quarilix.template.repository.NdRomException {
    }

    /** This stand-in caches no table rows. */
    public static RowVersionInfo getCachedTableRowNode(NdRmaEntry entry, String nodePath) {
        return null;
    }

    /** This stand-in caches no table rows. */
    public static RowVersionInfo getCachedTableRowNode(NdRmaInstanceFile file, String nodePath) {
        return null;
    }

    /** This stand-in has no migrated templates, so there is nothing to fix. */
    public static void fixTreeInstanceIfTemplateIsMigrated(NdRmaEntry entry, String path) throws NdRMAException {
    }

    /** The entry at the location named by the resource id, in the repository's project holding it; or null. */
    public static NdRmaEntry getResourceAsRmaEntry(NdRmaRepository repository, String resourceId) throws NdRMAException {
        if (resourceId == null)
            return null;
        com.quarilix.repository.naming.NdLocation location = com.quarilix.repository.naming.NdLocationFactory.createLocation(resourceId);
        for (com.quarilix.repository.naming.NdLocation projectLocation : repository.getAllProjectLocations()) {
            if (projectLocation.contains(location)) {
                NdRmaProject project = repository.openProject(projectLocation);
                return project.lookupEntryByLocation(location);
            }
        }
        return null;
    }

    /** The smart introspection state is kept by the editor's view; the instance keeps none. */
    public static void setSmartIntroState(NdRmaInstance instance, com.quarilix.rmaserver.handlers.editor.NdSmartIntrospectionState state) {
    }

    public static boolean isStructuredInstance(com.quarilix.template.engine.NdIInstantiationElement element) {
        return element instanceof com.quarilix.template.engine.NdStructuredInstance;
    }

    /** The number of occurrences of a list element (its elements), else 1. */
    public static int getMultiOccurrenceCount(com.quarilix.template.engine.NdInstantiationElement element) throws NdRMAException {
        return element.isList() ? element.getElementCount() : 1;
    }

    public static boolean isHostedByListNode(com.quarilix.template.engine.NdInstantiationElement element) {
        return element.getParent() != null && element.getParent().isList();
    }

    public static boolean isQueryInstance(NdRmaEntry entry) throws NdRMAException {
        return NdRmaSessionSupport.getEntryAsInstance(entry) instanceof NdRmaQueryInstance;
    }

    /** This stand-in makes no filter instances. */
    public static boolean isFilterInstance(NdRmaEntry entry) {
        return false;
    }

    /** This stand-in makes no decision model instances. */
    public static boolean isDecisionModelInstance(NdRmaEntry entry) {
        return false;
    }

    public static boolean isRulesetInstance(NdRmaEntry entry) {
        try {
            return NdRmaSessionSupport.getEntryAsInstance(entry) instanceof NdRmaRulesetInstance;
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    /** This stand-in makes no custom ruleset instances. */
    public static boolean isCustomRulesetInstance(NdRmaEntry entry) {
        return false;
    }

    /** True when two of the projects have the same id. */
    public static boolean hasDuplicateProjectIds(NdRmaCommonProjectInfo[] infos) {
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (NdRmaCommonProjectInfo info : infos) {
            if (!ids.add(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each project whose sub-project paths lead back to it: its id (its name when uiMsgFormat) and
     * the ids (names) of the sub-projects through which they do.
     */
    public static java.util.HashMap<String, java.util.Vector> getCircularProjectIdSubProjectIdsMap(
            NdRmaCommonProjectInfo[] infos, boolean uiMsgFormat) throws NdRMAException {
        java.util.Map<String, java.util.List<String>> graph = new java.util.HashMap<String, java.util.List<String>>();
        java.util.Map<String, NdRmaCommonProjectInfo> byPath = new java.util.HashMap<String, NdRmaCommonProjectInfo>();
        for (NdRmaCommonProjectInfo info : infos) {
            graph.put(info.getProjectPath(), info.getSubProjectPaths());
            byPath.put(info.getProjectPath(), info);
        }
        java.util.HashMap<String, java.util.Vector> result = new java.util.HashMap<String, java.util.Vector>();
        for (NdRmaCommonProjectInfo info : infos) {
            java.util.Vector subs = new java.util.Vector();
            for (String sub : info.getSubProjectPaths()) {
                if (leadsTo(sub, info.getProjectPath(), graph, new java.util.HashSet<String>())) {
                    NdRmaCommonProjectInfo subInfo = byPath.get(sub);
                    subs.add(subInfo == null ? sub : (uiMsgFormat ? subInfo.getName() : subInfo.getId()));
                }
            }
            if (!subs.isEmpty()) {
                result.put(uiMsgFormat ? info.getName() : info.getId(), subs);
            }
        }
        return result;
    }

    private static boolean leadsTo(String from, String target, java.util.Map<String, java.util.List<String>> graph,
            java.util.Set<String> seen) {
        if (from.equals(target)) {
            return true;
        }
        if (!seen.add(from) || graph.get(from) == null) {
            return false;
        }
        for (String next : graph.get(from)) {
            if (leadsTo(next, target, graph, seen)) {
                return true;
            }
        }
        return false;
    }

    /** The element of a group instance whose name is the node name; null when there is none. */
    public static NdInstantiationElement findTreeElementInGroupInstance(NdInstantiationElement group, String nodeName) {
        if (group == null || nodeName == null) {
            return null;
        }
        for (NdInstantiationElement e : group.getElements()) {
            if (nodeName.equals(e.getName())) {
                return e;
            }
        }
        return null;
    }

    /** The type of an expression: this stand-in has no rule compiler, so the type is unknown (null). */
    public static String getTypeForExpression(NdRmaProject project, String rulesetName, String expression, boolean isCondition) {
        return null;
    }
}
