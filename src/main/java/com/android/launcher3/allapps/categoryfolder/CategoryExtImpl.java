/*
 * Holds one CategoryFolder, set by createExtWith, and runs its open and close scale animation. It
 * calls setState(1) when an animation starts, setState(2) when an open ends, and setState(0) when
 * a close ends. Each start cancels the previous run through mAnimator, which is cleared when an
 * animation ends, so only one run is live at a time. Item changes rebind the folder's content and
 * request a new layout.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.android.common.util.FolerUtils;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.ext.core.IExtCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * The category folder's ext, bound to its folder through createExtWith: the folder grows out of
 * its category icon when it opens and shrinks back into it when it closes, the all apps blur
 * behind it goes when it closes, and its pages follow its contents.
 */
public class CategoryExtImpl implements ICategoryExt, IExtCreator<ICategoryExt> {
    private static final long ANIMATION_DURATION = 300;

    /**
     * Null until createExtWith runs, and nearly every method dereferences it, so the ext must be
     * bound first.
     */
    private CategoryFolder mHostView;
    private boolean mFolderRealOpened;
    private Animator mAnimator;

    @Override
    public ICategoryExt createExtWith(Object host) {
        mHostView = (CategoryFolder) host;
        return this;
    }

    @Override
    public CategoryFolder getHostView() {
        return mHostView;
    }

    @Override
    public void fadeGaussianBlurState(View v, boolean state, boolean seamless, boolean excludeFolderItems) {
        OplusLauncherAllAppsContainerView appsView = mHostView.getLauncher().getAppsView();
        if (appsView != null) {
            // Does nothing when the launcher has no apps view; seamless is passed on inverted.
            appsView.hideGaussianBlurViewForFolder(v, state, !seamless);
        }
    }

    @Override
    public void setFolderRealOpened(boolean value) {
        mFolderRealOpened = value;
    }

    @Override
    public boolean isFolderRealOpened() {
        return mFolderRealOpened;
    }

    /**
     * Scales the folder between the size of its category icon (pivot at the icon) and its own
     * size. The close ends in the folder's closeComplete, which takes it off the drag layer.
     */
    @Override
    public void startCategoryAnimation(boolean isOpen, boolean needIconAlpha, boolean needCorner) {
        // Cancelling fires the old run's cancel and end callbacks, so an interrupted close still
        // finishes with closeComplete(false) before the new run starts.
        cancelAllAnimations();
        int[] location = new int[2];
        mHostView.getLocationOnScreen(location);
        // The pivot is the icon's centre in the folder's own coordinates. For example, an icon at
        // screen x 300 with width 100, in a folder at screen x 200, gives a pivot x of 300 - 200 +
        // 50 = 150.
        mHostView.setPivotX(mHostView.getCategoryIconLocationX() - location[0]
                + mHostView.getCategoryIconWidth() / 2);
        mHostView.setPivotY(mHostView.getCategoryIconLocationY() - location[1]
                + mHostView.getCategoryIconHeight() / 2);
        // A folder that has not been measured yet (width 0) uses scale 0 instead of dividing by
        // zero, and the ratio is capped at 1.
        float iconScale = mHostView.getWidth() == 0 ? 0f
                : Math.min(1f, mHostView.getCategoryIconWidth() / mHostView.getWidth());
        float from = isOpen ? iconScale : 1f;
        float to = isOpen ? 1f : iconScale;
        mHostView.setState(1);
        // Set for a close and cleared when that close ends; an open clears it at its start.
        mHostView.setAnimateClosing(!isOpen);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(mHostView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to),
                PropertyValuesHolder.ofFloat(View.ALPHA, isOpen ? 0f : 1f, isOpen ? 1f : 0f));
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Each run gets its own listener, so this flag belongs to that run alone.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (isOpen) {
                    mHostView.setState(2);
                    return;
                }
                mHostView.setAnimateClosing(false);
                mHostView.setState(0);
                // True only when the close ran to its end, and false when it was cancelled.
                mHostView.closeComplete(!mCanceled);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    public void notifyItemChange(List<WorkspaceItemInfo> infoList) {
        if (mHostView.mContent != null) {
            // Copies the list into an ItemInfo list for bindItems; without content, nothing is
            // bound or laid out.
            mHostView.mContent.bindItems(new ArrayList<ItemInfo>(infoList));
            reLayoutChildren();
        }
    }

    @Override
    public void reLayoutChildren() {
        mHostView.requestLayout();
    }

    @Override
    public void cancelDotAnimation() {
    }

    /** Puts the folder's scale and alpha back, so an interrupted animation leaves it whole. */
    @Override
    public void resetFolderAnimator() {
        mHostView.setScaleX(1f);
        mHostView.setScaleY(1f);
        mHostView.setAlpha(1f);
    }

    /** Tells the system that an animation starts, as the folders' ext does. */
    @Override
    public void doCategoryUIFirst() {
        // The duration sent matches the animation's 300 ms.
        FolerUtils.notifySFAnimating(ANIMATION_DURATION);
        FolerUtils.notifyUiFirstWhenAnimate(true, "CategoryFolder");
    }

    @Override
    public void cancelAllAnimations() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
