/*
 * Robolectric tests that start the launcher activity with the default workspace apps installed and
 * move home screen icons around. One test drives the drag controller directly through drag(),
 * first to an empty cell and then onto another icon so that a folder forms. A second test sends a
 * touch that the system cancels. A third uses real finger events through finger() to long-press an
 * icon, hold it at the right edge until the workspace turns the page, and drop it there. Each
 * result is checked on the views and also in the favorites table, through row() and screen(). All
 * view work runs on the main thread, and idle() runs the loopers between the steps.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Workspace;
import com.android.launcher3.celllayout.CellInfo;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Home screen icons dragged onto the workspace and dropped there. */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = StartScreen.ResolvingLauncherApps.class)
public class WorkspaceDropTest {

    /**
     * Runs once before any activity of the class is built. clear() removes both properties again,
     * so that later test classes run with Robolectric's defaults.
     */
    @BeforeClass
    public static void activityContextsAndRealServices() {
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The application's start registers the monitors once a process: the next test starts anew. */
    @After
    public void clearMonitors() {
        // GlobalDI is destroyed as well as the aggregators being emptied. The aggregators list is
        // reached by reflection and cleared in place on the handler's single instance.
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }

    /**
     * Runs after the last test of the class, so that the properties don't stay set for test
     * classes that run later in the same process.
     */
    @AfterClass
    public static void clear() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void iconDroppedOnAnEmptyCellMovesThereAndOnAnIconMakesAFolder() throws Exception {
        // The default layout must put at least three icons on page 0, because the test reads
        // children 0 to 2 of that page.
        StartScreen.installDefaultWorkspaceApps();
        // A one-element array, because the lambda cannot assign to a local variable of the test.
        Launcher[] started = new Launcher[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> started[0] = Robolectric.buildActivity(Launcher.class).setup().get());
        idle();
        Launcher launcher = started[0];
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        View[] icons = new View[3];
        int[] empty = new int[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // The icons are taken by child index. Icon 2 is the one moved to a free cell, and
            // icons 0 and 1 become the folder pair.
            for (int i = 0; i < 3; i++) icons[i] = page.getShortcutsAndWidgets().getChildAt(i);
            // Fills empty with the x and y of a free 1x1 cell on the page, read on the main thread
            // together with the icons.
            page.findCellForSpan(empty, 1, 1);
        });
        drag(launcher, icons[2], page, empty[0], empty[1]);
        // The drop updates the item data in the icon's tag, so the same object shows the new cell.
        ItemInfo moved = (ItemInfo) icons[2].getTag();
        assertEquals(empty[0], moved.cellX);
        assertEquals(empty[1], moved.cellY);
        assertSame(icons[2], page.getChildAt(empty[0], empty[1]));
        // row() joins container, cellX and cellY with spaces. A desktop item at cell 2,3 therefore
        // gives CONTAINER_DESKTOP + " 2 3", which must match the cell the view reports.
        assertEquals(Favorites.CONTAINER_DESKTOP + " " + empty[0] + " " + empty[1], row(launcher, moved.id));

        // The target's cell is read before the drop; the folder is expected to appear at that
        // cell.
        ItemInfo target = (ItemInfo) icons[1].getTag();
        int x = target.cellX;
        int y = target.cellY;
        drag(launcher, icons[0], page, x, y);
        // Whatever now occupies that cell must be a FolderIcon holding both icons, not icons[1].
        View folder = page.getChildAt(x, y);
        assertTrue(folder instanceof FolderIcon);
        FolderInfo folderInfo = ((FolderIcon) folder).getFolderInfo();
        assertEquals(2, folderInfo.getContents().size());
        assertEquals(Favorites.CONTAINER_DESKTOP + " " + x + " " + y, row(launcher, folderInfo.id));
        // The first field of row() is the container. For an item inside a folder it is the
        // folder's id, so both dropped icons' rows must point at folderInfo.id.
        assertEquals(folderInfo.id, Integer.parseInt(row(launcher, target.id).split(" ")[0]));
        assertEquals(folderInfo.id,
                Integer.parseInt(row(launcher, ((ItemInfo) icons[0].getTag()).id).split(" ")[0]));
    }

    @Test
    public void aTouchOnAnIconThatTheSystemCancelsLeavesTheLauncherRunning() throws Exception {
        StartScreen.installDefaultWorkspaceApps();
        Launcher[] started = new Launcher[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> started[0] = Robolectric.buildActivity(Launcher.class).setup().get());
        idle();
        Launcher launcher = started[0];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // The first icon on page 0, with its centre worked out in screen coordinates.
            View icon = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets().getChildAt(0);
            int[] at = new int[2];
            icon.getLocationOnScreen(at);
            float x = at[0] + icon.getWidth() / 2f;
            float y = at[1] + icon.getHeight() / 2f;
            // Both events share the down time t, and the cancel is stamped 50 ms after the down.
            long t = SystemClock.uptimeMillis();
            View root = launcher.getWindow().getDecorView();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // As the system sends when a gesture or the notification shade takes the touch over
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        });
        idle();
        // After the loopers have run, the activity must still be up and no drag may be left open.
        assertFalse(launcher.isFinishing());
        assertFalse(launcher.getDragController().isDragging());
    }

    /**
     * Native graphics let finger() really run the views' drawing code into its bitmap, and the
     * pages scroll through that drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconHeldAtTheRightEdgeTurnsToTheNextPageAndIsDroppedThere() throws Exception {
        StartScreen.installDefaultWorkspaceApps();
        // More apps than the default layout's: a second page, its last row free
        for (int n = 1; n <= 20; n++) StartScreen.installApp("more" + n, "More " + n, null);
        Launcher[] started = new Launcher[1];
        // Unlike the other tests, the activity is also given window focus before touch events are
        // sent through its decor view.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> started[0] =
                Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get());
        idle();
        Launcher launcher = started[0];
        Workspace<?> workspace = launcher.getWorkspace();
        // Page 1 exists only because of the extra apps.
        CellLayout next = (CellLayout) workspace.getChildAt(1);
        View icon = ((CellLayout) workspace.getChildAt(0)).getShortcutsAndWidgets().getChildAt(0);
        float[] at = new float[2];
        int[] cell = new int[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            int[] on = new int[2];
            icon.getLocationOnScreen(on);
            at[0] = on[0] + icon.getWidth() / 2f;
            at[1] = on[1] + icon.getHeight() / 2f;
            // A free 1x1 cell on page 1, where the icon will be dropped.
            next.findCellForSpan(cell, 1, 1);
        });
        // The finger is held down for the long-press timeout plus 100 ms, so that the press turns
        // into a drag. With a 400 ms timeout, for example, finger() lets 500 ms pass in ten rounds
        // of 50 ms.
        finger(launcher, MotionEvent.ACTION_DOWN, at[0], at[1], ViewConfiguration.getLongPressTimeout() + 100);
        // Carried to the right edge (4 px in) and held there with small moves
        float edge = launcher.getWindow().getDecorView().getWidth() - 4;
        // Four moves, each a quarter of the way to the edge and 50 ms apart; step 4 lands exactly
        // on edge.
        for (int step = 1; step <= 4; step++) {
            finger(launcher, MotionEvent.ACTION_MOVE, at[0] + (edge - at[0]) * step / 4, at[1], 50);
        }
        for (int move = 0; move < 10; move++) {
            // move % 2 * 2 is (move % 2) * 2, so the point alternates between edge and edge - 2.
            // Ten moves 100 ms apart keep the icon at the edge for about a second.
            finger(launcher, MotionEvent.ACTION_MOVE, edge - move % 2 * 2, at[1], 100);
        }
        // The workspace must have turned to page 1 while the icon was held at the edge.
        assertEquals(1, workspace.getCurrentPage());
        // Let go on an empty cell of that page
        int[] to = new int[2];
        int[] on = new int[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // cellToCenterPoint gives the cell centre in the page's own coordinates. Adding the
            // page's screen location below turns it into the point where the finger is lifted.
            next.cellToCenterPoint(cell[0], cell[1], to);
            next.getLocationOnScreen(on);
        });
        finger(launcher, MotionEvent.ACTION_MOVE, on[0] + to[0], on[1] + to[1], 50);
        // After the up, 500 ms of frames pass before the checks.
        finger(launcher, MotionEvent.ACTION_UP, on[0] + to[0], on[1] + to[1], 500);
        ItemInfo moved = (ItemInfo) icon.getTag();
        assertSame(icon, next.getChildAt(cell[0], cell[1]));
        assertEquals(cell[0] + " " + cell[1], moved.cellX + " " + moved.cellY);
        // The expected screenId is the id the workspace gives page 1, not the index 1.
        assertEquals(workspace.getIdForScreen(next), moved.screenId);
        assertEquals(moved.screenId, screen(launcher, moved.id));
        // forceReload rebuilds the workspace from the database. Finding the same item at the same
        // cell of page 1 afterwards shows that the move was stored.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> launcher.getModel().forceReload());
        idle();
        View reloaded = ((CellLayout) workspace.getChildAt(1)).getChildAt(moved.cellX, moved.cellY);
        assertEquals(moved.id, ((ItemInfo) reloaded.getTag()).id);
    }

    /**
     * A finger put down, moved or lifted at the point of the window, then time passes; the
     * display draws its frames (the pages scroll as they are drawn).
     */
    private static void finger(Launcher launcher, int action, float x, float y, long then) {
        View root = launcher.getWindow().getDecorView();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // Each event gets the current time as both its down time and its event time.
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        });
        // then is rounded up to whole 50 ms rounds: 100 gives two rounds, 120 gives three and 0
        // gives none. Each round idles the loopers and draws one frame.
        for (long passed = 0; passed < then; passed += 50) {
            SystemClock.sleep(50);
            idle();
            // The whole window is drawn into a fresh ARGB_8888 bitmap the size of the decor view.
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> root.draw(new Canvas(
                    Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888))));
        }
    }

    /**
     * Drags the icon from the workspace through the drag controller (a frame passes, as on a
     * device, so the drag view is laid out) and drops it on the centre of the cell.
     */
    static void drag(Launcher launcher, View icon, CellLayout page, int cellX, int cellY) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Workspace<?> workspace = launcher.getWorkspace();
            // As Workspace.startDrag does (a long press would show the item's popup first, whose
            // blur needs the app's native image library)
            workspace.mDragInfo = new CellInfo(icon, (ItemInfo) icon.getTag());
            int[] from = new int[2];
            // Fills from with the icon's top-left corner in drag-layer coordinates and returns the
            // icon's scale, which is used below for both drag-view scales.
            float scale = launcher.getDragLayer().getLocationInDragLayer(icon, from);
            DragOptions options = new DragOptions();
            // The centre of the icon in drag-layer coordinates, using integer halves. A corner at
            // (100, 200) with an 80 by 90 icon gives (140, 245).
            options.simulatedDndStartPoint = new Point(from[0] + icon.getWidth() / 2,
                    from[1] + icon.getHeight() / 2);
            // The workspace is passed as the drag source, and the item data is the icon's tag.
            launcher.getDragController().startDrag(icon, (DraggableView) icon, from[0], from[1],
                    workspace, (ItemInfo) icon.getTag(), null, null, scale, scale, options);
        });
        idle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            int[] to = new int[2];
            page.cellToCenterPoint(cellX, cellY, to);
            // Converts the cell centre from page coordinates to drag-layer coordinates, which is
            // how the controller's move and end calls take their points.
            launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, to);
            // One move and then the end, both at the same point, so the drop lands on that cell.
            launcher.getDragController().onDriverDragMove(to[0], to[1]);
            launcher.getDragController().onDriverDragEnd(to[0], to[1]);
        });
        idle();
    }

    /** The container, cellX and cellY of the item's row. */
    static String row(Launcher launcher, int id) {
        // Queries by _ID only, with the projection giving the column order read below.
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.CONTAINER, Favorites.CELLX, Favorites.CELLY},
                Favorites._ID + " = ?", new String[] {String.valueOf(id)}, null)) {
            // Returns null when no row has that id; otherwise the three columns in projection
            // order, joined by single spaces.
            return c.moveToFirst() ? c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) : null;
        }
    }

    private static int screen(Launcher launcher, int id) {
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.SCREEN}, Favorites._ID + " = ?",
                new String[] {String.valueOf(id)}, null)) {
            // Returns -1 when no row has that id.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static void idle() {
        // Runs RunningLoopers.idle five times in a row, so that work posted during one round gets
        // a chance to run in a later one.
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
    }
}
