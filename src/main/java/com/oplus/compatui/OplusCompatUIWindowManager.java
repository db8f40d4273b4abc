/*
 * Drives the compat-mode button overlay window for one task. It pulls the task's compact window
 * info from the compat-mode manager and combines it with the task configuration and the task's
 * full and stable bounds into one shared LayoutInfoParams record. That record decides which move
 * and to-full buttons the inflated layout shows. Shell callbacks (parent bounds, display layout,
 * task info, top activity) refresh the info, rebuild the params and re-apply visibility. Button
 * clicks move the window through the manager and re-apply visibility with the returned position.
 * createLayout must run before visibility updates take effect; before it, and after removeLayout,
 * those updates return early.
 */
package com.oplus.compatui;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.DisplayLayout;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.compatui.CompatUIControllerExt;
import com.android.wm.shell.compatui.CompatUIWindowManagerAbstract;
import com.oplus.compactwindow.OplusCompactWindowInfo;
import com.oplus.compatmode.OplusCompatModeManager;

public class OplusCompatUIWindowManager extends CompatUIWindowManagerAbstract {
    /**
     * Last value passed to topInFullScreen, kept here so that every params rebuild copies it back
     * in instead of losing it.
     */
    private boolean mTopInFullScreen;
    private TaskInfo mTaskInfo;
    private DisplayLayout mDisplayLayout;
    private CompatUIControllerExt mCompatUIControllerExt;
    /**
     * Null before createLayout and after removeLayout; the visibility updates and
     * updateSurfacePosition check it before touching views.
     */
    OplusCompatUILayout mLayout;
    private OplusFullscreenSwitchController mFSSController;
    /**
     * One mutable record shared by all visibility methods. It is created once and never replaced:
     * updateLayoutInfoParams rebuilds it in place, and topInFullScreen and the position update
     * patch single fields.
     */
    private LayoutInfoParams mLayoutParams = new LayoutInfoParams();
    /**
     * Whether the running task is in compat mode; it is the only thing eligibleToShowLayout
     * reports, and updateCompatInfo recomputes it.
     */
    boolean mHasCompat;
    /**
     * Null whenever the manager query fails; methods that read it return early or skip their work
     * in that case.
     */
    private OplusCompactWindowInfo mCompatInfo;

    private static final String TAG = "OplusCompatUIWindowManager";
    private static final String COMPAT_RATIO_KEY = "compat_ratio";
    private static final String COMPAT_ORIENTATION_KEY = "orientation";

    /**
     * Window positions as reported by the manager. In portrait the visibility switches treat LEFT
     * as top and RIGHT as bottom. A move call that returns POSITION_INVALID causes no update.
     */
    private static final int POSITION_LEFT = 0;
    private static final int POSITION_MIDDLE = 1;
    private static final int POSITION_RIGHT = 2;
    private static final int POSITION_INVALID = -1;

    /**
     * Reference ratios that compatRatio is compared against, mostly with a 0.1 tolerance. For
     * example, 1.8 is within 0.1 of 16/9 (about 1.778) and counts as 16:9.
     */
    private static final float RATIO_16_9 = 16f / 9f;
    private static final float RATIO_21_9 = 2.34f;
    private static final float RATIO_4_3 = 4f / 3f;
    private static final float RATIO_8_7 = 1.14f; // The ratio of 8:7 is 114%

    /**
    * The max z-order for the window layout is the signed 32 bit number.
    */
    private static final int Z_ORDER = 0x7fffffff;

    /**
     * Snapshot of everything the button decisions need. updateLayout tells the visibility methods
     * whether to re-lay out the move buttons or only toggle them. topMargin and bottomMargin are
     * the gaps between the task bounds and the stable bounds at each edge.
     */
    public static class LayoutInfoParams {
        boolean showButton;
        int orientation;
        int compatPosition;
        float compatRatio;
        boolean updateLayout;
        int topMargin;
        int bottomMargin;
        boolean topInFullScreen;

        @Override
        public String toString() {
            // Prints orientation and position as short labels instead of raw ints, for the debug
            // and verbose logs.
            return "LayoutInfoParams{" + "showButton=" + showButton + ", orientation="
                    + orientationName(orientation) + ", compatPosition=" + positionName(
                    compatPosition) + ", compatRatio=" + compatRatio + ", updateLayout="
                    + updateLayout + ", topMargin=" + topMargin + ", bottomMargin=" + bottomMargin
                    + ", topInFullScreen=" + topInFullScreen + '}';
        }
    }

    /**
     * Reads compat state and compact info before any layout exists, so the params are already
     * built when createLayout first applies visibility.
     */
    public OplusCompatUIWindowManager(Context context, TaskInfo taskInfo, SyncTransactionQueue
            syncQueue, ShellTaskOrganizer.TaskListener taskListener, DisplayLayout displayLayout,
            CompatUIControllerExt uiControllerExt) {
        super(context, taskInfo, syncQueue, taskListener, displayLayout);
        // The cast needs a RunningTaskInfo; any other TaskInfo subtype throws ClassCastException
        // here.
        mHasCompat = ReflectionHelper.RunningTaskInfo_inOplusCompatMode(
                (ActivityManager.RunningTaskInfo) taskInfo);
        mTaskInfo = taskInfo;
        mDisplayLayout = displayLayout;
        mCompatUIControllerExt = uiControllerExt;
        mCompatInfo = getCompactWindowInfo(mTaskId);
        mFSSController = mCompatUIControllerExt.getFullscreenSwitchController();
        if (mCompatInfo != null) {
            // Cancels any pending switch-to-fullscreen notification for the package; this is
            // skipped when the info lookup failed.
            mFSSController.cancelSwitchFullscreenNotification(mCompatInfo.compactPkg);
        }
        updateLayoutInfoParams();
        Log.d(TAG, "ctor mCompatInfo " + mCompatInfo);
    }


    /**
     * Returns the compact window info of the given task, or null if it cannot be obtained.
     */
    private OplusCompactWindowInfo getCompactWindowInfo(int taskId) {
        OplusCompactWindowInfo compactWindowInfo = null;
        // Catches Throwable rather than Exception, so any failure of the manager call, errors
        // included, becomes a null result instead of propagating.
        try {
            compactWindowInfo = com.oplus.compatmode.OplusCompatModeManager.getInstance()
                    .getCompactWindowInfo(taskId);
        } catch (Throwable e) {
            Log.d(TAG, "getCompactWindowInfo ", e);
        }
        return compactWindowInfo;
    }

    private static String orientationName(int orien) {
        return orientationToString(orien);
    }

    private static String positionName(int position) {
        return positionToString(position);
    }

    /**
     * Picks the tagged or untagged LogUtil call depending on LogUtil's tag setting; logV below
     * does the same at verbose level.
     */
    private void logD(String log) {
        if (LogUtil.getTagWithClassName()) {
            LogUtil.logD(TAG, log);
        } else {
            LogUtil.logD(log);
        }
    }

    private void logV(String log) {
        if (LogUtil.getTagWithClassName()) {
            LogUtil.logV(TAG, log);
        } else {
            LogUtil.logV(log);
        }
    }

    /**
     * Fades the overlay in when enabled and hides it at once when not. The view stays attached
     * either way; only its alpha changes.
     */
    private void setLayoutAlpha(boolean enable) {
        if (null == mLayout) {
            return;
        }
        logD("setLayoutAlpha " + enable);
        if (enable) {
            Animation alphaIn = new AlphaAnimation(0f, 1f);
            // Durations are in milliseconds.
            alphaIn.setDuration(166L);
            mLayout.startAnimation(alphaIn);
            // The view animation does not change the alpha property itself, so the final value is
            // set explicitly.
            mLayout.setAlpha(1f);
        } else {
            mLayout.setAlpha(0f);
        }
    }

    /**
     * True only on non-tablets with buttons enabled, a portrait or landscape orientation, a left
     * or middle position, and a ratio equal to RATIO_21_9 or within 0.1 of 16:9.
     */
    private boolean shouldShowInfoBtn(LayoutInfoParams params) {
        if (FantasyWindowDBConstants.IS_TABLET) {
            return false;
        }
        if (!params.showButton) {
            return false;
        }
        if (params.orientation != Configuration.ORIENTATION_LANDSCAPE
                && params.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        if (params.compatPosition != POSITION_LEFT
                && params.compatPosition != POSITION_MIDDLE) {
            return false;
        }
        if (Math.abs(params.compatRatio - RATIO_21_9) == 0
                || Math.abs(params.compatRatio - RATIO_16_9) <= 0.1) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other checks, this one has no tablet exclusion. The ratio must lie within 0.1 of
     * one of the four reference ratios. Portrait then always qualifies, while landscape also needs
     * the top activity in full screen. For example, ratio 1.33 in landscape with topInFullScreen
     * false gives false.
     */
    private boolean shouldShowMoveBtn(LayoutInfoParams params) {
        if (!params.showButton) {
            return false;
        }
        if (Math.abs(params.compatRatio - RATIO_16_9) < 0.1
                || Math.abs(params.compatRatio - RATIO_4_3) < 0.1
                || Math.abs(params.compatRatio - RATIO_8_7) < 0.1
                || Math.abs(params.compatRatio - RATIO_21_9) < 0.1) {
            if (params.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && params.topInFullScreen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same shape as the move check, but it is limited to 16:9 and 4:3 and excluded on tablets. So
     * a 21:9 window (2.34) or an 8:7 window (1.14) can show move buttons without the to-full
     * button.
     */
    private boolean shouldShowToFullBtn(LayoutInfoParams params) {
        if (FantasyWindowDBConstants.IS_TABLET) {
            return false;
        }
        if (!params.showButton) {
            return false;
        }
        if (params.orientation != Configuration.ORIENTATION_LANDSCAPE
                && params.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        if (Math.abs(params.compatRatio - RATIO_16_9) < 0.1
                || Math.abs(params.compatRatio - RATIO_4_3) < 0.1) {
            if (params.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && params.topInFullScreen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the shared params from mCompatInfo. Without compat info it leaves the previous
     * values untouched.
     */
    private void updateLayoutInfoParams() {
        if (mCompatInfo == null) {
            return;
        }

        final int defaultOrientation = mTaskInfo.getConfiguration().orientation;
        int orientation = defaultOrientation;
        // The extension bundle may override the orientation; without the key, the task
        // configuration's orientation is used.
        if (mCompatInfo.extension.containsKey(COMPAT_ORIENTATION_KEY)) {
            orientation = mCompatInfo.extension.getInt(COMPAT_ORIENTATION_KEY);
        }

        final float defaultCompatRatio = RATIO_4_3;
        float compatRatio = defaultCompatRatio;
        // A missing ratio key falls back to 4:3, which still passes the to-full and move checks.
        if (mCompatInfo.extension.containsKey(COMPAT_RATIO_KEY)) {
            compatRatio = mCompatInfo.extension.getFloat(COMPAT_RATIO_KEY);
        }

        Rect bounds = getTaskBounds();
        Rect stableBounds = getTaskStableBounds();
        mLayoutParams.showButton = mCompatInfo.showButton;
        mLayoutParams.orientation = orientation;
        mLayoutParams.compatPosition = mCompatInfo.compactWindowPosition;
        mLayoutParams.compatRatio = compatRatio;
        // Marks this as a full rebuild, so the next visibility pass also re-lays out the buttons.
        mLayoutParams.updateLayout = true;
        // Example: task top 0 and stable top 80 give topMargin 80; task bottom 2400 and stable
        // bottom 2280 give bottomMargin 120.
        mLayoutParams.topMargin = stableBounds.top - bounds.top;
        mLayoutParams.bottomMargin = bounds.bottom - stableBounds.bottom;
        mLayoutParams.topInFullScreen = mTopInFullScreen;
        logV("updateLayoutInfoParams " + mLayoutParams);
    }


    private void updateVisibilityOfInfo(LayoutInfoParams sB) {
        if (sB.updateLayout) {
            mLayout.updateInfoLayout(sB.orientation, sB.bottomMargin);
        }
        if (shouldShowInfoBtn(sB)) {
            mLayout.setInfoButtonVisibility(true);
        } else {
            mLayout.setInfoButtonVisibility(false);
        }
    }

    /**
     * Maps orientation and position to the four flags of setMovePosBtnVisibility. Landscape only
     * ever sets the second and fourth flags, and portrait the first and third. Each end position
     * sets one flag and the middle sets two. Any unexpected orientation or position hides all
     * four.
     */
    private void updateVisibilityOfMoves(LayoutInfoParams sB) {
        if (sB.updateLayout) {
            mLayout.updateMovePosBtnLayout(sB);
        }
        if (shouldShowMoveBtn(sB)) {
            if (sB.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switch (sB.compatPosition) {
                    case POSITION_LEFT: // left
                        mLayout.setMovePosBtnVisibility(false, false, false, true);
                        break;
                    case POSITION_MIDDLE: // middle
                        mLayout.setMovePosBtnVisibility(false, true, false, true);
                        break;
                    case POSITION_RIGHT: // right
                        mLayout.setMovePosBtnVisibility(false, true, false, false);
                        break;
                    default:
                        logD("updateVisibilityOfMoves orientation_landscape: unexpected "
                                + "compatPosition= " + sB.compatPosition);
                        mLayout.setMovePosBtnVisibility(false, false, false, false);
                        break;
                }
            } else if (sB.orientation == Configuration.ORIENTATION_PORTRAIT) {
                switch (sB.compatPosition) {
                    case POSITION_LEFT: // top
                        mLayout.setMovePosBtnVisibility(false, false, true, false);
                        break;
                    case POSITION_MIDDLE: // middle
                        mLayout.setMovePosBtnVisibility(true, false, true, false);
                        break;
                    case POSITION_RIGHT: // bottom
                        mLayout.setMovePosBtnVisibility(true, false, false, false);
                        break;
                    default:
                        logD("updateVisibilityOfMoves orientation_portrait: unexpected "
                                + "compatPosition= " + sB.compatPosition);
                        mLayout.setMovePosBtnVisibility(false, false, false, false);
                        break;
                }
            } else {
                logD("updateVisibilityOfMoves unexpected orientation " + sB.orientation);
                mLayout.setMovePosBtnVisibility(false, false, false, false);
            }
        } else {
            mLayout.setMovePosBtnVisibility(false, false, false, false);
        }
    }

    /**
     * Maps position to one of four to-full flags: left or top use one flag, while middle shares a
     * flag with right or bottom. Unlike the move update, the relayout here runs even when
     * updateLayout is false.
     */
    private void updateVisibilityOfToFull(LayoutInfoParams sB) {
        if (shouldShowToFullBtn(sB)) {
            // Uses the current display rotation from the application context's configuration.
            mLayout.updateToFullBtnLayout(mContext.getApplicationContext().getResources()
                    .getConfiguration().windowConfiguration.getRotation(), sB);
            if (sB.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switch (sB.compatPosition) {
                    case POSITION_LEFT: // left
                        mLayout.setToFullButtonVisibility(false, false, false, true);
                        break;
                    case POSITION_MIDDLE: // middle
                    case POSITION_RIGHT: // right
                        mLayout.setToFullButtonVisibility(false, false, true, false);
                        break;
                    default:
                        logD("updateVisibilityOfToFull orientation_landscape: unexpected "
                                + "compatPosition= " + sB.compatPosition);
                        mLayout.setToFullButtonVisibility(false, false, false, false);
                        break;
                }
            } else if (sB.orientation == Configuration.ORIENTATION_PORTRAIT) {
                switch (sB.compatPosition) {
                    case POSITION_LEFT: // top
                        mLayout.setToFullButtonVisibility(false, true, false, false);
                        break;
                    case POSITION_MIDDLE: // middle
                    case POSITION_RIGHT: // bottom
                        mLayout.setToFullButtonVisibility(true, false, false, false);
                        break;
                    default:
                        logD("updateVisibilityOfToFull orientation_portrait: unexpected "
                                + "compatPosition= " + sB.compatPosition);
                        mLayout.setToFullButtonVisibility(false, false, false, false);
                        break;
                }
            } else {
                logD("updateVisibilityOfToFull unexpected orientation " + sB.orientation);
                mLayout.setToFullButtonVisibility(false, false, false, false);
            }
        } else {
            mLayout.setToFullButtonVisibility(false, false, false, false);
        }
    }

    /**
     * Full refresh path. It forces updateLayout so that the move and to-full buttons are re-laid
     * out, not only toggled.
     */
    private void updateVisibilityOfViews() {
        // 1.visibility of button
        if ((mLayout == null) || (mCompatInfo == null)) {
            return;
        }

        LayoutInfoParams sB = mLayoutParams;
        sB.updateLayout = true;
        Log.d(TAG, "updateVis sB=" + mLayoutParams);
        updateVisibilityOfMoves(sB);
        updateVisibilityOfToFull(sB);
    }

    /**
     * Each move runs through the manager, which returns the new position. That position drives the
     * toggle-only visibility update, and a usage event is then reported with a per-action code. If
     * the manager call throws, the update and the report are both skipped and the exception is
     * logged.
     */
    OplusCompatUILayout.OnBtnClickListener mOnBtnClickListener =
            new OplusCompatUILayout.OnBtnClickListener() {
        @Override
        public void onMoveLeftClick() {
            try {
                final int pos = OplusCompatModeManager.getInstance().moveCompatModeWindowToLeft(
                        mTaskId);
                updateVisibilityOfViews(pos);
                OplusCompatDcsUtils.reportCompatibleDcs(mContext, mCompatInfo, "1");
            } catch (Throwable e) {
                Log.d(TAG, "onMoveLeftClick ", e);
            }
        }

        @Override
        public void onMoveRightClick() {
            try {
                int pos = OplusCompatModeManager.getInstance().moveCompatModeWindowToRight(mTaskId);
                updateVisibilityOfViews(pos);
                OplusCompatDcsUtils.reportCompatibleDcs(mContext, mCompatInfo, "2");
            } catch (Throwable e) {
                Log.d(TAG, "onMoveRightClick ", e);
            }
        }

        @Override
        public void onMoveTopClick() {
            // Top and bottom reuse the left and right moves, because portrait positions share the
            // landscape numbering.
            onMoveLeftClick();
        }

        @Override
        public void onMoveBottomClick() {
            onMoveRightClick();
        }

        @Override
        public void onFullscreenClick(String packageName) {
            // Only opens the switch dialog; the window itself is not changed here.
            mFSSController.showSwitchFullscreenDialog(packageName);
            OplusCompatDcsUtils.reportCompatibleDcs(mContext, mCompatInfo, "3");
        }
    };

    /**
     * Injects this manager and applies visibility from the constructor-built params before
     * attaching the click listener.
     */
    @Override
    public View createLayout() {
        mLayout = inflateLayout();
        mLayout.inject(this);
        updateVisibilityOfViews();
        mLayout.setOnBtnClickListener(mOnBtnClickListener);
        return mLayout;
    }

    @Override
    public boolean eligibleToShowLayout() {
        return mHasCompat;
    }

    public OplusCompactWindowInfo getCompatInfo() {
        return mCompatInfo;
    }

    @Override
    public View getLayout() {
        return mLayout;
    }

    /**
     * Passes the whole display width and height to the base-class overload.
     */
    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        logV("getWindowLayoutParams " + mDisplayLayout.width() + " height "
                + mDisplayLayout.height());
        return getWindowLayoutParams(mDisplayLayout.width(), mDisplayLayout.height());
    }

    @Override
    public int getZOrder() {
        return Z_ORDER;
    }

    public OplusCompatUILayout inflateLayout() {
        return (OplusCompatUILayout) LayoutInflater.from(mContext)
                .inflate(R.layout.oplus_compat_ui_layout, null /* root */);
    }

    /**
     * A bounds change alters the stable-bounds margins, so the params are rebuilt before the
     * relayout; button visibility is not re-applied here.
     */
    @Override
    public void onParentBoundsChanged() {
        super.onParentBoundsChanged();
        updateLayoutInfoParams();
        relayout();
    }

    /**
     * Re-queries the manager because the compact info may have changed; it performs the same steps
     * as topActivityChanged.
     */
    public void refreshCompactInfo() {
        mCompatInfo = getCompactWindowInfo(mTaskId);
        updateLayoutInfoParams();
        updateVisibilityOfViews();
    }

    public void relayout() {
        relayout(getWindowLayoutParams());
    }

    /**
     * Tells the switch controller the layout is gone for this package. Clearing mLayout then makes
     * later visibility updates return early until createLayout runs again.
     */
    @Override
    public void removeLayout() {
        if (mCompatInfo != null) {
            mFSSController.onRemoveLayout(mCompatInfo.compactPkg);
        }
        mLayout = null;
    }

    public void showLayout(boolean toShow) {
        setLayoutAlpha(toShow);
    }

    public void topActivityChanged() {
        mCompatInfo = getCompactWindowInfo(mTaskId);
        updateLayoutInfoParams();
        updateVisibilityOfViews();
    }

    /**
     * Stored in both places: the field survives the next params rebuild, and the params copy takes
     * effect right away.
     */
    public void topInFullScreen(boolean topInFull) {
        mTopInFullScreen = topInFull;
        mLayoutParams.topInFullScreen = topInFull;
        updateVisibilityOfViews();
    }

    /**
     * Compat state and info are refreshed before delegating, so they stay current even when the
     * base class returns false. Params and visibility are rebuilt only when it returns true.
     */
    @Override
    public boolean updateCompatInfo(TaskInfo taskInfo, ShellTaskOrganizer.TaskListener taskListener,
            boolean shouldCreateLayout) {
        mHasCompat = ReflectionHelper.RunningTaskInfo_inOplusCompatMode(
                (ActivityManager.RunningTaskInfo) taskInfo);
        mTaskInfo = taskInfo;
        mCompatInfo = getCompactWindowInfo(mTaskId);
        if (!super.updateCompatInfo(taskInfo, taskListener, shouldCreateLayout)) {
            return false;
        }
        updateLayoutInfoParams();
        updateVisibilityOfViews();
        return true;
    }

    @Override
    public void updateDisplayLayout(DisplayLayout displayLayout) {
        super.updateDisplayLayout(displayLayout);
        // Relayout happens only when a previous layout existed and its width or height differs. A
        // first call, or one with the same size, just stores the new layout.
        boolean relayout = (mDisplayLayout != null) && ((mDisplayLayout.width() != displayLayout
                .width()) || (mDisplayLayout.height() != displayLayout.height()));
        mDisplayLayout = displayLayout;
        if (relayout) {
            relayout();
        }
    }

    @Override
    public void updateSurfacePosition() {
        if (mLayout == null) {
            return;
        }
        // The overlay surface sits at the origin, since its window spans the whole display.
        updateSurfacePosition(0, 0);
    }

    /**
     * Lets a caller push a new rotation. It re-lays out the to-full button only when the current
     * params allow it, and it does not touch visibility.
     */
    public void updateToFullBtnLayout(int rotation) {
        if (shouldShowToFullBtn(mLayoutParams)) {
            mLayout.updateToFullBtnLayout(rotation, mLayoutParams);
        }
    }

    /**
     * Toggle-only path after a move click. The new position is written into both the params and
     * the compact info, so a later rebuild that does not re-query, such as onParentBoundsChanged,
     * keeps it. updateLayout is cleared so the move buttons are not re-laid out.
     */
    private void updateVisibilityOfViews(int pos) {
        if ((mLayout == null) || (pos == POSITION_INVALID) || (mCompatInfo == null)) {
            return;
        }

        mLayoutParams.compatPosition = pos;
        mCompatInfo.compactWindowPosition = pos;
        LayoutInfoParams sB = mLayoutParams;
        sB.updateLayout = false;
        logD("updateVisPos sB=" + mLayoutParams + "," + mCompatInfo);
        updateVisibilityOfMoves(sB);
        updateVisibilityOfToFull(sB);
    }

    /**
     * Short log labels; any value other than undefined, portrait or landscape prints as unknown,
     * and positionToString below does the same for positions.
     */
    private static String orientationToString(int orientation) {
        String orientationStr;

        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                orientationStr = "?orien";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationStr = "port";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationStr = "land";
                break;
            default:
                orientationStr = "unknown";
        }
        return orientationStr;
    }

    private static String positionToString(int pos) {
        String str;

        switch (pos) {
            case POSITION_LEFT:
                str = "left";
                break;
            case POSITION_MIDDLE:
                str = "middle";
                break;
            case POSITION_RIGHT:
                str = "right";
                break;
            default:
                str = "unknown";
                break;
        }

        return str;
    }
}
