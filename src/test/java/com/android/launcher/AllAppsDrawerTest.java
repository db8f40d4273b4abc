/*
 * Drives a whole launcher under Robolectric, with instrumentation-test loopers and native
 * graphics. The test body runs apart from the main looper's thread, so every view call goes
 * through onMain, and every interaction is followed by advance, which moves the shadow clock in 50
 * ms frames and idles the loopers. Work that the launcher does on its model, IO or worker threads
 * also needs real sleeps. Gestures are touch events built by hand and dispatched to the window's
 * decor view. Two shadows answer for system services, and the @After hook resets process-wide
 * singletons and the mode, so each test starts in standard mode.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.common.config.Constants;
import com.android.common.config.FeatureOption;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherModeSettingActivity;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.quickstep.SystemUiProxy;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.QuickStepContract;
import com.garberex.appcompat.searchview.COUISearchBar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The all-apps drawer, from the launcher's start: drawer mode is applied in the mode settings
 * screen, a swipe up opens the drawer, its search box, colour filter and a drag home; and a swipe
 * down on the home screen, which goes where the "Slide down" setting says.
 */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = {AllAppsDrawerTest.NoShortcutsLauncherApps.class,
                AllAppsDrawerTest.ResolvingSearchManager.class})
public class AllAppsDrawerTest {

    // The titles of the apps the start installs, in the drawer's order, which sorts them by name.
    // The drawer and colour filter tests compare whole lists against it, so an app added to the
    // installed set must be added here in its sorted place.
    private static final List<String> APPS = Arrays.asList("APP_BROWSER", "APP_CALENDAR",
            "APP_CONTACTS", "APP_GALLERY", "APP_MESSAGING", "DIAL", "SETTINGS", "STILL_IMAGE_CAMERA");

    /** The installed apps publish no shortcuts (Robolectric answers no query for manifest ones). */
    @Implements(LauncherApps.class)
    public static class NoShortcutsLauncherApps extends StartScreen.ResolvingLauncherApps {
        @Implementation
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            return Collections.emptyList();
        }
    }

    /**
     * The system's search service: the global search activity is that of the first installed
     * system app that handles global search, as it picks with no other chosen.
     */
    @Implements(SearchManager.class)
    public static class ResolvingSearchManager extends ShadowSearchManager {
        @Implementation
        protected ComponentName getGlobalSearchActivity() {
            // Asks for activities handling the global search intent. The swipe-down test adds its
            // search app with an intent filter for that action, so the app shows up here.
            for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH), 0)) {
                // Only a system app counts, and the first one in the query's order wins; the
                // swipe-down test sets FLAG_SYSTEM on its app so that it is the one picked.
                if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            // With no system app handling the intent, there is no global search activity.
            return null;
        }
    }

    @BeforeClass
    public static void activityContextsAndRealServices() {
        // These system properties are read by Robolectric as it sets up each test, so they must be
        // set before any test of the class runs; clear() removes them afterwards.
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void endAsTheProcessWould() {
        // The application's start registers the monitors once a process, and the mode is kept
        // in the process: the next test starts anew, in standard mode.
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        ((List<?>) ReflectionHelpers.getField(com.android.launcher.monitor.StabilityMonitorHandler
                .Companion.getINSTANCE(), "aggregators")).clear();
        // System UI's side and the installed search app are made anew with the next test.
        ReflectionHelpers.setField(SystemUiProxy.INSTANCE, "mValue", null);
        // Clears the global search installed flag, which a test can leave set, so the next test
        // again starts with no global search app.
        FeatureOption.INSTANCE.setSIsGlobalSearchPackageInstalled(false);
        // The mode is reset only when a test left a mode other than standard.
        if (!LauncherModeManager.getInstance().isStandardMode()) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Standard, false);
        }
    }

    @AfterClass
    public static void clear() {
        // Removes the properties so that test classes run after this one get Robolectric's
        // defaults.
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void swipeUpOpensTheDrawerWithEveryAppSortedByName() throws Exception {
        Launcher launcher = startInDrawerMode();
        swipeUp(launcher);
        onMain(() -> {
            assertTrue(launcher.isInState(LauncherState.ALL_APPS));
            assertEquals(View.VISIBLE, launcher.getAppsView().getVisibility());
            // titles() keeps only the BubbleTextView children, so this compares the order of the
            // app icons and nothing else.
            assertEquals(APPS, titles(launcher.getAppsView().findViewById(R.id.apps_list_view)));
        });
    }

    @Test
    public void searchShowsTheMatchingAppsAndAnEmptyQueryNone() throws Exception {
        Launcher launcher = startInDrawerMode();
        swipeUp(launcher);
        // "set" matches only SETTINGS among the titles. Since the query is lower case and the
        // title upper case, the match ignores case.
        search(launcher, "set");
        onMain(() -> {
            assertEquals(View.VISIBLE, launcher.getAppsView().findViewById(R.id.all_apps_search).getVisibility());
            assertEquals(Collections.singletonList("SETTINGS"),
                    titles(launcher.getAppsView().findViewById(R.id.apps_list_view_search)));
        });
        // An emptied query leaves the search list with no results rather than showing every app.
        search(launcher, "");
        onMain(() -> {
            assertEquals(Collections.emptyList(),
                    titles(launcher.getAppsView().findViewById(R.id.apps_list_view_search)));
            // Back leaves the search: the drawer's whole list shows again
            launcher.onBackPressed();
        });
        // Twenty frames put one second on the clock, so back's transition finishes before the
        // drawer is checked.
        advance(20);
        onMain(() -> {
            assertTrue(launcher.isInState(LauncherState.ALL_APPS));
            assertEquals(View.VISIBLE, launcher.getAppsView().findViewById(R.id.all_apps_content).getVisibility());
            assertEquals(APPS, titles(launcher.getAppsView().findViewById(R.id.apps_list_view)));
        });
    }

    @Test
    public void aTapOnAnAppStartsIt() throws Exception {
        Launcher launcher = startInDrawerMode();
        swipeUp(launcher);
        // A one-element array lets the main-thread lambda hand the view back, because a lambda can
        // only capture effectively final locals. The tests use the same device for every value
        // passed out of onMain.
        View[] icon = new View[1];
        onMain(() -> icon[0] = appIcon(launcher, "APP_GALLERY"));
        tap(launcher, icon[0]);
        // The started activity must be the component of the intent in the icon's item tag, which
        // ties the tap to that very app.
        onMain(() -> assertEquals(((ItemInfo) icon[0].getTag()).getIntent().getComponent(),
                shadowOf(launcher).getNextStartedActivity().getComponent()));
    }

    @Test
    public void colourFilterShowsTheAppsOfTheChosenColour() throws Exception {
        Launcher launcher = startInDrawerMode();
        swipeUp(launcher);
        // Index -1 taps the main button and 0 then taps the first sub button. Both centres come
        // from the filter view itself.
        tapColourFilter(launcher, -1);
        tapColourFilter(launcher, 0);
        onMain(() -> {
            assertTrue(launcher.getAppsView().hasEnterColorMode());
            // The first page of the filter's paged view is read; its title and list show all eight
            // apps grouped under Blue.
            ViewGroup page = (ViewGroup) ((ViewGroup) launcher.getAppsView()
                    .findViewById(R.id.all_apps_color_filter_paged_view)).getChildAt(0);
            // The placeholder icons of the apps are all blue
            assertEquals("Blue", ((TextView) page.findViewById(R.id.title_color_filter)).getText().toString());
            assertEquals(APPS, titles(page.findViewById(R.id.apps_list_view_color_filter)));
        });
    }

    @Test
    public void appDraggedFromTheDrawerToAFreeCellStaysThereAfterAReload() throws Exception {
        Launcher launcher = startInDrawerMode();
        swipeUp(launcher);
        // A finger held on the icon starts its drag; it moves to a free cell and lifts there
        long down = SystemClock.uptimeMillis();
        float[] from = new float[2];
        onMain(() -> {
            // The icon's centre on screen is copied out so that later lambdas, which run after the
            // drawer has moved away, still use the point where the finger went down.
            System.arraycopy(centreOnScreen(appIcon(launcher, "APP_BROWSER")), 0, from, 0, 2);
            finger(launcher, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        });
        // One second on the clock (20 frames of 50 ms) passes with the finger held down, for the
        // long press that starts the drag.
        advance(20);
        // Out of the icon's pop-up, the drawer gives way to the home screen
        for (int i = 1; i <= 5; i++) {
            // Five moves of 20 px take the finger 100 px below the icon (y = from[1] + 20, 40 …
            // 100), with one frame after each move.
            float y = from[1] + i * 20;
            onMain(() -> finger(launcher, down, MotionEvent.ACTION_MOVE, from[0], y));
            advance(1);
        }
        // Ten more frames let the drawer finish giving way before the workspace is read.
        advance(10);
        int[] cell = new int[2];
        float[] to = new float[2];
        onMain(() -> {
            // The drag must have reached the workspace's spring-loaded state before a target cell
            // can be chosen.
            assertTrue(launcher.isInState(LauncherState.SPRING_LOADED));
            CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
            // findCellForSpan fills cell with a vacant 1×1 position on the drop page, and the drop
            // then aims at that position.
            page.findCellForSpan(cell, 1, 1);
            int[] point = new int[2];
            page.cellToCenterPoint(cell[0], cell[1], point);
            int[] at = new int[2];
            page.getLocationOnScreen(at);
            // The page-relative centre plus the page's screen position gives a screen point, in
            // the same coordinates as from, so the interpolation below mixes like with like.
            to[0] = at[0] + point[0];
            to[1] = at[1] + point[1];
        });
        for (int i = 1; i <= 10; i++) {
            float step = i / 10f;
            // Each of the ten steps moves along a straight line from where the first moves ended,
            // 100 px below the icon, to the cell's centre. At step 0.5 the y is from[1] + 100 +
            // (to[1] - from[1] - 100) / 2, and step 1.0 lands exactly on to.
            onMain(() -> finger(launcher, down, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * step, from[1] + 100 + (to[1] - from[1] - 100) * step));
            advance(1);
        }
        // Lifting the finger at the cell's centre drops the icon there.
        onMain(() -> finger(launcher, down, MotionEvent.ACTION_UP, to[0], to[1]));
        advance(10);
        int[] screen = new int[1];
        onMain(() -> {
            assertTrue(launcher.isInState(LauncherState.NORMAL));
            CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
            // The screen id is kept because after the reload the page is looked up by that id, and
            // the same id is the SCREEN value in the database query.
            screen[0] = launcher.getWorkspace().getIdForScreen(page);
            assertEquals("APP_BROWSER", ((TextView) page.getChildAt(cell[0], cell[1])).getText().toString());
            // forceReload makes the model read the stored layout again, so the later checks see
            // what was saved and not the views left over from the drop.
            LauncherAppState.getInstance(launcher).getModel().forceReload();
        });
        // The model loads again on its own thread, then binds on the main one
        for (int i = 0; i < 40; i++) {
            // Forty rounds give four seconds on the clock and two seconds of real time for the
            // model thread to load and post its binding.
            advance(2);
            Thread.sleep(50);
        }
        onMain(() -> {
            CellLayout page = launcher.getWorkspace().getScreenWithId(screen[0]);
            assertEquals("APP_BROWSER", ((TextView) page.getChildAt(cell[0], cell[1])).getText().toString());
            // The Favorites table must also hold APP_BROWSER at that desktop screen and cell,
            // which shows that the drop was written to storage and not only drawn.
            try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                    new String[] {Favorites.TITLE}, Favorites.CONTAINER + " = ? AND " + Favorites.SCREEN
                            + " = ? AND " + Favorites.CELLX + " = ? AND " + Favorites.CELLY + " = ?",
                    new String[] {String.valueOf(Favorites.CONTAINER_DESKTOP), String.valueOf(screen[0]),
                            String.valueOf(cell[0]), String.valueOf(cell[1])}, null)) {
                // moveToFirst returns false when no row matched, so a drop that was never stored
                // fails here.
                assertTrue(c.moveToFirst());
                assertEquals("APP_BROWSER", c.getString(0));
            }
        });
    }

    @Test
    public void modeSettingsSwitchToTheDrawerAndBackReloadTheHomeScreen() throws Exception {
        Launcher launcher = startInDrawerMode();
        swipeUp(launcher);
        onMain(() -> {
            assertTrue(launcher.isInState(LauncherState.ALL_APPS));
            // Returns to the home screen without animation before the settings screen is used.
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        });
        applyMode(LauncherMode.Standard);
        // In drawer mode this swipe would open the drawer; after the switch it must leave the
        // launcher in NORMAL.
        swipeUp(launcher);
        onMain(() -> {
            assertTrue(LauncherModeManager.getInstance().isStandardMode());
            // The standard home screen again: the default workspace's hotseat and page
            assertEquals(4, launcher.getHotseat().getShortcutsAndWidgets().getChildCount());
            assertEquals(4, ((CellLayout) launcher.getWorkspace().getChildAt(0))
                    .getShortcutsAndWidgets().getChildCount());
            // and no drawer: a swipe up stays home
            assertTrue(launcher.isInState(LauncherState.NORMAL));
        });
    }

    @Test
    public void firstSwitchToTheDrawerShowsTheDefaultHomeScreen() throws Exception {
        Launcher launcher = startInDrawerMode();
        assertDefaultHomeScreen(launcher);
        Launcher[] again = new Launcher[1];
        // A second activity, built afterwards from the same stored layout, must show the same home
        // screen.
        onMain(() -> again[0] = Robolectric.buildActivity(Launcher.class).setup().get());
        // One second on the clock lets the new activity's load and binding finish.
        advance(20);
        assertDefaultHomeScreen(again[0]);
    }

    @Test
    public void aSwipeDownOnTheHomeScreenGoesWhereSlideDownIsSet() throws Exception {
        // The launcher's state starts with this application, as in a new process
        ReflectionHelpers.setField(LauncherAppState.INSTANCE, "mValue", null);
        Launcher launcher = start();
        // System UI hands its proxy in when it initializes the launcher's service
        List<Integer> toSystemUi = new ArrayList<>();
        // A plain Binder with a dynamic-proxy ISystemUiProxy attached under its descriptor.
        // queryLocalInterface then returns the proxy, so the launcher's calls stay in process and
        // can be recorded.
        android.os.Binder sysUi = new android.os.Binder();
        sysUi.attachInterface((ISystemUiProxy) java.lang.reflect.Proxy.newProxyInstance(
                ISystemUiProxy.class.getClassLoader(), new Class<?>[] {ISystemUiProxy.class},
                (proxy, method, args) -> {
                    // Records the masked action of each status bar touch event; every call to the
                    // proxy returns null.
                    if (method.getName().equals("onStatusBarTouchEvent")) {
                        toSystemUi.add(((MotionEvent) args[0]).getActionMasked());
                    }
                    return null;
                }), ISystemUiProxy.class.getName());
        android.os.Bundle init = new android.os.Bundle();
        // The binder goes under the key that setProxy is given in the bundle.
        init.putBinder(QuickStepContract.KEY_EXTRA_SYSUI_PROXY, sysUi);
        onMain(() -> SystemUiProxy.INSTANCE.get(launcher).setProxy(init));
        // Slide down: notification and control center (no global search app is installed)
        LauncherSharedPrefs.putInt(launcher, SlideDownTypeHelper.KEY_SLIDE_DOWN_TYPE, 6);
        swipeDown(launcher);
        // Only the down and the up reached System UI. Since every forwarded action is recorded,
        // none of the ten moves was forwarded.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), toSystemUi);
        // A global search app is installed with the system, and Slide down set to global search
        ComponentName searchApp = new ComponentName(Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH, "Search");
        // addActivityIfNotPresent returns the activity's info. FLAG_SYSTEM on its application is
        // what ResolvingSearchManager looks for.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(searchApp).applicationInfo.flags
                |= ApplicationInfo.FLAG_SYSTEM;
        // The filter makes the activity answer the query for the global search intent.
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(searchApp,
                new IntentFilter(SearchManager.INTENT_ACTION_GLOBAL_SEARCH));
        // The system tells the launcher, holding the permission its receiver asks of senders
        shadowOf(launcher.getApplication()).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        // The broadcast names the search app's package in a package: URI.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", searchApp.getPackageName(), null)));
        LauncherSharedPrefs.putInt(launcher, SlideDownTypeHelper.KEY_SLIDE_DOWN_TYPE, 5);
        // The launcher takes the news on a worker thread
        advance(2);
        Thread.sleep(300);
        swipeDown(launcher);
        // Another 300 ms of real time, then one second on the clock, let work started off the main
        // thread and posted back finish before the started activity is read.
        Thread.sleep(300);
        advance(20);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started.getAction());
        assertEquals(searchApp, started.getComponent());
        // The list still holds only the first gesture's down and up, so the global search swipe
        // sent nothing to System UI.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), toSystemUi);
    }

    /** The default workspace: its four apps in the dock, and the first page's four in its bottom row. */
    private static void assertDefaultHomeScreen(Launcher launcher) {
        onMain(() -> {
            List<String> dock = new ArrayList<>();
            List<String> page = new ArrayList<>();
            CellLayout first = (CellLayout) launcher.getWorkspace().getChildAt(0);
            for (int x = 0; x < 4; x++) {
                // The dock's icons show no label: their items hold the titles
                dock.add(String.valueOf(((ItemInfo) launcher.getHotseat().getChildAt(x, 0).getTag()).title));
                // Reads cell (x, 5) of the first page for each of the four columns; the hotseat's
                // icons are read from row 0.
                page.add(String.valueOf(((TextView) first.getChildAt(x, 5)).getText()));
            }
            assertEquals(Arrays.asList("DIAL", "APP_MESSAGING", "APP_BROWSER", "STILL_IMAGE_CAMERA"), dock);
            assertEquals(Arrays.asList("SETTINGS", "APP_CONTACTS", "APP_GALLERY", "APP_CALENDAR"), page);
        });
    }

    /** The launcher started as the start command does, then set to drawer mode in its settings. */
    private static Launcher startInDrawerMode() throws Exception {
        Launcher launcher = start();
        applyMode(LauncherMode.Drawer);
        // Fails early when the settings flow did not switch the mode, instead of failing later in
        // a drawer check.
        assertTrue(LauncherModeManager.getInstance().isInDrawerMode());
        return launcher;
    }

    /** The launcher started as the start command does, with the default workspace's apps. */
    private static Launcher start() throws Exception {
        // The apps are installed before the activity is built, so the launcher's first load finds
        // them.
        StartScreen.installDefaultWorkspaceApps();
        Launcher[] started = new Launcher[1];
        // Robolectric's setup() takes the activity through create, start, resume and making it
        // visible.
        onMain(() -> started[0] = Robolectric.buildActivity(Launcher.class).setup().get());
        // Five frames, 250 ms on the clock, let the first load's posted work run.
        advance(5);
        return started[0];
    }

    /**
     * In the mode settings screen: picks the mode, applies it and confirms; the launcher switches
     * and reloads, and the screen goes home.
     */
    private static void applyMode(LauncherMode mode) throws Exception {
        Activity[] settings = new Activity[1];
        onMain(() -> settings[0] = Robolectric.buildActivity(LauncherModeSettingActivity.class).setup().get());
        onMain(() -> tapInWindow(settings[0].getWindow(), settings[0].findViewById(
                mode == LauncherMode.Drawer ? R.id.drawer_mode_layout : R.id.standard_mode_layout)));
        advance(2);
        onMain(() -> tapInWindow(settings[0].getWindow(), settings[0].findViewById(R.id.btn_apply)));
        advance(2);
        onMain(() -> {
            // The apply button opens a confirmation dialog. Its positive button is tapped through
            // the dialog's own window, because it is not in the activity's window.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            tapInWindow(dialog.getWindow(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        });
        // The switch runs on the model's and the IO threads
        for (int i = 0; i < 100 && !settings[0].isFinishing(); i++) {
            // Each round adds 100 ms on the clock and 50 ms of real time. At most 100 rounds, or
            // five seconds of real waiting, are spent, and the loop ends as soon as the settings
            // screen is finishing.
            advance(2);
            Thread.sleep(50);
        }
        // Finishing alone is not enough: the screen must also have started the home intent, which
        // is how it goes home.
        Intent home = shadowOf(settings[0]).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        advance(20);
    }

    /** A swipe up over the home screen's pages, as a finger does. */
    private static void swipeUp(Launcher launcher) {
        // Forty frames, two seconds on the clock, let earlier work settle before the gesture
        // starts.
        advance(40);
        onMain(() -> {
            View root = launcher.getWindow().getDecorView();
            float x = root.getWidth() / 2f;
            // The swipe starts at 60% of the decor view's height and rises 8% per move. Six moves
            // 16 ms apart end at 60% − 48% = 12% of the height.
            float y = root.getHeight() * 0.6f;
            float step = root.getHeight() * 0.08f;
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 6; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16,
                        MotionEvent.ACTION_MOVE, x, y - i * step, 0));
            }
            // The up is at the last move's point, 112 ms after the down.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 7 * 16, MotionEvent.ACTION_UP,
                    x, y - 6 * step, 0));
        });
        advance(30);
    }

    /** A finger's swipe down through the window from (160, 120) by 250 px in ten moves. */
    private static void swipeDown(Launcher launcher) {
        advance(40);
        // A single down time is shared by every event of the gesture.
        long down = SystemClock.uptimeMillis();
        onMain(() -> finger(launcher, down, MotionEvent.ACTION_DOWN, 160, 120));
        for (int i = 1; i <= 10; i++) {
            // y runs 145, 170 … 370 in 25 px steps, and the up at 370 matches the tenth move.
            float y = 120 + i * 25;
            // The clock moves 16 ms before each move without idling the loopers, so the events
            // carry rising times within one gesture.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            onMain(() -> finger(launcher, down, MotionEvent.ACTION_MOVE, 160, y));
        }
        onMain(() -> finger(launcher, down, MotionEvent.ACTION_UP, 160, 370));
        advance(30);
    }

    /**
     * Types the query in the drawer's search box; the first time it taps the box, and the
     * keyboard comes up as the system shows it (Robolectric has no input method window).
     */
    private static void search(Launcher launcher, String query) throws InterruptedException {
        boolean[] searching = new boolean[1];
        // Search mode decides whether the box still needs the tap that opens it; later calls, such
        // as the empty query, skip the tap.
        onMain(() -> searching[0] = launcher.getAppsView().hasEnterSearchMode());
        if (!searching[0]) {
            tap(launcher, launcher.getAppsView().findViewById(R.id.search_box_input));
            onMain(() -> {
                // A 200 ms IME insets animation with a 200 px bottom inset is dispatched by hand
                // to the launcher's root view. Prepare and start happen now, and the end is posted
                // 200 ms later, which the advance(6) below (300 ms) runs.
                WindowInsetsAnimation ime = new WindowInsetsAnimation(WindowInsets.Type.ime(), null, 200);
                View root = launcher.findViewById(R.id.launcher);
                root.dispatchWindowInsetsAnimationPrepare(ime);
                root.dispatchWindowInsetsAnimationStart(ime,
                        new WindowInsetsAnimation.Bounds(Insets.NONE, Insets.of(0, 0, 0, 200)));
                root.postDelayed(() -> root.dispatchWindowInsetsAnimationEnd(ime), 200);
            });
        }
        advance(6);
        // setText notifies the edit text's text watchers, as typing does.
        onMain(() -> ((COUISearchBar) launcher.getAppsView().findViewById(R.id.search_box_input))
                .getSearchEditText().setText(query));
        advance(20);
    }

    /** Taps the colour filter's main button (index -1) or the sub button of the index. */
    private static void tapColourFilter(Launcher launcher, int index) {
        onMain(() -> {
            OplusColorFilterContainerView filter =
                    launcher.getAppsView().findViewById(R.id.color_filter_container_view);
            int[] at = new int[2];
            filter.getLocationInWindow(at);
            // The x is the main button's centre for index -1 and a sub button's centre otherwise;
            // the y is always the main button's centre.
            tapAt(launcher.getWindow(),
                    at[0] + (index < 0 ? filter.getMainButtonCenterX() : filter.getSubButtonCenterX(index)),
                    at[1] + filter.getMainButtonCenterY());
        });
        advance(20);
    }

    /** A finger's tap at the middle of the view, through its window. */
    private static void tapInWindow(android.view.Window window, View view) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the window's decor view.
        view.getLocationInWindow(at);
        tapAt(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap at the point of the window. */
    private static void tapAt(android.view.Window window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up's event time is 50 ms after the down's, at the same point, though the clock
        // itself does not move.
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The drawer list's icon of the app with the title. */
    private static View appIcon(Launcher launcher, String title) {
        ViewGroup list = launcher.getAppsView().findViewById(R.id.apps_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // contentEquals compares against the CharSequence text as it is, without converting it
            // to a String.
            if (child instanceof BubbleTextView && title.contentEquals(((BubbleTextView) child).getText())) {
                return child;
            }
        }
        // A missing icon fails the test with its title as the message.
        throw new AssertionError(title);
    }

    /** A finger's tap through the window at the view's centre on the screen. */
    private static void tap(Launcher launcher, View view) throws InterruptedException {
        // Taps closer than the launcher's fast-click window (200 ms of wall time) are ignored
        Thread.sleep(300);
        onMain(() -> tapInWindow(launcher.getWindow(), view));
        advance(20);
    }

    private static float[] centreOnScreen(View view) {
        // Screen coordinates, not window ones: the drag test mixes this point with cell centres it
        // also computes on screen.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** One event of a finger that went down at the time, dispatched to the window. */
    private static void finger(Launcher launcher, long down, int action, float x, float y) {
        // The time is never earlier than the gesture's down time, and as the clock moves between
        // calls, later events carry later times.
        long now = Math.max(down, SystemClock.uptimeMillis());
        launcher.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0));
    }

    /** The titles of the app icons the list shows, in order. */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof BubbleTextView) {
                titles.add(((BubbleTextView) list.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }

    private static void onMain(Runnable runnable) {
        // runOnMainSync blocks until the runnable has run on the main thread, so the values it
        // writes into the arrays are ready right after it returns.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(runnable);
    }

    /** Lets the frames of 50 ms pass, each running what the loopers have queued. */
    private static void advance(int frames) {
        for (int i = 0; i < frames; i++) {
            // Each frame moves the clock 50 ms and then idles the loopers, so delayed posts come
            // due in order; advance(20) covers one second.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            RunningLoopers.idle();
        }
    }
}
