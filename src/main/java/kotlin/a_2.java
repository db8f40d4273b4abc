package kotlin;

import delegate.LazyValue;

import kotlin.jvm.functions.Function0;

public class a_2 {

    /** A value that [initializer] makes once, on first use; later reads get the same value. */
    public static <T> LazyValue<T> b(Function0<? extends T> initializer) {
        return new LazyValue<T>() {
            private Function0<? extends T> mInitializer = initializer;
            private T mValue;

            @Override
            public synchronized T getValue() {
                if (mInitializer != null) {
                    mValue = mInitializer.invoke();
                    mInitializer = null;
                }
                return mValue;
            }

            @Override
            public synchronized boolean isInitialized() {
                return mInitializer == null;
            }
        };
    }
}
