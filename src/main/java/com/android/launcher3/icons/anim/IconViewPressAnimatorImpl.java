/*
 * Drives the press feedback for one launcher icon view. A touch down shrinks the icon's container
 * view and tints its drawable through an IconPressAnimManager, and a touch up plays the release.
 * Cancel, long-click and floating resets put the scale back to 1 and clear the tint. The manager
 * is created on first use and stored either here or in the enclosing group view, when the icon is
 * that group's visible child, so the getter and setter must agree on the owner. The reset entry
 * points run their work on the main thread, posting to the main executor's handler when called
 * from another thread. Tinting is skipped while high-temperature protection is enabled.
 */
package com.android.launcher3.icons.anim;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.WidgetUtils;
import com.android.launcher.download.DownloadProgressDrawable;
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.anim.IconPressAnimManager;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.icons.touch.ITouchProcessor;
import com.android.launcher3.icons.touch.ValidTouchAreaController;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.stack.mode.IGroupInfo;
import com.android.launcher3.stack.view.IBaseChildView;
import com.android.launcher3.stack.view.IGroupView;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.iconctrl.IAppsFancyDrawable;
import com.oplus.iconctrl.IDarkEffectCtrl;

public class IconViewPressAnimatorImpl implements IIconViewPressAnimator, ITouchProcessor {
    private static final String FANCY_ICON_FILTER_ERROR =
            "FancyDrawable don't apply colorFilter when icon is disable";
    public static final long PRESS_ANIMATION_DURATION = 200L;
    public static final int MAX_ALPHA = 255;
    public static final float PRESS_ANIMATION_SCALE_MIN = 0.85f;
    /**
     * Rest scale of the container; the touch reset returns early when the container's scaleX
     * already equals this value exactly.
     */
    private static final float PRESS_ANIMATION_SCALE_MAX = 1f;
    private static final String TAG = "IconViewPressAnimatorImpl";
    private static final Property<BubbleTextView, Float> VIEW_SCALE_PROPERTY =
            new Property<BubbleTextView, Float>(float.class, "viewScale") {
                @Override
                public Float get(BubbleTextView view) {
                    return view.getScaleX();
                }

                @Override
                public void set(BubbleTextView view, Float v) {
                    if (v >= 0.0f && view != null && view.getVisibility() == View.VISIBLE) {
                        view.setScaleY(v);
                        view.setScaleX(v);
                    }
                }
            };

    /**
     * Icon view this animator serves; its container view and icon drawable are looked up again on
     * each call rather than kept here.
     */
    private final BubbleTextView mView;

    /**
     * Manager used when the press state is not held by a group container; null until the first
     * press animation creates it.
     */
    private IconPressAnimManager mBtvPressAnimManager;

    public IconViewPressAnimatorImpl(BubbleTextView view) {
        this.mView = view;
    }

    /**
     * Plays the press (true) or release (false) feedback on the container view. It returns without
     * effect when there is no container, or when the container is a BubbleTextView with the press
     * animation disabled. A manager is built only when the current owner has none, and is then
     * reused.
     */
    private void doPressFeedbackAnimation(boolean pressed) {
        View containerView = getContainerView();
        if (containerView == null) {
            return;
        }
        if (containerView instanceof BubbleTextView) {
            BubbleTextView btv = (BubbleTextView) containerView;
            if (btv.disableIconPressAnim()) {
                LogUtils.i(TAG, "doPressFeedbackAnimation: return disableIconPressAnim!");
                return;
            }
        }
        IconPressAnimManager btvManager = getIconPressAnimManager();
        if (btvManager == null) {
            // Callback the manager invokes for each animation step with a scale and a color
            // filter; the scale goes to the container unless the shortcut container is in its
            // NORMAL state, and the filter goes to the icon drawable.
            btvManager = new IconPressAnimManager((scale, filter) -> {
                if (!inSCState(ShortcutContainer.ContainerState.NORMAL)) {
                    containerView.setScaleX(scale);
                    containerView.setScaleY(scale);
                }
                Drawable dr = mView.getIcon();
                if (dr != null
                        && !HighTemperatureProtectionManager.getInstance(mView.getContext())
                                .isHighTempProtectedEnable()) {
                    // Fancy drawables are darkened through their own dark-effect call instead of a
                    // colour filter. When the item is disabled, nothing is applied and only a log
                    // line is written. Otherwise the dark effect is applied.
                    if (dr instanceof IAppsFancyDrawable) {
                        ItemInfoWithIcon info = null;
                        if (mView.getTag() instanceof ItemInfoWithIcon) {
                            info = (ItemInfoWithIcon) mView.getTag();
                        }
                        if (info != null && info.isDisabled()) {
                            LogUtils.d(TAG, FANCY_ICON_FILTER_ERROR);
                        } else {
                            IDarkEffectCtrl fDr = (IDarkEffectCtrl) dr;
                            fDr.setDarkEffect(255, filter);
                        }
                    } else {
                        // The download progress drawable keeps its own color filter
                        if (!(dr instanceof DownloadProgressDrawable)) {
                            dr.setColorFilter(filter);
                        }
                        // Invalidate so the drawable is redrawn with the current filter state.
                        dr.invalidateSelf();
                    }
                }
            }, containerView);
            // Stored through the setter so the manager lands with the same owner that
            // getIconPressAnimManager reads later.
            setIconPressAnimManager(btvManager);
        }
        btvManager.doPressFeedbackAnim(pressed);
    }

    /**
     * Resolves the view that gets scaled: for an OplusBubbleTextView it is the container that view
     * reports, otherwise mView itself; callers check the result for null.
     */
    private View getContainerView() {
        View containerView;
        if (mView instanceof OplusBubbleTextView) {
            containerView = mView.getContainerView(true);
        } else {
            containerView = mView;
        }
        return containerView;
    }

    /**
     * True only when mView is an OplusBubbleTextView whose shortcut container exists and reports
     * the given state.
     */
    private boolean inSCState(ShortcutContainer.ContainerState state) {
        return mView != null && (mView instanceof OplusBubbleTextView)
                && ((OplusBubbleTextView) mView).getShortcutContainer() != null
                && ((OplusBubbleTextView) mView).getShortcutContainer().instate(state);
    }

    /**
     * True only when mView is an OplusBubbleTextView inside a shortcut container item; such items
     * still animate when they carry no ItemInfo.
     */
    private boolean isShortcutContainerItemOrAdd() {
        return mView != null && (mView instanceof OplusBubbleTextView)
                && ((OplusBubbleTextView) mView).isInShortcutContainerItem();
    }

    /**
     * Stops any running press animation, clears the icon tint and snaps the container back to
     * scale 1; reached through resetPressAnimStateForFloating on the main thread.
     */
    private void resetPressAnimStateForFloatingImp() {
        View containerView = getContainerView();
        if (containerView != null) {
            containerView.clearAnimation();
        }
        IconPressAnimManager iconPressAnimManager = getIconPressAnimManager();
        if (iconPressAnimManager != null) {
            iconPressAnimManager.cancel();
        }
        Drawable dr = mView.getIcon();
        if (dr != null
                && !HighTemperatureProtectionManager.getInstance(mView.getContext())
                .isHighTempProtectedEnable()) {
            // Fancy drawables are reset through setDarkEffect with a null filter, except for
            // disabled items, where only a log line is written.
            if (dr instanceof IAppsFancyDrawable) {
                ItemInfoWithIcon info = null;
                if (mView.getTag() instanceof ItemInfoWithIcon) {
                    info = (ItemInfoWithIcon) mView.getTag();
                }
                boolean isDisabled = info != null && info.isDisabled();
                if (!isDisabled) {
                    IDarkEffectCtrl fDr = (IDarkEffectCtrl) dr;
                    fDr.setDarkEffect(255, null);
                } else if (isDisabled) {
                    LogUtils.d(TAG, FANCY_ICON_FILTER_ERROR);
                }
            } else {
                dr.setColorFilter(null);
            }
        }
        if (containerView != null) {
            containerView.setScaleY(1.0f);
            containerView.setScaleX(1.0f);
        }
    }

    /**
     * Same tint reset as the floating path; the caller has already cancelled the running animation
     * and read the drawable before this runs.
     */
    private void resetPressAnimStateForLongClickImp(Drawable dr) {
        if (dr != null
                && !HighTemperatureProtectionManager.getInstance(mView.getContext())
                .isHighTempProtectedEnable()) {
            if (dr instanceof IAppsFancyDrawable) {
                ItemInfoWithIcon info = null;
                if (mView.getTag() instanceof ItemInfoWithIcon) {
                    info = (ItemInfoWithIcon) mView.getTag();
                }
                boolean isDisabled = info != null && info.isDisabled();
                if (!isDisabled) {
                    IDarkEffectCtrl fDr = (IDarkEffectCtrl) dr;
                    fDr.setDarkEffect(255, null);
                } else if (isDisabled) {
                    LogUtils.d(TAG, FANCY_ICON_FILTER_ERROR);
                }
            } else {
                dr.setColorFilter(null);
            }
        }
        View containerView = getContainerView();
        if (containerView != null) {
            // For mView in group item
            containerView.setScaleY(1.0f);
            containerView.setScaleX(1.0f);
        }
    }

    /**
     * Clears the icon tint unless high-temperature protection is on, restores the dot alpha for
     * group children, then brings the container back to scale 1, either at once or through an
     * animator. The drawable is invalidated even when protection skipped the tint reset.
     */
    private void resetPressAnimatorStateForTouchImp(Drawable dr, boolean isAnimated) {
        if (dr != null) {
            if (!HighTemperatureProtectionManager.getInstance(mView.getContext())
                    .isHighTempProtectedEnable()) {
                if (dr instanceof IAppsFancyDrawable) {
                    ItemInfoWithIcon info = null;
                    if (mView.getTag() instanceof ItemInfoWithIcon) {
                        info = (ItemInfoWithIcon) mView.getTag();
                    }
                    boolean isDisabled = info != null && info.isDisabled();
                    if (!isDisabled) {
                        IDarkEffectCtrl fDr = (IDarkEffectCtrl) dr;
                        fDr.setDarkEffect(255, null);
                    } else if (isDisabled) {
                        LogUtils.d(TAG, FANCY_ICON_FILTER_ERROR);
                    }
                } else {
                    dr.setColorFilter(null);
                }
            }
            dr.invalidateSelf();
        }
        View containerView = getContainerView();
        if (containerView == null) {
            return;
        }
        if (containerView instanceof IBaseChildView) {
            DotRenderer.DrawParams dotParams = ((IBaseChildView) containerView).getDotParams();
            if (dotParams != null) {
                // Dot alpha uses the 0 to 255 range, so 1.0f * 255f means fully opaque.
                dotParams.alpha = 1.0f * 255f;
            }
        }
        containerView.invalidate();
        // Already at rest, so nothing is animated; for example, a press stopped at 0.85 continues
        // below, while a scale of exactly 1.0 returns here.
        if (Float.compare(containerView.getScaleX(), PRESS_ANIMATION_SCALE_MAX) == 0) {
            return;
        }
        IconPressAnimManager iconPressAnimManager = getIconPressAnimManager();
        // While the shortcut container is being dragged, the scale is left as it is.
        if (inSCState(ShortcutContainer.ContainerState.DRAGGING)) {
            return;
        }

        // Without animation, or with no manager to supply a duration, the scale is set to 1 at
        // once.
        if (!isAnimated || iconPressAnimManager == null) {
            containerView.setScaleX(PRESS_ANIMATION_SCALE_MAX);
            containerView.setScaleY(PRESS_ANIMATION_SCALE_MAX);
        } else {
            // Animates from the current scale to 1, using the manager's reset duration and a
            // fast-out-slow-in curve.
            ObjectAnimator oa = ObjectAnimator.ofFloat(containerView, LauncherAnimUtils.SCALE_PROPERTY,
                    PRESS_ANIMATION_SCALE_MAX);
            oa.setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
            oa.setDuration(iconPressAnimManager.getResetPressDuration());
            oa.start();
        }
    }

    /**
     * Decides whether an item gets press feedback. With no info or no user, only shortcut
     * container items animate. Work-profile items animate only when their user id is a multi-app
     * user. Any other item animates unless it is a group info.
     */
    private boolean shouldPlayPressAnimation(ItemInfo info) {
        if (info == null || info.user == null) {
            return isShortcutContainerItemOrAdd();
        }
        boolean shouldPlayAnim;
        if (WidgetUtils.INSTANCE.isWorkProfileItem(info)) {
            shouldPlayAnim = MultiAppManager.getInstance().isMultiAppUserId(
                    info.user.getIdentifier());
        } else {
            shouldPlayAnim = !(info instanceof IGroupInfo);
        }
        return shouldPlayAnim;
    }

    /**
     * Returns the manager from its owner: the group container when mView is that group's current
     * visible view, otherwise this object's field.
     */
    public IconPressAnimManager getIconPressAnimManager() {
        View containerView = getContainerView();
        if (containerView == this.mView) {
            return this.mBtvPressAnimManager;
        } else if (containerView instanceof IGroupView) {
            IGroupView container = (IGroupView) containerView;
            View currentVisibleIconView = container.getCurrentVisibleView(true);
            if (currentVisibleIconView == this.mView) {
                return container.getIconPressAnimManager();
            }
        }
        return this.mBtvPressAnimManager;
    }

    /**
     * Mirrors the getter, writing to the group container only when mView is its visible child, so
     * a later get reads the same manager back.
     */
    public void setIconPressAnimManager(IconPressAnimManager manager) {
        View containerView = getContainerView();
        if (containerView == this.mView) {
            this.mBtvPressAnimManager = manager;
        } else if (containerView instanceof IGroupView) {
            IGroupView container = (IGroupView) containerView;
            View currentVisibleIconView = container.getCurrentVisibleView(true);
            if (currentVisibleIconView == this.mView) {
                container.setIconPressAnimManager(manager);
            } else {
                this.mBtvPressAnimManager = manager;
            }
        } else {
            this.mBtvPressAnimManager = manager;
        }
    }

    @Override
    public boolean handleOnTouchEvent(BubbleTextView view, MotionEvent event) {
        ItemInfo itemInfo = null;
        if (view != null && view.getTag() instanceof ItemInfo) {
            itemInfo = (ItemInfo) view.getTag();
        }
        if ((view == null || itemInfo == null || HotseatItemUtils.isSubscribeItem(itemInfo))
                && !isShortcutContainerItemOrAdd()) {
            return false;
        }
        if (event != null) {
            View containerView = getContainerView();
            IconPressAnimManager iconPressAnimManager = getIconPressAnimManager();
            // The manager and container are resolved once per event, before the action is
            // examined.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (shouldPlayPressAnimation(itemInfo)) {
                        doPressFeedbackAnimation(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving out of the valid touch area stops the press animation without playing
                    // the release.
                    if (!ValidTouchAreaController.isEventInValidTouchArea(view, event)) {
                        view.clearAnimation();
                        if (iconPressAnimManager != null) {
                            iconPressAnimManager.cancel();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel is ignored while a drag view exists and the drag's original view is
                    // this view. Any other cancel stops the animation and resets the state with
                    // animation.
                    Launcher launcher = view.mOPlusBtvExtV2.getLauncher();
                    OplusDragView dragView = launcher == null ? null : (OplusDragView) launcher.
                            getDragController().getDragView();
                    DropTarget.DragObject dragObject = launcher == null ? null : launcher.getDragController()
                            .getDragObject();
                    View originalView = dragObject == null ? null : (View) dragObject.originalView;
                    if (dragView == null || originalView != view) {
                        if (containerView != null) {
                            containerView.clearAnimation();
                        }
                        if (iconPressAnimManager != null) {
                            iconPressAnimManager.cancel();
                        }
                        resetPressAnimatorStateForTouch(true);
                    }
                    break;
                // Starts the release, then cancels the manager when more than one pointer is down,
                // when accessibility dynamic effects are off and the animation is not the light
                // variant, or when the view is laid out horizontally.
                case MotionEvent.ACTION_UP:
                    if (shouldPlayPressAnimation(itemInfo)) {
                        doPressFeedbackAnimation(false);
                    }
                    // When pointer count is > 1, the press feedback animation is cancelled.
                    // When accessibility dynamic effect is disabled,
                    // cancel pressed interpolator animator.
                    if (event.getPointerCount() > 1
                            || (view != null && iconPressAnimManager != null
                            && !iconPressAnimManager.isLightIconPressAnimation()
                            && LauncherSettingsUtils.isAccessibilityDynamicEffectDisabled(
                            view.getContext()))) {
                        if (iconPressAnimManager != null) {
                            iconPressAnimManager.cancel();
                        }
                    } else if (containerView != null && mView.mLayoutHorizontal) {
                        if (iconPressAnimManager != null) {
                            iconPressAnimManager.cancel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public float getPressAnimationCurrentValue() {
        float currentValue = 1.0f;
        View containerView = getContainerView();
        IconPressAnimManager iconPressAnimManager = getIconPressAnimManager();
        if (iconPressAnimManager != null) {
            currentValue = iconPressAnimManager.getCurrentAnimScale();
        } else {
            if (containerView != null) {
                currentValue = containerView.getScaleX();
            }
        }
        return currentValue;
    }

    @Override
    public void resetPressAnimatorStateForTouch(final boolean isAnimated) {
        final Drawable dr = mView.getIcon();
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.getHandler().post(() -> {
                resetPressAnimatorStateForTouchImp(dr, isAnimated);
            });
        } else {
            resetPressAnimatorStateForTouchImp(dr, isAnimated);
        }
    }

    @Override
    public void resetPressAnimStateForLongClick() {
        LogUtils.d("Icon", TAG, "resetPressAnimStateForLongClick");
        View containerView = getContainerView();
        if (containerView != null) {
            containerView.clearAnimation();
        }
        IconPressAnimManager iconPressAnimManager = getIconPressAnimManager();
        if (iconPressAnimManager != null) {
            iconPressAnimManager.cancel();
        }
        final Drawable dr = mView.getIcon();
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.getHandler().post(() -> {
                resetPressAnimStateForLongClickImp(dr);
            });
        } else {
            resetPressAnimStateForLongClickImp(dr);
        }
    }

    @Override
    public void resetPressAnimStateForFloating() {
        View containerView = getContainerView();
        if (containerView == null) {
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.getHandler().post(() -> {
                resetPressAnimStateForFloatingImp();
            });
        } else {
            resetPressAnimStateForFloatingImp();
        }
    }
}
