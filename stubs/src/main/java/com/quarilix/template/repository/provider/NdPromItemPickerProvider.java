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

    public NdPromSrlEntitiesProvider.EntityTreeNode[] getAllowedEntities(NdProviderContext arg0, NdHashMap arg1, NdPromItemFilter arg2) {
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
