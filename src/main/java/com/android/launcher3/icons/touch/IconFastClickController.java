/*
 * Suppresses rapid repeat taps on icons. On ACTION_DOWN, a positive fast-click check from
 * OplusItemClickHandler returns an unhandled result that tells the BubbleTextView to skip its
 * superclass touch handling. All other actions, and down events that pass the checks, go to the
 * next controller.
 */
package com.android.launcher3.icons.touch;

import android.view.MotionEvent;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.touch.OplusItemClickHandler;

public class IconFastClickController extends AbstractIconTouchController {

    @Override
    public TouchEventResult handleOnTouchEvent(BubbleTextView btv, MotionEvent ev) {
        if (ev != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // pocket folder fast click
                if (btv != null && btv.getTag() instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo item = (WorkspaceItemInfo) btv.getTag();
                    // Item type 202 with either flag is first checked against the expand
                    // fast-click rule. If that check is negative, the item still reaches the
                    // general check below.
                    if (item.itemType == 202
                            && (item.mIsMultipleTasks || item.mIsPocketStudioVersion)
                            && OplusItemClickHandler.isFastClickOnExpand()) {
                        // The result stays unhandled, but the flag set here makes the view skip
                        // its super method.
                        return TouchEventResult.get(false).interceptBubbleTextViewSuperMethod();
                    }
                }
                // others fast click
                StatefulActivity launcher = btv != null ? btv.mOPlusBtvExtV2.getLauncher() : null;
                // Taps in page preview or toggle bar states are never blocked as fast clicks here.
                if (launcher != null && !launcher.isInState(LauncherState.PAGE_PREVIEW)
                        && !launcher.isInState(LauncherState.TOGGLE_BAR)
                        && OplusItemClickHandler.isFastClick()) {
                    return TouchEventResult.get(false).interceptBubbleTextViewSuperMethod();
                }
            }
        }
        return next(btv, ev);
    }
}
