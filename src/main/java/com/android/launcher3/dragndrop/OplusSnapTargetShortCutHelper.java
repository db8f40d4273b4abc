/*
 * Keeps one static screen id as a jump target. When the shortcut-from-popup flag is set and the
 * workspace is not already on that screen's page, it snaps to that page after a 100 ms delay. It
 * then clears the popup flag and the stored id, so each recorded target is used at most once.
 */
package com.android.launcher3.dragndrop;

import android.os.Handler;

import com.android.launcher3.OplusWorkspace;
import com.oplus.basecommon.log.LogUtils;

public class OplusSnapTargetShortCutHelper {
    public static final String TAG = "SnapTargetShortCutHelper";

    private static final int SNAP_TO_PAGE_DELAY = 100;
    private static final int JUMP_SCREEN_INDEX_DEFAULT = -1;

    /**
     * Shared across all callers and set through setJumpScreenOfIndexId. It is reset to -1 only
     * after a snap has been posted.
     */
    private static int sJumpScreenOfIndexId = JUMP_SCREEN_INDEX_DEFAULT;

    public static void snapToTargetShortcutPage(OplusWorkspace workspace, Handler handler, boolean isBrowserModel) {
        int currentPage = workspace.getCurrentPage();
        int targetPages = workspace.getPageIndexForScreenId(getJumpScreenOfIndexId());
        // All three conditions must hold, or nothing happens and both the popup flag and the
        // stored id stay as they were.
        if (AddItemActivity.isCreateShortcutForPopup() && currentPage != targetPages && (handler != null)) {
            handler.postDelayed(() -> workspace.snapToPage(targetPages), SNAP_TO_PAGE_DELAY);
            // Clearing both values right away stops a later call from posting a second snap. The
            // posted lambda has already captured targetPages, so the reset does not change its
            // destination.
            AddItemActivity.setCreateShortcutForPopup(false);
            setJumpScreenOfIndexId(JUMP_SCREEN_INDEX_DEFAULT);
            LogUtils.d(TAG,
                    "The created shortcut is from the browser and has been redirected to the corresponding screen.");
        }
    }

    public static int getJumpScreenOfIndexId() {
        return sJumpScreenOfIndexId;
    }

    public static void setJumpScreenOfIndexId(int jumpScreenOfIndexId) {
        sJumpScreenOfIndexId = jumpScreenOfIndexId;
    }
}
