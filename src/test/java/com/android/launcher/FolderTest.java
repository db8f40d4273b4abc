/*
 * Drives a full launcher activity under Robolectric with real touch events and the drag
 * controller, then checks both the views and the favorites rows in the content provider. Each test
 * begins with start or startWithAFolder: these install the default workspace apps, build the
 * activity on the main thread and, for the latter, merge the first two icons of the first page
 * into a folder by a drag. Every view call goes through onMain, and each step is followed by idle
 * or passSeconds so that posted work and animations settle before the assertions.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.common.config.FeatureOption;
import com.android.common.util.FolerUtils;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.ReportController;
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.R;
import com.android.launcher3.Workspace;
import com.android.launcher3.celllayout.CellInfo;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.osense.OsenseResClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** A folder made on the home screen, opened, renamed, moved and emptied, as its user does it. */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = StartScreen.ResolvingLauncherApps.class)
public class FolderTest {

    /**
     * Set by start, so every helper that uses the launcher or the page needs start to have run
     * first.
     */
    private Launcher mLauncher;
    /**
     * The first workspace page (child 0), where the default apps and the folder made from them
     * live.
     */
    private CellLayout mPage;

    /**
     * Set before any test builds its activity so that every launcher in this class gets activity
     * contexts and bound services; the AfterClass method clears them so later test classes run
     * without them.
     */
    @BeforeClass
    public static void activityContextsAndRealServices() {
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The application's start registers the monitors once a process: the next test starts anew. */
    @After
    public void clearMonitors() {
        // Both objects are singletons that outlive one test in the process, so their state is torn
        // down here; the aggregators list is emptied through reflection.
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        ((List<?>) ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void tapOpensTheFolderFullSizeItsAppStartsAndBackOrATapOutsideClosesIt() throws Exception {
        FolderIcon icon = startWithAFolder();
        tap(icon);
        Folder folder = icon.getFolder();
        assertTrue(folder.isOpen());
        // The open folder must be more than twice the icon's size in each direction, which shows
        // it opened full size rather than staying at icon size.
        assertTrue(folder.getWidth() > 2 * icon.getWidth());
        assertTrue(folder.getHeight() > 2 * icon.getHeight());
        List<View> apps = folder.getContent().getItemsInReadingOrder();
        assertEquals(2, apps.size());
        tap(apps.get(1));
        // The intent the tap launched; comparing its component with the tapped item's target
        // component proves the second app in reading order was started.
        Intent started = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(((ItemInfo) apps.get(1).getTag()).getTargetComponent(), started.getComponent());

        onMain(mLauncher::onBackPressed);
        assertFalse(folder.isOpen());
        tap(icon);
        assertTrue(folder.isOpen());
        // A point at the page's horizontal centre, 10 px from the window top, lies outside the
        // open folder, so the tap there must close it.
        tapAt(mPage.getWidth() / 2f, 10);
        assertFalse(folder.isOpen());
    }

    @Test
    public void theEditedNameIsKeptAndAnEmptyNameKeepsTheOldOne() throws Exception {
        FolderIcon icon = startWithAFolder();
        tap(icon);
        Folder folder = icon.getFolder();
        EditText name = folder.findViewById(R.id.folder_name);
        // Tapping the name field enters edit mode, which the next assertion checks.
        tap(name);
        assertTrue(folder.isEditingName());
        onMain(() -> name.setText("Games"));
        // A tap in the folder away from the name ends the edit
        tapAt(mPage.getWidth() / 2f, bottomOf(folder) - 10);
        assertFalse(folder.isEditingName());
        assertEquals("Games", icon.getFolderInfo().title.toString());
        // title reads the provider row, so this proves the new name was stored and not just shown.
        assertEquals("Games", title(icon.getFolderInfo().id));

        tap(name);
        // With an empty name, ending the edit must leave both the folder info and the field
        // showing the previous name, "Games".
        onMain(() -> name.setText(""));
        tapAt(mPage.getWidth() / 2f, bottomOf(folder) - 10);
        assertEquals("Games", icon.getFolderInfo().title.toString());
        assertEquals("Games", name.getText().toString());
    }

    @Test
    public void theCpuTakenForAFolderAnimationIsGivenBackAtItsEnd() {
        // The host's UI-first manager has no setTaskAnimation, as on a device without it
        OsenseResClient cpu = OsenseResClient.get(LauncherBooster.CpuBoost.class);
        // True takes the resource while a folder animation runs and false gives it back; no folder
        // is needed, only the static helper and the client's record of held resources.
        FolerUtils.notifyUiFirstWhenAnimate(true, "Folder");
        assertTrue(cpu.isResourceHeld(2006));
        FolerUtils.notifyUiFirstWhenAnimate(false, "Folder");
        assertFalse(cpu.isResourceHeld(2006));
    }

    @Test
    public void aLongPressDragsTheFolderToAnotherCell() throws Exception {
        FolderIcon icon = startWithAFolder();
        FolderInfo folder = icon.getFolderInfo();
        int fromX = folder.cellX;
        int fromY = folder.cellY;
        // Found before the drag so the drop goes to a cell that was free.
        int[] empty = emptyCell();
        // Holds past the long-press timeout, which must start a drag without any move.
        pressAndHold(icon);
        assertTrue(mLauncher.getDragController().isDragging());
        moveAndRelease(mPage, empty[0], empty[1]);
        assertFalse(mLauncher.getDragController().isDragging());
        assertTrue(folder.cellX != fromX || folder.cellY != fromY);
        // The same view object sits at the new cell, so the icon was moved rather than rebuilt.
        assertSame(icon, mPage.getChildAt(folder.cellX, folder.cellY));
        // row gives "container cellX cellY", so this checks that the stored row followed the icon.
        assertEquals(Favorites.CONTAINER_DESKTOP + " " + folder.cellX + " " + folder.cellY,
                row(folder.id));
    }

    @Test
    public void aHotseatFolderHoldsRowsForItsAppsAndIsReloadedWithThem() throws Exception {
        start();
        CellLayout hotseat = mLauncher.getHotseat();
        // The page's first icon is dropped on hotseat cell (1, 0); the two-item assertion below
        // shows an icon there, so the drop makes a hotseat folder.
        View dragged = mPage.getShortcutsAndWidgets().getChildAt(0);
        drag(dragged, hotseat, 1, 0);
        FolderInfo folder = ((FolderIcon) folderIn(hotseat)).getFolderInfo();
        assertEquals(2, folder.getContents().size());
        assertTrue(folder.getContents().contains((WorkspaceItemInfo) dragged.getTag()));
        assertEquals(Favorites.CONTAINER_HOTSEAT + " " + folder.cellX + " " + folder.cellY, row(folder.id));
        for (WorkspaceItemInfo app : folder.getContents()) {
            // Each app's row has the folder's id as its container, the first field of row.
            assertEquals(folder.id, Integer.parseInt(row(app.id).split(" ")[0]));
        }

        // forceReload rebuilds the model from the provider; the reloaded folder must have the same
        // id and the same item ids in the same order.
        onMain(() -> mLauncher.getModel().forceReload());
        idle();
        FolderInfo reloaded = ((FolderIcon) folderIn(mLauncher.getHotseat())).getFolderInfo();
        assertEquals(folder.id, reloaded.id);
        assertEquals(ids(folder.getContents()), ids(reloaded.getContents()));
    }

    @Test
    public void draggingTheLastButOneAppOutReplacesTheFolderByItsLastApp() throws Exception {
        FolderIcon icon = startWithAFolder();
        FolderInfo folder = icon.getFolderInfo();
        int[] empty = emptyCell();
        tap(icon);
        List<View> apps = icon.getFolder().getContent().getItemsInReadingOrder();
        ItemInfo moved = (ItemInfo) apps.get(1).getTag();
        ItemInfo last = (ItemInfo) apps.get(0).getTag();
        // As Folder.startDrag does (its Workspace.beginDragShared would show the item's pop-up
        // first, whose blur needs the app's native image library)
        onMain(() -> {
            View app = apps.get(1);
            Folder source = icon.getFolder();
            // Tells the folder which rank is left empty while the app is dragged out.
            source.mEmptyCellRank = moved.rank;
            source.mDragInProgress = true;
            // The folder listens to the drag so that it sees the drag end and can update its
            // contents.
            mLauncher.getDragController().addDragListener(source);
            int[] at = new int[2];
            float scale = mLauncher.getDragLayer().getLocationInDragLayer(app, at);
            DragOptions options = new DragOptions();
            options.simulatedDndStartPoint = new Point(at[0] + app.getWidth() / 2, at[1] + app.getHeight() / 2);
            // The original view is hidden while its drag view moves, as during a real drag.
            app.setVisibility(View.INVISIBLE);
            // The folder is the drag source, so the drop's completion is reported back to it.
            mLauncher.getDragController().startDrag(app, (DraggableView) app, at[0], at[1],
                    source, moved, null, null, scale, scale, options);
        });
        idle();
        assertTrue(mLauncher.getDragController().isDragging());
        // Out of the folder, which closes, then onto the empty cell
        onMain(() -> mLauncher.getDragController().onDriverDragMove(mPage.getWidth() / 2f, 10));
        // One second lets the folder's close animation finish before the drop.
        passSeconds(1);
        dropOn(mPage, empty[0], empty[1]);
        // Two seconds let the folder with one app left be replaced by that app.
        passSeconds(2);

        assertEquals(Favorites.CONTAINER_DESKTOP + " " + empty[0] + " " + empty[1], row(moved.id));
        assertEquals(Favorites.CONTAINER_DESKTOP + " " + folder.cellX + " " + folder.cellY,
                row(last.id));
        // The folder's row is deleted, so row finds nothing.
        assertNull(row(folder.id));
        // The last app's view now takes the cell where the folder was.
        assertSame(last, mPage.getChildAt(folder.cellX, folder.cellY).getTag());
    }

    @Test
    public void aRecommendFolderShownForASecondReportsTheRecommendedAppsOfItsPreviewPage() throws Exception {
        FolderInfo made = startWithAFolder().getFolderInfo();
        int[] cell = new int[2];
        // Looks for a free 2x2 area on the page for the enlarged folder.
        onMain(() -> mPage.findCellForSpan(cell, 2, 2));
        // Its row becomes a big (2x2) folder of the store's top-apps recommendation
        ContentValues big = new ContentValues();
        big.put(Favorites.CELLX, cell[0]);
        big.put(Favorites.CELLY, cell[1]);
        big.put(Favorites.SPANX, 2);
        big.put(Favorites.SPANY, 2);
        big.put("recommendId", FolderRecommendUtils.RECOMMEND_ID_TOP_APPS);
        // Rewrites the folder's row in the provider; only the reload below makes the launcher read
        // it.
        mLauncher.getContentResolver().update(Favorites.getContentUri(made.id), big, null, null);
        MarketRecommendAppInfo game = new MarketRecommendAppInfo();
        game.setMAppName("Recommended game");
        game.setMPkgName("app.recommended");
        game.setMRecommendId(FolderRecommendUtils.RECOMMEND_ID_TOP_APPS);
        ReportController report = ReportController.Companion.getSInstance();
        // The feature flag and the exposed-app record are shared across tests, so the finally
        // block resets both.
        FeatureOption.setSIsSupportFolderContentRecommend(true);
        try {
            // The reloaded home screen shows the folder; the store's app then arrives in it
            onMain(() -> mLauncher.getModel().forceReload());
            idle();
            FolderInfo folder = ((FolderIcon) folderIn((CellLayout) mLauncher.getWorkspace().getChildAt(0)))
                    .getFolderInfo();
            // Shows that the reload read the 2x2 span from the updated row.
            assertTrue(folder.hasGrid2x2());
            onMain(() -> folder.add(game.makeWorkspaceItem(mLauncher), false));
            // Right after being added the app is not reported; only after two seconds of shown
            // time does it count as exposed.
            assertFalse(report.isExposedApp("app.recommended"));
            passSeconds(2);
            assertTrue(report.isExposedApp("app.recommended"));
        } finally {
            FeatureOption.setSIsSupportFolderContentRecommend(false);
            report.clearExposedApps();
        }
    }

    private void start() throws Exception {
        // Installed before the activity is built so that its loader finds the default apps.
        StartScreen.installDefaultWorkspaceApps();
        // A one-element array lets the lambda hand the built activity out of the main-thread
        // block.
        Launcher[] started = new Launcher[1];
        onMain(() -> started[0] = Robolectric.buildActivity(Launcher.class).setup().get());
        idle();
        mLauncher = started[0];
        mPage = (CellLayout) mLauncher.getWorkspace().getChildAt(0);
    }

    /** Starts the launcher and drops its first icon on the second, which makes a folder. */
    private FolderIcon startWithAFolder() throws Exception {
        start();
        View dragged = mPage.getShortcutsAndWidgets().getChildAt(0);
        // The second icon's cell is the target: dropping the first icon onto an occupied cell
        // makes a folder there.
        ItemInfo target = (ItemInfo) mPage.getShortcutsAndWidgets().getChildAt(1).getTag();
        int x = target.cellX;
        int y = target.cellY;
        drag(dragged, mPage, x, y);
        // After the drop, that cell holds the new FolderIcon.
        return (FolderIcon) mPage.getChildAt(x, y);
    }

    /**
     * Returns the last FolderIcon child of the layout, or null when it has none.
     */
    private static View folderIn(CellLayout layout) {
        View[] folder = new View[1];
        onMain(() -> {
            for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
                View child = layout.getShortcutsAndWidgets().getChildAt(i);
                if (child instanceof FolderIcon) folder[0] = child;
            }
        });
        return folder[0];
    }

    private int[] emptyCell() {
        int[] empty = new int[2];
        // findCellForSpan writes the free cell's x and y into the array.
        onMain(() -> mPage.findCellForSpan(empty, 1, 1));
        return empty;
    }

    /**
     * Drags the icon through the drag controller (as Workspace.startDrag does: a long press would
     * show the item's popup first, whose blur needs the app's native image library) and drops it.
     */
    private void drag(View icon, CellLayout page, int cellX, int cellY) {
        onMain(() -> {
            Workspace<?> workspace = mLauncher.getWorkspace();
            // Set as Workspace.startDrag would set it, so the workspace as drag source knows which
            // view and item it is dragging.
            workspace.mDragInfo = new CellInfo(icon, (ItemInfo) icon.getTag());
            int[] from = new int[2];
            float scale = mLauncher.getDragLayer().getLocationInDragLayer(icon, from);
            DragOptions options = new DragOptions();
            // The simulated start point is the icon's centre in drag-layer coordinates.
            options.simulatedDndStartPoint = new Point(from[0] + icon.getWidth() / 2,
                    from[1] + icon.getHeight() / 2);
            mLauncher.getDragController().startDrag(icon, (DraggableView) icon, from[0], from[1],
                    workspace, (ItemInfo) icon.getTag(), null, null, scale, scale, options);
        });
        // Lets the drag start settle before the drop.
        idle();
        dropOn(page, cellX, cellY);
    }

    /** Moves the running drag to the centre of the cell and drops it there. */
    private void dropOn(CellLayout page, int cellX, int cellY) {
        onMain(() -> {
            int[] to = new int[2];
            // The cell's centre comes in page coordinates and is then converted to the drag
            // layer's, which the controller's driver expects.
            page.cellToCenterPoint(cellX, cellY, to);
            mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, to);
            // Moving first lets the controller find the drop target under the point before the
            // drag ends there.
            mLauncher.getDragController().onDriverDragMove(to[0], to[1]);
            mLauncher.getDragController().onDriverDragEnd(to[0], to[1]);
        });
        idle();
    }

    private void tap(View v) throws InterruptedException {
        int[] at = new int[2];
        onMain(() -> v.getLocationInWindow(at));
        // The view's centre in window coordinates, which the decor view's touch dispatch uses.
        tapAt(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    private void tapAt(float x, float y) throws InterruptedException {
        // Taps closer than the launcher's fast-click window (200 ms of wall time) are ignored
        Thread.sleep(300);
        onMain(() -> {
            // Down and up share one down time, with the up 50 ms later, so the touch counts as a
            // tap and not a long press.
            long t = SystemClock.uptimeMillis();
            View root = mLauncher.getWindow().getDecorView();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        });
        idle();
    }

    private static int bottomOf(View v) {
        int[] at = new int[2];
        onMain(() -> v.getLocationInWindow(at));
        // The window y of the view's bottom edge; tests tap 10 px above it, inside the folder but
        // away from the name.
        return at[1] + v.getHeight();
    }

    private static String ids(List<WorkspaceItemInfo> items) {
        StringBuilder ids = new StringBuilder();
        // Space-separated ids in list order, so comparing two results also compares order.
        for (WorkspaceItemInfo item : items) ids.append(item.id).append(' ');
        return ids.toString();
    }

    /** The container, cellX and cellY of the item's row, null when it has none. */
    private String row(int id) {
        try (Cursor c = query(id, Favorites.CONTAINER, Favorites.CELLX, Favorites.CELLY)) {
            // The column order container, cellX, cellY matches the indexes 0 to 2 read here.
            return c.moveToFirst() ? c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) : null;
        }
    }

    private String title(int id) {
        try (Cursor c = query(id, Favorites.TITLE)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private Cursor query(int id, String... columns) {
        // Selects the single row by _id, passed as a bound argument.
        return mLauncher.getContentResolver().query(Favorites.CONTENT_URI, columns,
                Favorites._ID + " = ?", new String[] {String.valueOf(id)}, null);
    }

    private static void onMain(Runnable r) {
        // Blocks until the runnable has run on the main thread, so arrays it fills can be read
        // right after.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(r);
    }

    /** Touches the view's centre and holds it there past the long-press timeout. */
    private void pressAndHold(View v) {
        int[] at = new int[2];
        onMain(() -> v.getLocationInWindow(at));
        onMain(() -> {
            long t = SystemClock.uptimeMillis();
            // Only a down event is sent; the touch stays held for the move and release that
            // follow.
            mLauncher.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t,
                    MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        });
        // One second of main-looper time is taken to pass the long-press timeout.
        passSeconds(1);
    }

    /** Moves the held touch to the centre of the cell and lifts it there. */
    private void moveAndRelease(CellLayout page, int cellX, int cellY) {
        onMain(() -> {
            int[] to = new int[2];
            page.cellToCenterPoint(cellX, cellY, to);
            // The drag layer's window offset is added because the decor view takes window
            // coordinates, whereas dropOn feeds drag-layer coordinates straight to the controller.
            mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, to);
            int[] layer = new int[2];
            mLauncher.getDragLayer().getLocationInWindow(layer);
            float x = layer[0] + to[0];
            float y = layer[1] + to[1];
            long t = SystemClock.uptimeMillis();
            View root = mLauncher.getWindow().getDecorView();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            // The up comes 20 ms after the move at the same point, ending the drag there.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        });
        idle();
    }

    private static void passSeconds(int seconds) {
        // idleFor advances the main looper's clock, running tasks due within that time; idle then
        // drains what they posted.
        onMain(() -> Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)));
        idle();
    }

    private static void idle() {
        // Repeated five times because work run in one round may post more work.
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
    }
}
