// Stand-in for the system UI shared library's InputConsumerController: receives the input that a
// system input consumer window catches, and tells when the consumer is registered.
package com.android.systemui.shared.system;

import android.view.InputEvent;

import com.oplus.systemui.shared.system.OplusBaseInputConsumerController;

/**
 * Routes each caught event in dispatch: key events go to the key listener, non-down motion events
 * go to the quickstep consumer, and the rest go to the input listener. Registering only sets a
 * flag here. Unlike system UI's controller, no consumer window is created through the window
 * manager, so events arrive only through dispatch and the registration listener is never told.
 */
public class InputConsumerController extends OplusBaseInputConsumerController {
    private static final String RECENTS_ANIMATION_INPUT_CONSUMER = "recents_animation_input_consumer";

    private InputListener mInputListener;
    private boolean mRegistered;

    private InputConsumerController(String name) {
        mName = name;
    }

    /** The consumer that catches touches over the app window during a recents animation. */
    public static InputConsumerController getRecentsAnimationInputConsumer() {
        return new InputConsumerController(RECENTS_ANIMATION_INPUT_CONSUMER);
    }

    @Override
    public void setInputListener(InputListener listener) {
        super.setInputListener(listener);
        mInputListener = listener;
    }

    /** Registers the consumer; caught events go to the input listener. */
    @Override
    public void registerInputConsumer() {
        mRegistered = true;
    }

    @Override
    public void unregisterInputConsumer() {
        mRegistered = false;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    /** Removes the consumer and forgets its listener. */
    public void destroy() {
        unregisterInputConsumer();
        mInputListener = null;
    }

    private com.android.quickstep.InputConsumer mNonDownMotionEventConsumer;

    /** Gets the caught motion events that do not start a touch (all but ACTION_DOWN). */
    public void setNonDownMotionEventConsumer(com.android.quickstep.InputConsumer consumer) {
        mNonDownMotionEventConsumer = consumer;
    }

    /** Hands a caught event to the listener; returns whether it handled it. */
    public boolean dispatch(InputEvent ev) {
        if (ev instanceof android.view.KeyEvent && mKeyEventListener != null) {
            return mKeyEventListener.onInputEvent(ev);
        }
        if (mNonDownMotionEventConsumer != null && ev instanceof android.view.MotionEvent
                && ((android.view.MotionEvent) ev).getActionMasked()
                        != android.view.MotionEvent.ACTION_DOWN) {
            mNonDownMotionEventConsumer.onMotionEvent((android.view.MotionEvent) ev);
            return true;
        }
        return mInputListener != null && mInputListener.onInputEvent(ev);
    }

    /** Gets each caught event; true when it was handled. */
    public interface InputListener {
        boolean onInputEvent(InputEvent ev);
    }

    /** Told when the consumer is registered with the window manager or removed. */
    public interface RegistrationListener {
        void onRegistrationChanged(boolean isRegistered);
    }

    /** Registers the consumer (true) or removes it (false). */
    public void enable(boolean enable) {
        if (enable) {
            registerInputConsumer();
        } else {
            unregisterInputConsumer();
        }
    }

    public void disable() {
        unregisterInputConsumer();
    }
}
