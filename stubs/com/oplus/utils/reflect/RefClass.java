// Stand-in for the phone maker's reflection helpers (com.oplus.utils.reflect): binds the static
// RefMethod and RefConstructor fields of a holder class to the members of a class named by string.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class RefClass {
    /** Fields stay null when the class is not there. */
    public static Class<?> load(Class<?> holder, String className) {
        try {
            Class<?> target = Class.forName(className);
            for (Field field : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == RefMethod.class) {
                    field.set(null, new RefMethod<>(target, field));
                } else if (field.getType() == RefConstructor.class) {
                    field.set(null, new RefConstructor<>(target, field));
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
