/*
 * Calls CloseSystemDialogObserver's onReceive directly with chosen actions and counts listener
 * calls through a one-element array that the anonymous listener can change.
 */
package com.oplus.splitscreen.observer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloseSystemDialogObserverTest {

    private final int[] calls = new int[1];

    private final CloseSystemDialogObserver.OnCloseSystemDialogListener listener =
            new CloseSystemDialogObserver.OnCloseSystemDialogListener() {
                @Override
                public void onCloseSystemDialog() {
                    calls[0]++;
                }
            };

    private void receive(CloseSystemDialogObserver observer, String action) {
        observer.onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
    }

    @Test
    public void addedListenerHearsCloseSystemDialogsOnceUntilRemoved() {
        // The observer is a singleton shared across the process. Removing the listener at the end
        // also keeps later tests from hearing it.
        CloseSystemDialogObserver observer = CloseSystemDialogObserver.getInstance();
        observer.addListener(listener);
        // Adding the same listener twice still yields one call, so duplicates are ignored. The
        // screen-off action is not a close-dialogs action and adds nothing.
        observer.addListener(listener);
        receive(observer, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receive(observer, Intent.ACTION_SCREEN_OFF);
        assertEquals(1, calls[0]);

        observer.removeListener(listener);
        // After removal, the same action leaves the count at 1.
        receive(observer, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        assertEquals(1, calls[0]);
    }
}
