/*
 * Robolectric tests that start the machine settings screens on the main looper's own thread, using
 * the base class's start helper, and check what each screen shows or stores. The typed wrappers
 * pref and list pass straight to start. Tests that need a launchable app call installApp before
 * starting the screen, so the app is already registered when the screen builds its list. The last
 * two tests drive the launcher's page editor: one through the settings entry and its add and
 * delete buttons, the other by dragging a page preview with touch events sent to the drag layer.
 */
package com.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher2.customhomekey.HomeKeyPreferenceActivity;
import com.android.launcher2.customhomekey.HomeKeySelectActivity;
import com.android.launcher2.functionkey.FuncKeyItemPreferenceActivity;
import com.android.launcher2.functionkey.FuncKeyPreferenceActivity;
import com.android.launcher2.functionkey.FuncKeySelectActivity;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity;

import java.time.Duration;

import org.junit.Test;

public class MachineSettingsScreensTest extends OnLauncherApplication {

    /**
     * Adds nothing to start; the bound only makes each call state which kind of screen it
     * launches.
     */
    private static <T extends PreferenceActivity> T pref(Class<T> c, Intent intent) {
        return start(c, intent);
    }

    private static <T extends ListActivity> T list(Class<T> c, Intent intent) {
        return start(c, intent);
    }

    @Test
    public void functionKeyScreenListsItsThreeKeys() {
        FuncKeyPreferenceActivity a = pref(FuncKeyPreferenceActivity.class, null);
        // The third key's preference must exist and carry this title.
        assertEquals("Function key 3", a.findPreference("funckey3").getTitle().toString());
    }

    @Test
    public void functionKeyItemScreenEditsTheNameOfTheChosenKey() {
        // ITEMNUM picks the key to edit, so the value 2 gives a screen titled for key 2.
        FuncKeyItemPreferenceActivity a = pref(FuncKeyItemPreferenceActivity.class,
                new Intent().putExtra("ITEMNUM", 2));
        assertEquals("Function key 2", a.getPreferenceScreen().getTitle().toString());
    }

    @Test
    public void functionKeySelectScreenOffersTheApps() {
        FuncKeySelectActivity a = list(FuncKeySelectActivity.class, new Intent().putExtra("ITEMNUM", 1));
        assertTrue(a.getListAdapter().getCount() > 0);
    }

    @Test
    public void homeKeyScreenShowsTheHomeKeySettings() {
        HomeKeyPreferenceActivity a = pref(HomeKeyPreferenceActivity.class, null);
        assertTrue(a.findPreference("enable").isEnabled());
    }

    @Test
    public void homeKeySelectScreenOffersTheApps() {
        HomeKeySelectActivity a = list(HomeKeySelectActivity.class, null);
        // Only checks that the screen does not finish itself during setup when it is started with
        // no intent extras.
        assertFalse(a.isFinishing());
    }

    @Test
    public void priorityAppScreenOffersTheHomeScreenAndTheInstalledApps() {
        installApp("com.example.copy", "Copy");
        PriorityAppPreferenceActivity a = list(PriorityAppPreferenceActivity.class, null);
        // One row for the home screen and one for the single registered app gives 2.
        assertEquals(2, a.getListAdapter().getCount());
    }

    /**
     * Fills the fields a launcher entry is read through: the package on both the activity and its
     * application info, the class name "<pkg>.Main", and the plain label that is shown as the
     * app's text. It is registered for the MAIN and LAUNCHER intent, so launchable-app queries
     * return it.
     */
    private void installApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void lockScreenSlotTakesThePickedApp() {
        installApp("com.example.copy", "Copy");
        // item_id 2 is checked below under the key suffix item3 and the view itemtextview3, so
        // slot ids count from 0 and the stored names count from 1.
        LockScreenModeSetting a = start(LockScreenModeSetting.class,
                new Intent("action_lock_screen_setting").putExtra("item_id", 2));
        // Runs the work the screen posted while it started, so it is done before the grid is
        // clicked.
        idle();
        // A null view at position 0 picks the first grid entry, which is the only registered app.
        onMain(() -> ((GridView) a.findViewById(R.id.lockscreen_uninstall_apps_content)).performItemClick(null, 0, 0));
        // The slot stores the component as "package/class".
        assertEquals("com.example.copy/com.example.copy.Main",
                Settings.System.getString(a.getContentResolver(), "lockscreen_conponentname_item3"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lockscreen_mafivor_apps).getVisibility());
        assertEquals("Copy", ((TextView) a.findViewById(R.id.itemtextview3)).getText().toString());
    }

    @Test
    public void launcherSettingsScreenShowsTheSavedPageAnimation() {
        // Saves effect type 2 before the screen opens; its summary must then read the entry for 2.
        AlmostNexusSettingsHelper.setEffectType(app, 2);
        MyLauncherSettings a = pref(MyLauncherSettings.class, null);
        assertEquals("Rotate", a.findPreference("key_desktop_transition").getSummary().toString());
    }

    @Test
    public void screenEditShowsAPreviewPerPageAndItsButtonsAddAndRemovePages() {
        // The launcher must be running so that the screen-edit entry has a home screen to open its
        // editor on.
        Launcher home = start(Launcher.class, null);
        MyLauncherSettings settings = pref(MyLauncherSettings.class, null);
        // Calls the click handler directly on the main thread, as a tap on that entry would.
        onMain(() -> settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("key_screen_edit")));
        CellLayout previews = home.findViewById(R.id.layout_content);
        assertEquals(View.VISIBLE, home.getScreenEdit().getVisibility());
        assertEquals(View.INVISIBLE, home.getWorkspace().getVisibility());
        // the five pages of the desktop screen setting and the add button after them
        assertEquals(6, previews.getChildrenLayout().getChildCount());
        // Cell (2, 1) is column 2 of row 1; with three previews per row that is the sixth child,
        // the add button after the five pages. After the click there are six pages, and seven
        // previews including the add button.
        onMain(() -> previews.getChildAt(2, 1).findViewById(R.id.imgbtn_add).performClick());
        assertEquals(6, home.getWorkspace().getChildCount());
        assertEquals(7, previews.getChildrenLayout().getChildCount());
        // an empty page goes at once; the previews after it move up
        View second = home.getWorkspace().getChildAt(1);
        // Deletes the first page's preview at cell (0, 0). That page is empty, so it goes without
        // a prompt and the stored screen count drops back to 5.
        onMain(() -> previews.getChildAt(0, 0).findViewById(R.id.item_del).performClick());
        assertSame(second, home.getWorkspace().getChildAt(0));
        assertEquals(5, AlmostNexusSettingsHelper.getDesktopScreens(app));
        assertEquals(5, ((ItemInfo) previews.getChildAt(2, 1).getTag()).id);
    }

    /**
     * Down time and event time are both 0, so these events carry no timing. The hold is supplied
     * by performLongClick and by the looper's idleFor in the test.
     */
    private static MotionEvent touch(int action, int x, int y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void pagePreviewDraggedOntoAnotherCellReordersThePages() {
        Launcher home = start(Launcher.class, null);
        DragLayer layer = home.getDragLayer();
        // Opens the editor directly, and the idle that follows lets layout finish so the preview
        // grid has the sizes the coordinates below are built from.
        onMain(() -> home.getScreenEdit().showPreviewScreen());
        idle();
        CellLayout previews = home.findViewById(R.id.layout_content);
        // Each of the three columns is a third of the width, and y lies in the top row. For
        // example, with a width of 900 the cell is 300, the press is at x 150 in column 0 and the
        // move and release are at x 750 in column 2.
        int cell = previews.getWidth() / 3;
        int y = previews.getHeight() / 6;
        View first = home.getWorkspace().getChildAt(0);
        // long press on the first page's preview, move it over the third cell and rest there
        onMain(() -> {
            layer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cell / 2, y));
            previews.getChildAt(0, 0).findViewById(R.id.item_content).performLongClick();
            layer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2 * cell + cell / 2, y));
        });
        // Advances the main looper 200 ms while the preview rests over the third cell, so the
        // delayed work started by the move runs before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        onMain(() -> layer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2 * cell + cell / 2, y)));
        // The first page now sits at index 2, and the preview in cell (2, 0) carries id 2, so the
        // ids follow the new order.
        assertSame(first, home.getWorkspace().getChildAt(2));
        assertEquals(2, ((ItemInfo) previews.getChildAt(2, 0).getTag()).id);
    }
}
