/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaBomImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaBomImpl implements NdRmaEditableBom {

    private final NdRmaFile file;

    public NdRmaBomImpl(NdRmaFile file) {
        this.file = file;
    }

    public NdRmaFile getFile() {
        return file;
    }

    private final java.util.List<String> classNames = new java.util.ArrayList<>();

    /** Adds the named Java classes to this BOM (kept in memory, in order, without repeats). */
    public void addClasses(com.quarilix.util.NdArrayList names, boolean checkOut) throws NdRMAClassAddException, NdRMAException {
        for (Object name : names)
            if (!classNames.contains(String.valueOf(name))) classNames.add(String.valueOf(name));
        store();
    }

    /** The Java classes added to this BOM. */
    public java.util.List<String> getClassNames() {
        return classNames;
    }

    /** BOM files of a project: "&lt;name&gt;.xmlbom" holds an XML document, "&lt;name&gt;.javabom" (or see JAVA_BOM_NAME_SUFFIX) one Java class name a line. */
    public static final String XML_BOM_SUFFIX = ".xmlbom";

    public static final String JAVA_BOM_SUFFIX = ".javabom";

    /** A Java BOM is also a file named as the code names them, "&lt;name&gt; Java Business Object Model" (one class a line). */
    public static final String JAVA_BOM_NAME_SUFFIX = " Java Business Object Model";

    /** Whether the file of that name holds a BOM (see the suffixes). */
    static boolean isBomFileName(String name) {
        return name.endsWith(XML_BOM_SUFFIX) || name.endsWith(JAVA_BOM_SUFFIX) || name.endsWith(JAVA_BOM_NAME_SUFFIX);
    }

    private java.io.File storage;

    /** A BOM kept in a file of the project (see the suffixes): the classes are read from and written to it. */
    public NdRmaBomImpl(NdRmaFile file, java.io.File storage) throws NdRMAException {
        this(file);
        this.storage = storage;
        if (isJavaBom()) {
            try {
                for (String line : java.nio.file.Files.readAllLines(storage.toPath())) {
                    if (line.trim().length() > 0 && !classNames.contains(line.trim())) {
                        classNames.add(line.trim());
                    }
                }
            } catch (java.io.IOException e) {
                throw new NdRMAException(e);
            }
        }
    }

    public boolean isJavaBom() {
        return storage != null && (storage.getName().endsWith(JAVA_BOM_SUFFIX) || storage.getName().endsWith(JAVA_BOM_NAME_SUFFIX));
    }

    public boolean isXmlBom() {
        return storage != null && storage.getName().endsWith(XML_BOM_SUFFIX);
    }

    private void store() throws NdRMAException {
        if (isJavaBom()) {
            try {
                java.nio.file.Files.write(storage.toPath(), classNames);
            } catch (java.io.IOException e) {
                throw new NdRMAException(e);
            }
        }
    }

    /**
     * The classes: for a Java BOM the classes added; for an XML BOM each element type of the document that has
     * attributes or child elements, its properties being the attributes (string) and child elements (the child's
     * class when it is one, else string); for an XML schema (XSD) each top-level named element, each named element
     * with its own complex type and each named complex type, its properties being the named elements and attributes
     * of its content (the element's type when that is a class or an enumeration, see getEnumerations, else string).
     */
    public NdRmaClass[] getClasses() throws NdRMAException {
        java.util.List<NdRmaClass> result = new java.util.ArrayList<>();
        if (isXmlBom()) {
            org.w3c.dom.Document doc = document();
            java.util.Map<String, java.util.List<String>> enums = schemaEnumerations(doc);
            java.util.Map<String, java.util.LinkedHashMap<String, String>> classes = new java.util.LinkedHashMap<>();
            if (isSchema(doc.getDocumentElement())) {
                collectSchemaClasses(doc.getDocumentElement(), true, classes);
            } else {
                collectXmlClasses(doc.getDocumentElement(), classes);
            }
            for (java.util.Map.Entry<String, java.util.LinkedHashMap<String, String>> c : classes.entrySet()) {
                java.util.List<NdRmaClassProperty> props = new java.util.ArrayList<>();
                for (java.util.Map.Entry<String, String> p : c.getValue().entrySet()) {
                    props.add(new NdRmaClassProperty(p.getKey(), classes.containsKey(p.getValue()) || enums.containsKey(p.getValue()) ? p.getValue() : "string"));
                }
                result.add(bomClass(c.getKey(), props.toArray(new NdRmaClassProperty[0])));
            }
        } else {
            for (String n : classNames) {
                result.add(bomClass(n, new NdRmaClassProperty[0]));
            }
        }
        return result.toArray(new NdRmaClass[0]);
    }

    private org.w3c.dom.Document document() throws NdRMAException {
        try {
            return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(storage);
        } catch (Exception e) {
            throw new NdRMAException(e);
        }
    }

    /** The enumerations of an XML schema: each named simpleType with enumeration facets, its items their values. */
    private static java.util.Map<String, java.util.List<String>> schemaEnumerations(org.w3c.dom.Document doc) {
        java.util.Map<String, java.util.List<String>> enums = new java.util.LinkedHashMap<>();
        if (isSchema(doc.getDocumentElement())) {
            org.w3c.dom.NodeList types = doc.getElementsByTagName("*");
            for (int i = 0; i < types.getLength(); i++) {
                org.w3c.dom.Element t = (org.w3c.dom.Element) types.item(i);
                if ("simpleType".equals(localName(t)) && t.getAttribute("name").length() > 0) {
                    java.util.List<String> items = new java.util.ArrayList<>();
                    org.w3c.dom.NodeList facets = t.getElementsByTagName("*");
                    for (int j = 0; j < facets.getLength(); j++) {
                        if ("enumeration".equals(localName(facets.item(j)))) {
                            items.add(((org.w3c.dom.Element) facets.item(j)).getAttribute("value"));
                        }
                    }
                    if (!items.isEmpty()) {
                        enums.put(t.getAttribute("name"), items);
                    }
                }
            }
        }
        return enums;
    }

    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    private static String localName(org.w3c.dom.Node n) {
        return n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
    }

    /** Whether the root is an XML schema's: "schema" in the XML Schema namespace. */
    private static boolean isSchema(org.w3c.dom.Element root) {
        String name = root.getTagName();
        String prefix = name.indexOf(':') < 0 ? "" : name.substring(0, name.indexOf(':'));
        return "schema".equals(localName(root)) && XSD_NAMESPACE.equals(root.getAttribute(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix));
    }

    /** The classes of the schema element's content (see getClasses). */
    private static void collectSchemaClasses(org.w3c.dom.Element e, boolean topLevel, java.util.Map<String, java.util.LinkedHashMap<String, String>> classes) {
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element c = (org.w3c.dom.Element) n;
            String kind = localName(c);
            boolean named = c.getAttribute("name").length() > 0;
            if (named && ("complexType".equals(kind) || ("element".equals(kind) && (topLevel || hasComplexType(c))))) {
                java.util.LinkedHashMap<String, String> props = classes.computeIfAbsent(c.getAttribute("name"), k -> new java.util.LinkedHashMap<>());
                collectSchemaProperties(c, props);
                if (c.getAttribute("type").length() > 0) {
                    props.put("", c.getAttribute("type").substring(c.getAttribute("type").indexOf(':') + 1));
                }
            }
            collectSchemaClasses(c, false, classes);
        }
        // an element of a named type has the properties of that type
        for (java.util.LinkedHashMap<String, String> props : topLevel ? classes.values() : new java.util.ArrayList<java.util.LinkedHashMap<String, String>>()) {
            String type = props.remove("");
            if (type != null && classes.containsKey(type)) {
                props.putAll(classes.get(type));
            }
        }
    }

    private static boolean hasComplexType(org.w3c.dom.Element element) {
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && "complexType".equals(localName(n))) {
                return true;
            }
        }
        return false;
    }

    /** The named elements and attributes of the element's content, not those of the named elements in it. */
    private static void collectSchemaProperties(org.w3c.dom.Element e, java.util.LinkedHashMap<String, String> props) {
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element c = (org.w3c.dom.Element) n;
            String kind = localName(c);
            String name = c.getAttribute("name").length() > 0 ? c.getAttribute("name") : c.getAttribute("ref");
            if (("element".equals(kind) || "attribute".equals(kind)) && name.length() > 0) {
                String type = c.getAttribute("type");
                name = name.substring(name.indexOf(':') + 1);
                props.put(name, hasComplexType(c) || c.hasAttribute("ref") ? name : type.substring(type.indexOf(':') + 1));
            } else if (!"complexType".equals(kind) || c.getAttribute("name").length() == 0) {
                collectSchemaProperties(c, props);
            }
        }
    }

    private static void collectXmlClasses(org.w3c.dom.Element e, java.util.Map<String, java.util.LinkedHashMap<String, String>> classes) {
        org.w3c.dom.NodeList children = e.getChildNodes();
        java.util.LinkedHashMap<String, String> props = new java.util.LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            props.put(e.getAttributes().item(i).getNodeName(), "string");
        }
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element c = (org.w3c.dom.Element) children.item(i);
                props.put(c.getTagName(), c.getTagName());
                collectXmlClasses(c, classes);
            }
        }
        if (!props.isEmpty()) {
            classes.computeIfAbsent(e.getTagName(), k -> new java.util.LinkedHashMap<>()).putAll(props);
        }
    }

    private static NdRmaClass bomClass(final String name, final NdRmaClassProperty[] properties) {
        return new NdRmaClass() {
            public String getName() {
                return name;
            }
    
            public NdRmaClassProperty[] getProperties() {
                return properties;
            }
    
            public Object getExternalClass() {
                return name;
            }
        };
    }

    /** The enumerations of an XML schema BOM (see schemaEnumerations): each item a static property of the enumeration's type. */
    public NdRmaEnumeration[] getEnumerations() throws NdRMAException {
        java.util.List<NdRmaEnumeration> result = new java.util.ArrayList<>();
        if (isXmlBom()) {
            for (java.util.Map.Entry<String, java.util.List<String>> e : schemaEnumerations(document()).entrySet()) {
                final String name = e.getKey();
                final java.util.List<NdRmaClassProperty> items = new java.util.ArrayList<>();
                for (String item : e.getValue()) {
                    items.add(new NdRmaClassProperty(item, name));
                }
                result.add(new NdRmaEnumeration() {
                    public String getName() {
                        return name;
                    }

                    public NdRmaClassProperty[] getStaticProperties() {
                        return items.toArray(new NdRmaClassProperty[0]);
                    }

                    public Object getExternalClass() {
                        return name;
                    }
                });
            }
        }
        return result.toArray(new NdRmaEnumeration[0]);
    }

    public com.quarilix.objects.base.NdDesignExternalClassProvider getClassProvider() {
        return new com.quarilix.objects.base.NdDesignExternalClassProvider();
    }

    public void removeClasses(com.quarilix.util.NdArrayList classes, boolean checkOut) throws NdRMAException {
        for (Object c : classes) {
            classNames.remove(c instanceof NdRmaClass ? ((NdRmaClass) c).getName() : String.valueOf(c));
        }
        store();
    }

    public void removeUndefinedClasses(String[] names, boolean checkOut) throws NdRMAException {
        classNames.removeAll(java.util.Arrays.asList(names));
        store();
    }
}
