/*
 * Generic functional interfaces matching Supplier, Consumer and Function, except that each method
 * may throw the checked exception type E.
 */
package com.quarilix.rmaserver.util;

public class NdFunctionalUtils {
    @FunctionalInterface
    public static interface ThrowingSupplier<T, E extends Throwable> {
        T get() throws E;
    }

    @FunctionalInterface
    public static interface ThrowingConsumer<T, E extends Throwable> {
        void accept(T t) throws E;
    }

    @FunctionalInterface
    public static interface ThrowingFunction<T, U, E extends Throwable> {
        U apply(T t) throws E;
    }

}
