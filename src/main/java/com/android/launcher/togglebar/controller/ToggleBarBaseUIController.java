/*
 * Base controller for a toggle bar panel: it inflates a subclass-chosen layout into a root
 * container in the launcher window, exposes lookups inside that root, and tears the view down
 * again. Subclasses supply the layout id, content view, height and scroll check, and may override
 * the root id and adapter. createView must run before findViewById or getAdditionalAnim can find
 * anything. destroy clears the root, inflater and state controller, so the instance is not set up
 * for reuse afterwards. As an AbstractToggleBarAdapter.IAdditionalAnim, it also builds the
 * enter/exit animation for the apply-change view inside the content.
 */
package com.android.launcher.togglebar.controller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.android.common.logcontroller.ProviderLogController;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateTransitionController;
import com.android.launcher.ViewLogHelper;
import com.android.launcher.togglebar.adapter.AbstractToggleBarAdapter;
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;

import format.MessageFormatter;

public abstract class ToggleBarBaseUIController implements AbstractToggleBarAdapter.IAdditionalAnim {

    private static final String TAG = "ToggleBarBaseUIController";
    /**
     * Bit flags for the view-create flag word; the mask uses bit 31, the int sign bit, so any flag
     * word holding it is negative.
     */
    public static final int FLAG_CREATE_VIEW_CLOSE_ANIM = 1;
    public static final int FLAG_CREATE_VIEW_MASK_TOGGLEABLE_MAIN = 1 << 31;

    /**
     * Set by createView and cleared by destroy; null outside that window, which is why
     * findViewById guards on it.
     */
    private ViewGroup mRootContainerView;
    protected Launcher mLauncher;
    protected LayoutInflater mLayoutInflater;
    protected boolean mIsRtl;
    /**
     * Created per controller in the constructor and dropped in destroy.
     */
    protected SwitchStateTransitionController mStateStateTransitionController;

    public ToggleBarBaseUIController(Launcher launcher) {
        mLauncher = launcher;
        // Layout direction is read once here, so it does not follow a direction change during this
        // controller's life.
        mIsRtl = Utilities.isRtl(mLauncher.getResources());
        mLayoutInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStateStateTransitionController = new SwitchStateTransitionController(mLauncher);
    }

    public int getRootContainerViewId() {
        return R.id.toggle_bar_root;
    }

    public abstract int getContentLayoutId();

    public abstract View getContentView();

    public void onToggleBarItemParamsChanged(ItemInfo itemInfo) {}

    public abstract int getContentViewHeight();

    public static int getColorByWallpaper(@NonNull Context context) {
        return context.getColor(WallpaperResolver.isWorkspaceEditModeBright() ?
                R.color.toggle_bar_normal_color_bright : R.color.toggle_bar_normal_color_dark);
    }

    public void onWallpaperBrightnessChanged() {}

    /**
     * Steps run in order: find the root, mark it visible, then inflate the content with
     * attachToRoot false so the duplicate check can run before the view is added. Both failure
     * cases throw rather than return, so callers get no half-built panel.
     */
    public void createView(int reserve0) {
        if (mLauncher == null) {
            throw new RuntimeException("drag layer is null!");
        }
        mRootContainerView = mLauncher.findViewById(getRootContainerViewId());
        if (mRootContainerView == null) {
            throw new RuntimeException("can not find toggle bar root view!");
        }

        // Debug-only red background so the root's bounds show on screen.
        if (ProviderLogController.getDrawBackground()) {
            mRootContainerView.setBackgroundResource(R.drawable.debug_draw_background_red);
        }
        mRootContainerView.setVisibility(View.VISIBLE);

        // Resources.ID_NULL (0) means the subclass has no content layout; only the root is shown
        // then.
        if (getContentLayoutId() != Resources.ID_NULL) {
            // The inflater is null after destroy, so a later call on the same instance shows the
            // root but adds no content.
            View layoutView = mLayoutInflater == null ? null :
                    mLayoutInflater.inflate(getContentLayoutId(), mRootContainerView, false);
            if (layoutView != null) {
                handleErrorExistContentView(layoutView.getId());
                mRootContainerView.addView(layoutView);
            }
        }
    }

    /**
     * Searches the whole launcher window, not just the root, for a view with the new content's id
     * and detaches it from its parent. This keeps repeated createView calls from leaving two
     * copies of the same content. A view with no match or no parent is left alone.
     */
    private void handleErrorExistContentView(int layoutViewId) {
        View existContentView = mLauncher.findViewById(layoutViewId);
        ViewLogHelper.log(existContentView, "handleErrorExistContentView, existContentView = ", TAG);
        if (existContentView == null) {
            return;
        }
        ViewParent parent = existContentView.getParent();
        if (parent == null) {
            return;
        }
        LogUtils.d(TAG, "handleErrorExistContentView, existContentView = " + existContentView + ", parent = " + parent);
        ((ViewGroup) parent).removeView(existContentView);
    }

    /**
     * Always starts the main UI alpha resume over 350 ms; the item destroy animation runs only
     * when a subclass returns an adapter, since the base getAdapter returns null.
     */
    public void animForDestroyUI() {
        mLauncher.getToggleBarManager().mainUiResumeContentAlphaAnimation(true, 350);
        if (getAdapter() == null) {
            return;
        }
        AnimatorSet animatorSet = getAdapter().itemDestroyAnimation(getContentView(), /* runnable = */null, /*speedUp = */false);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    /**
     *
     * @param animate 是否需要动画
     */
    public void destroy(boolean animate, boolean finalDestroy) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Togglebar", TAG, MessageFormatter.format("destroy, animate = ", ", launcher state = ", animate).append(mLauncher.getStateManager().getState()).append(", this = ").append(this).toString());
        }
        if (mRootContainerView != null && getContentView() != null && getContentView().getParent() != null) {
            mRootContainerView.removeView(getContentView());
            if (mLauncher.getRootView() != null) {
                mLauncher.getRootView().requestLayout();
            }
        }
        mStateStateTransitionController = null;
        mLayoutInflater = null;
        mRootContainerView = null;
        mLauncher.resetPendingActivityRequestCode();
    }

    /**
     *
     * @param animate 是否需要动画
     */
    public void pause(int viewCreateFlag, boolean animate) {
        LogUtils.d("Togglebar", TAG, "pause, index = " + viewCreateFlag + ", this = " + this);
    }

    public void resume(boolean animate) {
        LogUtils.d("Togglebar", TAG, "resume, launcher state = " + mLauncher.getStateManager().getState() + ", this = " + this);
        updateAccessibilityFlags();
    }

    public abstract boolean canScrollVerticallyDown(int x, int y);

    public <T extends View> T findViewById(@IdRes int id) {
        return mRootContainerView == null ? null : mRootContainerView.findViewById(id);
    }

    private void updateAccessibilityFlags() {
        mLauncher.getWorkspace().updateAccessibilityFlags(true);
    }

    /**
     * Base returns null; animForDestroyUI relies on this to skip the adapter animation.
     */
    public AbstractToggleBarAdapter getAdapter() {
        return null;
    }

    public void notifyDataChange() {
    }

    @Override
    public AnimatorSet getAdditionalAnim(boolean isEnter) {
        View applyChangeView = getContentView().findViewById(R.id.apply_change);
        LogUtils.d("Togglebar", TAG, "getAdditionalAnim, view: " + applyChangeView);
        if (applyChangeView == null) {
            return null;
        }
        int itemTransY = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_item_translationY_for_in_out_animation);
        float startAlpha = isEnter ? 0 : 1;
        float endAlpha = isEnter ? 1 : 0;
        float startTranY = isEnter ? itemTransY : 0;
        float endTranY = isEnter ? 0 : itemTransY;
        applyChangeView.setAlpha(startAlpha);
        applyChangeView.setTranslationY(startTranY);
        ObjectAnimator itemInAlpha = ObjectAnimator.ofFloat(applyChangeView, LauncherAnimUtils.VIEW_ALPHA, startAlpha, endAlpha);
        ObjectAnimator itemInTranY = ObjectAnimator.ofFloat(applyChangeView, LauncherAnimUtils.VIEW_TRANSLATE_Y, startTranY, endTranY);
        AnimatorSet itemDestroyAnim = new AnimatorSet();
        itemDestroyAnim.setDuration(367L);
        itemDestroyAnim.setInterpolator(ToggleBarAnimHelper.INTERPOLATOR_RECYCLERVIEW_ITEM_TRANS_Y);
        itemDestroyAnim.playTogether(itemInAlpha, itemInTranY);
        return itemDestroyAnim;
    }
}
