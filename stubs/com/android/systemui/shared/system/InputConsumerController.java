// Stand-in for the system UI shared library's InputConsumerController: receives the input that a
// system input consumer window catches, and tells when the consumer is registered.
package com.android.systemui.shared.system;

import android.view.InputEvent;

public class InputConsumerController {
    /** Gets each caught event; true when it was handled. */
    public interface InputListener {
        boolean onInputEvent(InputEvent ev);
    }

    /** Told when the consumer is registered with the window manager or removed. */
    public interface RegistrationListener {
        void onRegistrationChanged(boolean isRegistered);
    }
}
