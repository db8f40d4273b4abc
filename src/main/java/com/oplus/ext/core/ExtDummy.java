/*
 * Builds an interface proxy as a fallback extension. The proxy answers equals, hashCode and
 * toString like a plain object. Every other call returns the zero value for its return type, and
 * the call is logged through ExtLoader when debug is set. Types other than interfaces give null.
 */
package com.oplus.ext.core;

import java.lang.reflect.Proxy;

/**
 * The ext made when no creator gives one: an object of the ext interface whose methods do nothing
 * and return the zero value of their type (null for objects).
 */
final class ExtDummy {
    private static final String TAG = "ExtDummy";

    private ExtDummy() {
    }

    /** The dummy of the ext interface; null when the ext type is no interface. */
    static <T> T createDummyExt(Class<T> extClass, boolean debug) {
        // java.lang.reflect.Proxy can only implement interfaces and would throw for a class, so
        // those types get null instead.
        if (extClass == null || !extClass.isInterface()) {
            return null;
        }
        // The proxy is defined in the ext interface's own class loader, so it satisfies that
        // interface exactly.
        Object dummy = Proxy.newProxyInstance(extClass.getClassLoader(), new Class<?>[] {extClass},
                (proxy, method, args) -> {
                    // The Object methods are answered here so that dummies work as map keys and in
                    // logs rather than returning zeros.
                    switch (method.getName()) {
                        case "equals":
                            // Equality is by identity. A dummy equals only itself, and null
                            // arguments are never equal.
                            return args != null && args.length == 1 && proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "ExtDummy(" + extClass.getName() + ")";
                        default:
                            break;
                    }
                    if (debug) {
                        ExtLoader.log(TAG, "dummy call:%s.%s", extClass.getSimpleName(), method.getName());
                    }
                    // A handler that returns null for a primitive return type makes the proxy
                    // throw NullPointerException, so each primitive gets a boxed zero.
                    return zeroOf(method.getReturnType());
                });
        return extClass.cast(dummy);
    }

    private static Object zeroOf(Class<?> type) {
        // Reference types and void both get null. Only the eight primitives reach the checks
        // below.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        // Every other primitive has been handled above, so only double can reach this line.
        return 0d;
    }
}
