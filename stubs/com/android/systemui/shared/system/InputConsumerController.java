// Stand-in for the system UI shared library's InputConsumerController: receives the input that a
// system input consumer window catches, and tells when the consumer is registered.
package com.android.systemui.shared.system;

import android.os.Handler;
import android.view.InputEvent;

public class InputConsumerController {
    private static final String RECENTS_ANIMATION_INPUT_CONSUMER = "recents_animation_input_consumer";

    private final String mName;
    private InputListener mInputListener;
    private boolean mRegistered;

    private InputConsumerController(String name) {
        mName = name;
    }

    /** The consumer that catches touches over the app window during a recents animation. */
    public static InputConsumerController getRecentsAnimationInputConsumer() {
        return new InputConsumerController(RECENTS_ANIMATION_INPUT_CONSUMER);
    }

    public void setInputListener(InputListener listener) {
        mInputListener = listener;
    }

    /** Registers the consumer; caught events go to the input listener. */
    public void registerInputConsumer() {
        mRegistered = true;
    }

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

    /** Whether the consumer window is gone and has to be registered again. */
    public boolean shouldRecreate() {
        return !mRegistered;
    }

    /**
     * Registers the consumer again when it is gone; events older than the check are not
     * replayed. The handler and retry flag only matter to the system side.
     */
    public void recreateInputConsumerIfNeed(long eventTime, Handler handler,
            boolean retryEveryTimes) {
        if (shouldRecreate()) {
            registerInputConsumer();
        }
    }

    /** Hands a caught event to the listener; returns whether it handled it. */
    public boolean dispatch(InputEvent ev) {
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
}
