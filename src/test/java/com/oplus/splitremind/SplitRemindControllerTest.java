/*
 * Checks the split reminder's queue against the window manager shadow, counting the windows added
 * after each step. Each show request carries an Answers callback, and the main looper is idled
 * between steps. Answers counts cancel and confirm calls, so the test can see how each step
 * changes the shown and queued reminders. The controller is a process-wide singleton, so its state
 * carries over from anything that ran before.
 */
package com.oplus.splitremind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import com.oplus.splitscreen.ISplitRecommendationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SplitRemindControllerTest {

    private static class Answers extends ISplitRecommendationCallback.Default {
        int canceled;
        int confirmed;

        @Override
        public void onCanceled() {
            canceled++;
        }

        @Override
        public void onConfirmed() {
            confirmed++;
        }
    }

    private int shownWindows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // ShadowWindowManagerImpl keeps the views added through the window manager, so its size is
        // the number of reminder windows currently up.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
    }

    @Test
    public void newestReminderReplacesTheShownOneAndARemovalDropsTheQueuedOne() {
        SplitRemindController controller = SplitRemindController.getInstance();
        Answers a = new Answers();
        Answers b = new Answers();
        Answers c = new Answers();

        controller.showSplitRecommendationIfNeed("com.top", "com.bottom", a, null);
        // The window count is checked only after idling, so the add is expected to be posted
        // rather than done inside the call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownWindows());

        // Showing b replaces a. a is canceled once, b gets no callback yet, and exactly one window
        // is still up.
        controller.showSplitRecommendationIfNeed("com.top", "com.other", b, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.canceled);
        assertEquals(0, b.canceled + b.confirmed);
        assertEquals(1, shownWindows());

        controller.showSplitRecommendationIfNeed("com.top", "com.third", c, null);
        // c is queued and the removal comes before any idle. The shown b is canceled, c is dropped
        // without any callback, and no window remains.
        controller.removeSplitRecommendation(null, "binder");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, b.canceled);
        assertEquals(0, c.canceled + c.confirmed);
        assertEquals(0, shownWindows());
    }
}
