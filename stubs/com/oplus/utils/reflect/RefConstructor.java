// Stand-in for the phone maker's reflection helpers (com.oplus.utils.reflect): a constructor with
// the parameter types of the field's @MethodName.
package com.oplus.utils.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class RefConstructor<T> {
    private final Constructor<?> mConstructor;

    RefConstructor(Class<?> cls, Field field) throws NoSuchMethodException {
        MethodName annotation = field.getAnnotation(MethodName.class);
        mConstructor = cls.getDeclaredConstructor(annotation != null ? annotation.params() : new Class<?>[0]);
        mConstructor.setAccessible(true);
    }

    /** The new object; null when construction fails. */
    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) mConstructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
