/*
 * A null initializer field doubles as the made-flag. Both methods synchronize on the instance, so
 * concurrent first reads don't run the initializer twice.
 */
package delegate;

import kotlin.jvm.functions.Function0;

/** A value that its initializer makes once, on first use; later reads get the same value. */
public class InitializedOnFirstUse<T> implements LazyValue<T> {
    private Function0<? extends T> mInitializer;
    private T mValue;

    public InitializedOnFirstUse(Function0<? extends T> initializer) {
        mInitializer = initializer;
    }

    @Override
    public synchronized T getValue() {
        if (mInitializer != null) {
            // If invoke throws, mInitializer stays set and the next getValue tries again.
            mValue = mInitializer.invoke();
            mInitializer = null;
        }
        return mValue;
    }

    @Override
    public synchronized boolean isInitialized() {
        return mInitializer == null;
    }
}
