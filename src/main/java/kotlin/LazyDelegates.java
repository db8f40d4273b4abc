/*
 * Loads and initialises delegate.InitializedOnFirstUse through the initializer's class loader and
 * calls its Function0 constructor. The cast to L is unchecked. Any reflective failure becomes an
 * IllegalStateException that wraps the cause.
 */
package kotlin;

import kotlin.jvm.functions.Function0;

public class LazyDelegates {

    /**
     * A value that [initializer] makes once, on first use; later reads get the same value. The
     * holder (a delegate.LazyValue) comes from the initializer's class loader, where its caller's
     * LazyValue lives: a test sandbox loads kotlin.* classes from outside itself.
     */
    @SuppressWarnings("unchecked")
    public static <T, L> L initializedOnFirstUse(Function0<? extends T> initializer) {
        try {
            return (L) Class.forName("delegate.InitializedOnFirstUse", true,
                    initializer.getClass().getClassLoader())
                    .getConstructor(Function0.class).newInstance(initializer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
