/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.NdAbstractDynObjConfigurationItem, which is not available
 * to this build. It holds only the members that this project calls. Working replacement: each value of the resource
 * is given to the public setter of the same name (setName(String), or a boolean / int / Boolean / Integer setter);
 * a value with no setter is reported to the loader as unused.
 */
package com.quarilix.dynobj;

import java.lang.reflect.Method;

public abstract class NdAbstractDynObjConfigurationItem implements NdDynObjConfigurationItem {

    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject resource) {
        for (String valueName : resource.getValueNames()) {
            if (!applyValue(valueName, resource.getValue(valueName))) {
                loader.reportUnusedValue(resource, valueName);
            }
        }
    }

    private boolean applyValue(String valueName, String value) {
        if (valueName.isEmpty()) {
            return false;
        }
        String setter = "set" + Character.toUpperCase(valueName.charAt(0)) + valueName.substring(1);
        for (Method m : getClass().getMethods()) {
            if (!m.getName().equals(setter) || m.getParameterCount() != 1) {
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            Object arg;
            if (type == String.class) {
                arg = value;
            } else if (type == boolean.class || type == Boolean.class) {
                arg = Boolean.valueOf(value.trim());
            } else if (type == int.class || type == Integer.class) {
                arg = Integer.valueOf(value.trim());
            } else {
                continue;
            }
            try {
                m.invoke(this, arg);
                return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot set " + valueName + " on " + getClass().getName(), e);
            }
        }
        return false;
    }
}
