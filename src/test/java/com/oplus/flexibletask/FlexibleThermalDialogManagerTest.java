/*
 * Checks the thermal prompts of the singleton FlexibleThermalDialogManager. Repeated 1013 events,
 * including one without a task, show a single dialog. A 1014 event shows the exit-task hint as a
 * toast. The manager is given a themed context and a main-looper handler, so the test idles the
 * main looper before each check.
 */
package com.oplus.flexibletask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlexibleThermalDialogManagerTest {

    @Test
    public void hotEventShowsOneExitPromptAtATimeAndTheOtherOneAToast() {
        FlexibleThermalDialogManager manager = FlexibleThermalDialogManager.getInstance();
        manager.init(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.support.appcompat.R.style.Theme_COUI), new Handler(Looper.getMainLooper()));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;

        // The second event for the same task and the event without a task must not add dialogs
        // while one is showing.
        manager.notifySystemEvent(task, 1013);
        manager.notifySystemEvent(task, 1013);
        manager.notifySystemEvent(null, 1013);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        manager.notifySystemEvent(task, 1014);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(
                com.android.wm.shell.R.string.high_thermal_exit_task_hint),
                ShadowToast.getTextOfLatestToast());
    }
}
