package com.android.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.UserHandle;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.launcher.Launcher;
import com.android.launcher.RunningLoopers;
import com.android.launcher.StartScreen;
import com.android.launcher.provider.OutwardContentProvider;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.quickstep.views.OplusTaskViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.recents.ILauncherProxy;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.wm.shell.recents.IRecentsAnimationController;
import com.android.systemui.shared.system.AnimSeqTimeStamp;
import com.android.systemui.shared.system.TaskStackChangeListeners;
import com.android.wm.shell.recents.RecentTasksController;
import com.oplus.athena.AppCleanService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Recents from the running launcher: the overview state, its task views and their gestures. */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = {StartScreen.ResolvingLauncherApps.class, StartScreen.GestureMonitors.class,
                StartScreen.MonitorReceivers.class})
public class RecentsTest {

    private Launcher mLauncher;
    private ActivityController<Launcher> mHome;

    @BeforeClass
    public static void activityContextsAndRealServices() {
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void clearProperties() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
    }

    @After
    public void clear() {
        // The input dispatcher forgets the gesture monitors of this test's service.
        StartScreen.GestureMonitors.reset();
        // The clock starts anew with the next test: a task or app start of this one is not recent
        // there.
        AnimSeqTimeStamp.resetLastLaunchTaskTime();
        AnimSeqTimeStamp.resetLastStartAppTime();
        // System UI's side is made anew with the next test's application, and the next test's
        // service finds no earlier one to tear down (which would make it again with this one's).
        org.robolectric.util.ReflectionHelpers.setField(SystemUiProxy.INSTANCE, "mValue", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(
                OplusBaseTouchInteractionService.class, "sInstance", null);
        // The application's start registers the monitors once a process: the next test starts anew.
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        // The process forgets the tasks a clear-all of this test cleaned: the next test's clock
        // starts anew, and its tasks of the same ids would be hidden as just cleaned.
        com.oplus.quickstep.memory.OplusSpecialListHelper.getInstance().getCleanedTaskRecord()
                .clearCleanTaskRecord();
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
        resetDisplayInfo();
    }

    private static void resetDisplayInfo() {
        org.robolectric.util.ReflectionHelpers.setField(
                com.android.launcher3.util.DisplayController.INSTANCE, "mValue", null);
    }

    /**
     * The display's vsync on the launcher's animation threads: a frame each 16 ms of the test's
     * clock (Robolectric's own vsync there moves the clock on from that thread as fast as it
     * runs, racing the main thread's gestures).
     */
    private static void vsyncOnTheClock(java.util.concurrent.Executor animationThread)
            throws Exception {
        java.util.concurrent.CountDownLatch set = new java.util.concurrent.CountDownLatch(1);
        animationThread.execute(() -> {
            android.os.Handler frames = new android.os.Handler(android.os.Looper.myLooper());
            android.animation.AnimationHandler.getInstance().setProvider(
                    new android.animation.AnimationHandler.AnimationFrameCallbackProvider() {
                        public void postFrameCallback(android.view.Choreographer.FrameCallback frame) {
                            frames.postDelayed(() -> frame.doFrame(
                                    android.os.SystemClock.uptimeMillis() * 1_000_000), 16);
                        }
                        public void postCommitCallback(Runnable runnable) {
                            frames.post(runnable);
                        }
                        public long getFrameTime() {
                            return android.os.SystemClock.uptimeMillis();
                        }
                        public long getFrameDelay() {
                            return 16;
                        }
                        public void setFrameDelay(long delay) { }
                    });
            set.countDown();
        });
        set.await();
    }

    /** The home screen with three running apps (app1 the most recent). */
    @Before
    public void startHome() throws Exception {
        vsyncOnTheClock(com.oplus.util.OplusExecutors.ANIM_EXECUTOR);
        vsyncOnTheClock(com.oplus.basecommon.thread.OplusExecutors.INSTANCE.getANIM_EXECUTOR());
        StartScreen.installDefaultWorkspaceApps();
        StartScreen.runAppTasks(3);
        // The phone is set up and navigates by gestures.
        android.content.ContentResolver settings =
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        android.provider.Settings.Secure.putInt(settings, "user_setup_complete", 1);
        android.provider.Settings.Secure.putInt(settings, "navigation_mode", 2);
        // The display's info (its navigation mode) is read anew, as at a device's start.
        resetDisplayInfo();
        // The home is on screen: its window has the focus.
        onMain(() -> mLauncher = (mHome = Robolectric.buildActivity(Launcher.class).setup()
                .windowFocusChanged(true)).get());
    }

    private static void onMain(Runnable action) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(action);
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
    }

    private RecentsView<?, ?> recents() {
        return mLauncher.getOverviewPanel();
    }

    private OplusTaskViewImpl taskView(int index) {
        return (OplusTaskViewImpl) recents().getTaskViewAt(index);
    }

    private static int frontTaskId() {
        return RecentTasksController.getInstance().getRecentTasks(1, UserHandle.myUserId())
                .get(0).taskInfo1.taskId;
    }

    private void goToOverview() {
        onMain(() -> mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false));
    }

    @Test
    public void overviewShowsATaskViewPerRunningTaskAndBackGoesHome() {
        goToOverview();
        onMain(() -> {
            assertEquals(View.VISIBLE, recents().getVisibility());
            assertEquals(3, recents().getTaskViewCount());
            String[] labels = {"DIAL", "APP_MESSAGING", "APP_BROWSER"};
            for (int i = 0; i < labels.length; i++) {
                assertEquals(100 + i + 1, taskView(i).getTask().key.id);
                assertEquals(labels[i], taskView(i).getHeaderView().titleTv.getText().toString());
                assertNotNull(taskView(i).getHeaderView().taskIcon.getDrawable());
            }
            mLauncher.onBackPressed();
        });
        onMain(() -> assertEquals(LauncherState.NORMAL, mLauncher.getStateManager().getState()));
    }

    @Test
    public void withButtonsAnAnimationToAnotherOverviewStateEndsTheTraceItBegan() {
        goToOverview();
        // The phone navigates by buttons.
        android.provider.Settings.Secure.putInt(mLauncher.getContentResolver(), "navigation_mode", 0);
        resetDisplayInfo();
        onMain(() -> mLauncher.getStateManager().goToState(LauncherState.OVERVIEW_MODAL_TASK, true));
        settle();
        onMain(() -> {
            assertEquals(LauncherState.OVERVIEW_MODAL_TASK, mLauncher.getStateManager().getState());
            assertFalse(com.oplus.quickstep.utils.TracePrintUtil.isTagAnimating(
                    com.oplus.quickstep.utils.TracePrintUtil.Type.HOME_TO_RECENTS));
        });
    }

    @Test
    public void inPortraitTheMemoryLineMovesTheClearButtonDownByTheMemoryMargin() throws Exception {
        pressTheRecentsKey();
        View clear = mLauncher.getRecentContainer().findViewById(R.id.btn_clear);
        int[] without = new int[2];
        onMain(() -> clear.getLocationOnScreen(without));
        // The phone allows the memory line and the user turns it on; overview is laid out anew.
        android.content.ContentResolver settings = mLauncher.getContentResolver();
        android.provider.Settings.Secure.putInt(settings, "allow_memory_info_display", 1);
        android.provider.Settings.Secure.putInt(settings, "display_memory_information_recent_task", 1);
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.oplus.quickstep.memory.MemoryInfoManager.class, "sInstance", null);
        try {
            onMain(() -> mLauncher.getRecentContainer().requestLayout());
            int[] with = new int[2];
            onMain(() -> clear.getLocationOnScreen(with));
            assertEquals(without[1] + mLauncher.getResources().getDimensionPixelSize(
                    R.dimen.gesture_mem_margin), with[1]);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    com.oplus.quickstep.memory.MemoryInfoManager.class, "sInstance", null);
        }
    }

    /** The user presses the recents key: system UI hands it to the bound touch interaction service. */
    private void pressTheRecentsKey() throws Exception {
        ILauncherProxy proxy = bindTouchInteractionService(new android.os.Bundle());
        // A while passes since the phone's start (a recents animation asked for in the first 3 s
        // of uptime waits).
        onMain(() -> ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS));
        proxy.onOverviewToggle();
        settle();
    }

    /** The view is drawn whole on the window: it and its parents are opaque and shown. */
    private static void assertDrawnWhole(View view) {
        View root = view.getRootView();
        for (View v = view; v != root; v = (View) v.getParent()) {
            assertEquals(1f, v.getAlpha(), 0f);
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight());
    }

    /** A finger taps the window at the view's point (fx, fy of its size from its corner). */
    private static void tap(View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() * fy;
        View root = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        onMain(() -> root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down,
                android.view.MotionEvent.ACTION_DOWN, x, y, 0)));
        onMain(() -> root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 60,
                android.view.MotionEvent.ACTION_UP, x, y, 0)));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theRecentsKeyShowsTheCardsAndClearAllAndASwipeAndATapStartTheNextTask() throws Exception {
        pressTheRecentsKey();
        onMain(() -> {
            assertEquals(LauncherState.OVERVIEW, mLauncher.getStateManager().getState());
            assertEquals(101, taskView(0).getTask().key.id);
            assertDrawnWhole(taskView(0));
            assertDrawnWhole(taskView(0).getHeaderView().titleTv);
            assertDrawnWhole(mLauncher.getRecentContainer().findViewById(R.id.btn_clear));
        });
        // A swipe to the left through the window brings the next card in; a tap starts its task.
        View root = mLauncher.getWindow().getDecorView();
        onMain(() -> swipe(root.getWidth() * 0.8f, root.getHeight() / 2f, -root.getWidth() / 2f, 0));
        settle();
        // The display draws its frames (the pager scrolls as it is drawn).
        for (int frame = 0; frame < 2; frame++) {
            onMain(() -> root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(),
                    root.getHeight(), Bitmap.Config.ARGB_8888))));
        }
        onMain(() -> {
            assertEquals(1, recents().getCurrentPage());
            assertDrawnWhole(taskView(1));
        });
        tap(taskView(1), 0.5f, 0.5f);
        assertEquals(102, frontTaskId());
        // The system brings the app to the front: the home stops.
        onMain(() -> mHome.pause().stop());
        onMain(() -> assertEquals(LauncherState.NORMAL, mLauncher.getStateManager().getState()));
    }

    /** A finger swipes on the screen from (x, y) by (dx, dy) in steps, as the window dispatches it. */
    private void swipe(float x, float y, float dx, float dy) {
        View root = mLauncher.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        int steps = 8;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down,
                android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 10L * i,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 10L * steps,
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static int runningTaskCount() {
        return RecentTasksController.getInstance().getRecentTasks(10, UserHandle.myUserId()).size();
    }

    private static void settle() {
        onMain(() -> ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS));
    }

    @Test
    public void swipingATaskViewUpRemovesItsTask() {
        goToOverview();
        onMain(() -> swipe(160, 300, 0, -280));
        settle();
        onMain(() -> assertEquals(2, recents().getTaskViewCount()));
        assertEquals(2, runningTaskCount());
    }

    /** The phone's memory cleaner, a system app, takes the clean request. */
    private void installTheCleaner() {
        PackageInfo cleaner = new PackageInfo();
        cleaner.packageName = "com.oplus.athena";
        cleaner.applicationInfo = new ApplicationInfo();
        cleaner.applicationInfo.packageName = cleaner.packageName;
        shadowOf(mLauncher.getPackageManager()).installPackage(cleaner);
    }

    /** The clean request was sent to the cleaner; the system hands it over. */
    private void cleanerTakesTheRequest() {
        Intent clean = shadowOf(mLauncher.getApplication()).getNextStartedService();
        while (clean != null && !"com.oplus.athena".equals(clean.getPackage())) {
            clean = shadowOf(mLauncher.getApplication()).getNextStartedService();
        }
        assertEquals("oplus.intent.action.REQUEST_APP_CLEAN_RUNNING", clean.getAction());
        Intent request = clean;
        onMain(() -> Robolectric.buildService(AppCleanService.class, request).create()
                .startCommand(0, 1));
        settle();
    }

    @Test
    public void clearAllRemovesTheTasksAndGoesHome() throws Exception {
        installTheCleaner();
        // System UI shows overview.
        bindTouchInteractionService(new android.os.Bundle()).onOverviewShown(true);
        settle();
        View clearAll = mLauncher.getRecentContainer().findViewById(R.id.btn_clear);
        onMain(() -> assertDrawnWhole(clearAll));
        tap(clearAll, 0.5f, 0.5f);
        settle();
        cleanerTakesTheRequest();
        assertEquals(0, runningTaskCount());
        onMain(() -> {
            assertEquals(0, recents().getTaskViewCount());
            assertEquals(LauncherState.NORMAL, mLauncher.getStateManager().getState());
        });
        // Later two apps run again: in overview a task view is swiped away as before.
        onMain(() -> ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS));
        StartScreen.runAppTasks(2);
        goToOverview();
        onMain(() -> swipe(160, 300, 0, -280));
        settle();
        onMain(() -> assertEquals(1, recents().getTaskViewCount()));
        assertEquals(1, runningTaskCount());
    }

    @Test
    public void aClearAllPanelHiddenWithoutAnimationInOverviewTakesNoTap() throws Exception {
        installTheCleaner();
        // System UI shows overview; the clear-all panel is then hidden at once, as a task launched
        // from a flexible scene hides it.
        bindTouchInteractionService(new android.os.Bundle()).onOverviewShown(true);
        settle();
        View clearAll = mLauncher.getRecentContainer().findViewById(R.id.btn_clear);
        onMain(() -> {
            assertDrawnWhole(clearAll);
            recents().mClearAllButton.playExitAnimator(false, "RecentsTest-launchTaskByView");
            assertEquals(0f, recents().mClearAllButton.getAlpha(), 0f);
        });
        // A finger taps where the hidden button is: nothing is cleared.
        tap(clearAll, 0.5f, 0.5f);
        settle();
        onMain(() -> {
            assertEquals(3, recents().getTaskViewCount());
            assertEquals(LauncherState.OVERVIEW, mLauncher.getStateManager().getState());
        });
        assertEquals(3, runningTaskCount());
    }

    @Test
    public void recentsActivityDrawsTheRunningTasks() {
        ActivityController<RecentsActivity>[] activity = new ActivityController[1];
        onMain(() -> activity[0] = Robolectric.buildActivity(RecentsActivity.class).setup());
        onMain(() -> {
            View root = activity[0].get().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888)));
            assertEquals(3, activity[0].get().<RecentsView<?, ?>>getOverviewPanel().getTaskViewCount());
            activity[0].pause().stop().destroy();
        });
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void recentsActivityClearAllIsWholeAndATapAtItsEdgeClearsTheTasks() {
        installTheCleaner();
        ActivityController<RecentsActivity>[] activity = new ActivityController[1];
        onMain(() -> activity[0] = Robolectric.buildActivity(RecentsActivity.class).setup());
        View clearAll = activity[0].get().findViewById(R.id.btn_clear);
        onMain(() -> assertDrawnWhole(clearAll));
        tap(clearAll, 0.1f, 0.5f);
        settle();
        cleanerTakesTheRequest();
        assertEquals(0, runningTaskCount());
        onMain(() -> activity[0].pause().stop().destroy());
    }

    @Test
    public void showOverviewAndOverviewShownOpenOverview() throws Exception {
        Intent bind = new Intent("android.intent.action.QUICKSTEP_SERVICE");
        TouchInteractionService[] service = new TouchInteractionService[1];
        onMain(() -> service[0] = Robolectric.buildService(TouchInteractionService.class, bind)
                .create().get());
        Robolectric.buildContentProvider(OutwardContentProvider.class)
                .create("com.android.launcher.provider.outward");
        mLauncher.getContentResolver().query(Uri.parse(
                "content://com.android.launcher.provider.outward/cmd/show_overview"), null, null, null, null);
        settle();
        onMain(() -> assertEquals(LauncherState.OVERVIEW, mLauncher.getStateManager().getState()));

        onMain(() -> mLauncher.getStateManager().goToState(LauncherState.NORMAL, false));
        ILauncherProxy.Stub.asInterface(service[0].onBind(bind)).onOverviewShown(false);
        settle();
        onMain(() -> assertEquals(LauncherState.OVERVIEW, mLauncher.getStateManager().getState()));
    }

    /**
     * A finger from the navigation bar, as the system's input dispatcher hands it to the gesture
     * monitors: up a third of the screen, then, if [hold], held there (it barely moves) a while.
     * [system], if any, runs as the finger starts moving.
     */
    private void swipeUpFromTheNavigationBar(boolean hold, Runnable system) {
        View root = mLauncher.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() - 2;
        float top = y - root.getHeight() / 3f;
        long down = android.os.SystemClock.uptimeMillis();
        int held = hold ? 8 : 0;
        for (int i = 0; i <= 8 + held; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 8 + held
                    ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down,
                    down + (i <= 8 ? 16L * i : 128 + 50L * (i - 8)), action, x,
                    i <= 8 ? y - (y - top) * i / 8 : top - (i - 8), 0);
            onMain(() -> StartScreen.GestureMonitors.dispatch(event));
            if (i == 2 && system != null) {
                onMain(system);
            }
        }
        settle();
    }

    /** System UI binds the touch interaction service and tells it its state. */
    private ILauncherProxy bindTouchInteractionService(android.os.Bundle init) throws Exception {
        // The user's storage is unlocked; system UI binds the service, initializes it and tells
        // it its state (no keyguard, no panel).
        shadowOf(mLauncher.getSystemService(android.os.UserManager.class)).setUserState(
                android.os.Process.myUserHandle(),
                org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        Intent bind = new Intent("android.intent.action.QUICKSTEP_SERVICE");
        TouchInteractionService[] service = new TouchInteractionService[1];
        onMain(() -> service[0] = Robolectric.buildService(TouchInteractionService.class, bind)
                .create().get());
        ILauncherProxy proxy = ILauncherProxy.Stub.asInterface(service[0].onBind(bind));
        proxy.onInitialize(init);
        proxy.onSystemUiStateChanged(0);
        settle();
        return proxy;
    }

    @Test
    public void aSwipeUpFromTheNavigationBarGoesToOverviewOnHoldAndHomeOnAFlick() throws Exception {
        bindTouchInteractionService(new android.os.Bundle());

        swipeUpFromTheNavigationBar(true, null);
        onMain(() -> assertEquals(LauncherState.OVERVIEW, mLauncher.getStateManager().getState()));
        swipeUpFromTheNavigationBar(false, null);
        onMain(() -> assertEquals(LauncherState.NORMAL, mLauncher.getStateManager().getState()));
    }

    @Test
    public void aSwipeUpFromTheNavigationBarOverAnAppGoesHomeOnAFlick() throws Exception {
        assertEquals(Boolean.TRUE, swipeUpFromTheNavigationBarOverAnApp(false)[0]);
        onMain(() -> {
            assertEquals(LauncherState.NORMAL, mLauncher.getStateManager().getState());
            assertTrue(mLauncher.hasBeenResumed());
        });
    }

    @Test
    public void aHeldSwipeUpFromTheNavigationBarOverAnAppEndsInOverview() throws Exception {
        // The animation finishes with the launcher on top, and not as a trip home (the app hears
        // no user leave).
        Boolean[] finish = swipeUpFromTheNavigationBarOverAnApp(true);
        assertEquals(Boolean.TRUE, finish[0]);
        assertEquals(Boolean.FALSE, finish[1]);
        onMain(() -> {
            assertEquals(LauncherState.OVERVIEW, mLauncher.getStateManager().getState());
            assertEquals(3, recents().getTaskViewCount());
            assertEquals(101, taskView(0).getTask().key.id);
            assertEquals(taskView(0), recents().getCurrentPageTaskView());
            mLauncher.onBackPressed();
        });
        onMain(() -> assertEquals(LauncherState.NORMAL, mLauncher.getStateManager().getState()));
    }

    /**
     * System UI binds the service; the most recent app comes to the front and a finger swipes up
     * from the navigation bar over it, the window manager playing its part of the recents
     * animation. Returns how that animation finished: with the launcher on top, and with the
     * app's user leave hint of a trip home (nulls: it did not finish).
     */
    private Boolean[] swipeUpFromTheNavigationBarOverAnApp(boolean hold) throws Exception {
        // System UI hands its proxy in when it initializes the service.
        String descriptor = "com.android.systemui.shared.recents.ISystemUiProxy";
        android.os.Binder sysUi = new android.os.Binder();
        sysUi.attachInterface((ISystemUiProxy) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ISystemUiProxy.class},
                (proxy, method, args) -> null), descriptor);
        android.os.Bundle init = new android.os.Bundle();
        init.putBinder(QuickStepContract.KEY_EXTRA_SYSUI_PROXY, sysUi);
        bindTouchInteractionService(init);
        // The most recent app comes to the front: the home stops, the system reports its task; a
        // while passes (a recents animation asked for in the first 3 s of uptime waits).
        ActivityManager.RunningTaskInfo app = new ActivityManager.RunningTaskInfo();
        app.taskId = frontTaskId();
        app.baseActivity = app.topActivity = new android.content.ComponentName("app1", "app1.Main");
        app.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(app.topActivity);
        app.isRunning = app.isVisible = true;
        onMain(() -> {
            mHome.pause().stop();
            TaskStackChangeListeners.getInstance().onTaskMovedToFront(app);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        });
        Boolean[] finish = {null, null};
        swipeUpFromTheNavigationBar(hold, () -> {
            // The window manager starts the home behind the app, draws it and hands the app's
            // window to the recents animation.
            assertNotNull(shadowOf(mLauncher.getApplication()).getNextStartedActivity());
            mHome.restart().resume();
            mLauncher.getDragLayer().getViewTreeObserver().dispatchOnDraw();
            IRecentsAnimationController controller = new IRecentsAnimationController.Stub() {
                public void finishWithWCT(boolean toHome, boolean sendUserLeaveHint, long id,
                        android.window.WindowContainerTransaction wct) {
                    finish[0] = toHome;
                    finish[1] = sendUserLeaveHint;
                }
                public void setInputConsumerEnabled(boolean enabled) { }
                public android.window.TaskSnapshot screenshotTask(int taskId) {
                    return null;
                }
                public void setWillFinishToHome(boolean willFinishToHome) { }
                public boolean removeTask(int taskId) {
                    return false;
                }
            };
            View root = mLauncher.getWindow().getDecorView();
            Rect bounds = new Rect(0, 0, root.getWidth(), root.getHeight());
            android.app.WindowConfiguration config = new android.app.WindowConfiguration();
            config.setActivityType(android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD);
            RemoteAnimationTarget window = new RemoteAnimationTarget(app.taskId,
                    RemoteAnimationTarget.MODE_CLOSING,
                    new SurfaceControl.Builder().setName("app1").build(), false, bounds,
                    new Rect(), 0, new Point(), bounds, bounds, config, false, null, bounds, app,
                    false);
            SystemUiProxy.INSTANCE.get(mLauncher).getCurrentRecentCallback().onAnimationStart(
                    new RecentsAnimationControllerCompat(controller, null, false),
                    RemoteAnimationTargetCompat.wrap(new RemoteAnimationTarget[] {window}),
                    new RemoteAnimationTargetCompat[0], new Rect(), null, null);
        });
        settle();
        return finish;
    }
}
