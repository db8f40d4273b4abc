/*
 * Maps receiver classes to handlers in a concurrent map. registerHandler adds or replaces the
 * handler for a class. dispatchProviderCallback looks up the handler by the receiver's runtime
 * class and runs it with the bundle.
 */
package callback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands remote callbacks that reach a receiver to the handler registered for its class.
 */
public class StatusBarBitmapLogRunnable {
    private static final String TAG = "CallbackDispatcher";

    public static final StatusBarBitmapLogRunnable callbackDispatcher = new StatusBarBitmapLogRunnable();

    /**
     * Runs one callback on a receiver with the arguments that came with it.
     */
    public interface Handler<T> {
        void executeCallback(Context context, T receiver, Bundle arguments);
    }

    private final Map<Class<?>, Handler<?>> mHandlers = new ConcurrentHashMap<>();

    /**
     * A second registration for the same class replaces the first; the map rejects a null class or
     * handler.
     */
    public <T extends LogBooleanHelper<T>> void registerHandler(Class<T> receiverClass, Handler<T> handler) {
        mHandlers.put(receiverClass, handler);
    }

    @SuppressWarnings("unchecked")
    public <T extends LogBooleanHelper> void dispatchProviderCallback(Context context, T receiver, Bundle extras) {
        // The lookup uses the exact class, so a receiver of a subclass finds no handler registered
        // for its parent and is only logged as a warning.
        Handler<T> handler = (Handler<T>) mHandlers.get(receiver.getClass());
        if (handler == null) {
            Log.w(TAG, "No callback handler found for " + receiver.getClass().getName());
            return;
        }
        handler.executeCallback(context, receiver, extras);
    }
}
