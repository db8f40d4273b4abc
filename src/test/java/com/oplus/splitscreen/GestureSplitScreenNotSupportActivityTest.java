/*
 * Starts the activity with a chosen hide_navigationbar_enable value in secure settings and
 * inspects the dialog it shows. The dialog's message depends on whether that mode counts as
 * gesture navigation. Confirming dismisses the dialog at once but finishes the activity only after
 * a delay. Each start writes the setting first, and content always reads from the most recent
 * dialog.
 */
package com.oplus.splitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.wm.shell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureSplitScreenNotSupportActivityTest {

    private GestureSplitScreenNotSupportActivity start(int navMode) {
        // The setting is written before setup(), so the activity sees it while it creates its
        // dialog.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", navMode);
        return Robolectric.buildActivity(GestureSplitScreenNotSupportActivity.class).setup().get();
    }

    private String content() {
        // Reads the message from the latest dialog Robolectric recorded, which belongs to the most
        // recently started activity.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void confirmClosesDialogAndFinishesAfterDelay() {
        GestureSplitScreenNotSupportActivity activity = start(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.split_screen_gesture_change), content());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After idling, the dialog is gone but the activity is not yet finishing. The finish waits
        // for a further delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // 240 ms of clock is enough for the delayed finish. The test only bounds the delay from
        // above and does not pin it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(240));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyNavModesTwoAndThreeCountAsGestures() {
        // Mode 3 counts as gesture navigation like mode 2. Mode 1 does not, and it shows the
        // recents message instead.
        assertTrue(start(3).isGestureNavMode());
        GestureSplitScreenNotSupportActivity activity = start(1);
        assertFalse(activity.isGestureNavMode());
        assertEquals(activity.getString(R.string.split_screen_gesture_change_recent), content());
    }
}
