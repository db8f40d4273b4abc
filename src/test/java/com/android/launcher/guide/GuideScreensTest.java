/*
 * Robolectric tests for the guide screens: the guide panel in its batch and multi-finger modes,
 * the fold-screen layout upgrade guide, the learning-gestures list, the side-slip gesture guide
 * and the tablet upgrade dialog. Each test builds the activity and idles the main looper so that
 * posted work, such as binding pager pages and showing dialogs, has run. It then either compares
 * texts and visibilities with string resources, or clicks and touches and checks the outcome: the
 * activity finishing, a started intent, or stored preferences. Before each test, the application's
 * static context is replaced and activity contexts are turned on; the property is cleared again
 * after each test.
 */
package com.android.launcher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.guide.layoutupgrade.FoldScreenLayoutUpgradeGuideActivity;
import com.android.launcher.guide.side.LearningGesturesActivity;
import com.android.launcher.guide.side.SideSlipGesturesGuideActivity;
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutDialogActivity;
import com.android.launcher3.R;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
    @Before
    public void appContext() {
        // As on a device: activities have their own display context, the app's is a configuration context.
        System.setProperty("robolectric.createActivityContexts", "true");
        // The static field is set by reflection before the test builds any activity.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "sAppContext",
                RuntimeEnvironment.getApplication().createConfigurationContext(new Configuration()));
    }

    @After
    public void plainContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Idles first, so that a dialog shown from posted work exists. It returns the latest dialog
     * cast to the appcompat AlertDialog, so the cast fails if another kind of dialog was shown
     * last.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void batchProcessGuidePanelShowsItsOnePageWithoutIndicatorAndItsButtonCloses() {
        Activity panel = Robolectric.buildActivity(GuidePanelActivity.class, new Intent()
                .putExtra(GuidePanelActivity.INTENT_EXTRA_KEY, GuidePanelActivity.TYPE_BATCH_PROCESS)).setup().get();
        // With its single page, the batch panel hides the indicator.
        assertEquals(View.GONE, panel.findViewById(R.id.guide_content_indicator).getVisibility());
        assertEquals(panel.getString(R.string.guide_panel_button), ((TextView) panel.findViewById(R.id.guide_button)).getText().toString());
        // The pager binds its first page only when the looper runs, so this idle must come before
        // pageWords.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(panel.getString(R.string.guide_panel_batch_process_title) + "|"
                + panel.getString(R.string.panel_guide_click_multiple_choice_and_long_press),
                pageWords(panel.findViewById(R.id.guide_content_container), 0));
        // The button must close the panel.
        panel.findViewById(R.id.guide_button).performClick();
        assertTrue(panel.isFinishing());
    }

    /** A page's title and tip. */
    private static String pageWords(ViewPager2 pager, int position) {
        // The ViewPager2's first child is its RecyclerView. findViewHolderForAdapterPosition
        // returns null for a page that is not bound, so callers idle the looper first.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) page.findViewById(R.id.guide_tips_title)).getText() + "|"
                + ((TextView) page.findViewById(R.id.guide_tips_description)).getText();
    }

    @Test
    public void multiFingerGuidePanelShowsItsTwoPagesWithTheirWords() {
        Activity panel = Robolectric.buildActivity(GuidePanelActivity.class, new Intent()
                .putExtra(GuidePanelActivity.INTENT_EXTRA_KEY, GuidePanelActivity.TYPE_MULTI_FINGER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = panel.findViewById(R.id.guide_content_container);
        // With two pages, the indicator shows.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.guide_content_indicator).getVisibility());
        assertEquals(panel.getString(R.string.move_icon_label) + "|" + panel.getString(R.string.multipoint_operation_desc),
                pageWords(pager, 0));
        // Jumps to page 1 without a smooth scroll, then idles so that the page gets bound.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(panel.getString(R.string.edit_mode_label) + "|" + panel.getString(R.string.double_finger_kneading_desc),
                pageWords(pager, 1));
    }

    @Test
    public void layoutUpgradeGuideConfirmSwitchesToTheNewLayout() {
        Activity guide = Robolectric.buildActivity(FoldScreenLayoutUpgradeGuideActivity.class).setup().get();
        assertEquals(guide.getString(R.string.two_panel_guide_settings_title),
                ((TextView) guide.findViewById(R.id.two_panel_guide_title)).getText().toString());
        assertEquals(guide.getString(R.string.two_panel_guide_confirm_upgrade),
                ((TextView) guide.findViewById(R.id.layout_upgrade_guide_button)).getText().toString());
        // The button opens a confirm dialog, and its positive button is pressed.
        guide.findViewById(R.id.layout_upgrade_guide_button).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming must store new_layout_config as true and upgrade_type as 1, and then finish
        // the guide.
        assertTrue(LauncherSharedPrefs.getBoolean(guide, "new_layout_config", false));
        assertEquals(1, LauncherSharedPrefs.getInt(guide, "upgrade_type", 0));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void learningGesturesOpensTheBackGestureLesson() {
        Activity learning = Robolectric.buildActivity(LearningGesturesActivity.class).setup().get();
        RecyclerView list = learning.findViewById(R.id.recycler_view);
        // The list has four entries; clicking the first one's image must start the side-slip guide
        // with start_type 1.
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.image).performClick();
        Intent lesson = shadowOf(learning).getNextStartedActivity();
        assertEquals(SideSlipGesturesGuideActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("start_type", -1));
    }

    @Test
    public void sideGesturesGuideOpensOnItsStartAnimation() {
        // The animation loads at once (Lottie loads on its executor).
        Executor executor = LottieTask.EXECUTOR;
        // Runnable::run makes Lottie load on the calling thread, so the composition is set before
        // the check. The finally block restores Lottie's own executor for later tests.
        LottieTask.EXECUTOR = Runnable::run;
        try {
            Activity guide = Robolectric.buildActivity(SideSlipGesturesGuideActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(((LottieAnimationView) guide.findViewById(R.id.guide_animation)).getComposition());
            assertEquals(guide.getString(R.string.side_gestures_start_learning),
                    ((TextView) guide.findViewById(R.id.side_gestures_start_learning)).getText().toString());
        } finally {
            LottieTask.EXECUTOR = executor;
        }
    }

    @Test
    public void sideGesturesGuideEndsWhenTheNavigationModeChangesElsewhere() {
        // The guide is built only up to resume.
        Activity guide = Robolectric.buildActivity(SideSlipGesturesGuideActivity.class).create().start().resume().get();
        // Writes hide_navigationbar_enable as 0 to the secure settings, as a change made outside
        // the guide; the guide must then finish.
        Settings.Secure.putInt(guide.getContentResolver(), "hide_navigationbar_enable", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void homeGestureLessonTakesASteadySwipeAfterOneThatStopped() {
        // The lesson is picked by start_type 3.
        Activity guide = Robolectric.buildActivity(SideSlipGesturesGuideActivity.class,
                new Intent().putExtra("start_type", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = guide.getWindow().getDecorView();
        // The success view is the sign that the lesson counted a swipe.
        View success = guide.findViewById(R.id.side_slip_guide_success);
        // A swipe up from the bottom edge that stops halfway is the recents gesture, not home.
        swipeUp(decor, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, success.getVisibility());
        // A steady swipe without a stop is home.
        swipeUp(decor, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, success.getVisibility());
    }

    /**
     * Swipes up the middle of the window from its bottom edge to half its height at 0.3 dp a ms,
     * then, if asked, holds the finger still there for a while before lifting it.
     */
    private static void swipeUp(View decor, boolean stopAtTheEnd) {
        // Event times run 16 ms apart from down and never wait on the clock; all events share the
        // same down time.
        float density = decor.getResources().getDisplayMetrics().density;
        float x = decor.getWidth() / 2f;
        // The swipe starts 2 px above the bottom edge and ends at half the height.
        float y = decor.getHeight() - 2;
        float top = decor.getHeight() / 2f;
        // Distance per 16 ms event is 0.3 dp a ms times density times 16. At density 2 that is 9.6
        // px per event.
        float step = 0.3f * density * 16;
        long down = SystemClock.uptimeMillis();
        long time = down;
        decor.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        while (y > top) {
            // The last step is clamped to top. A height of 1000, for example, starts at 998 and
            // stops at exactly 500.
            y = Math.max(top, y - step);
            time += 16;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        if (stopAtTheEnd) {
            // Thirty more moves at the same point, 16 ms apart, hold the finger still for about
            // 480 ms.
            for (int i = 0; i < 30; i++) {
                time += 16;
                decor.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // The up comes 16 ms after the last move, at the last point.
        time += 16;
        decor.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tabletUpgradeDialogShowsTheNewLayoutAndLaterCloses() {
        Activity upgrade = Robolectric.buildActivity(TabletUpgradeNewLayoutDialogActivity.class).setup().get();
        // The dialog comes from the looper, not from the activity's own views, so its title is
        // looked up inside the dialog.
        AlertDialog dialog = dialog();
        assertEquals(upgrade.getString(R.string.brand_new_tablet_desktop_layout),
                ((TextView) dialog.findViewById(R.id.tablet_upgrade_title)).getText().toString());
        // The negative button closes the dialog and must finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upgrade.isFinishing());
    }
}
