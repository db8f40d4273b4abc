/*
 * Passes motion events to a consumer. Until one is set, it stores copies of the events, then
 * replays and recycles them in order when setConsumer is called. Later events go straight through.
 */
package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Passes motion events to a consumer; events that come before the consumer is set are kept and
 * replayed to it when it is set.
 */
public class CachedEventDispatcher {

    @Nullable
    private Consumer<MotionEvent> mConsumer;
    private final ArrayList<MotionEvent> mCache = new ArrayList<>();

    public void dispatchEvent(MotionEvent event) {
        if (mConsumer != null) {
            mConsumer.accept(event);
        } else {
            // Copied with obtain because the caller may recycle the original once dispatch
            // returns.
            mCache.add(MotionEvent.obtain(event));
        }
    }

    public void setConsumer(Consumer<MotionEvent> consumer) {
        // Set before the replay, so hasConsumer is already true while the cached events play.
        mConsumer = consumer;
        for (MotionEvent ev : mCache) {
            consumer.accept(ev);
            // Recycled after replay, because this class made the copies.
            ev.recycle();
        }
        mCache.clear();
    }

    public boolean hasConsumer() {
        return mConsumer != null;
    }
}
