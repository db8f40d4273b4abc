/*
 * Defines what every receiver of one gesture's input must provide: a type made of bit flags, which
 * a wrapping consumer may combine, and handlers for the events. getName turns those bits into
 * readable text through NAMES. onInputEvent routes hover motions, other motions and key events to
 * three handlers that do nothing unless overridden. The other defaults describe a lone consumer
 * that is never detached, may be intercepted by a parent and is the active consumer of its own
 * chain.
 */
package com.android.quickstep;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.quickstep.inputconsumers.IOplusBaseInputConsumer;

/**
 * Receives the touch (and key) events of one gesture from the touch service.
 */
public interface InputConsumer extends IOplusBaseInputConsumer {

    /**
     * Each type is a distinct bit so that types can be OR-ed together, and the shift of each
     * constant must equal the index of its name in NAMES.
     */
    int TYPE_NO_OP = 1 << 0;
    int TYPE_OVERVIEW = 1 << 1;
    int TYPE_OTHER_ACTIVITY = 1 << 2;
    int TYPE_ASSISTANT = 1 << 3;
    int TYPE_DEVICE_LOCKED = 1 << 4;
    int TYPE_ACCESSIBILITY = 1 << 5;
    int TYPE_SCREEN_PINNED = 1 << 6;
    int TYPE_OVERVIEW_WITHOUT_FOCUS = 1 << 7;
    int TYPE_RESET_GESTURE = 1 << 8;
    int TYPE_PROGRESS_DELEGATE = 1 << 9;
    int TYPE_SYSUI_OVERLAY = 1 << 10;
    int TYPE_ONE_HANDED = 1 << 11;
    int TYPE_TASKBAR_STASH = 1 << 12;
    int TYPE_STATUS_BAR = 1 << 13;
    int TYPE_CURSOR_HOVER = 1 << 14;
    int TYPE_NAV_HANDLE_LONG_PRESS = 1 << 15;
    int TYPE_BUBBLE_BAR = 1 << 16;

    /**
     * Ordered by bit position: a new type needs its name added at the index equal to its shift, or
     * getName will print the wrong names.
     */
    String[] NAMES = new String[] {
            "TYPE_NO_OP",
            "TYPE_OVERVIEW",
            "TYPE_OTHER_ACTIVITY",
            "TYPE_ASSISTANT",
            "TYPE_DEVICE_LOCKED",
            "TYPE_ACCESSIBILITY",
            "TYPE_SCREEN_PINNED",
            "TYPE_OVERVIEW_WITHOUT_FOCUS",
            "TYPE_RESET_GESTURE",
            "TYPE_PROGRESS_DELEGATE",
            "TYPE_SYSUI_OVERLAY",
            "TYPE_ONE_HANDED",
            "TYPE_TASKBAR_STASH",
            "TYPE_STATUS_BAR",
            "TYPE_CURSOR_HOVER",
            "TYPE_NAV_HANDLE_LONG_PRESS",
            "TYPE_BUBBLE_BAR",
    };

    /** A consumer that takes every event and does nothing with it. */
    InputConsumer NO_OP = () -> TYPE_NO_OP;

    /**
     * May combine several bits, for example TYPE_OVERVIEW | TYPE_ASSISTANT, which is 2 | 8 = 10.
     */
    int getType();

    /** The type names set in {@link #getType()}, joined with ':'. */
    default String getName() {
        StringBuilder name = new StringBuilder();
        int type = getType();
        // Only bits that have a name are checked, so a bit above the last NAMES index is left out.
        // A type of 10 (bits 1 and 3) gives TYPE_OVERVIEW:TYPE_ASSISTANT.
        for (int i = 0; i < NAMES.length; i++) {
            if ((type & (1 << i)) != 0) {
                if (name.length() > 0) name.append(':');
                name.append(NAMES[i]);
            }
        }
        return name.toString();
    }

    /** Whether this consumer (or its delegate) has been detached from the running gesture. */
    default boolean isConsumerDetachedFromGesture() {
        return false;
    }

    /** Whether a consumer wrapping this one may intercept its events. */
    default boolean allowInterceptByParent() {
        return true;
    }

    /** The consumer that is active in this consumer's delegation chain: this one by default. */
    default InputConsumer getActiveConsumerInHierarchy() {
        return this;
    }

    /** Called when the service is about to switch to another consumer mid-gesture. */
    default void onConsumerAboutToBeSwitched() { }

    /** Called when the orientation of a new gesture in gesture navigation has been set up. */
    default void notifyOrientationSetup() { }

    default void onMotionEvent(MotionEvent ev) { }

    default void onHoverEvent(MotionEvent ev) { }

    default void onKeyEvent(KeyEvent ev) { }

    /** Passes a motion or key event to the matching handler. */
    default void onInputEvent(InputEvent ev) {
        if (ev instanceof MotionEvent) {
            MotionEvent event = (MotionEvent) ev;
            // Hover motions are split off first, so onMotionEvent only sees touch streams. An
            // event that is neither a motion nor a key event is dropped.
            if (event.isHoverEvent()) {
                onHoverEvent(event);
            } else {
                onMotionEvent(event);
            }
        } else if (ev instanceof KeyEvent) {
            onKeyEvent((KeyEvent) ev);
        }
    }
}
