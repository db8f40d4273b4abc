/*
 * Decides whether a touch falls on the visible part of an icon rather than the empty area of its
 * BubbleTextView. The region starts from the icon bounds, or from the whole measured view while a
 * shell-transition recents animation runs. It is then widened beside the label in horizontal
 * layouts or lengthened down over the label in vertical ones. handleOnTouchEvent intercepts
 * ACTION_DOWN events outside that region, except for views inside a FlexibleFolderIcon.
 */
package com.android.launcher3.icons.touch;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.launcher.Launcher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;

public class ValidTouchAreaController extends AbstractIconTouchController {

    private static final String TAG = "ValidTouchAreaController";

    private static final float SCALE = 1.2f;

    /**
     * Returns a new Rect in the view's own coordinates. Unlike isEventInValidTouchArea, it does
     * not scale the icon bounds, skip display type 5 or add the selected-icon rectangle.
     */
    public static Rect getValidTouchArea(BubbleTextView btv) {
        Rect validTouchRegion = new Rect();
        Launcher launcher = btv.mOPlusBtvExtV2.getLauncher();
        boolean isShellTransitionRecentAnimRunning = launcher != null
                && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher);
        if (isShellTransitionRecentAnimRunning) {
            validTouchRegion.set(0, 0, btv.getMeasuredWidth(), btv.getMeasuredHeight());
        } else {
            btv.getIconBounds(validTouchRegion);
        }

        if (btv.mLayoutHorizontal) {
            // Layout horizontal. Set a wide rect for the valid touch region.
            final int lineHeight = btv.getLineHeight();
            // Three label lines plus the drawable padding: with lineHeight 40 and padding 8, 128
            // px is added.
            final int expandSize = lineHeight * 3 + btv.getCompoundDrawablePadding();
            // RTL moves the left edge outward, LTR the right edge.
            if (Utilities.isRtl(btv.getResources())) {
                validTouchRegion.left -= expandSize;
            } else {
                validTouchRegion.right += expandSize;
            }
        } else {
            // During the recents animation the region already spans the full measured height, so
            // no extension is added.
            if (!isShellTransitionRecentAnimRunning) {
                // Layout vertical. Extend the bottom of the region to cover the label.
                final int lineHeight = btv.getLineHeight();
                final int expandSize = lineHeight * 2 + btv.getCompoundDrawablePadding();
                if (btv.getId() == R.id.folder_icon_name) {
                    // For the folder name view the bottom is assigned rather than added to. With
                    // lineHeight 40 and padding 8, the bottom becomes 88 whatever the icon bounds
                    // were.
                    validTouchRegion.bottom = expandSize;
                } else {
                    validTouchRegion.bottom += expandSize;
                }
            }
        }

        return validTouchRegion;
    }

    public static boolean isEventInValidTouchArea(BubbleTextView btv, MotionEvent ev) {
        Rect validTouchRegion = new Rect();
        // Here get the icon bounds and extend it a bit, to make sure touch lower right corner
        // and bottom area can trigger the actions.
        // Display type 5 accepts every touch.
        if (btv.getWrapper().getDisplay() == 5) {
            return true;
        }
        Launcher launcher = btv.mOPlusBtvExtV2.getLauncher();
        boolean isShellTransitionRecentAnimRunning = launcher != null
                && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher);
        if (isShellTransitionRecentAnimRunning) {
            validTouchRegion.set(0, 0, btv.getMeasuredWidth(), btv.getMeasuredHeight());
        } else {
            btv.getIconBounds(validTouchRegion);
            // SCALE grows the bounds by 20% about their center: a 100 px square becomes 120 px, 10
            // px more on each side.
            Utilities.scaleRectAboutCenter(validTouchRegion, SCALE);
        }

        if (btv.mLayoutHorizontal) {
            // Layout horizontal. Set a wide rect for the valid touch region.
            final int lineHeight = btv.getLineHeight();
            final int expandSize = lineHeight * 3 + btv.getCompoundDrawablePadding();
            if (Utilities.isRtl(btv.getResources())) {
                validTouchRegion.left -= expandSize;
            } else {
                validTouchRegion.right += expandSize;
            }
        } else {
            if (!isShellTransitionRecentAnimRunning) {
                // Layout vertical. Extend the bottom of the region to cover the label.
                final int lineHeight = btv.getLineHeight();
                final int expandSize = lineHeight * 2 + btv.getCompoundDrawablePadding();
                // Same rule as in getValidTouchArea: the folder name view gets an absolute bottom
                // of lineHeight * 2 + padding.
                if (btv.getId() == R.id.folder_icon_name) {
                    validTouchRegion.bottom = expandSize;
                } else {
                    validTouchRegion.bottom += expandSize;
                }
            }
        }

        // A view of this type also accepts touches inside its selected-icon rectangle when one
        // exists.
        if (btv instanceof OplusBubbleTextView) {
            Rect selectedRect = ((OplusBubbleTextView) btv).getSelectedIconRect();

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "event-->" + ev + " validTouchArea: " + validTouchRegion);
            }
            // Coordinates are truncated to int, and Rect.contains excludes the right and bottom
            // edges.
            return validTouchRegion.contains((int) ev.getX(), (int) ev.getY())
                    || (selectedRect != null &&
                    selectedRect.contains((int) ev.getX(), (int) ev.getY()));
        }

        return validTouchRegion.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public TouchEventResult handleOnTouchEvent(BubbleTextView btv, MotionEvent ev) {
        if (ev == null) {
            // A null event returns null instead of a result, so callers must handle a null return.
            return null;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Intercept a down event outside the valid touch area
            if (btv != null && !isEventInValidTouchArea(btv, ev)
                    && !(btv.getParent() instanceof FlexibleFolderIcon)) {
                return TouchEventResult.get(false).interceptBubbleTextViewSuperMethod();
            }
        }
        return next(btv, ev);
    }
}
