/*
 * Declares the extension interface of a bubble text view. It combines icon animators, selection
 * rendering, notification-dot export, dot info and dot alpha, and shadow-under-icon rendering, and
 * adds hooks for labels, icons, promise state, touch, orientation and window attach or detach.
 * Many hooks have default bodies that do nothing or return a neutral value, such as false, an
 * empty Rect, the unchanged title or null. An implementation therefore overrides only the hooks
 * whose behaviour it changes. Two methods take the BubbleTextView as a parameter, so an
 * implementation can act on that view when called.
 */
package com.android.launcher3;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.android.launcher.shimmer.IShimmerView;
import com.android.launcher3.dot.INotifyDotAlphaUpdater;
import com.android.launcher3.dot.INotifyDotInfoProvider;
import com.android.launcher3.iconrender.AbstractTitlePrefixRenderer;
import com.android.launcher3.iconrender.impl.IIconNotificationDotExport;
import com.android.launcher3.iconrender.impl.ISelectRender;
import com.android.launcher3.iconrender.impl.IShadowUnderIconRenderer;
import com.android.launcher3.iconrender.impl.IconShimmerRenderer;
import com.android.launcher3.icons.anim.IIconAnimators;
import com.android.launcher3.icons.anim.ViewAlphaAnimatorCallBacks;
import com.android.launcher3.icons.touch.TouchEventResult;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;

public interface IBubbleTextViewExt
        extends IIconAnimators, ISelectRender,
        IIconNotificationDotExport, INotifyDotInfoProvider,
        INotifyDotAlphaUpdater, IShadowUnderIconRenderer {
    /**
     * The default returns the item's title unchanged, so the view shows the raw title unless an
     * implementation rewrites it.
     */
    default CharSequence applyLabelBeforeSetText(ItemInfoWithIcon info) {
        return info.title;
    }

    void applyFromPackageItemInfo(BubbleTextView BubbleTextView, PackageItemInfo appInfo);

    boolean getTitleShadowFlag();

    void setLauncher(ActivityContext activityContext);

    void applyLabel(ItemInfoWithIcon appInfo);

    @Override
    void executeAfterIconDraw(Canvas canvas);

    boolean isInState(LauncherState state);

    void handleSecondaryDisplay(MotionEvent event);

    void applyPromiseState(boolean promiseStateChanged, boolean enable, boolean breakDefaultLayoutChanged);

    int getIconDisplay();

    /**
     * Overload of applyLabel with an extra reuse flag; both this form and the single-argument form
     * are abstract and must be implemented.
     */
    void applyLabel(ItemInfoWithIcon appInfo, boolean reuseBdApplyLabel);

    boolean isSelectIconVisible();

    void setCallBackForDotScale(Runnable runnable);

    Runnable getCallBackForDotScale();

    void setTextAlphaEntryPoint(float alpha);

    /**
     * Overrides an inherited animator hook with an empty body, so cancelling does nothing unless
     * an implementation supplies it.
     */
    @Override
    default void cancelTextAlphaAnimator() {

    }

    /**
     * Also empty, so no text-alpha animation runs and duration, interpolator and triggerAnimEnd
     * are ignored by default.
     */
    @Override
    default void playTextAlphaAnimation(long duration, Interpolator interpolator, boolean triggerAnimEnd) {

    }

    /**
     * Returns false without touching visibility or the callbacks, whatever arguments are passed.
     */
    @Override
    default boolean applyViewFadeState(boolean visibility, int duration, boolean triggerEnd, ViewAlphaAnimatorCallBacks animation) {
        return false;
    }

    void updateTextSize(float size, boolean updateIfReady);

    int handleDefaultIconSize();

    void handleOrientation();

    void setIconDisplay(int iconDisplay);

    void onDetachedFromWindowEntryPoint();

    /**
     * Returns a new zero-size Rect for any prefix renderer class, so callers get empty bounds
     * unless this is overridden.
     */
    default Rect getTitlePrefixDrawableBounds(Class<? extends AbstractTitlePrefixRenderer> prefixRendererClass) {
        return new Rect();
    }

    boolean isUpInViewArea(BubbleTextView bubbleTextView, int x, int y);

    /**
     * By default every event gets the result built by TouchEventResult.resetTo(false).
     */
    default TouchEventResult handleOnTouchEvent(MotionEvent motionEvent) {
        return TouchEventResult.resetTo(false);
    }

    default void applyFromApplicationInfoExitPoint(AppInfo info) {

    }

    default void applyFromWorkspaceItemExitPoint(WorkspaceItemInfo itemInfo, boolean promiseStateChanged) {

    }

    void applyOplusProgressLevel(int progressLevel, boolean isPromise, boolean isInstalling);

    void onAppUpdateDotSwitchChangeWhenIconFallen(boolean visible);

    /**
     * Returns null unless overridden, so a caller must check the result before using it.
     */
    default IIconAnimators getIconAnimators() {
        return null;
    }

    default void setIconVisibleExitPoint(boolean iconVisible) {

    }

    boolean onInterceptSetIcon(Drawable icon);

    /**
     * Overrides an inherited draw hook to answer false, meaning no interception by default.
     */
    @Override
    default boolean onInterceptIconDraw(Canvas canvas) {
        return false;
    }

    void onAttachFromWindowExitPoint();

    void resetExitPoint();

    com.android.launcher.Launcher getLauncher();

    default void onDispatchSetSelected(boolean selected) {

    }

    default void onTextAppearanceChanged(int itemType) {

    }

    default void updateBFPreviewItemAlpha(int alpha) {

    }

    /**
     * Each call creates a new DummyShimmerView, so repeated calls do not share one instance.
     */
    default IShimmerView getShimmerView() {
        return new IconShimmerRenderer.DummyShimmerView();
    }

    default void setBFPreviewDrawable(Drawable drawable, boolean visible) {

    }

    /**
     * The explicit return leaves the body empty in effect, so the default does nothing with the
     * item.
     */
    default void applyHighTempProtectedState(ItemInfoWithIcon itemInfo) {
        return;
    }

    /**
     * Single-item overload; the list form below takes AppInfo entries, and both default to doing
     * nothing.
     */
    default void overrideApplyDotStateWithoutSuper(ItemInfo itemInfo, boolean hideDotWhenClicked) {

    }

    default void overrideSetForceHideDotWithoutSuper(boolean forceHideDot) {

    }

    default void overrideDrawDotIfNecessaryWithoutSuper(Canvas canvas) {

    }

    default void overrideApplyDotStateWithoutSuper(ArrayList<AppInfo> appInfos, boolean hideDotWhenClicked) {

    }

    void beforeTextViewOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void setTitleShadowEnable(boolean enable);

}
