/*
 * Robolectric tests that drive the home screen activity through dispatched touch events and check
 * its edit mode: the toggle bar and its layout, effect and widget sheets, the page preview, widget
 * placement and removal, and the pop-ups of icons and widgets. Each test calls start(), which
 * installs the default apps and a clock widget provider and then builds the activity. It then
 * works through the shared helpers: main() runs a block on the main thread and idle() drains the
 * loopers. tap, press, longPress and longPressEmptyCell build MotionEvents from the views'
 * on-screen geometry, sleeping first so transitions and the click throttle let them through.
 * Results are read from views, started intents, dialogs and the launcher's content provider (rows,
 * screenRows). Static state that outlives a test is cleared after each one, and two system
 * properties are set for the whole class and removed after it.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.launcher.togglebar.animation.ToggleSpringAnimationManager;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Edit mode (the toggle bar), the page preview, widgets and the home icon's pop-up. */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = StartScreen.ResolvingLauncherApps.class,
        // The image library is loaded as the device's runtime does: its native part is the host's
        instrumentedPackages = "com.oplus.basecommon.util")
public class EditModeTest {

    /**
     * Runs once before any test in the class, so every activity built here gets an activity
     * context and real bound services; the properties are JVM-wide, which is why the after-class
     * method removes them.
     */
    @BeforeClass
    public static void activityContextsAndRealServices() {
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Removes both properties once the class is done, so later test classes in the same JVM run
     * with Robolectric's defaults.
     */
    @AfterClass
    public static void clearProperties() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The application's start registers the monitors once a process: the next test starts anew. */
    @org.junit.After
    public void clear() {
        // The global dependency container is a process-wide singleton; destroying it lets the next
        // test's application start register its objects again instead of finding them already
        // registered.
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        // The click throttles' last clicks, of the clocks that the next test starts anew
        com.oplus.basecommon.util.ClickUtils.reset();
        // Besides reset(), the static last click time is zeroed by reflection, so the first tap of
        // the next test is not measured against this test's clock. The stability monitor
        // singleton's aggregator list is also emptied, so it carries no entries from this test's
        // launcher into the next.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.oplus.basecommon.util.ClickUtils.class, "mLastClickTime", 0L);
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }

    @Test
    public void longPressOnEmptyWorkspaceEntersEditModeAndBackLeavesIt() throws Exception {
        Launcher launcher = start();
        // Records the dock icons' on-screen rectangles before edit mode, so the same call after
        // leaving it can show that nothing moved or stayed scaled.
        String dock = dock(launcher);
        // A long press on a free cell puts the launcher in TOGGLE_BAR, the state checked right
        // below.
        longPressEmptyCell(launcher);
        main(() -> {
            assertTrue(launcher.isInState(LauncherState.TOGGLE_BAR));
            // Each of the five toggle items must be shown, which means the view and all its
            // ancestors are visible; a missing item makes findViewById return null and the test
            // fails.
            for (int id : new int[] {R.id.toggle_item_wallpaper, R.id.toggle_item_widget,
                    R.id.toggle_item_layout, R.id.toggle_item_effect, R.id.toggle_item_settings}) {
                assertTrue(launcher.findViewById(id).isShown());
            }
            // Back is pressed on the main thread, but the state change animates, so idle() runs it
            // before NORMAL is checked.
            launcher.onBackPressed();
        });
        idle();
        main(() -> assertTrue(launcher.isInState(LauncherState.NORMAL)));
        // The hotseat, shrunk with the page in edit mode, is back at full scale with its icons in place
        assertEquals(1f, launcher.getHotseat().getScaleX(), 0.001f);
        // The dock string joins every icon's rectangle in child order, so equality fails on any
        // moved, resized, added or lost icon.
        assertEquals(dock, dock(launcher));
    }

    /** The spring into edit mode, ended before its first frame and entered again, keeps one end listener. */
    @Test
    public void theToggleSpringEnteredAgainAfterAnEarlyEndKeepsOneEndListener() throws Exception {
        Launcher launcher = start();
        main(() -> {
            // A fresh manager built on the main thread, so its spring starts with no listeners
            // from the launcher's own entries.
            ToggleSpringAnimationManager springs = new ToggleSpringAnimationManager(launcher);
            // Two rounds, each entering the spring and then calling the scale animation's c(),
            // with no looper idle in between, so no animation frame runs.
            for (int enter = 0; enter < 2; enter++) {
                springs.enterToggleStateWithSpring(0.5f, 0.4f, 0.89f);
                springs.getEnterToggleSpringAnimScale().c();
            }
            // Null slots in endListeners are skipped, so only registered listeners are counted;
            // exactly one must be left after the two entries, so the second entry has not added a
            // duplicate.
            int listeners = 0;
            for (Object listener : springs.getEnterToggleSpringAnimScale().endListeners) {
                if (listener != null) {
                    listeners++;
                }
            }
            assertEquals(1, listeners);
        });
    }

    /** The places of the dock's icons on the screen. */
    static String dock(Launcher launcher) {
        // Filled inside main(); runOnMainSync waits for the block, so the builder is complete when
        // it is read after it.
        StringBuilder places = new StringBuilder();
        main(() -> {
            ViewGroup items = launcher.getHotseat().getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                android.graphics.Rect place = new android.graphics.Rect();
                // The clipped visible rectangle in the root view's coordinates, which follows any
                // scale or translation on the hotseat or its parents.
                items.getChildAt(i).getGlobalVisibleRect(place);
                // Rect.toString plus a space per icon, e.g. two icons give two rectangles
                // separated by spaces, so one string comparison covers count, order and every
                // edge.
                places.append(place).append(' ');
            }
        });
        return places.toString();
    }

    @Test
    public void editModeOptionsOpenWhatTheyName() throws Exception {
        Launcher launcher = start();
        // A bare package entry (name and ApplicationInfo only) is put in the package manager
        // before the wallpaper option is tapped, which is then expected to start
        // ACTION_SET_WALLPAPER.
        installPackage("com.oplus.wallpapers");
        longPressEmptyCell(launcher);
        // getNextStartedActivity removes the intent it returns, so each assertion reads only the
        // activity started by the tap just before it.
        click(launcher, R.id.toggle_item_settings);
        main(() -> assertEquals(com.android.launcher.settings.LauncherSettingsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName()));
        click(launcher, R.id.toggle_item_wallpaper);
        main(() -> assertEquals(android.content.Intent.ACTION_SET_WALLPAPER,
                shadowOf(launcher).getNextStartedActivity().getAction()));
        click(launcher, R.id.toggle_item_layout);
        // Views found on the main thread are handed out through one-element arrays, because a
        // lambda cannot assign a local variable.
        View[] choice = new View[2];
        main(() -> {
            assertTrue(launcher.getToggleBarManager().getTopState()
                    instanceof com.android.launcher.togglebar.state.ToggleBarLayoutState);
            // Index 1 is the second row of the layout dialog's list; the dialog must be the latest
            // one shown, or findViewById finds nothing and the cast or getChildAt fails.
            choice[0] = ((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).getChildAt(1);
            choice[1] = launcher.getToggleBarManager().getToggleToolbar().findViewById(R.id.apply);
        });
        // A tap on a grid choice in the layout sheet's window previews it, Apply makes it the home screen's
        tap(launcher, choice[0]);
        // eventually() polls up to 100 times, 100 ms apart, so the preview has about ten seconds
        // to give page 0 five columns.
        eventually(() -> ((CellLayout) launcher.getWorkspace().getChildAt(0)).getCountX() == 5);
        tap(launcher, choice[1]);
        // Only Apply stores the grid: the first value of the current layout settings must become
        // 5.
        eventually(() -> UiConfig.getCurrentLayoutSettings(launcher)[0] == 5);
        // Edit mode is entered again with a fresh long press before the effect option is tapped.
        longPressEmptyCell(launcher);
        click(launcher, R.id.toggle_item_effect);
        main(() -> assertTrue(launcher.getToggleBarManager().getTopState()
                instanceof com.android.launcher.togglebar.state.ToggleBarEffectState));
        // Back on the main thread, then idle() runs its transition before the widget option is
        // tapped.
        main(() -> launcher.onBackPressed());
        idle();
        click(launcher, R.id.toggle_item_widget);
        main(() -> {
            assertTrue(launcher.getToggleBarManager().getTopState()
                    instanceof com.android.launcher.togglebar.state.ToggleBarWidgetState);
            com.android.launcher3.widget.WidgetCell cell =
                    (com.android.launcher3.widget.WidgetCell) launcher.findViewById(R.id.widget_cell_id);
            assertTrue(cell.isShown());
            // The first widget cell shows the clock provider that start() installed through
            // installWidgetProvider().
            assertEquals("app1.ClockWidget", cell.getWidgetItem().widgetInfo.provider.getClassName());
        });
    }

    @Test
    @Config(qualifiers = "land")
    public void gridAppliedInLandscapeKeepsTheDocksIconsInItsColumn() throws Exception {
        Launcher launcher = start();
        // The dock's ItemInfo objects are taken before the grid change; the same objects are read
        // after it, so their screenId is the value the model holds then.
        java.util.List<com.android.launcher3.model.data.ItemInfo> dock = new java.util.ArrayList<>();
        main(() -> {
            ViewGroup items = launcher.getHotseat().getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                dock.add((com.android.launcher3.model.data.ItemInfo) items.getChildAt(i).getTag());
            }
        });
        longPressEmptyCell(launcher);
        click(launcher, R.id.toggle_item_layout);
        View[] choice = new View[2];
        main(() -> {
            // Same lookup as in the portrait test: the second grid row of the layout dialog and
            // the toolbar's Apply button.
            choice[0] = ((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).getChildAt(1);
            choice[1] = launcher.getToggleBarManager().getToggleToolbar().findViewById(R.id.apply);
        });
        tap(launcher, choice[0]);
        tap(launcher, choice[1]);
        eventually(() -> UiConfig.getCurrentLayoutSettings(launcher)[0] == 5);
        // Extra idle after the setting is stored, so the rows the model rewrites are saved before
        // they are read.
        idle();
        // The landscape dock is a column of five cells, its first slot at the bottom (row 4)
        for (com.android.launcher3.model.data.ItemInfo info : dock) {
            // In the hotseat screenId is the slot; the expected string is CONTAINER_HOTSEAT,
            // column 0 and row 4 minus the slot, e.g. slot 0 gives row 4 and slot 3 gives row 1.
            assertEquals(com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT + " 0 " + (4 - info.screenId),
                    WorkspaceDropTest.row(launcher, info.id));
        }
    }

    @Test
    public void anEffectPickedAndAppliedOnANewHomeScreenIsSavedAndSet() throws Exception {
        Launcher launcher = start();
        longPressEmptyCell(launcher);
        click(launcher, R.id.toggle_item_effect);
        // No effect is set on a new home screen; a swipe on the list brings its second entry, the cylinder
        androidx.recyclerview.widget.RecyclerView list = effects(launcher);
        // The list's top-left corner on the screen, read on the main thread before the swipe is
        // built from it.
        int[] on = new int[2];
        main(() -> list.getLocationOnScreen(on));
        // press() starts at the list's centre, holds for no time and moves in ten steps to one
        // pixel inside its left edge at half its height, a leftward swipe across the list.
        press(launcher, list, 0, () -> { }, new float[] {on[0] + 1, on[1] + list.getHeight() / 2f});
        // The view holder at adapter position 1 is the list's second entry, found only if the
        // swipe laid it out; otherwise findViewHolderForAdapterPosition returns null and the tap
        // fails.
        tap(launcher, list.findViewHolderForAdapterPosition(1).itemView);
        tap(launcher, launcher.getToggleBarManager().getToggleToolbar().findViewById(R.id.apply));
        String cylinder = com.android.launcher.effect.EffectSetting.CYLINDER_EFFECT_CLASS_NAME;
        main(() -> {
            // The applied effect is checked both as the effect class the setting reports and as
            // the string saved under DESK_EFFECT_KEY in the launcher's preferences.
            assertEquals(cylinder, com.android.launcher.effect.EffectSetting.getWpEffectClassName());
            assertEquals(cylinder, com.android.common.util.LauncherSharedPrefs.getLauncherPrefs(launcher)
                    .getString(com.android.launcher.effect.EffectSetting.DESK_EFFECT_KEY, null));
        });
    }

    /** The effect list of the edit mode's open effect sheet. */
    static androidx.recyclerview.widget.RecyclerView effects(Launcher launcher) {
        // The cast needs the effect sheet to be the top toggle bar state; any other top state
        // throws a ClassCastException.
        androidx.recyclerview.widget.RecyclerView[] list = new androidx.recyclerview.widget.RecyclerView[1];
        main(() -> list[0] = ((com.android.launcher.togglebar.state.ToggleBarEffectState)
                launcher.getToggleBarManager().getTopState()).getUiController().getContentView()
                .findViewById(R.id.recycler_view));
        return list[0];
    }

    @Test
    public void editModeAddsAPageForADroppedIconAndStripsTheEmptyOne() throws Exception {
        Launcher launcher = start();
        longPressEmptyCell(launcher);
        // In edit mode the workspace shows two pages: the page with the default icons and an extra
        // empty one.
        main(() -> assertEquals(2, launcher.getWorkspace().getChildCount()));
        View[] icon = new View[1];
        // The first icon of the first page, the one the drag below moves.
        main(() -> icon[0] = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets().getChildAt(0));
        // The icon is carried to the extra empty page as the page turns under it
        main(() -> launcher.getWorkspace().setCurrentPage(1));
        idle();
        WorkspaceDropTest.drag(launcher, icon[0], (CellLayout) launcher.getWorkspace().getChildAt(1), 0, 0);
        // Leaving edit mode keeps page 1 because it now holds the icon, so the count is still two.
        main(() -> launcher.onBackPressed());
        idle();
        main(() -> {
            // The page the icon was dropped on stays, the extra empty page is stripped
            assertEquals(2, launcher.getWorkspace().getChildCount());
            // The icon's saved screen is the id of page index 1, so the model moved it with the
            // view.
            assertEquals(launcher.getWorkspace().getScreenIdForPageIndex(1), ((com.android.launcher3.model.data.ItemInfo) icon[0].getTag()).screenId);
        });
        // The screens table has one row per page left after the empty page is stripped: two.
        assertEquals(2, screenRows(launcher));
    }

    @Test
    public void pagePreviewShowsThePagesAndGoesToThePickedOne() throws Exception {
        Launcher launcher = start();
        longPressEmptyCell(launcher);
        View[] icon = new View[4];
        main(() -> {
            // The first four icons of the first page, in child order, each later selected by a
            // tap.
            for (int i = 0; i < icon.length; i++) {
                icon[i] = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets().getChildAt(i);
            }
        });
        // A tap on an icon in edit mode selects it, in the page preview; two make a folder
        tap(launcher, icon[0]);
        tap(launcher, icon[1]);
        main(() -> {
            assertTrue(launcher.isInState(LauncherState.PAGE_PREVIEW));
            // The toolbar title counts the selection: two taps give "2 selected".
            assertEquals("2 selected", ((android.widget.TextView) launcher.getToggleBarManager().getToggleToolbar().findViewById(R.id.second_page_title)).getText().toString());
        });
        click(launcher, R.id.ll_form_folder);
        main(() -> {
            ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
            com.android.launcher3.folder.FolderIcon folder = null;
            // The last FolderIcon child of the page wins; if none was made, folder stays null and
            // the next line throws.
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i) instanceof com.android.launcher3.folder.FolderIcon) folder = (com.android.launcher3.folder.FolderIcon) items.getChildAt(i);
            }
            // The folder holds the two selected icons' items in the order they were tapped.
            assertEquals(java.util.Arrays.asList(icon[0].getTag(), icon[1].getTag()), folder.getFolderInfo().getContents());
        });
        tap(launcher, icon[2]);
        tap(launcher, icon[3]);
        View[] page = new View[1];
        main(() -> {
            assertTrue(launcher.isInState(LauncherState.PAGE_PREVIEW));
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView)
                    ((android.view.ViewGroup) launcher.findViewById(R.id.page_preview_list_container)).getChildAt(0);
            assertTrue(list.isShown());
            // The preview list has one row per workspace page, so every page has a row laid out.
            assertEquals(launcher.getWorkspace().getChildCount(), list.getChildCount());
            // The last row, the last page; tapping it makes that page the workspace's next page.
            page[0] = list.getChildAt(list.getChildCount() - 1);
        });
        tap(launcher, page[0]);
        // getNextPage is the page the workspace is moving to, so this holds before the scroll
        // ends.
        main(() -> assertEquals(launcher.getWorkspace().getChildCount() - 1, launcher.getWorkspace().getNextPage()));
        // The selected apps' uninstall asks first
        click(launcher, R.id.ll_remove);
        android.app.Dialog[] confirm = new android.app.Dialog[1];
        View[] check = new View[1];
        View[] cancel = new View[1];
        main(() -> {
            confirm[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(confirm[0].isShowing());
            // The check box of the first row in the uninstall dialog's list of selected apps.
            check[0] = ((ViewGroup) confirm[0].findViewById(androidx.appcompat.R.id.select_dialog_listview)).getChildAt(0).findViewById(R.id.check_box);
            cancel[0] = confirm[0].findViewById(android.R.id.button2);
        });
        // A tap on a row's check box leaves its app out; cancel closes the dialog and uninstalls none
        tap(launcher, check[0]);
        // Two apps (icons 2 and 3) were selected; unchecking one leaves 1, so the title is the
        // plural string for quantity 1.
        main(() -> assertEquals(launcher.getResources().getQuantityString(R.plurals.uninstall_panel_apps_title_plurals, 1, 1),
                ((android.widget.TextView) confirm[0].findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
        // button2 is the dialog's negative button; after it no activity may have been started.
        tap(launcher, cancel[0]);
        main(() -> {
            assertTrue(!confirm[0].isShowing());
            assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        });
    }

    @Test
    public void aPageHeldInThePagePreviewAndDraggedOverTheNextSwapsThemAndLeavesTheRowsReusable() throws Exception {
        Launcher launcher = start();
        longPressEmptyCell(launcher);
        View[] icon = new View[1];
        main(() -> icon[0] = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets().getChildAt(0));
        // Tapping one icon in edit mode selects it, which opens the page preview.
        tap(launcher, icon[0]);
        androidx.recyclerview.widget.RecyclerView[] list = new androidx.recyclerview.widget.RecyclerView[1];
        View[] first = new View[1];
        float[][] at = new float[2][];
        main(() -> {
            assertTrue(launcher.isInState(LauncherState.PAGE_PREVIEW));
            list[0] = (androidx.recyclerview.widget.RecyclerView)
                    ((ViewGroup) launcher.findViewById(R.id.page_preview_list_container)).getChildAt(0);
            first[0] = launcher.getWorkspace().getChildAt(0);
            // The centres of the first two preview rows on the screen, used as the drag's start
            // and end.
            for (int i = 0; i < 2; i++) {
                android.graphics.Rect place = new android.graphics.Rect();
                list[0].getChildAt(i).getGlobalVisibleRect(place);
                at[i] = new float[] {place.exactCenterX(), place.exactCenterY()};
            }
        });
        // The first page is held past the long press and carried over the second, then let go
        SystemClock.sleep(600);
        // One down time shared by every event of the gesture, so the views treat them as one touch
        // sequence.
        long down = SystemClock.uptimeMillis();
        main(() -> list[0].getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0][0], at[0][1], 0)));
        // The list scrolls, so the press shows after the tap timeout and the long press follows it
        for (int wait = 0; wait < 2; wait++) {
            SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 100);
            idle();
        }
        // Ten moves along x at the first row's height: step k is at x0 + (x1 - x0) * k / 10, e.g.
        // rows centred at 100 and 300 put step 5 at 200.
        for (int step = 1; step <= 10; step++) {
            float x = at[0][0] + (at[1][0] - at[0][0]) * step / 10f;
            main(() -> list[0].getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at[0][1], 0)));
            SystemClock.sleep(50);
            idle();
        }
        // Lifted at the second row's centre; the 2 s sleep below lets the swap and the rows' move
        // animations end.
        main(() -> list[0].getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[1][0], at[1][1], 0)));
        SystemClock.sleep(2000);
        idle();
        main(() -> {
            // The page object that was first is now at index 1, so the two pages have swapped.
            assertEquals(first[0], launcher.getWorkspace().getChildAt(1));
            // The page that made way has finished its move: the list may reuse its row again
            for (int i = 0; i < list[0].getChildCount(); i++) {
                // Every laid-out row's view holder must be recyclable again once its move has
                // finished.
                assertTrue(list[0].getChildViewHolder(list[0].getChildAt(i)).isRecyclable());
            }
        });
    }

    @Test
    public void widgetPickedInThePickerIsPlacedAndShows() throws Exception {
        Launcher launcher = start();
        // The widget service as the launcher's window sees it: the home app may bind widgets
        org.robolectric.shadows.ShadowAppWidgetManager service =
                shadowOf(android.appwidget.AppWidgetManager.getInstance(launcher));
        // The first widget in the picker's list is registered as an installed provider on the
        // shadow of the launcher's own AppWidgetManager.
        service.addInstalledProvider(launcher.getModel().mBgDataModel.widgetsModel
                .getWidgetsListForPicker().get(0).mWidgets.get(0).widgetInfo);
        // With binding allowed, the shadow lets the launcher bind a widget id without a permission
        // step.
        service.setAllowedToBindAppWidgets(true);
        longPressEmptyCell(launcher);
        click(launcher, R.id.toggle_item_widget);
        click(launcher, R.id.widget_cell_id);
        main(() -> {
            for (int pg = 0; pg < launcher.getWorkspace().getChildCount(); pg++) {
                CellLayout pp = (CellLayout) launcher.getWorkspace().getChildAt(pg);
            }
            // The last AppWidgetHostView child of the first page is taken as the placed widget.
            CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
            android.appwidget.AppWidgetHostView host = null;
            for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
                View v = page.getShortcutsAndWidgets().getChildAt(i);
                if (v instanceof android.appwidget.AppWidgetHostView) host = (android.appwidget.AppWidgetHostView) v;
            }
            assertEquals("app1.ClockWidget", host.getAppWidgetInfo().provider.getClassName());
            assertTrue(host.isShown());
            // The widget's item id, looked up as a row of the favorites table by _id; moveToFirst
            // is true only if the row was saved.
            int id = ((com.android.launcher3.model.data.LauncherAppWidgetInfo) host.getTag()).id;
            try (android.database.Cursor c = launcher.getContentResolver().query(
                    com.android.launcher3.LauncherSettings.Favorites.CONTENT_URI, null,
                    "_id = ?", new String[] {String.valueOf(id)}, null)) {
                assertTrue(c.moveToFirst());
            }
        });
    }

    @Test
    public void longPressOnAWidgetLiftsItWithItsPopupADragMovesItAndRenameNamesIt() throws Exception {
        Launcher launcher = start();
        // Placing the widget goes through edit mode; the assertion below shows the launcher is
        // back in NORMAL.
        com.android.launcher3.widget.LauncherAppWidgetHostView widget = placeWidget(launcher);
        main(() -> assertTrue(launcher.isInState(LauncherState.NORMAL)));
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        int id = ((com.android.launcher3.model.data.ItemInfo) widget.getTag()).id;
        int[] empty = new int[2];
        float[] to = new float[2];
        main(() -> {
            // findCellForSpan fills empty with the origin of a free 2 by 2 area; its centre in
            // page coordinates plus the page's screen location gives the target on the screen.
            page.findCellForSpan(empty, 2, 2);
            int[] at = new int[2];
            page.regionToCenterPoint(empty[0], empty[1], 2, 2, at);
            int[] on = new int[2];
            page.getLocationOnScreen(on);
            to[0] = on[0] + at[0];
            to[1] = on[1] + at[1];
        });
        // Held, the widget is lifted with its pop-up; the finger carries it on to empty cells
        press(launcher, widget, ViewConfiguration.getLongPressTimeout() + 100, () -> {
            assertTrue(launcher.getDragController().isDragging());
            assertTrue(entry(launcher, "Rename").isShown());
        }, to);
        SystemClock.sleep(600);
        idle();
        main(() -> {
            // After the drop the widget view is the child at the free area's origin cell.
            assertEquals(widget, page.getChildAt(empty[0], empty[1]));
            assertTrue(widget.isShown());
        });
        idle();
        // The saved row has the desktop container and the new cell; row() is read after an idle so
        // the write has been made.
        assertEquals(com.android.launcher3.LauncherSettings.Favorites.CONTAINER_DESKTOP + " " + empty[0] + " " + empty[1],
                WorkspaceDropTest.row(launcher, id));
        // Its pop-up's Rename asks for a name: typed into the field a tap focuses, it is saved
        press(launcher, widget, ViewConfiguration.getLongPressTimeout() + 100);
        press(launcher, entry(launcher, "Rename"), 50);
        android.app.Dialog[] rename = new android.app.Dialog[1];
        main(() -> rename[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog());
        tap(launcher, rename[0].findViewById(R.id.edit_splitscreen_rename));
        main(() -> {
            // The virtual keyboard's character map turns "Desk" into key events, sent to the
            // dialog's decor view so they reach the field the tap focused.
            for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Desk".toCharArray())) {
                rename[0].getWindow().getDecorView().dispatchKeyEvent(key);
            }
        });
        // button1 is the positive button, which saves the name.
        tap(launcher, rename[0].findViewById(android.R.id.button1));
        // The widget is back in its cell, with the new name for its title
        main(() -> {
            assertEquals("Desk", widget.getSelfTitle().getText().toString());
            assertTrue(widget.getSelfTitle().isShown());
        });
    }

    @Test
    public void aTapOnAWidgetsDeleteIconInEditModeRemovesIt() throws Exception {
        Launcher launcher = start();
        com.android.launcher3.widget.LauncherAppWidgetHostView widget = placeWidget(launcher);
        int id = ((com.android.launcher3.model.data.ItemInfo) widget.getTag()).id;
        // Edit mode draws the delete icon on the widget, so it must be entered before the tap.
        longPressEmptyCell(launcher);
        main(() -> assertTrue(launcher.isInState(LauncherState.TOGGLE_BAR)));
        // The delete icon the widget draws in edit mode, at its corner on the (shrunk) page
        tapAt(widget, () -> {
            android.graphics.Rect icon = widget.getDeleteIconRect();
            float[] at = {icon.exactCenterX(), icon.exactCenterY()};
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(widget, at);
            int[] on = new int[2];
            launcher.getDragLayer().getLocationOnScreen(on);
            return new float[] {on[0] + at[0], on[1] + at[1]};
        });
        // It asks first; its Remove takes the widget and its row away
        View[] remove = new View[1];
        // The positive button of the confirm dialog the tap opened.
        main(() -> remove[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        tap(launcher, remove[0]);
        main(() -> assertEquals(null, widget.getParent()));
        // rows() idles first, then the widget's row must be gone: 0 rows.
        assertEquals(0, rows(launcher, id));
    }

    @Test
    public void aPressOnAWidgetsDeleteIconLiftedElsewhereKeepsIt() throws Exception {
        Launcher launcher = start();
        com.android.launcher3.widget.LauncherAppWidgetHostView widget = placeWidget(launcher);
        longPressEmptyCell(launcher);
        // Waits for the edit-mode transition to finish before the delete icon's place is read.
        SystemClock.sleep(900);
        idle();
        // Down on the delete icon, the finger slides off it and lifts at the widget's centre
        main(() -> {
            android.graphics.Rect icon = widget.getDeleteIconRect();
            float[] down = {icon.exactCenterX(), icon.exactCenterY()};
            float[] up = {widget.getWidth() / 2f, widget.getHeight() / 2f};
            View window = widget.getRootView();
            int[] on = new int[2];
            launcher.getDragLayer().getLocationOnScreen(on);
            // Both points are mapped from widget to drag-layer coordinates and offset by the drag
            // layer's screen location, as a tap on the icon would be.
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(widget, down);
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(widget, up);
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, on[0] + down[0], on[1] + down[1], 0));
            // The up comes 50 ms after the down at the widget's centre, off the delete icon, with
            // the same down time.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, on[0] + up[0], on[1] + up[1], 0));
        });
        SystemClock.sleep(600);
        idle();
        // No removal is asked for: the widget stays
        main(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Either no dialog was ever shown, or the last one shown is closed; the widget keeps
            // its parent.
            assertTrue(dialog == null || !dialog.isShowing());
            assertTrue(widget.getParent() != null);
        });
    }

    @Test
    public void aWidgetsPopupRemoveAsksWhatItRemovesAndItsRemoveTakesTheWidgetAway() throws Exception {
        Launcher launcher = start();
        com.android.launcher3.widget.LauncherAppWidgetHostView widget = placeWidget(launcher);
        com.android.launcher3.model.data.ItemInfo info = (com.android.launcher3.model.data.ItemInfo) widget.getTag();
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // Its pop-up's Remove asks first (the widget has no name of its own); Cancel leaves it be
        for (int button : new int[] {android.R.id.button2, android.R.id.button1}) {
            press(launcher, widget, ViewConfiguration.getLongPressTimeout() + 100);
            press(launcher, entry(launcher, "Remove"), 50);
            android.app.Dialog[] confirm = new android.app.Dialog[1];
            main(() -> {
                confirm[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                java.util.ArrayList<View> title = new java.util.ArrayList<>();
                // findViewsWithText matches text that contains the string, case-insensitively;
                // exactly one view in the dialog must carry it.
                confirm[0].getWindow().getDecorView().findViewsWithText(title,
                        "Remove this widget from the home screen?", View.FIND_VIEWS_WITH_TEXT);
                assertEquals(1, title.size());
            });
            tap(launcher, confirm[0].findViewById(button));
            // In the Cancel round the widget must still show; in the Remove round nothing is
            // checked here.
            main(() -> assertTrue(button == android.R.id.button1 || widget.isShown()));
        }
        // Remove took its view, its row and its cells
        main(() -> {
            assertEquals(null, widget.getParent());
            // The cell at the widget's saved origin is no longer marked occupied on the page.
            assertTrue(!page.isOccupied(info.cellX, info.cellY));
        });
        // rows() idles first, so the deletion has been written before the count is read.
        assertEquals(0, rows(launcher, info.id));
    }

    /** The Clock widget placed from edit mode's widget sheet (its view on the first page). */
    static com.android.launcher3.widget.LauncherAppWidgetHostView placeWidget(Launcher launcher) {
        org.robolectric.shadows.ShadowAppWidgetManager service =
                shadowOf(android.appwidget.AppWidgetManager.getInstance(launcher));
        // Binding is allowed so placing from the sheet needs no permission step.
        service.setAllowedToBindAppWidgets(true);
        longPressEmptyCell(launcher);
        click(launcher, R.id.toggle_item_widget);
        click(launcher, R.id.widget_cell_id);
        com.android.launcher3.widget.LauncherAppWidgetHostView[] host = new com.android.launcher3.widget.LauncherAppWidgetHostView[1];
        main(() -> {
            ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
            // The last LauncherAppWidgetHostView child of the first page; if none is there,
            // host[0] stays null and the update below throws.
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i) instanceof com.android.launcher3.widget.LauncherAppWidgetHostView) {
                    host[0] = (com.android.launcher3.widget.LauncherAppWidgetHostView) items.getChildAt(i);
                }
            }
            // The clock's views, as the widget service hands them to the host (Robolectric's sends none)
            host[0].updateAppWidget(new android.widget.RemoteViews("android", android.R.layout.simple_list_item_1));
        });
        // Idles so the new views are applied before the widget is returned.
        idle();
        return host[0];
    }

    @Test
    public void longPressOnAHomeIconShowsItsPopupWhoseEntriesAskTheSystem() throws Exception {
        Launcher launcher = start();
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        View[] icon = new View[1];
        main(() -> icon[0] = page.getShortcutsAndWidgets().getChildAt(0));
        com.android.launcher3.model.data.ItemInfo info = (com.android.launcher3.model.data.ItemInfo) icon[0].getTag();
        // The package of the icon's target component, which both intents must carry.
        String pkg = info.getTargetComponent().getPackageName();
        press(launcher, icon[0], ViewConfiguration.getLongPressTimeout() + 100);
        // A short press on the pop-up's App info entry, which starts the application details
        // settings.
        press(launcher, entry(launcher, "App info"), 50);
        main(() -> {
            // This intent is read from the application's shadow, unlike the uninstall intent
            // below, which is read from the activity's.
            android.content.Intent details = shadowOf(launcher.getApplication()).getNextStartedActivity();
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            // The data URI's scheme-specific part is the package name.
            assertEquals(pkg, details.getData().getSchemeSpecificPart());
        });
        // The pop-up closed: the icon shows in its cell again, and a second long press opens its pop-up
        SystemClock.sleep(600);
        idle();
        main(() -> {
            // The icon view is back as the child at its saved cell and shown.
            assertEquals(icon[0], page.getChildAt(info.cellX, info.cellY));
            assertTrue(icon[0].isShown());
        });
        press(launcher, icon[0], ViewConfiguration.getLongPressTimeout() + 100);
        // Uninstall from the second pop-up must start ACTION_UNINSTALL_PACKAGE for the same
        // package.
        press(launcher, entry(launcher, "Uninstall"), 50);
        main(() -> {
            android.content.Intent uninstall = shadowOf(launcher).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
            assertEquals(pkg, uninstall.getData().getSchemeSpecificPart());
        });
    }

    /**
     * A finger held on the view's middle on the screen, through the window, then lifted, once the
     * last transition has run (the looper's clock) and the click throttle (the wall clock) lets it
     * through; the view lies wholly on the screen.
     */
    static void press(Launcher launcher, View view, long hold) throws InterruptedException {
        // No check while held and no move: the finger lifts where it went down.
        press(launcher, view, hold, () -> { }, null);
    }

    /**
     * The same, checking {@code held} while the finger is still down; with {@code to}, the finger
     * then moves there on the screen in steps and lifts there.
     */
    static void press(Launcher launcher, View view, long hold, Runnable held, float[] to) throws InterruptedException {
        SystemClock.sleep(600);
        idle();
        Thread.sleep(300);
        float[] at = new float[2];
        main(() -> {
            int[] on = new int[2];
            view.getLocationOnScreen(on);
            View root = launcher.getWindow().getDecorView();
            // Fails early unless the view has a size and lies within the decor view, so its centre
            // is a point on the screen that reaches it.
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && on[0] >= 0 && on[1] >= 0
                    && on[0] + view.getWidth() <= root.getWidth() && on[1] + view.getHeight() <= root.getHeight());
            at[0] = on[0] + view.getWidth() / 2f;
            at[1] = on[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        });
        // The hold is spent in 50 ms steps, idling after each so long-press callbacks run; a hold
        // of 600 is 12 steps, a hold of 0 none.
        for (long waited = 0; waited < hold; waited += 50) {
            SystemClock.sleep(50);
            idle();
        }
        // held runs on the main thread while the finger is still down.
        main(held);
        // With to given, ten moves: step k is at start + (to - start) * k / 10, e.g. from x 100 to
        // 300 step 3 is at 160; with to null the loop does not run.
        for (int step = 1; to != null && step <= 10; step++) {
            float x = at[0] + (to[0] - at[0]) * step / 10;
            float y = at[1] + (to[1] - at[1]) * step / 10;
            main(() -> {
                long now = SystemClock.uptimeMillis();
                launcher.getWindow().getDecorView().dispatchTouchEvent(
                        MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            });
            // About one frame per move, idled so the drag follows each step.
            SystemClock.sleep(16);
            idle();
        }
        // The finger lifts at to when given, otherwise where it went down.
        float[] up = to != null ? to : at;
        main(() -> {
            long now = SystemClock.uptimeMillis();
            launcher.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, up[0], up[1], 0));
        });
        idle();
    }

    @Test
    public void uninstallInALockedLayoutIsRefusedWithItsNotice() throws Exception {
        Launcher launcher = start();
        // The layout is locked before the icon's pop-up is opened.
        com.android.launcher.settings.LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(launcher, true);
        View[] icon = new View[1];
        main(() -> icon[0] = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets().getChildAt(0));
        longPress(launcher, icon[0]);
        View uninstallEntry = entry(launcher, "Uninstall");
        // A direct performClick on the entry, not a dispatched tap, so neither the touch path nor
        // the throttle's wait is involved.
        main(uninstallEntry::performClick);
        SystemClock.sleep(1000);
        idle();
        main(() -> {
            // No uninstall activity is started; the notice's text must be found once in the
            // launcher's window.
            assertEquals(null, shadowOf(launcher).getNextStartedActivity());
            java.util.ArrayList<View> notice = new java.util.ArrayList<>();
            launcher.getWindow().getDecorView().findViewsWithText(notice,
                    launcher.getString(R.string.launcher_locked_toast_new), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, notice.size());
        });
    }

    @Test
    public void removeEntryOfAHomeShortcutRemovesItAndItsRow() throws Exception {
        // The system lists an app's shortcut for the home screen, which the launcher's start places
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ShortcutInfo compose = new android.content.pm.ShortcutInfo.Builder(context, "compose")
                .setActivity(new android.content.ComponentName("app1", "app1.Main")).setShortLabel("Compose")
                .setIntent(new android.content.Intent(android.content.Intent.ACTION_SEND)).build();
        // The package name and flags are set by reflection after build(): package app1 and flags
        // 32, the value its comment names.
        org.robolectric.util.ReflectionHelpers.setField(compose, "mPackageName", "app1");
        org.robolectric.util.ReflectionHelpers.setField(compose, "mFlags", 32 /* FLAG_MANIFEST */);
        org.robolectric.shadows.ShadowLauncherApps apps = shadowOf(context.getSystemService(android.content.pm.LauncherApps.class));
        // The shortcut is listed by the LauncherApps shadow, and the launcher is given the host
        // permission to read shortcuts.
        apps.addDynamicShortcut(compose);
        apps.setHasShortcutHostPermission(true);
        // The secure setting names the package and shortcut id joined by '+', ending in ';',
        // before the launcher starts.
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                "launcher_pending_static_shortcuts", "app1+compose;");
        Launcher launcher = start();
        // Waits a second of both clocks so the launcher's start can place the shortcut.
        SystemClock.sleep(1000);
        idle();
        View[] shortcut = new View[1];
        main(() -> {
            // It is placed after the pages' last item, on the page it finds room on
            for (int page = 0; page < launcher.getWorkspace().getChildCount(); page++) {
                ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(page)).getShortcutsAndWidgets();
                for (int i = 0; i < items.getChildCount(); i++) {
                    if (((com.android.launcher3.model.data.ItemInfo) items.getChildAt(i).getTag()).itemType
                            == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                        shortcut[0] = items.getChildAt(i);
                        launcher.getWorkspace().setCurrentPage(page);
                    }
                }
            }
        });
        int id = ((com.android.launcher3.model.data.ItemInfo) shortcut[0].getTag()).id;
        // Exactly one row of the favorites table has the shortcut's id before removal.
        assertEquals(1, rows(launcher, id));
        longPress(launcher, shortcut[0]);
        // The entry label comes from the launcher's remove_action string.
        View removeEntry = entry(launcher, launcher.getString(R.string.remove_action));
        main(removeEntry::performClick);
        idle();
        // The confirm panel, then the launcher's own confirmation
        for (int dialog = 0; dialog < 2; dialog++) {
            main(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick());
            SystemClock.sleep(1000);
            idle();
        }
        // The view has no parent and its row is gone.
        main(() -> assertEquals(null, shortcut[0].getParent()));
        assertEquals(0, rows(launcher, id));
    }

    /** The rows of the home screen's item. */
    static int rows(Launcher launcher, int id) {
        // Idles first so pending writes have been made; with _id matched, the count is 0 once the
        // item's row is gone.
        idle();
        try (android.database.Cursor c = launcher.getContentResolver().query(
                com.android.launcher3.LauncherSettings.Favorites.CONTENT_URI, null,
                "_id = ?", new String[] {String.valueOf(id)}, null)) {
            return c.getCount();
        }
    }

    /** The entry of the open popup whose label is just the label. */
    static View entry(Launcher launcher, String label) {
        View[] found = new View[1];
        main(() -> {
            java.util.ArrayList<View> views = new java.util.ArrayList<>();
            // findViewsWithText matches by case-insensitive containment, so the removeIf keeps
            // only labels exactly equal to the one asked for.
            com.android.launcher3.popup.PopupContainerWithArrow.getOpen(launcher)
                    .findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
            views.removeIf(view -> !label.equals(((android.widget.TextView) view).getText().toString()));
            // The entry is the label's parent; if no label matched, get(0) throws and the test
            // fails; the pop-up must be open, or getOpen has none.
            found[0] = (View) views.get(0).getParent();
        });
        return found[0];
    }

    /**
     * Counts every row of the workspace screens table after an idle, one row per saved page.
     */
    static int screenRows(Launcher launcher) {
        idle();
        try (android.database.Cursor c = launcher.getContentResolver().query(
                WorkspaceScreens.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Registers a bare package with the shadow package manager: the name and an ApplicationInfo
     * with the same name, nothing else.
     */
    static void installPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** An app with a widget provider, a clock of two by two cells. */
    static android.appwidget.AppWidgetProviderInfo installWidgetProvider() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ActivityInfo receiver = new android.content.pm.ActivityInfo();
        receiver.packageName = "app1";
        receiver.name = "app1.ClockWidget";
        receiver.nonLocalizedLabel = "Clock";
        receiver.applicationInfo = new android.content.pm.ApplicationInfo();
        receiver.applicationInfo.packageName = "app1";
        // The provider's app has this process's uid.
        receiver.applicationInfo.uid = android.os.Process.myUid();
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = new android.content.ComponentName("app1", "app1.ClockWidget");
        info.providerInfo = receiver;
        info.label = "Clock";
        // Minimum size 100 by 100, resizable both ways, for the home screen category.
        info.minWidth = 100;
        info.minHeight = 100;
        info.resizeMode = android.appwidget.AppWidgetProviderInfo.RESIZE_BOTH;
        info.widgetCategory = android.appwidget.AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN;
        org.robolectric.shadows.ShadowAppWidgetManager widgets =
                shadowOf(android.appwidget.AppWidgetManager.getInstance(context));
        // The provider is registered both in the overall list and for the current user's profile.
        widgets.addInstalledProvider(info);
        widgets.addInstalledProvidersForProfile(android.os.Process.myUserHandle(), info);
        return info;
    }

    /**
     * The view's long click, as its long press helper fires it; the finger then lifts without
     * moving, which ends the drag that has not started (the pre-drag) and leaves the popup open.
     */
    static void longPress(Launcher launcher, View view) {
        // The long click is fired directly, and the queue is idled so the pop-up opens.
        main(view::performLongClick);
        idle();
        // Cancelling the drag ends the pre-drag the long click started; the pop-up stays open.
        main(() -> launcher.getDragController().cancelDrag());
        idle();
    }

    /** The condition holds on the main thread once the launcher's workers (AsyncTasks) have run. */
    static void eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 100 ms real-time sleep and an idle, about ten seconds; the loop
        // stops at the first round where the condition holds on the main thread.
        boolean[] met = new boolean[1];
        for (int wait = 0; wait < 100 && !met[0]; wait++) {
            Thread.sleep(100);
            idle();
            main(() -> met[0] = condition.getAsBoolean());
        }
        // Fails only if no round met the condition.
        assertTrue(met[0]);
    }

    /** A tap on the view with the id. */
    static void click(Launcher launcher, int id) {
        View[] view = new View[1];
        // The view is found on the main thread; a missing id leaves null and the tap fails.
        main(() -> view[0] = launcher.findViewById(id));
        tap(launcher, view[0]);
    }

    /**
     * A finger put down and lifted through the view's window at the centre of its place on the
     * screen, once the last transition has run (the looper's clock) and the click throttle, which
     * reads the wall clock, lets it through.
     */
    static void tap(Launcher launcher, View view) {
        // The point is computed inside tapAt's main-thread block, so it reflects the view's place
        // just before the events are sent.
        tapAt(view, () -> {
            // The visible rect follows the view's scale (the pages are scaled down in edit mode)
            android.graphics.Rect place = new android.graphics.Rect();
            view.getGlobalVisibleRect(place);
            return new float[] {place.exactCenterX(), place.exactCenterY()};
        });
    }

    /** The same at the point of the view's window on the screen that {@code at} then gives. */
    static void tapAt(View view, java.util.function.Supplier<float[]> at) {
        // 600 ms on the system clock, then 300 ms of real time; an interrupt is rethrown as an
        // AssertionError so callers need no throws clause.
        SystemClock.sleep(600);
        try { Thread.sleep(300); } catch (InterruptedException e) { throw new AssertionError(e); }
        main(() -> {
            float[] point = at.get();
            long now = SystemClock.uptimeMillis();
            View window = view.getRootView();
            // Down and up share one down time, the up 50 ms later at the same point, well below
            // the long-press timeout, so it counts as a tap.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        });
        // Waits and idles so whatever the tap started has run before the caller goes on.
        SystemClock.sleep(600);
        idle();
    }

    static Launcher start() throws Exception {
        // The default apps and the clock widget provider are installed before the activity is
        // built, so the launcher's first load sees them.
        StartScreen.installDefaultWorkspaceApps();
        installWidgetProvider();
        Launcher[] started = new Launcher[1];
        // The home is on screen: its window has the focus (a held finger's long press needs it)
        main(() -> started[0] = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get());
        // Idles so the launcher's load and first layout are done before the test uses it.
        idle();
        return started[0];
    }

    /** A finger held down on an empty cell of the current page, past the long press timeout. */
    static void longPressEmptyCell(Launcher launcher) {
        float[] at = new float[2];
        main(() -> {
            // The current page, so the press works on whichever page the workspace shows.
            CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentPage());
            int[] cell = new int[2];
            // findCellForSpan fills cell with the first free 1 by 1 cell of the page.
            page.findCellForSpan(cell, 1, 1);
            int[] point = new int[2];
            page.cellToCenterPoint(cell[0], cell[1], point);
            // The cell's centre is mapped from page to drag-layer coordinates, and the events go
            // straight to the drag layer.
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, point);
            at[0] = point[0];
            at[1] = point[1];
            long now = SystemClock.uptimeMillis();
            launcher.getDragLayer().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        });
        // Held for the long-press timeout plus 100 ms before idling, so the long press fires while
        // the finger is down.
        SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        idle();
        main(() -> {
            long now = SystemClock.uptimeMillis();
            launcher.getDragLayer().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
        });
        idle();
    }

    static void main(Runnable r) {
        // runOnMainSync waits for the block, so values it writes into arrays can be read right
        // after.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(r);
    }

    static void idle() {
        // Five rounds of RunningLoopers.idle(), so work that one round posts is run by later
        // rounds.
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
    }
}
