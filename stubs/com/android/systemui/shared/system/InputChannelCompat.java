// Stand-in for the system UI shared library's InputChannelCompat: receives the input events of
// an input channel on a looper and hands them to a listener.
package com.android.systemui.shared.system;

import android.os.Looper;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.InputChannel;
import android.view.InputEvent;

/**
 * Wraps a platform BatchedInputEventReceiver so that each event goes to the listener and is then
 * finished as handled.
 */
public class InputChannelCompat {

    /** Whether received events are logged. */
    public static boolean sIsOpenDebug = false;

    /** Gets each input event of the channel. */
    public interface InputEventListener {
        void onInputEvent(InputEvent ev);
    }

    /** Reads a channel's events in batches, one batch per frame, and passes them on. */
    public static class InputEventReceiver {
        public final String mChannelName;
        private final BatchedInputEventReceiver mReceiver;

        public InputEventReceiver(String name, InputChannel inputChannel, Looper looper,
                Choreographer choreographer, final InputEventListener listener) {
            mChannelName = name;
            mReceiver = new BatchedInputEventReceiver(inputChannel, looper, choreographer) {
                @Override
                public void onInputEvent(InputEvent event) {
                    listener.onInputEvent(event);
                    finishInputEvent(event, true);
                }
            };
        }

        public void setBatchingEnabled(boolean batchingEnabled) {
            mReceiver.setBatchingEnabled(batchingEnabled);
        }

        public void dispose() {
            mReceiver.dispose();
        }
    }
}
