/*
 * A process-wide bus. getDefault lazily makes one shared instance, and register ignores a
 * subscriber equal to one already listed. post queues each event on the main looper, where
 * dispatch uses reflection to find every public one-argument onBusEvent method whose parameter
 * type accepts the event.
 */
package com.oplus.quickstep.events;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus of recents and the launcher: a posted Event reaches, on the main thread, every
 * registered subscriber's public onBusEvent method whose parameter type it matches.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final String METHOD_NAME = "onBusEvent";
    private static EventBus sDefaultBus;

    /** Base of the events. */
    public static class Event {
    }

    /** An event that starts or follows an animation. */
    public static class AnimatedEvent extends Event {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a subscriber that registers or unregisters during dispatch does not change
     * the loop already running.
     */
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();

    public static synchronized EventBus getDefault() {
        if (sDefaultBus == null) {
            sDefaultBus = new EventBus();
        }
        return sDefaultBus;
    }

    public void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    /** Delivers the event later on the main thread. */
    public void post(Event event) {
        // Always queued, even when called on the main thread, so post never delivers before it
        // returns.
        mHandler.post(() -> dispatch(event));
    }

    private void dispatch(Event event) {
        for (Object subscriber : mSubscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                // isInstance also matches supertypes: a method taking Event receives every event,
                // and a subscriber with two matching overloads gets the event twice.
                if (METHOD_NAME.equals(method.getName()) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // A handler's exception is logged, and the remaining subscribers still
                        // receive the event.
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.e(TAG, "Failed to deliver " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
