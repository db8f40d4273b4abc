/*
 * Drives a pointer-hover effect on a launcher icon view. When the pointer enters, the icon
 * drawable scales up. While the pointer moves, two springs pull the drawable toward it. When the
 * pointer leaves, the drawable scales back and re-centres. The constructor and updateHoverBounds
 * compute the icon bounds, scale, corner radius and hotspot, and isSpiritAnimEnable decides
 * whether any of this runs. playHoverAnimation builds and starts a scale AnimatorSet through
 * createIconPointerAnimation, and upgradeTranslation retargets the springs, whose value holders
 * write mX and mY into the drawable's translation. resetAllFlagImmediately puts the drawable back
 * to scale 1 and zero translation on the main thread, and restores stacked preview items to their
 * base values.
 */
package com.android.launcher3.icons.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Looper;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.common.config.AnimationConstant;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.launcher.Launcher;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.powersave.view.SuperPowerSaveBubbleTextView;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusStackedBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderExtImplV2;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.stack.view.Stack;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

import java.util.ArrayList;
import java.util.List;

public class IconSpiritAnimatorImpl extends FocusHoverAnimManager {
    private static final float FLOAT_0 = 0f;

    private static final float FLOAT_1 = 1f;

    /**
     * Default hover scale; updateHoverBounds replaces it with one of the smaller scales below for
     * dock or category icons, shortcut-container icons and icons with extended grids.
     */
    public static final float ICON_SCALE = 1.2f;

    public static final float ICON_SCALE_IN_DOCKER = 1.05f;

    public static final float MORPH_ICON_SCALE = 1.05f;

    public static final float ICON_SCALE_IN_SHORTCUT_CONTANIER = 1.1f;

    /**
     * Compared against mIconSize in the constructor; a larger icon sets mSimpleExitAnim, which
     * always selects the fast exit duration.
     */
    public static final int ICON_SIZE_MAX = 152;

    /**
     * Scale animation durations in milliseconds: 300 for enter, 150 for a slow exit and 100 for
     * every other exit, chosen at the end of createIconPointerAnimation.
     */
    public static final long ICON_POINTER_ANIM_DURATION_IN = 300;

    public static final long ICON_POINTER_ANIM_DURATION_OUT = 150;

    public static final long ICON_POINTER_ANIM_DURATION_OUT_FAST = 100;

    private static final String TAG = "IconSpiritAnimatorImpl";

    /**
     * Static pixel offset from a dimension resource, rewritten by each constructor that passes the
     * power-save check. It widens the hotspot on every side and is the largest translation
     * upgradeTranslation asks the springs for.
     */
    public static int ICON_POINTER_ANIM_OFFSET;

    public static final int SHIMMER_MIDDLE_COLOR = 0xB3FFFFFF;

    public static final int SHIMMER_EDGE_COLOR = 0x00FFFFFF;

    /**
     * Lets ObjectAnimator drive a uniform scale about the drawable's bounds centre. The getter
     * reports only the X scale, and the setter does nothing for a null drawable and invalidates
     * after each change so the new frame is drawn.
     */
    private static final FloatProperty<IconFancyDrawable> FANCY_ICON_SCALE =
            new FloatProperty<IconFancyDrawable>("scale") {
                @Override
                public Float get(IconFancyDrawable object) {
                    return object.getScaleX();
                }

                @Override
                public void setValue(IconFancyDrawable object, float value) {
                    if (object != null) {
                        object.setScale(value, value, object.getBounds().exactCenterX(),
                                object.getBounds().exactCenterY());
                        object.invalidateSelf();
                    }
                }
            };

    /**
     * Place codes returned by whereIsThePointer; its shown logic yields only PLACE_VIEW or
     * PLACE_HOTSPOT.
     */
    public static final int PLACE_PADDING = 0;

    public static final int PLACE_VIEW = 1;

    public static final int PLACE_HOTSPOT = 2;

    /**
     * Side codes stored by setLeftLocation for where the pointer left the hotspot;
     * LEFT_LOCATION_TOP makes an exit use the fast duration.
     */
    public static final int LEFT_LOCATION_LEFT = 0;

    public static final int LEFT_LOCATION_RIGHT = 1;

    public static final int LEFT_LOCATION_TOP = 2;

    public static final int LEFT_LOCATION_BOTTOM = 3;

    /**
     * Theme and shape codes from LauncherIconConfig, assigned in the constructor and tested by
     * isSpiritAnimEnable and the radius selection.
     */
    private int mIconTheme = 0;

    private int mIconShape = 0;

    /**
     * Corner radius of the scaled icon, always the base radius times mIconScale; exposed through
     * getIconRadius.
     */
    private float mIconRadius;

    /**
     * Folder-style radius for the item's span; stays 0 when the view's tag is not an
     * ItemInfoWithIcon.
     */
    private float mIconOriginRadius;

    /**
     * Current spring translation in pixels, written only by the value holders in
     * initSpiritTransAnimParams and added to the area and stacked-item offsets.
     */
    private float mX;

    private float mY;

    /**
     * Last pointer position given to upgradeTranslation, or 0 when it got a null event.
     */
    private float mEventX;

    private float mEventY;

    /**
     * Direction of the most recent hover request; volatile so reads made on other threads see the
     * latest write.
     */
    private volatile boolean mIsEnterAnim = false;

    /**
     * Unscaled icon bounds in view coordinates, taken in the constructor and refreshed by
     * updateHoverBounds; upgradeTranslation measures pointer distance from their centre.
     */
    private RectF mIconRealBounds = new RectF();

    private RectF mIconHotSpotArea = new RectF();

    private RectF mCurrentIconBounds = new RectF();

    private boolean mSimpleExitAnim = false;

    /**
     * Transparent stroke paint carrying a shadow layer; also passed as the layer paint by
     * enableHardwareLayer.
     */
    private Paint mVisualizeGridPaint = new Paint();

    private boolean mBackGroundShadowEnable = false;

    /**
     * Created by initSpiritTransAnimParams and null before that, so every caller null-checks them.
     */
    private SpringAnimation mSpringX;

    private SpringAnimation mSpringY;

    /**
     * Scale animation currently playing, or null once it ends; at most one runs, since a new
     * request cancels the old one.
     */
    private AnimatorSet mIconPointerAnimator;

    private BubbleTextView mView;

    private float mIconScale = ICON_SCALE;

    /**
     * Slow-exit request from the last playHoverAnimation call; cleared when an exit ends or any
     * animation is cancelled.
     */
    private boolean mIsSlow;

    /**
     * Side and point where the pointer last left the hotspot, recorded by setLeftLocation.
     */
    private int mLeftLocation;

    private float mLeftX;

    private float mLeftY;

    public IconSpiritAnimatorImpl(BubbleTextView itemView) {
        super(itemView);
        mView = itemView;
        // In super power mode, or for a power-save view, the constructor stops here and leaves the
        // paint, static offset, radius and bounds at their defaults.
        if (SuperPowerModeManager.getInstance(mView.getContext()).isInSuperPowerMode()
                || itemView instanceof SuperPowerSaveBubbleTextView) {
            return;
        }
        initPaint();
        ICON_POINTER_ANIM_OFFSET =
                mView.getContext().getResources().getDimensionPixelSize(R.dimen.icon_pointer_anim_offset);
        Object tag = mView.getTag();
        // Only icons tagged with icon info get a radius; passing the span lets multi-cell icons
        // get their own radius.
        if (tag instanceof ItemInfoWithIcon) {
            ItemInfo info = (ItemInfo) tag;
            mIconOriginRadius = IconUtils.getFolderIconRadius(mView.getContext(),
                    mView.mIconSize, info.getSpanX(), info.getSpanY(), false);
        }
        // Radius = base radius times scale. For example, on a phone an origin radius of 20 at
        // scale 1.2 gives 24; tablets take their base from the theme config or a fixed dimension.
        if (AppFeatureUtils.isTablet()) {
            if (mIconTheme == 3 && mIconShape == 0) {
                mIconRadius = LauncherIconConfig.getInstance().getUXIconRadius() * mIconScale;
            } else {
                mIconRadius = mView.getResources().getDimensionPixelSize(
                        R.dimen.icon_pointer_tab_anim_icon_radius) * mIconScale;
            }
        } else {
            mIconRadius = mIconOriginRadius * mIconScale;
        }

        mIconTheme = LauncherIconConfig.getInstance().getTheme();
        mIconShape = LauncherIconConfig.getInstance().getIconShape();
        // Bounds, the hotspot and the large-icon flag are only set up for the extended bubble view
        // subclass, the only type for which isSpiritAnimEnable can return true.
        if (mView instanceof OplusBubbleTextView) {
            Rect iconBounds = new Rect();
            mView.getIconBounds(iconBounds);
            mIconRealBounds = new RectF(iconBounds);
            initHotSpotArea(mIconHotSpotArea);
            if (mView.mIconSize > ICON_SIZE_MAX) {
                mSimpleExitAnim = true;
            }
        }
    }

    /**
     * Puts a stacked preview item back to its base scale and translation and collects it, so the
     * whole list can be set back in one call.
     */
    private static void applyResetStackedParams(PreviewItemDrawingParams param,
                                                List<PreviewItemDrawingParams> updated) {
        param.scale = param.baseScale;
        param.transX = param.baseTransX;
        param.transY = param.baseTransY;
        updated.add(param);
    }

    /**
     * Follows the drawable's live scale and the spring offset. For example, with the drawable at
     * 1.2, a base scale of 0.5 and base X of 10, mX = 4 gives scale 0.6 and X 14.
     */
    private void upgradeStackedParams(StackedDrawable stackedDrawable, PreviewItemDrawingParams param,
                                      List<PreviewItemDrawingParams> updated) {
        param.scale = FastBitmapDrawable.SCALE.get(stackedDrawable) * param.baseScale;
        param.transX = param.baseTransX + mX;
        param.transY = param.baseTransY + mY;
        updated.add(param);
    }

    /**
     * True for container -101 or item type 202. A true result always selects the fast exit
     * duration, and the value is also written to the exit log.
     */
    private boolean applySimpleAnimWhenExit() {
        boolean isSupportHover = false;
        if (mView.getTag() instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon itemInfo = (ItemInfoWithIcon) mView.getTag();
            if (itemInfo.container == -101
                    || itemInfo.itemType == 202) {
                isSupportHover = true;
            }
        }

        return isSupportHover;
    }

    /**
     * Stores the icon bounds scaled about their centre by mIconScale; for example, a 100 px icon
     * at 1.2 gives a 120 px area, 10 px larger on each side.
     */
    private void initHotSpotArea(RectF hotSpotArea) {
        //icon'view area
        Rect viewZone = new Rect();
        mView.getIconBounds(viewZone);
        Utilities.scaleRectAboutCenter(viewZone, mIconScale);

        //hotspot'area
        Rect hotSpotZone = new Rect();
        hotSpotZone.left = viewZone.left - ICON_POINTER_ANIM_OFFSET;
        hotSpotZone.right = viewZone.right + ICON_POINTER_ANIM_OFFSET;
        hotSpotZone.top = viewZone.top - ICON_POINTER_ANIM_OFFSET;
        hotSpotZone.bottom = viewZone.bottom + ICON_POINTER_ANIM_OFFSET;
        hotSpotArea.set(viewZone);
    }

    /**
     * Configures the shadow paint: anti-aliased, dithered, bitmap-filtered 2 px stroke, with a
     * centred shadow whose blur radius comes from a corner-radius dimension.
     */
    private void initPaint() {
        mVisualizeGridPaint.setAntiAlias(true);
        mVisualizeGridPaint.setDither(true);
        mVisualizeGridPaint.setFilterBitmap(true);
        mVisualizeGridPaint.setStyle(Paint.Style.STROKE);
        mVisualizeGridPaint.setStrokeWidth(2.0F);
        mVisualizeGridPaint.setColor(0x00000000);
        Resources resources = mView.getResources();
        float shadowRadius = (float) resources.getDimensionPixelSize(R.dimen.coui_round_corner_xl);
        int shadowColor = R.color.card_shadow_color;
        mVisualizeGridPaint.setShadowLayer(shadowRadius, 0.0F, 0.0F, shadowColor);
    }

    /**
     * Display mode 11 counts as category; updateHoverBounds then uses the dock scale.
     */
    private boolean isIconInCategory() {
        boolean result = false;
        if (mView instanceof OplusBubbleTextView) {
            OplusBubbleTextView itemView = (OplusBubbleTextView) mView;
            if (itemView.getIconDisplay() == 11) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Display mode 12 selects the shortcut-container scale in updateHoverBounds.
     */
    private boolean isIconInShortcutContanier() {
        boolean result = false;
        if (mView instanceof OplusBubbleTextView) {
            OplusBubbleTextView itemView = (OplusBubbleTextView) mView;
            if (itemView.getIconDisplay() == 12) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Icons whose info reports extended grids get MORPH_ICON_SCALE; a null view or a tag without
     * icon info gives false.
     */
    private boolean isMorphIcon() {
        boolean result = false;
        if (mView != null) {
            Object tag = mView.getTag();
            if (tag instanceof ItemInfoWithIcon) {
                ItemInfoWithIcon info = (ItemInfoWithIcon) tag;
                if (info.hasExtendedGrids()) {
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isSpiritAnimEnableAtDockerExpand(ItemInfoWithIcon info) {
        return info.itemType == 202;
    }

    /**
     * True only when the tag is an ItemInfo with container -101; a null or other tag gives false.
     */
    @Override
    public boolean isInDocker() {
        boolean result = false;
        Object tag = mView.getTag();
        if (tag == null) {
            return result;
        }
        ItemInfo info = null;
        if (tag instanceof ItemInfo) {
            info = (ItemInfo) tag;
        }
        if (info != null && info.container == -101) {
            result = true;
        }
        return result;
    }

    @Override
    public float getEventX() {
        return mEventX;
    }

    @Override
    public float getEventY() {
        return mEventY;
    }

    /**
     * Builds one spring per axis. Each value holder stores the value in mX or mY, truncates it to
     * whole pixels for the drawable, keeps the other axis unchanged, and invalidates the view.
     * Damping ratio 1 is critical damping, so the icon settles without overshoot; stiffness 500
     * sets the speed. A second call replaces both springs, and until the first call
     * upgradeTranslation moves nothing.
     */
    @Override
    public void initSpiritTransAnimParams() {
        FloatValueHolder xValueHolder =
                new FloatValueHolder(0f) {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        mX = value;
                        Drawable icon = mView.getIcon();
                        if (icon instanceof IconFancyDrawable) {
                            IconFancyDrawable fancyDrawable = (IconFancyDrawable) icon;
                            fancyDrawable.setTranslate((int) value, fancyDrawable.getTranslateY());
                        } else if (mView.getIcon() instanceof FastBitmapDrawable) {
                            FastBitmapDrawable fancyDrawable =
                                    (FastBitmapDrawable) mView.getIcon();
                            fancyDrawable.updateTranslationX((int) value);
                        } else {
                            LogUtils.i("Icon", TAG,
                                    "initSpiritAnimParams -- unknown icon type!!");
                        }
                        mView.invalidate();
                    }
                };
        mSpringX = new SpringAnimation(xValueHolder, FLOAT_0);
        mSpringX.getSpring().setDampingRatio(1f);
        mSpringX.getSpring().setStiffness(500f);
        mSpringX.setStartValue(0f);

        FloatValueHolder yValueHolder =
                new FloatValueHolder(FLOAT_0) {
                    @Override
                    public void setValue(float value) {
                        super.setValue(value);
                        mY = value;
                        Drawable icon = mView.getIcon();
                        if (icon instanceof IconFancyDrawable) {
                            IconFancyDrawable fancyDrawable = (IconFancyDrawable) icon;
                            fancyDrawable.setTranslate(fancyDrawable.getTranslateX(), (int) value);
                        } else if (mView.getIcon() instanceof FastBitmapDrawable) {
                            FastBitmapDrawable fancyDrawable =
                                    (FastBitmapDrawable) mView.getIcon();
                            fancyDrawable.updateTranslationY((int) value);
                        } else {
                            LogUtils.i("Icon", TAG,
                                    "initSpiritAnimParams -- unknown icon type!!");
                        }
                        mView.invalidate();
                    }
                };
        mSpringY = new SpringAnimation(yValueHolder, FLOAT_0);
        mSpringY.getSpring().setDampingRatio(1f);
        mSpringY.getSpring().setStiffness(500f);
        mSpringY.setStartValue(0f);
    }

    /**
     * Checks are ordered so that view type, the feature switch, drag or resize state, open stacks,
     * popups, launcher states and a resizing shortcut container each reject early. After that come
     * the display-mode whitelist, a closing category folder, the theme whitelist and finally the
     * item type.
     */
    @Override
    public boolean isSpiritAnimEnable() {
        if (!(mView instanceof OplusBubbleTextView)) {
            return false;
        }
        if (mView instanceof SuperPowerSaveBubbleTextView) {
            return false;
        }
        if (AppFeatureUtils.INSTANCE.isDisableIconHoverAnim()) {
            return false;
        }
        if (isInDragGuideOrResizeAniming()) {
            return false;
        }
        if (Stack.isAnyStackOpen()) {
            return false;
        }
        OplusBubbleTextView itemView = (OplusBubbleTextView) mView;
        if (!OplusPopupContainerWithArrow.isPopupDismissed()) {
            LogUtils.d("Icon", TAG, "Popu memu has shown, do nothing");
            return false;
        }

        // Launcher may be null; then the state and category-folder checks are skipped rather than
        // rejecting.
        Launcher launcher = mView.mOPlusBtvExtV2.getLauncher();
        if (launcher != null && (launcher.isInState(LauncherState.TOGGLE_BAR)
                || launcher.isInState(LauncherState.PAGE_PREVIEW))) {
            return false;
        }

        if (itemView.getShortcutContainer() != null) {
            if (!itemView.getShortcutContainer().hasExtendedGrids() &&
                    itemView.getShortcutContainer().isResizeFrameActive()) {
                return false;
            }
        }

        // The do/while(false) block is a whitelist: break lets display modes 0, 1, 2, 5, 8, 11, 12
        // and 13 continue, while any other mode, such as 3, reaches return false.
        do {
            if (itemView.getIconDisplay() == 0) {
                break;
            }
            if (itemView.getIconDisplay() == 2) {
                break;
            }
            if (itemView.getIconDisplay() == 8) {
                break;
            }

            if (itemView.getIconDisplay() == 1) {
                break;
            }

            if (itemView.getIconDisplay() == 13) {
                break;
            }

            if (itemView.getIconDisplay() == 11) {
                break;
            }

            if (itemView.getIconDisplay() == 12) {
                break;
            }
            if (itemView.getIconDisplay() == 5) {
                break;
            }
            return false;
        } while (false);

        if (launcher != null) {
            Folder currentFolder = FolderExtImplV2.getCurrentFolder(launcher);
            if (currentFolder instanceof CategoryFolder) {
                if (((CategoryFolder) currentFolder).mIsAnimatingClosed) {
                    return false;
                }
            }
        }

        // Allowed themes are 1, 2, 4, 6 and 7, plus theme 3 only with shape 0.
        if (! (mIconTheme == 2
                || mIconTheme == 7
                || mIconTheme == 6
                || mIconTheme == 4
                || mIconTheme == 1
                || (mIconTheme == 3
                        && mIconShape == 0))) {
            return false;
        }

        // Stacked views pass without the item-type check.
        if (mView instanceof OplusStackedBubbleTextView) {
            return true;
        }

        if (mView.getTag() instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon itemInfo = (ItemInfoWithIcon) mView.getTag();
            int itemType = itemInfo.itemType;
            // Item types 0, 1, 202, 205 and 206 enable the effect; the remaining checks below can
            // only return true for other types through the shortcut test.
            if (itemType == 0
                    || isSpiritAnimEnableAtDockerExpand(itemInfo)
                    || itemType == 205
                    || itemType == 206
                    || itemType == 1) {
                return true;
            }
            boolean result = false;
            if (mView.getTag() instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo workspaceInfo = (WorkspaceItemInfo) mView.getTag();
                if (workspaceInfo.itemType == 1
                        && NoBadgeShortcutHelper.INSTANCE.isHeytapMarketShortcutType(workspaceInfo.getShortcutInfo())) {
                    result = true;
                }
            }
            return result;
        }
        return false;
    }

    @Override
    public void playHoverAnimation(boolean isEnterAnim, boolean isSlow) {
        playHoverAnimationInner(isEnterAnim, isSlow);
    }

    /**
     * Resets the drawable directly instead of going through resetAllFlagImmediately, whose
     * isSpiritAnimEnable gate returns false while the launcher is in the TOGGLE_BAR state. Springs
     * and stacked preview items are left as they are.
     */
    public void recoveryIconWhenEnterToggleBar() {
        if (SuperPowerModeManager.getInstance(mView.getContext()).isInSuperPowerMode()) {
            return;
        }
        if (!(mView instanceof OplusBubbleTextView)) {
            return;
        }
        LogUtils.d("Icon", TAG, "recoveryIconWhenEnterToggleBar");
        Drawable icon = mView.getIcon();
        if (icon instanceof IconFancyDrawable) {
            IconFancyDrawable fancyDrawable = (IconFancyDrawable) icon;
            fancyDrawable.setTranslate(0, 0);
            fancyDrawable.setScale(1.0F, 1.0F, icon.getBounds().exactCenterX(),
                    icon.getBounds().exactCenterY());
        } else if (icon instanceof FastBitmapDrawable) {
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) icon;
            fastBitmapDrawable.updateTranslationY(0);
            fastBitmapDrawable.updateTranslationX(0);
            fastBitmapDrawable.resetScale();
        } else {
            LogUtils.i("Icon", TAG, "recoveryIconWhenEnterToggleBar -- unknown icon type!!");
        }
        ((OplusBubbleTextView) mView).updateRecoveryStatus();
    }

    /**
     * Gate order: power-save mode, view type, then isSpiritAnimEnable; any failure leaves the
     * drawable as it is.
     */
    @Override
    public void resetAllFlagImmediately(boolean isUpdateRecoveryStatus) {
        //SuperPowerMode
        if (SuperPowerModeManager.getInstance(mView.getContext()).isInSuperPowerMode()) {
            return;
        }
        if (!(mView instanceof OplusBubbleTextView)) {
            return;
        }
        if (!isSpiritAnimEnable()) {
            return;
        }
        LogUtils.i("Icon", TAG,
                "resetAllFlagImmediately, caller = " + Debug.getCallers(5));
        // The drawable is captured before the thread hop, so a posted reset acts on the icon the
        // view showed at call time.
        Drawable icon = mView.getIcon();
        //check if is in main thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.getHandler().post(() ->
                    resetAllFlagImmediatelyImp(icon, isUpdateRecoveryStatus));
        } else {
            resetAllFlagImmediatelyImp(icon, isUpdateRecoveryStatus);
        }
    }

    /**
     * Must run on the main thread. Order: zero the drawable's transform, redraw, optionally update
     * recovery status, hide any hover frame, reset the resize frame, then send running springs to
     * 0. If a running spring were left alone, its next frame would write the old translation back
     * over the reset.
     */
    public void resetAllFlagImmediatelyImp(Drawable icon, boolean isUpdateRecoveryStatus) {
        if (icon instanceof IconFancyDrawable) {
            IconFancyDrawable fancyDrawable = (IconFancyDrawable) icon;
            fancyDrawable.setTranslate(0, 0);
            fancyDrawable.setScale(FLOAT_1, FLOAT_1,
                    icon.getBounds().exactCenterX(),
                    icon.getBounds().exactCenterY());
        } else if (icon instanceof FastBitmapDrawable) {
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) icon;
            fastBitmapDrawable.updateTranslationY(0);
            fastBitmapDrawable.updateTranslationX(0);
            fastBitmapDrawable.resetScale();
            // Stacked drawables also carry per-item scale and offset, which doStackIconAnim
            // changed and which must be restored separately.
            if (icon instanceof StackedDrawable) {
                resetStackedDrawableParams((StackedDrawable) icon);
            }
        } else {
            LogUtils.i("Icon", TAG,
                    "resetAllFlagImmediately -- unknown icon type!!");
        }
        mView.invalidate();
        if (isUpdateRecoveryStatus) {
            ((OplusBubbleTextView) mView).updateRecoveryStatus();
        }

        if (mView != null && mView.hasHoverFlag()) {
            startHoverFrameAnim(false);
        }

        resetResizeHoverFrame();

        if (mSpringX != null && mSpringX.isRunning()) {
            mSpringX.animateToFinalPosition(0.0F);
        }
        if (mSpringY != null && mSpringY.isRunning()) {
            mSpringY.animateToFinalPosition(0.0F);
        }
    }

    /**
     * An empty preview list is left untouched; otherwise each item is restored and the rebuilt
     * list is set back before redrawing.
     */
    public void resetStackedDrawableParams(StackedDrawable stackedDrawable) {
        List<PreviewItemDrawingParams> currentStackedParams =
                stackedDrawable.getMPreviewItemsPram().getCurrentStackedParams();
        ArrayList<PreviewItemDrawingParams> updated = new ArrayList<>();
        if (currentStackedParams.isEmpty()) {
            return;
        }
        currentStackedParams
                .forEach(arg -> applyResetStackedParams(arg, updated));
        stackedDrawable.getMPreviewItemsPram().setCurrentStackedParams(updated);
        stackedDrawable.invalidateSelf();
    }

    /**
     * A null event is treated as the point (0, 0).
     */
    public void setLeftLocation(MotionEvent event) {
        if (event != null) {
            mLeftX = event.getX();
            mLeftY = event.getY();
        } else {
            mLeftX = 0.0F;
            mLeftY = 0.0F;
        }
        //icon'view area
        Rect viewZone = new Rect();
        mView.getIconBounds(viewZone);
        Utilities.scaleRectAboutCenter(viewZone, mIconScale);

        //hotspot'area
        int left;
        int top;
        int right;
        int bottom;
        Rect hotSpotZone = new Rect();
        hotSpotZone.left = viewZone.left - ICON_POINTER_ANIM_OFFSET;
        left = hotSpotZone.left;
        hotSpotZone.right = viewZone.right + ICON_POINTER_ANIM_OFFSET;
        right = hotSpotZone.right;
        hotSpotZone.top = viewZone.top - ICON_POINTER_ANIM_OFFSET;
        top = hotSpotZone.top;
        hotSpotZone.bottom = viewZone.bottom + ICON_POINTER_ANIM_OFFSET;
        bottom = hotSpotZone.bottom;

        // Horizontal sides are tested first, so a corner exit counts as LEFT or RIGHT. If the
        // point is still inside the hotspot, mLeftLocation keeps its previous value. For example,
        // with the hotspot spanning 10 to 130, x = 5 gives LEFT and x = 140 gives RIGHT.
        if (mLeftX <= left) {
            mLeftLocation = LEFT_LOCATION_LEFT;
        } else if (mLeftX >= right) {
            mLeftLocation = LEFT_LOCATION_RIGHT;
        } else if(mLeftY <= top) {
            mLeftLocation = LEFT_LOCATION_TOP;
        } else if(mLeftY >= bottom) {
            mLeftLocation = LEFT_LOCATION_BOTTOM;
        }

        // The label exists only for the log line.
        String title = "";
        switch (mLeftLocation) {
            case LEFT_LOCATION_LEFT:
                title = "LEFT";
                break;
            case LEFT_LOCATION_RIGHT:
                title = "RIGHT";
                break;
            case LEFT_LOCATION_TOP:
                title = "TOP";
                break;
            case LEFT_LOCATION_BOTTOM:
                title = "BOTTOM";
                break;
            default:
                // do nothing
        }
        LogUtils.d("Icon", TAG, "escape from : " + title);
    }

    /**
     * Sends both springs to the same target, which is the given value.
     */
    @Override
    public void setTranslationTo(float x) {
        if (mSpringX != null) {
            mSpringX.animateToFinalPosition(x);
        }
        if (mSpringY != null) {
            mSpringY.animateToFinalPosition(x);
        }
    }

    /**
     * Runs only when the effect is enabled. Bounds come first, then the scale, because the radius
     * and the hotspot that follow both use the new mIconScale.
     */
    @Override
    public void updateHoverBounds() {
        if (!isSpiritAnimEnable()) {
            return;
        }
        Rect iconBounds = new Rect();
        mView.getIconBounds(iconBounds);
        mIconRealBounds = new RectF(iconBounds);

        //update icon scale
        if (isInDocker() || isIconInCategory()) {
            mIconScale = ICON_SCALE_IN_DOCKER;
        } else if (isIconInShortcutContanier()) {
            mIconScale = ICON_SCALE_IN_SHORTCUT_CONTANIER;
        } else if (isMorphIcon()) {
            mIconScale = MORPH_ICON_SCALE;
        } else {
            mIconScale = ICON_SCALE;
        }

        //update icon radius
        if (AppFeatureUtils.isTablet()) {
            if (mIconTheme == 3 && mIconShape == 0) {
                mIconRadius = mIconScale * LauncherIconConfig.getInstance().getUXIconRadius();
            } else {
                mIconRadius = mIconScale * mView.getResources().getDimensionPixelSize(
                        R.dimen.icon_pointer_tab_anim_icon_radius);
            }
        } else {
            mIconRadius = mIconScale * mIconOriginRadius;
        }

        //update HotSpot Area Rect
        initHotSpotArea(mIconHotSpotArea);
    }

    /**
     * Only the extended bubble view subclass animates.
     */
    private void playHoverAnimationInner(boolean isEnterAnim, boolean isSlow) {
        if (!(mView instanceof OplusBubbleTextView)) {
            return;
        }
        mIsSlow = isSlow;
        mIsEnterAnim = isEnterAnim;
        // Cancelling the previous animator runs its cancel listener, which resets the drawable, so
        // the new animation starts from scale 1 and zero translation.
        if (mIconPointerAnimator != null) {
            if (mIconPointerAnimator.isRunning()) {
                mIconPointerAnimator.cancel();
            }
            mIconPointerAnimator = null;
        }
        AnimatorSet tmpAnim = createIconPointerAnimation(isEnterAnim);
        mIconPointerAnimator = tmpAnim;
        // Null when there is no drawable or its type has no scale property.
        if (mIconPointerAnimator == null) {
            return;
        }

        String LogTitle = isEnterAnim ? "enter anim" : "exit anim";
        mIconPointerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                LogUtils.d("Icon", TAG,
                        LogTitle +"onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isReverse) {
                LogUtils.d("Icon", TAG,
                        LogTitle +"onAnimationEnd");
                // Only an exit clears the slow flag when it finishes, so a slow exit request stays
                // in effect through a completed enter.
                if (!isEnterAnim) {
                    mIsSlow = false;
                }
                mIconPointerAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                LogUtils.d("Icon", TAG,
                        LogTitle +"onAnimationCancel");
                mIsSlow = false;
                // A cancelled animation resets the drawable without touching the recovery status.
                resetAllFlagImmediately(false);
            }
        });
        mIconPointerAnimator.start();
    }

    @Override
    public void cancelPointerAnim() {
        if (mIconPointerAnimator != null && mIconPointerAnimator.isRunning()) {
            mIconPointerAnimator.cancel();
        }
    }

    /**
     * Re-derives every preview item from its base values plus the drawable's current scale and
     * mX/mY, so repeated calls do not compound. An empty list leaves the drawable as it is.
     */
    @Override
    public void doStackIconAnim(StackedDrawable stackedDrawable) {
        List<PreviewItemDrawingParams> currentStackedParams =
                stackedDrawable.getMPreviewItemsPram().getCurrentStackedParams();
        ArrayList<PreviewItemDrawingParams> updated = new ArrayList<>();
        if (currentStackedParams.isEmpty()) {
            return;
        }
        currentStackedParams
                .forEach(arg -> upgradeStackedParams(stackedDrawable, arg, updated));
        stackedDrawable.getMPreviewItemsPram().setCurrentStackedParams(updated);
        stackedDrawable.invalidateSelf();
    }

    @Override
    public boolean isPointerAnimRunning() {
        return mIconPointerAnimator != null && mIconPointerAnimator.isRunning();
    }

    /**
     * Example: bounds 0 to 100 at scale 1.2 become -10 to 110, and mX = 5 shifts them to -5 to
     * 115. An unknown drawable type skips the scaling but still applies the translation.
     */
    public RectF getCurrentIconArea() {
        RectF current = new RectF(mIconRealBounds);
        Drawable icon = mView.getIcon();
        if (icon instanceof IconFancyDrawable) {
            float curIconScale = ((IconFancyDrawable) icon).getScaleX();
            Utilities.scaleRectFAboutCenter(current, curIconScale);
        } else if (icon instanceof FastBitmapDrawable) {
            float curIconScale = ((FastBitmapDrawable) mView.getIcon()).getScale();
            Utilities.scaleRectFAboutCenter(current, curIconScale);
        } else {
            LogUtils.i("Icon", TAG, "getCurrentIconArea -- unknown icon type!!");
        }
        current.left += mX;
        current.right += mX;
        current.top += mY;
        current.bottom += mY;

        mCurrentIconBounds = current;
        return current;
    }

    public float getCurrentTranslationX() {
        return mX;
    }

    public float getCurrentTranslationY() {
        return mY;
    }

    public boolean enableBackGroundShadow() {
        return mBackGroundShadowEnable;
    }

    public Paint getBGPaint() {
        return mVisualizeGridPaint;
    }

    public float getIconRadius() {
        return mIconRadius;
    }

    /**
     * The shadow paint is used as the layer paint, so its settings apply when the hardware layer
     * is composited.
     */
    public void enableHardwareLayer(boolean enable) {
        mView.setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, mVisualizeGridPaint);
    }

    public boolean isEnterAnim() {
        return mIsEnterAnim;
    }

    /**
     * True whenever the last hover request was not slow, or after mIsSlow has been cleared.
     */
    public boolean isSimpleExitAnim() {
        return !mIsSlow;
    }

    /**
     * Maps the pointer's offset from the icon centre linearly onto 0 to ICON_POINTER_ANIM_OFFSET
     * along each axis. With a 100 px icon and an offset of 20, padding is 20 and the input range
     * ends at 20 + 50 + 10 = 80, so a pointer 40 px right of centre asks for 10 px of X
     * translation.
     */
    @Override
    public void upgradeTranslation(MotionEvent event) {
        if (event != null) {
            mEventX = event.getX();
            mEventY = event.getY();
        } else {
            mEventX = 0.0F;
            mEventY = 0.0F;
        }
        float iconViewWith = mIconRealBounds.right - mIconRealBounds.left;
        float iconViewHeight = mIconRealBounds.bottom - mIconRealBounds.top;
        float iconViewPadding = 0.2F * iconViewWith;

        // With a null event both distances stay 0, so the springs head back to the centre.
        float viewDistanceX = 0.0F;
        float viewDistanceY = 0.0F;
        if (event != null) {
            viewDistanceX = event.getX() - (mIconRealBounds.left + iconViewWith / 2.0F);
            viewDistanceY = event.getY() - (mIconRealBounds.top + iconViewHeight / 2.0F);
        }
        // Magnitudes are mapped and the sign is put back, so left and right (or up and down)
        // offsets move the icon symmetrically.
        float xTrans = viewDistanceX >= 0.0F
                ? Utilities.mapToRange(
                viewDistanceX,
                0,
                ICON_POINTER_ANIM_OFFSET + iconViewWith / 2.0F + iconViewPadding / 2,
                0,
                ICON_POINTER_ANIM_OFFSET,
                Interpolators.LINEAR)
                : -Utilities.mapToRange(
                Math.abs(viewDistanceX),
                0,
                ICON_POINTER_ANIM_OFFSET + iconViewWith / 2.0F + iconViewPadding / 2,
                0,
                ICON_POINTER_ANIM_OFFSET,
                Interpolators.LINEAR);
        float yTrans = viewDistanceY >= 0.0F
                ? Utilities.mapToRange(
                viewDistanceY,
                0,
                ICON_POINTER_ANIM_OFFSET + iconViewHeight / 2.0F + iconViewPadding / 2,
                0,
                ICON_POINTER_ANIM_OFFSET,
                Interpolators.LINEAR)
                : -Utilities.mapToRange(
                Math.abs(viewDistanceY),
                0,
                ICON_POINTER_ANIM_OFFSET + iconViewHeight / 2.0F + iconViewPadding / 2,
                0,
                ICON_POINTER_ANIM_OFFSET,
                Interpolators.LINEAR);
        if (mSpringX != null) {
             mSpringX.animateToFinalPosition(xTrans);
        }
        if (mSpringY != null) {
            mSpringY.animateToFinalPosition(yTrans);
        }
    }

    /**
     * The event must not be null. If the view is not a BubbleTextView, the zone stays the empty
     * rect at the origin, and the hotspot becomes a 2 × offset square around (0, 0).
     */
    @Override
    public int whereIsThePointer(View view, MotionEvent event) {
        //icon'view area
        Rect viewZone = new Rect();
        if (view != null && view instanceof BubbleTextView) {
            BubbleTextView icon = (BubbleTextView) view;
            icon.getIconBounds(viewZone);
        }
        Utilities.scaleRectAboutCenter(viewZone, mIconScale);

        //hotspot'area
        Rect hotSpotZone = new Rect();
        hotSpotZone.left = viewZone.left - ICON_POINTER_ANIM_OFFSET;
        hotSpotZone.right = viewZone.right + ICON_POINTER_ANIM_OFFSET;
        hotSpotZone.top = viewZone.top - ICON_POINTER_ANIM_OFFSET;
        hotSpotZone.bottom = viewZone.bottom + ICON_POINTER_ANIM_OFFSET;

        int place;
        // Pointer coordinates are truncated to int before the containment test, so a point just
        // past the hotspot edge can still count as inside.
        if (hotSpotZone.contains((int) event.getX(), (int) event.getY())) {
            place = PLACE_HOTSPOT;
        } else {
            place = PLACE_VIEW;
        }

        // The switch only logs the chosen place.
        switch (place) {
            case PLACE_PADDING:
                LogUtils.i("Icon", TAG,
                        "current place is : " + "PADDING");
                break;
            case PLACE_VIEW:
                LogUtils.i("Icon", TAG,
                        "current place is : " + "view Area");
                break;
            case PLACE_HOTSPOT:
                LogUtils.i("Icon", TAG,
                        "current place is : " + "hotspot Area");
                break;
            default:
                // do nothing
        }
        return place;
    }

    /**
     * Builds the scale animation without starting it. The compound drawable is used when it
     * differs from the icon.
     */
    private AnimatorSet createIconPointerAnimation(boolean isEnterAnim) {
        AnimatorSet anim;
        anim = new AnimatorSet();
        Drawable icon = mView.getIcon();
        if (mView != null) {
            Drawable cd = mView.getCompoundDrawable();
            if (cd != null && cd != icon) {
                icon = cd;
            }
        }
        if (icon == null) {
            LogUtils.i("Icon", TAG,
                    "icon null return");
            return null;
        }
        Drawable compd = icon;
        // Setting the view as callback makes each invalidateSelf during the animation redraw the
        // view; the end listener clears it.
        icon.setCallback(mView);
        ObjectAnimator iconScaleAnimator = new ObjectAnimator();
        // An enter animates from the current scale to mIconScale; an exit animates to 1. Either
        // way, the start value is whatever the drawable shows, so an interrupted animation
        // continues smoothly.
        if (isEnterAnim) {
            if (icon instanceof IconFancyDrawable) {
                iconScaleAnimator =
                        ObjectAnimator.ofFloat((IconFancyDrawable) icon,
                                FANCY_ICON_SCALE, mIconScale);
            } else if (icon instanceof FastBitmapDrawable) {
                iconScaleAnimator =
                        ObjectAnimator.ofFloat((FastBitmapDrawable) icon, FastBitmapDrawable.SCALE,
                                mIconScale);
            } else {
                LogUtils.d("Icon", TAG,
                        "unknown icon type!!: " + icon);
                return null;
            }
        } else {
            if (icon instanceof IconFancyDrawable) {
                iconScaleAnimator =
                        ObjectAnimator.ofFloat((IconFancyDrawable) icon,
                                FANCY_ICON_SCALE, 1.0f);
            } else if (icon instanceof FastBitmapDrawable) {
                iconScaleAnimator = ObjectAnimator.ofFloat((FastBitmapDrawable) icon,
                        FastBitmapDrawable.SCALE, 1.0f);
            } else {
                LogUtils.d("Icon", TAG,
                        "unknown icon type!!: " + icon);
                return null;
            }
            LogMessageBuilder.log(new StringBuilder("mIsSlow is ").append(mIsSlow)
                            .append("mSimpleExitAnim is ")
                            .append(mSimpleExitAnim)
                            .append("mLeftLocation is ")
                            .append(mLeftLocation)
                            .append("applySimpleAnimWhenExit is "),
                    applySimpleAnimWhenExit(), "Icon", TAG);
        }

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                compd.setCallback(null);
            }
        });
        anim.play(iconScaleAnimator);
        if (isEnterAnim) {
            anim.setDuration(ICON_POINTER_ANIM_DURATION_IN);
        } else {
            // For example, a slow exit of a normal-size icon that left through LEFT, RIGHT or
            // BOTTOM, with container not -101 and item type not 202, gets 150 ms. Any other exit,
            // including one through the top, gets 100 ms.
            if (mIsSlow && !mSimpleExitAnim && mLeftLocation != LEFT_LOCATION_TOP && !applySimpleAnimWhenExit()) {
                anim.setDuration(ICON_POINTER_ANIM_DURATION_OUT);
            } else {
                anim.setDuration(ICON_POINTER_ANIM_DURATION_OUT_FAST);
            }
        }
        anim.setInterpolator(AnimationConstant.CREATE_FOLDER_PREVIEW);
        return anim;
    }
}
