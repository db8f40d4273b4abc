/*
 * Gives the rest of the launcher one entry point to the page preview root view, which is found by
 * id in the launcher activity once, at construction. Every method forwards to that root and does
 * nothing when the root was not found. onDropAnimationComplete and onPageEndTransition also do
 * nothing unless the launcher is in the PAGE_PREVIEW state. PagePreviewListView calls
 * updatePagePreviewItems and then onPageEndTransition after an edge snap.
 */
package com.android.launcher.pagepreview;

import android.content.Context;
import android.view.View;

import com.android.launcher.Launcher;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.iconrender.impl.ISelectable;

public class PagePreviewManager {
    private final Launcher mLauncher;
    /**
     * Final and looked up only once. If the root is not inflated when the manager is built, every
     * call here stays a no-op for the manager's lifetime.
     */
    private final PagePreviewRoot mPagePreviewLayout;

    public PagePreviewManager(Context context) {
        this.mLauncher = (Launcher) BaseActivity.fromContext(context);
        this.mPagePreviewLayout = (PagePreviewRoot) this.mLauncher.findViewById(R.id.page_preview_root);
    }

    private boolean isPagePreviewState() {
        return this.mLauncher.isInState(LauncherState.PAGE_PREVIEW);
    }

    public void cancelDragPreViewIfNeed() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.cancelDragPreViewIfNeed();
        }
    }

    public PagePreviewRoot getPagePreviewLayout() {
        return this.mPagePreviewLayout;
    }

    /**
     * Forwarded only in the page preview state, so a drop animation that finishes in another state
     * does not reach the root.
     */
    public void onDropAnimationComplete(int index) {
        if (!isPagePreviewState()) {
            return;
        }
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onDropAnimationComplete(index);
        }
    }

    public void onPageEndTransition() {
        if (!isPagePreviewState()) {
            return;
        }
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onPageEndTransition();
        }
    }

    /**
     * Treats a cancelled disabling transition exactly like a finished one. The root is told the
     * transition ended and is then hidden with INVISIBLE, which keeps its layout space.
     */
    public void onStateDisableTransitionCancel() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onStateDisableTransitionEnd();
            this.mPagePreviewLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void onStateDisableTransitionEnd() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onStateDisableTransitionEnd();
            this.mPagePreviewLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void onStateDisabled() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onStateDisabled();
        }
    }

    public void onStateEnabled() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onStateEnabled();
        }
    }

    public void onStateTransitionEnd() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onStateTransitionEnd();
        }
    }

    public void onWallpaperBrightnessChanged() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.onWallpaperBrightnessChanged();
        }
    }

    public void refreshIconSelectState(View view) {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.refreshIconSelectState(view);
        }
    }

    public void resetRemoveBtnText() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.resetRemoveBtnText();
        }
    }

    public void setAutoClassifyBtnEnable(boolean enable) {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.setAutoClassifyBtnEnable(enable);
        }
    }

    public void setFolderFormBtnEnable(boolean enable) {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.setFolderFormBtnEnable(enable);
        }
    }

    public void setRemoveBtnState(boolean enable) {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.setRemoveBtnState(enable);
        }
    }

    public void setupCancelButtonState() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.setupCancelButtonState();
        }
    }

    public void setupDefaultButtonState() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.setupDefaultButtonState();
        }
    }

    public void setupViews() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.setupViews();
        }
    }

    public void updatePagePreviewItems() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.updatePagePreviewItems();
        }
    }

    /**
     * Forwards to updatePreviewListContainerItems, a different root method from the one
     * updatePagePreviewItems calls.
     */
    public void updatePreviewListItems() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.updatePreviewListContainerItems();
        }
    }

    public void updateRemoveBtnText() {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.updateRemoveBtnText();
        }
    }

    /**
     * Passes the given selectable on to the root's matching overload. The no-argument version
     * forwards with nothing extra.
     */
    public void updateRemoveBtnText(ISelectable<View> iSelectable) {
        if (this.mPagePreviewLayout != null) {
            this.mPagePreviewLayout.updateRemoveBtnText(iSelectable);
        }
    }
}
