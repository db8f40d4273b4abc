// Stand-in for the phone maker's reflection helpers (com.oplus.utils.reflect): a method found by
// the field's name (or its @MethodName), called on a given object.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RefMethod<T> {
    private final Method mMethod;

    RefMethod(Class<?> cls, Field field) throws NoSuchMethodException {
        MethodName annotation = field.getAnnotation(MethodName.class);
        String name = annotation != null && !annotation.name().isEmpty() ? annotation.name() : field.getName();
        Method found = null;
        if (annotation != null && annotation.params().length > 0) {
            found = cls.getDeclaredMethod(name, annotation.params());
        } else {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    found = method;
                    break;
                }
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(name);
        }
        found.setAccessible(true);
        mMethod = found;
    }

    /** The method's result; null when the call fails. */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) mMethod.invoke(receiver, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
