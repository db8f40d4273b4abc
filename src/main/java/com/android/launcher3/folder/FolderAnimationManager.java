/*
 * Builds the animations that open a folder out of its icon or close it back in, and a separate
 * fade of the folder's background drawable. The constructor reads everything it needs from the
 * folder once: its content, icon, preview background, footer height, and the content's left edge
 * and width. getAnimator depends only on the direction flag fixed at construction and on the
 * folder view itself. createFolderBackgroundAnimatorSet reads the folder's current background each
 * time it is called. The duration comes from one shared constant.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.android.launcher3.DeviceProfile;

/**
 * Builds the animation that opens a folder out of its icon or closes it back into the icon: the
 * folder fades and scales from the icon's size to its own.
 */
public class FolderAnimationManager {

    /**
     * Duration in milliseconds, used by both the open/close set and the background fade.
     */
    private static final long DURATION = 300;
    /**
     * Scale the folder has at the icon end of the animation: opening runs 0.5 to 1, closing runs 1
     * to 0.5.
     */
    private static final float ICON_SCALE = 0.5f;

    protected final Folder mFolder;
    protected boolean mIsOpening;
    protected final Context mContext;
    protected final FolderPagedView mContent;
    protected final FolderIcon mFolderIcon;
    protected PreviewBackground mPreviewBackground;
    protected final GradientDrawable mFolderBackground;
    protected final int mFooterHeight;
    protected int mContentLeft;
    protected int mContentWidth;
    /** The profile the animation measures the folder icon and the screen with. */
    protected DeviceProfile mDeviceProfile;
    /** Whether the folder's spring animation runs now. */
    protected boolean mInSpringAnim;

    public FolderAnimationManager(Folder folder, boolean isOpening) {
        mFolder = folder;
        mIsOpening = isOpening;
        mContext = folder.getContext();
        mContent = folder.mContent;
        mFolderIcon = folder.mFolderIcon;
        // Null when the folder has no icon, so users of this field must check it first.
        mPreviewBackground = mFolderIcon == null ? null : mFolderIcon.mBackground;
        // Only a GradientDrawable background is kept; any other drawable type, or none, leaves
        // this null.
        mFolderBackground = folder.getBackground() instanceof GradientDrawable
                ? (GradientDrawable) folder.getBackground() : null;
        mFooterHeight = folder.mFooterHeight;
        // Content bounds are read once, here; if the content hasn't been laid out yet both stay 0,
        // and nothing later refreshes them.
        if (mContent != null) {
            mContentLeft = mContent.getLeft();
            mContentWidth = mContent.getWidth();
        }
    }

    public void setDeviceProfile(DeviceProfile deviceProfile) {
        mDeviceProfile = deviceProfile;
    }

    public void setInSpringAnim(boolean inSpringAnim) {
        mInSpringAnim = inSpringAnim;
    }

    /** The open or close animation of the folder. */
    public Animator getAnimator() {
        // Alpha and scale swap ends with the direction, so closing is the exact reverse of opening
        // (alpha 0→1 and scale 0.5→1 when opening).
        float from = mIsOpening ? 0f : 1f;
        float to = mIsOpening ? 1f : 0f;
        float scaleFrom = mIsOpening ? ICON_SCALE : 1f;
        float scaleTo = mIsOpening ? 1f : ICON_SCALE;
        AnimatorSet set = new AnimatorSet();
        // The three property animators run in parallel on the folder view; setDuration on the set
        // applies to every child.
        set.playTogether(
                ObjectAnimator.ofFloat(mFolder, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(mFolder, View.SCALE_X, scaleFrom, scaleTo),
                ObjectAnimator.ofFloat(mFolder, View.SCALE_Y, scaleFrom, scaleTo));
        set.setDuration(DURATION);
        return set;
    }

    /** The fade of the folder's background, in when {@code showBackground}, out otherwise. */
    public AnimatorSet createFolderBackgroundAnimatorSet(boolean showBackground) {
        AnimatorSet set = new AnimatorSet();
        // With no background the set stays empty but still gets the duration, so callers can start
        // it the same way either way.
        if (mFolder.getBackground() != null) {
            // Animates the drawable's alpha property by name (setAlpha(int)) over the 0–255 range:
            // 0→255 to show, 255→0 to hide.
            set.play(ObjectAnimator.ofInt(mFolder.getBackground(), "alpha",
                    showBackground ? 0 : 255, showBackground ? 255 : 0));
        }
        set.setDuration(DURATION);
        return set;
    }
}
