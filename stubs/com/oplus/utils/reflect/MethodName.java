// Stand-in for the phone maker's reflection helpers (com.oplus.utils.reflect): names the method or
// the parameter types a RefMethod or RefConstructor field binds to.
package com.oplus.utils.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodName {
    String name() default "";

    Class<?>[] params() default {};
}
