/*
 * Base for tests that run on the launcher application with the main looper on its own thread, so
 * code that touches views must go through onMain or start, which block the test thread until the
 * work ends. After each test, clearMonitors resets the process-wide singletons that would
 * otherwise carry state into the next test.
 */
package com.android.launcher2;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.launcher.RunningLoopers;
import com.android.launcher.monitor.StabilityMonitorHandler;
import com.oplus.card.di.GlobalDI;

import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs a test class on the program's application, as the start command does: the main looper on
 * its own thread (the application's start loops it), and the stability monitors that each start
 * registers once a process cleared after each test.
 */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.common.LauncherApplication.class)
public abstract class OnLauncherApplication {
    protected final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

    /**
     * Reaches the monitor handler's list by its field name through reflection, so renaming that
     * field breaks this hook only at run time.
     */
    @After
    public void clearMonitors() {
        GlobalDI.INSTANCE.destroy();
        ((List<?>) ReflectionHelpers.getField(StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }

    protected static <T> T onMain(Supplier<T> work) {
        // runOnMainSync takes a Runnable, which cannot return a value, so the result leaves the
        // lambda through this one-slot array. The call blocks until the work ends, so out[0] is
        // already set when it is read.
        Object[] out = new Object[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> out[0] = work.get());
        // The unchecked cast holds because the slot only ever holds what work returned.
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    protected static void onMain(Runnable work) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(work);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, all
        // on the main thread, before it is returned.
        return onMain(() -> Robolectric.buildActivity(activity, intent).setup().get());
    }

    /** Has the service handle the intent, as its worker would. */
    protected static void handle(Class<? extends IntentService> service, Intent intent) {
        // The service is created and handles the intent on the main thread, and the call returns
        // after the intent has been handled.
        onMain(() -> Robolectric.buildIntentService(service, intent).create().handleIntent());
    }

    protected static void idle() {
        RunningLoopers.idle();
    }
}
