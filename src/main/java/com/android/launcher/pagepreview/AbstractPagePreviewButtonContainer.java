/*
 * Base for the page preview button bar: a centered layout that fills itself from the
 * page_preview_button layout, lays the buttons out horizontally and lets subclasses bind them,
 * while the button state hooks do nothing by default.
 */
package com.android.launcher.pagepreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher.Launcher;
import com.android.launcher.views.AdaptiveScreenRotateLinearLayout;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.R;

public abstract class AbstractPagePreviewButtonContainer extends AdaptiveScreenRotateLinearLayout {

    private static final String TAG = "AbstractPagePreviewButtonContainer";

    /**
     * Taken from the context's system service in the constructor and reused on every re-inflation.
     */
    protected LayoutInflater mLayoutInflater;

    public AbstractPagePreviewButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPagePreviewButtonContainer(Context context, AttributeSet attrs,
                                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called from reInflateView right after the new children are inflated and attached, so
     * subclasses can look up their buttons here.
     */
    public abstract void onButtonLayoutInflateFinished();

    /**
     * Clears existing children without requesting a layout, then inflates a fresh button row into
     * this container, so calling it twice replaces the buttons rather than duplicating them.
     * Horizontal orientation is forced after the subclass hook runs.
     */
    public void reInflateView() {
        removeAllViewsInLayout();
        mLayoutInflater.inflate(R.layout.page_preview_button, this);
        onButtonLayoutInflateFinished();
        setOrientation(LinearLayout.HORIZONTAL);
    }

    // Button state hooks of the page preview; a container without those buttons ignores them.
    public void adaptWallpaperBrightState() {
    }

    public void checkLauncherModeChanged() {
    }

    public void onWallpaperBrightnessChanged() {
    }

    public void resetRemoveBtnText() {
    }

    public void setAutoClassifyBtnEnable(boolean enable) {
    }

    public void setFolderFormBtnEnable(boolean enable) {
    }

    public void setRemoveBtnState(boolean enable) {
    }

    public void setupCancelButtonState() {
    }

    public void setupDefaultButtonState() {
    }

    public void setupViews() {
    }

    public void updateRemoveBtnText(int selectedUninstallCount, int selectedClearCount) {
    }

    public void updateRemoveBtnText(Launcher launcher, ISelectable<View> dragItem) {
    }

    public void updateRemoveBtnText(Launcher launcher) {
    }
}
