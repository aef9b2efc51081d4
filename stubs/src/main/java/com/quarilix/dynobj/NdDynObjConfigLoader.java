/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.NdDynObjConfigLoader, which is not available to this build.
 * It holds only the members that this project calls. Working replacement: builds a configuration item from a loaded
 * resource. The item's class is a class search prefix followed by the resource's name (e.g. prefix
 * "com.example.Nd" and root "RmaConfig" give com.example.NdRmaConfig); the root's name must end with one of the
 * root suffixes when some are set. Values the item does not take make the load fail unless unused values are
 * allowed.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdClassLoadingContext;

import java.util.ArrayList;
import java.util.List;

public class NdDynObjConfigLoader {

    private NdClassLoadingContext classLoadingContext;
    private String[] classSearchPrefixes = new String[0];
    private String[] rootSuffixes;
    private boolean allowUnusedValues = true;
    private final List<String> unusedValues = new ArrayList<String>();

    public NdDynObjConfigLoader() {
        this((NdClassLoadingContext) null);
    }

    public NdDynObjConfigLoader(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext != null ? classLoadingContext : new NdClassLoadingContext();
    }

    public NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }

    protected void setRootSuffixes(String[] rootSuffixes) {
        this.rootSuffixes = rootSuffixes;
    }

    /** The prefixes that, followed by a resource name, give the item's class; the two further lists are not used. */
    protected void setClassSearchPrefixes(String[] prefixes, String[] suffixes, String[] packages) {
        this.classSearchPrefixes = prefixes != null ? prefixes : new String[0];
    }

    protected void setAllowUnusedValues(boolean allowUnusedValues) {
        this.allowUnusedValues = allowUnusedValues;
    }

    public boolean isAllowUnusedValues() {
        return allowUnusedValues;
    }

    /** Called by an item for a value of the resource that it does not take. */
    public void reportUnusedValue(NdDynObjObject resource, String valueName) {
        unusedValues.add(resource.getName() + "." + valueName);
    }

    /** Builds and fills the item for a root resource. */
    protected Object createItem(NdDynObjObject root) throws NdDynObjConfigException {
        String name = root.getName();
        if (rootSuffixes != null) {
            boolean matches = false;
            for (String suffix : rootSuffixes) {
                matches |= name.endsWith(suffix);
            }
            if (!matches) {
                throw new NdDynObjConfigException("Unexpected root element: " + name);
            }
        }
        Class<?> itemClass = null;
        for (String prefix : classSearchPrefixes) {
            try {
                itemClass = classLoadingContext.loadClass(prefix + name);
                break;
            } catch (ClassNotFoundException e) {
                // try the next prefix
            }
        }
        if (itemClass == null || !NdDynObjConfigurationItem.class.isAssignableFrom(itemClass)) {
            throw new NdDynObjConfigException("No configuration class for element: " + name);
        }
        NdDynObjConfigurationItem item;
        try {
            java.lang.reflect.Constructor<?> c = itemClass.getDeclaredConstructor();
            c.setAccessible(true);
            item = (NdDynObjConfigurationItem) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new NdDynObjConfigException("Cannot create " + itemClass.getName(), e);
        }
        unusedValues.clear();
        item.readResource(this, root);
        if (!allowUnusedValues && !unusedValues.isEmpty()) {
            throw new NdDynObjConfigException("Unused configuration values: " + unusedValues);
        }
        return item;
    }
}
