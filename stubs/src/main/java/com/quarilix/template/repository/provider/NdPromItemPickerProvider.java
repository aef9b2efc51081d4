/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromItemPickerProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.util.NdHashMap;

public class NdPromItemPickerProvider {

    public void reset(NdProviderContext arg0) {
    }

    public void setArgs(NdProviderContext arg0, NdProviderStaticArg[] arg1) {
    }

    /**
     * The variables declared in the items of the context's project: each XML element "variable" (at any
     * depth) with "name" and "type" child elements. Only those whose type is in the "item-type" list
     * (comma separated) and whose name holds the "item-name" text are given, when these are set.
     */
    public NdPromSrlEntitiesProvider.EntityTreeNode[] getAllowedEntities(NdProviderContext arg0, NdHashMap arg1, NdPromItemFilter arg2) {
        java.util.List<NdPromSrlEntitiesProvider.EntityTreeNode> result = new java.util.ArrayList<>();
        com.quarilix.template.repository.NdPromProject project =
            arg0.getTemplateManager() == null ? null : arg0.getTemplateManager().getProject();
        if (project != null) {
            try {
                collectVariables(project.getRomConnectionContext().getRoot(), arg1, result);
            } catch (com.quarilix.template.repository.NdRomException e) {
                throw new com.quarilix.util.NdWrappedRuntimeException(e);
            }
        }
        return result.toArray(new NdPromSrlEntitiesProvider.EntityTreeNode[0]);
    }

    private static void collectVariables(com.quarilix.template.repository.NdRomDirectory directory, NdHashMap filter,
            java.util.List<NdPromSrlEntitiesProvider.EntityTreeNode> result) throws com.quarilix.template.repository.NdRomException {
        Object types = filter == null ? null : filter.get("item-type");
        Object name = filter == null ? null : filter.get("item-name");
        java.util.List<String> allowedTypes = new java.util.ArrayList<>();
        if (types != null) {
            for (String t : types.toString().split(",")) {
                allowedTypes.add(t.trim());
            }
        }
        for (com.quarilix.template.repository.NdRomEntry entry : directory.getEntries()) {
            if (entry instanceof com.quarilix.template.repository.NdRomDirectory) {
                collectVariables((com.quarilix.template.repository.NdRomDirectory) entry, filter, result);
                continue;
            }
            if (!(entry instanceof com.quarilix.template.repository.NdPromItem)) {
                continue;
            }
            org.w3c.dom.Document document;
            try {
                String text = String.valueOf(((com.quarilix.template.repository.NdPromItem) entry).getItemContent());
                document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(text)));
            } catch (Exception notXml) {
                continue;
            }
            org.w3c.dom.NodeList variables = document.getElementsByTagName("variable");
            for (int i = 0; i < variables.getLength(); i++) {
                String varName = childText((org.w3c.dom.Element) variables.item(i), "name");
                String varType = childText((org.w3c.dom.Element) variables.item(i), "type");
                if (varName == null || (types != null && !allowedTypes.contains(varType))
                        || (name != null && !varName.contains(name.toString()))) {
                    continue;
                }
                com.quarilix.template.repository.objects.rules.NdPromSrlGenericType type =
                    new com.quarilix.template.repository.objects.rules.NdPromSrlType(varType);
                result.add(new NdPromSrlEntitiesProvider.EntityTreeNode(varName, "variable",
                    new com.quarilix.template.repository.objects.rules.NdPromSrlVariable(varName, type, null), type));
            }
        }
    }

    private static String childText(org.w3c.dom.Element element, String childName) {
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && childName.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    public NdExternalProperty[] getAllowedClassProperties(NdProviderContext arg0, String arg1, int arg2, NdHashMap arg3, boolean arg4) {
        return null;
    }

    public static final String BUILTIN_FAMILY_DEFAULT = "default";
    public static final String BUILTIN_FAMILY_MATH = "math";
    public static final String BUILTIN_FAMILY_CALENDAR = "calendar";
    public static final String BUILTIN_FAMILY_ASSERT = "assert";
    public static final String BUILTIN_FAMILY_CURRENCIES = "currencies";
    public static final String BUILTIN_FAMILY_PORTABLE = "portable";

    private String itRefType;
    private boolean includeFunctionals;
    private boolean includeBuiltins;

    /** The type of the implicit "it" entity, when the provider was given one. */
    public String getItRefType() {
        return itRefType;
    }

    public void setItRefType(String itRefType) {
        this.itRefType = itRefType;
    }

    public boolean getIncludeFunctionals() {
        return includeFunctionals;
    }

    public void setIncludeFunctionals(boolean includeFunctionals) {
        this.includeFunctionals = includeFunctionals;
    }

    public boolean getIncludeBuiltins() {
        return includeBuiltins;
    }

    public void setIncludeBuiltins(boolean includeBuiltins) {
        this.includeBuiltins = includeBuiltins;
    }

    public NdExternalProperty[] getAllowedClassProperties(NdProviderContext context, String typeName, int maxDepth, NdHashMap filter) {
        NdExternalProperty[] properties = getAllowedClassProperties(context, typeName, maxDepth, filter, false);
        return properties == null ? new NdExternalProperty[0] : properties;
    }

    /** This stand-in's object model holds no classes, so a class has no methods. */
    public com.quarilix.objects.base.NdExternalMethod[] getAllowedClassMethods(NdProviderContext context, String typeName, NdHashMap filter) {
        return new com.quarilix.objects.base.NdExternalMethod[0];
    }

    /** This stand-in's object model holds no functions. */
    public com.quarilix.template.repository.objects.rules.NdPromSrlFunctional[] getAllowedFunctionals(NdProviderContext context, NdHashMap types) {
        return new com.quarilix.template.repository.objects.rules.NdPromSrlFunctional[0];
    }

    /** This stand-in's object model holds no built-in functions. */
    public com.quarilix.objects.base.NdExternalMethod[] getAllowedBuiltIns(NdProviderContext context, String family, NdHashMap types) {
        return new com.quarilix.objects.base.NdExternalMethod[0];
    }
}
