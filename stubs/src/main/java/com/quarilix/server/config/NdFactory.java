/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdFactory, which is not available to this build.
 * A working replacement: it makes objects of a class named at construction, by reflection, with the
 * constructor arguments given there.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.config;

import java.lang.reflect.Constructor;

public class NdFactory {

    private final String javaName;
    private final Object[] constructArgs;

    public NdFactory(String javaName, Object[] constructArgs) {
        this.javaName = javaName;
        this.constructArgs = constructArgs == null ? new Object[0] : constructArgs;
    }

    public String getJavaName() {
        return javaName;
    }

    /**
     * A new object of the named class, made by its public constructor that takes the arguments.
     *
     * @throws IllegalArgumentException when there is no class name, or the class cannot be made
     */
    public Object newInstance() {
        if (javaName == null)
            throw new IllegalArgumentException("No class name is given to the factory.");
        try {
            Class<?> c = Class.forName(javaName);
            for (Constructor<?> constructor : c.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length != constructArgs.length)
                    continue;
                boolean fits = true;
                for (int i = 0; i < types.length && fits; i++)
                    fits = constructArgs[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(constructArgs[i]);
                if (fits)
                    return constructor.newInstance(constructArgs);
            }
            throw new IllegalArgumentException("No constructor of " + javaName + " takes the given arguments.");
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make an object of " + javaName, e);
        }
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive())
            return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
