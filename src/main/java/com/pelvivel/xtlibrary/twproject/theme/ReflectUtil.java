/*
 * Builds the parameter types from each argument's runtime class, finds that method declared on
 * clazz, and calls it on target, returning what it returns.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import java.lang.reflect.Method;

/** Calls a declared method by name, its parameter types taken from the arguments. */
public class ReflectUtil {
    public static Object invoke(Class<?> clazz, Object target, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        // Only clazz's own methods with exactly these classes match, not inherited ones, and no
        // match throws NoSuchMethodException.
        Method method = clazz.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
