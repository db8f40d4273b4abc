/*
 * Draws the decorations launcher items show while being edited: select marks, delete icons,
 * big-shortcut remove icons and the translucent widget backgrounds and remove indicators. The
 * constructor reads every offset once, flipping the sign of the select offsets in RTL, picks the
 * background drawables by wallpaper brightness and builds the icon bitmaps through initBitmap.
 * Each draw method saves the canvas, derives a square target rect from the item bounds carried in
 * a SelectIconDrawParams or WidgetStateSwitchDrawParam, draws, and restores the canvas. The
 * getXxxDeleteIconRect methods repeat the delete-icon geometry without drawing. Bitmaps that have
 * been recycled are rebuilt on the next draw through the recreate methods, and the last select
 * rect is kept only while caching is switched on.
 */
package com.android.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DebugLogUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.UxConfigUtils;
import com.android.common.util.WidgetUtils;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.views.AGSLGradientStrokePainter;
import com.android.launcher.views.AGSLGradientStrokeParam;
import com.android.launcher.views.GradientStrokeShader;
import com.android.launcher.views.HighlightStrokeDelegateKt;
import com.android.launcher.views.RoundImageView;
import com.android.launcher.views.TextureStrokeController;
import com.android.launcher.views.WallpaperBrightnessAdapt;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.IBaseChildView;
import com.android.launcher3.stack.view.edit.StackEditContainerView;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.basecommon.log.LogUtils;

/**
 * Draws the select, delete and remove icons and the widget backgrounds shown while editing.
 */
public class SwitchStateRenderer {

    private static final int BACKGROUND_WIDGET_CORNER_RADIUS_EIGHT = 8;

    /**
     * Alpha, out of 255, of the black shadow colour built in initBitmap and passed to
     * setShadowLayer on the widget paint.
     */
    private static final int NUM_25 = 25;

    private static final float FLOAT_2 = 2.0f;

    private static final float FLOAT_3 = 3.0f;

    private static final float FLOAT_1 = 1.0f;

    /**
     * Blur radius of the shadow layer set on mWidgetSwitchStatePaint before a delete icon is
     * drawn.
     */
    private static final float SHADOW_RADIUS = 4;

    /**
     * Vertical shadow offset; the horizontal offset is always 0, so the shadow falls straight
     * down.
     */
    private static final float SHADOW_DY = 4;

    private static final String TAG = "SwitchStateRenderer";

    /**
     * Paint for the select and remove icons; its alpha is reset on every draw, and drawSelectIcon
     * also sets its colour when it draws the unselected circle.
     */
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Paint for the widget select marks and the delete-icon path; it keeps the last alpha and
     * shadow layer set on it, because it is shared between draws.
     */
    private final Paint mWidgetSwitchStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Inward shift of the select mark used instead of the right and top offsets on a folded fold
     * screen in the app drawer; unlike those two it is never negated for RTL.
     */
    private int mSelectIconRightOffsetForFoldedScreen;
    private int mSelectIconRightOffset;
    private int mSelectIconTopOffset;
    private int mDeleteIconStartOffset;
    /**
     * Edge length of the select mark's target square: the larger of the selected_icon_weight
     * dimension and the selected bitmap width, fixed at construction.
     */
    private int mScaleSelectIconBitmapWidth;
    /**
     * Edge length of every delete-icon square; all delete-rect methods centre their geometry on
     * half of this value.
     */
    private int mScaleDeleteIconBitmapWidth;
    private int mDeleteIconTopOffset;
    /**
     * Offsets from the right and top edges of a card to the centre of its delete icon; group cards
     * and widgets add further margins or insets on top.
     */
    private int mCardDelIconOffsetRight;
    private int mCardDelIconOffsetTop;
    private Drawable mWidgetRemoveIndicatorBackground;
    private Drawable mWidgetSwitchStateBackground;
    private Drawable mDeleteIconDrawable;
    private Bitmap mSelectedBitmap;
    private Bitmap mUnSelectedBitmap;
    private Bitmap mRemoveIconBitmap;
    /**
     * Source-rect widths, recomputed by every initBitmap call as the larger of the bitmap width
     * and the matching dimension.
     */
    private int mSelectIconBitmapWidth;
    private int mDeleteIconBitmapWidth;
    private int mRemoveIconBitmapWidth;
    private int mSelectedColor;
    private int mShadowColor;
    /**
     * Wallpaper-adapted colour with its alpha doubled, filled as a circle for the unselected mark
     * under the default icon theme.
     */
    private int circleColor;

    private final int mIconSize;

    /**
     * Only while this is true do drawSelectWidget and drawSelectIcon store their target rect in
     * mSelectIconRect.
     */
    private boolean mIsNeedCacheSelectIconRect;
    /**
     * Null until a select draw runs with caching on; holds the same Rect object that draw used,
     * replaced, not updated, by each later draw.
     */
    private Rect mSelectIconRect;
    /**
     * Shared by both recreate methods: whichever runs first is forced to rebuild, so the other is
     * not forced afterwards.
     */
    private boolean mInitThemeResource = false;
    private Context mContext;
    /**
     * Draws the gradient highlight ring around the select mark; the constructor sets SRC_OVER so
     * the ring composites over the icon already drawn.
     */
    private AGSLGradientStrokePainter mStrokePainter = new AGSLGradientStrokePainter(AGSLGradientStrokeParam
            .defaultStrokeParam("SwitchStateRenderer"));
    /**
     * Reused between draws; the path is rebuilt only when the icon size differs from the size it
     * was built for.
     */
    private RectF mStrokeRectF = new RectF();
    private Path mStrokePath = new Path();

    /** The older form that also passed the visible icon size; the icon size alone is used. */
    public SwitchStateRenderer(Context context, int iconSize, int iconVisibleSize) {
        this(context, iconSize);
    }

    /**
     * Reads dimensions and drawables once; only the two backgrounds can later be swapped, via
     * onWallpaperBrightnessChanged, and the bitmaps via the recreate methods.
     */
    public SwitchStateRenderer(Context context, int iconSize) {
        Resources res = context.getResources();
        mContext = context;

        mSelectIconRightOffsetForFoldedScreen =
                res.getDimensionPixelSize(R.dimen.select_icon_right_offset_for_folded_screen);
        boolean isRtl = com.android.launcher3.Utilities.isRtl(context.getResources());
        // Negating in RTL lets draw code always compute x = edge - rightOffset and move inward:
        // with an offset of 6, an LTR right edge of 200 gives 194 and an RTL left edge of 20 gives
        // 26. In RTL drawSelectIcon subtracts the negated top offset too, so both directions move
        // down.
        mSelectIconTopOffset = isRtl
                ? -res.getDimensionPixelSize(R.dimen.select_icon_top_offset)
                : res.getDimensionPixelSize(R.dimen.select_icon_top_offset);
        mSelectIconRightOffset = isRtl
                ? -res.getDimensionPixelSize(R.dimen.select_icon_right_offset)
                : res.getDimensionPixelSize(R.dimen.select_icon_right_offset);
        mDeleteIconStartOffset =
                res.getDimensionPixelSize(R.dimen.delete_icon_start_offset);
        mDeleteIconTopOffset =
                res.getDimensionPixelSize(R.dimen.delete_icon_top_offset);
        mCardDelIconOffsetRight =
                res.getDimensionPixelSize(R.dimen.card_delete_icon_right_offset);
        mCardDelIconOffsetTop =
                res.getDimensionPixelSize(R.dimen.card_delete_icon_top_offset);

        int displayDensity = res.getConfiguration().densityDpi;
        // onWallpaperBrightnessChanged repeats this choice for both drawables.
        int backgroundDrawableId = WallpaperResolver.isWorkspaceEditModeBright() ? R.drawable.launcher_widget_background_bright
                : R.drawable.launcher_widget_background;
        mWidgetSwitchStateBackground = context.getDrawable(backgroundDrawableId);
        int indicatorBgId = WallpaperResolver.isWorkspaceEditModeBright() ? R.drawable.launcher_widget_delete_indicator_bright
                : R.drawable.launcher_widget_delete_indicator;
        mWidgetRemoveIndicatorBackground = context.getDrawable(indicatorBgId);

        // When the launcher activity exists its theme is reapplied first and the bitmaps come from
        // it; otherwise the constructor's context supplies them.
        BaseActivity activity = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (activity != null) {
            UxConfigUtils.reapplyTheme(activity);
            initBitmap(activity);
        } else {
            initBitmap(context);
        }
        this.mIconSize = iconSize;
        // mSelectedBitmap is set by initBitmap just above; the null branch falls back to the
        // dimension alone. Example: a dimension of 48 and a bitmap 54 wide give 54.
        if (mSelectedBitmap != null) {
            mScaleSelectIconBitmapWidth = Math.max(res.getDimensionPixelSize(R.dimen.selected_icon_weight), mSelectedBitmap.getWidth());
        } else {
            mScaleSelectIconBitmapWidth = res.getDimensionPixelSize(R.dimen.selected_icon_weight);
        }
        // Relies on initBitmap having set mDeleteIconDrawable; a null drawable would throw here.
        mScaleDeleteIconBitmapWidth = Math.max(res.getDimensionPixelSize(R.dimen.delete_icon_weight),
                mDeleteIconDrawable.getIntrinsicWidth());
        DumpSizeLogHelper.logValue(
                new StringBuilder("mIconSize:").append(iconSize).append(", mSelectIconBitmapWidth:")
                        .append(mSelectIconBitmapWidth)
                        .append(", mDeleteIconBitmapWidth:").append(mDeleteIconBitmapWidth)
                        .append(", mScaleSelectIconBitmapWidth = "),
                mScaleSelectIconBitmapWidth, TAG);
        mStrokePainter.setPaintBlendMode(BlendMode.SRC_OVER);

    }

    /**
     * Return true if the drawer is showing CategoryTab mode.
     */
    private boolean isShowingCategoryTab(Launcher launcher) {
        return launcher != null && launcher.getAppsView() != null
                && launcher.getAppsView().isShowingCategoryTab();
    }

    /**
     * Rebuilds every icon bitmap, the delete drawable, the source widths and the two colours from
     * the given context. It replaces the selected, unselected and remove bitmaps together, even
     * when a caller asked to refresh only one of them.
     */
    private void initBitmap(Context context) {
        Resources res = context.getResources();
        mSelectedColor = COUIContextUtil.b(context, R.attr.couiColorPrimary, 0);
        mSelectedBitmap = RoundImageView.drawableToBitmap(
                context.getDrawable(R.drawable.launcher_ic_app_selected));
        mUnSelectedBitmap = RoundImageView.drawableToBitmap(
                context.getDrawable(R.drawable.launcher_ic_app_unselected));

        mDeleteIconDrawable = context.getDrawable(R.drawable.launcher_ic_widget_remove);

        mRemoveIconBitmap = RoundImageView.drawableToBitmap(
                context.getDrawable(R.drawable.big_container_shortcut_remove));
        // The selected bitmap's width, not the unselected one's, sizes the source rect used for
        // both states in the draw methods.
        mSelectIconBitmapWidth =
                Math.max(mSelectedBitmap.getWidth(), res.getDimensionPixelSize(R.dimen.selected_icon_weight));
        mDeleteIconBitmapWidth =
                Math.max(mDeleteIconDrawable.getIntrinsicWidth(), res.getDimensionPixelSize(R.dimen.delete_icon_weight));
        mRemoveIconBitmapWidth = Math.max(mRemoveIconBitmap.getWidth(), res.getDimensionPixelSize(R.dimen.delete_icon_weight));
        mShadowColor = Color.argb(NUM_25, 0, 0, 0);
        int color = WallpaperBrightnessAdapt.adaptBgColor(context);
        // Doubling the alpha makes the circle twice as opaque as the adapted colour, clamped to
        // 0..255: alpha 100 becomes 200, alpha 160 would be 320 and is capped at 255.
        circleColor = Color.argb(Math.min(255, Math.max(0, Color.alpha(color) * 2)), Color.red(color),
                Color.green(color), Color.blue(color));
        LogUtils.i(TAG, " mSelectedColor " + Integer.toHexString(mSelectedColor));
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * Sets whether the rect of the last drawn select icon is cached for {@link #getSelectIconRect}.
     *
     * @param cacheFlag true for enable, and false for disable
     */
    public void setCacheSelectIconRectFlag(boolean cacheFlag) {
        mIsNeedCacheSelectIconRect = cacheFlag;
    }

    /**
     * May return null; the Rect is the one the last caching draw used, not a copy.
     */
    public Rect getSelectIconRect() {
        return mSelectIconRect;
    }

    /**
     * Returns the selected bitmap, rebuilding everything through initBitmap on the first call for
     * this renderer, when asked, or when the bitmap is missing. The old selected bitmap is
     * recycled first, so a reference obtained earlier must not be drawn after a rebuild.
     */
    public Bitmap recreateSelectIcon(Context context, boolean isNeedRecreate) {
        DebugLogUtils.logWithFlag("recreate select icon changeColor = ", TAG, isNeedRecreate);
        if (!mInitThemeResource) {
            mInitThemeResource = true;
            isNeedRecreate = true;
        }
        if (isNeedRecreate
                || mSelectedBitmap == null) {
            if (mSelectedBitmap != null && !mSelectedBitmap.isRecycled()) {
                mSelectedBitmap.recycle();
            }
            initBitmap(context);
        }
        return mSelectedBitmap;
    }

    /**
     * Same pattern as recreateSelectIcon for the remove bitmap; because the first-call flag is
     * shared, only whichever of the two runs first is forced to rebuild.
     */
    public Bitmap recreateBigshortCutRemoveIcon(Context context, boolean isNeedRecreate) {
        DebugLogUtils.logWithFlag("recreateBigshortCutRemoveIcon select icon changeColor = ", TAG, isNeedRecreate);
        if (!mInitThemeResource) {
            mInitThemeResource = true;
            isNeedRecreate = true;
        }
        if (isNeedRecreate
                || mRemoveIconBitmap == null) {
            if (mRemoveIconBitmap != null && !mRemoveIconBitmap.isRecycled()) {
                mRemoveIconBitmap.recycle();
            }
            initBitmap(context);
        }
        return mRemoveIconBitmap;
    }

    /**
     * Bounds and alpha are set on the shared drawable, not on the canvas, so they persist after
     * restore until the next call overwrites them.
     */
    public void drawWidgetBackground(Canvas canvas, WidgetStateSwitchDrawParam drawParam) {
        canvas.save();
        mWidgetSwitchStateBackground.setBounds(drawParam.widgetBackgroundBounds);
        // Uses the background alpha, which follows mBackgroundFraction only when the legacy flag
        // is off.
        mWidgetSwitchStateBackground.setAlpha(drawParam.getBackgroundIntegerAlpha());
        mWidgetSwitchStateBackground.draw(canvas);
        canvas.restore();
    }

    /**
     * Caller supplies bounds and alpha directly; the drawable keeps them after the call as with
     * the widget background.
     */
    public void drawWidgetRemoveIndicatorBg(final Canvas canvas, final Rect indicatorBound, final int alpha) {
        canvas.save();
        mWidgetRemoveIndicatorBackground.setBounds(indicatorBound);
        mWidgetRemoveIndicatorBackground.setAlpha(alpha);
        mWidgetRemoveIndicatorBackground.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns null when the view wants no delete icon or the launcher is arranging the toggle bar,
     * otherwise the unscaled rect the icon was drawn in.
     */
    public Rect drawDeleteIcon(Canvas canvas, WidgetStateSwitchDrawParam drawParam, Integer itemType, Boolean isSmallWidget, IBaseChildView view) {
        if (view.noNeedDeleteIcon()) {
            return null;
        }

        if (CommonUtils.getLauncher() != null && CommonUtils.getLauncher().inToggleBarArrangeState()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "drawDeleteIcon return null in inToggleBarArrangeState:childView" + view);
            }
            return null;
        }
        boolean isStackItem = StackUtils.Views.isStackItem(view);
        boolean isAlignSpan = WidgetAlignUtils.isAlignSpan(view);
        // Left-right alignment counts only for CustomLauncherAppWidgetHostView providers and only
        // with widget optimisation enabled.
        boolean isLeftRightAlign = (view instanceof CustomLauncherAppWidgetHostView) && WidgetUtils
                .isLeftRightAlign(((CustomLauncherAppWidgetHostView) view).getProvider()) && WidgetAlignUtils.isWidgetOptimizeEnabled();
        // The stack-item flag is passed as isRealView, which removes the RTL clamp at 0 in the
        // overload below.
        return drawDeleteIcon(canvas, drawParam, itemType, isSmallWidget, isStackItem, isAlignSpan, isLeftRightAlign);
    }

    /**
     * Draws the delete icon for a group card, whose centre sits further inside the card by the
     * child card's end margin and the inner card margin. Returns the unscaled target rect, or null
     * when no icon is wanted or arguments are missing.
     */
    public Rect drawDeleteIconForGroupCard(Canvas canvas, WidgetStateSwitchDrawParam drawParam, IBaseChildView view) {
        if (view.noNeedDeleteIcon()) {
            return null;
        }
        if (drawParam == null || canvas == null) {
            LogUtils.i(TAG, "Invalid null argument(s) passed in call to drawDeleteIcon.");
            return null;
        }
        canvas.save();
        Rect bounds = drawParam.widgetBoundsWithoutPadding;
        float delX = mCardDelIconOffsetRight + GroupCardUtil.getChildCardMarginEnd();
        float delY = mCardDelIconOffsetTop + mContext.getResources().getDimensionPixelSize(R.dimen.USCard_inner_margin);
        float startPosX;
        float startPosY;
        if (drawParam.mIsRTL) {
            startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
            // In RTL the left side of the icon is clamped at 0 so it cannot start left of the
            // canvas origin.
            startPosX = Math.max(startPosX, 0);
        } else {
            // Centre sits delX inside the right edge. Example: right 500, delX 18, width 40 gives
            // startPosX 500 - 18 - 20 = 462 and a rect spanning 462..502.
            startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        }
        startPosY = bounds.top + delY - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        mWidgetSwitchStatePaint.setAlpha(drawParam.getIntegerAlpha());
        Rect targetRect = new Rect(Math.round(startPosX), Math.round(startPosY),
                Math.round(startPosX + mScaleDeleteIconBitmapWidth),
                Math.round(startPosY + mScaleDeleteIconBitmapWidth));
        mWidgetSwitchStatePaint.setShadowLayer(SHADOW_RADIUS, 0, SHADOW_DY, mShadowColor);
        // Scaling about the icon centre grows it in place as mAnimationFraction goes from 0 to 1;
        // the returned rect stays the full-size one.
        canvas.scale(drawParam.mAnimationFraction, drawParam.mAnimationFraction, targetRect.centerX(), targetRect.centerY());
        mDeleteIconDrawable.setBounds(targetRect);
        mDeleteIconDrawable.draw(canvas);
        canvas.restore();
        return targetRect;
    }

    /**
     * Computes the card delete-icon rect without drawing and writes it into iconRect. Plain cards
     * use only the card offsets; a GroupCardView that supports scene ability adds the same margins
     * as drawDeleteIconForGroupCard. The int casts truncate where the draw method rounds, so the
     * two can differ by one pixel.
     */
    public void getCardDeleteIconRect(View view, WidgetStateSwitchDrawParam drawParam, Rect iconRect) {
        if (iconRect == null) {
            iconRect = new Rect();
        }
        Rect bounds = drawParam.widgetBoundsWithoutPadding;

        float delX = mCardDelIconOffsetRight;
        float delY = mCardDelIconOffsetTop;
        float startPosX, startPosY;
        if (drawParam.mIsRTL) {
            startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
            startPosX = Math.max(startPosX, 0);
        } else {
            startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        }
        startPosY = bounds.top + delY - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        if ((view instanceof GroupCardView) && ((GroupCardView) view).isSupportSceneAbility()) {
            delX += GroupCardUtil.getChildCardMarginEnd();
            delY += mContext.getResources().getDimensionPixelSize(R.dimen.USCard_inner_margin);
            if (drawParam.mIsRTL) {
                startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
                startPosX = Math.max(startPosX, 0);
            } else {
                startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
            }
            startPosY = bounds.top + delY - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        }
        iconRect.set(new Rect((int) startPosX, (int) startPosY,
                (int) startPosX + mScaleDeleteIconBitmapWidth,
                (int) startPosY + mScaleDeleteIconBitmapWidth));
    }

    /**
     * Stack variant of the card geometry: same offsets from widgetBoundsWithoutPadding, but with
     * no clamp at 0 in RTL.
     */
    public void getStackDeleteIconRect(View view, WidgetStateSwitchDrawParam drawParam, Rect iconRect) {
        if (iconRect == null) {
            iconRect = new Rect();
        }
        Rect bounds = drawParam.widgetBoundsWithoutPadding;

        float delX = mCardDelIconOffsetRight;
        float delY = mCardDelIconOffsetTop;
        float startPosX, startPosY;
        if (drawParam.mIsRTL) {
            startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
        } else {
            startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        }
        startPosY = bounds.top + delY - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        iconRect.set(new Rect((int) startPosX, (int) startPosY,
                (int) startPosX + mScaleDeleteIconBitmapWidth,
                (int) startPosY + mScaleDeleteIconBitmapWidth));
    }

    /**
     * Widget variant measured from widgetBackgroundBounds; its branches match the offsets the
     * drawDeleteIcon overload uses for item types 5 and 99. Views that are not
     * LauncherAppWidgetHostView keep the inset offsets.
     */
    public void getWidgetDeleteIconRect(View view, WidgetStateSwitchDrawParam drawParam, Rect iconRect) {
        if (iconRect == null) {
            iconRect = new Rect();
        }
        Rect bounds = drawParam.widgetBackgroundBounds;

        float delX = mCardDelIconOffsetRight + mContext.getResources().getDimensionPixelOffset(R.dimen.launcher_widget_background_inset);
        float delY = mCardDelIconOffsetTop + mContext.getResources().getDimensionPixelOffset(R.dimen.launcher_widget_background_inset);
        if (view instanceof LauncherAppWidgetHostView && WidgetAlignUtils.isAlignSpan((LauncherAppWidgetHostView) view)) {
            delX = mCardDelIconOffsetRight + mContext.getResources().getDimensionPixelOffset(R.dimen.launcher_widget_background_inset);
            delY = mCardDelIconOffsetTop + mContext.getResources().getDimensionPixelOffset(R.dimen.launcher_widget_background_inset);
        } else if (view instanceof LauncherAppWidgetHostView
                && WidgetUtils.isLeftRightAlign(((LauncherAppWidgetHostView) view).getProvider())
                && WidgetAlignUtils.isWidgetOptimizeEnabled()) {
            delX = mCardDelIconOffsetRight + mContext.getResources().getDimensionPixelOffset(
                    R.dimen.launcher_widget_background_inset_left_right_align);
            delY = 1f * mScaleDeleteIconBitmapWidth / 2;
        } else if (view instanceof LauncherAppWidgetHostView) {
            delX = 1f * mScaleDeleteIconBitmapWidth / 2;
            delY = 1f * mScaleDeleteIconBitmapWidth / 2;
        }
        float startPosX, startPosY;
        if (drawParam.mIsRTL) {
            startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
        } else {
            startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        }
        startPosY = bounds.top + delY - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        iconRect.set(new Rect((int) startPosX, (int) startPosY,
                (int) startPosX + mScaleDeleteIconBitmapWidth,
                (int) startPosY + mScaleDeleteIconBitmapWidth));
    }

    /**
     * Positions the delete icon by item type: types 5 and 99 measure from widgetBackgroundBounds
     * with inset offsets chosen by the alignment flags, and types 100 and 105 measure from
     * widgetBoundsWithoutPadding with the card offsets. Any other type leaves an empty rect at the
     * origin with zero offsets. Returns the unscaled target rect.
     */
    public Rect drawDeleteIcon(Canvas canvas, WidgetStateSwitchDrawParam drawParam, Integer itemType,
                               Boolean isSmallWidget, Boolean isRealView, Boolean isAtLocAlignSpan,
                               Boolean isLeftRightAlignOpTrim) {
        if (drawParam == null || canvas == null) {
            LogUtils.i(TAG, "Invalid null argument(s) passed in call to drawDeleteIcon.");
            return null;
        }

        canvas.save();
        Rect bounds = new Rect();
        float startPosX;
        float startPosY;
        float delX = 0;
        float delY = 0;
        switch (itemType) {
            case 5:
            case 99: {
                bounds = drawParam.widgetBackgroundBounds;
                if (isAtLocAlignSpan) {
                    delX = mCardDelIconOffsetRight + mContext.getResources().getDimensionPixelOffset(R.dimen.launcher_widget_background_inset);
                    delY = mCardDelIconOffsetTop + mContext.getResources().getDimensionPixelOffset(R.dimen.launcher_widget_background_inset);
                } else if (isLeftRightAlignOpTrim) {
                    delX = mCardDelIconOffsetRight + mContext.getResources().getDimensionPixelOffset(
                            R.dimen.launcher_widget_background_inset_left_right_align);
                    delY = 1f * mScaleDeleteIconBitmapWidth / 2;
                } else {
                    delX = 1f * mScaleDeleteIconBitmapWidth / 2;
                    delY = 1f * mScaleDeleteIconBitmapWidth / 2;
                }
                break;
            }
            case 100:
            case 105: {
                bounds = drawParam.widgetBoundsWithoutPadding;
                delX = mCardDelIconOffsetRight;
                delY = mCardDelIconOffsetTop;
                break;
            }
            default:
                break;
        }
        // Real views and type 105 skip the RTL clamp, so their icon may start at a negative x.
        if (isRealView || itemType == 105) {
            if (drawParam.mIsRTL) {
                startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
            } else {
                startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
            }
        } else {
            if (drawParam.mIsRTL) {
                startPosX = bounds.left - 1.0f * mScaleDeleteIconBitmapWidth / 2 + delX;
                startPosX = Math.max(startPosX, 0);
            } else {
                startPosX = bounds.right - delX - 1.0f * mScaleDeleteIconBitmapWidth / 2;
            }
        }
        startPosY = bounds.top + delY - 1.0f * mScaleDeleteIconBitmapWidth / 2;
        // For type 100 items that are not real views, and type 5 items that are not small, the
        // icon is kept on screen: y is clamped at 0 and x is pulled left to end at the
        // background's right edge. Example: background right 300, startPosX 270, width 40 give
        // offset -10, so x becomes 260.
        if ((itemType == 100 && !isRealView) || (itemType == 5 && !isSmallWidget)) {
            if (startPosY < 0) {
                startPosY = 0;
            }
            int offset = (drawParam.widgetBackgroundBounds.right - ((int) startPosX + mScaleDeleteIconBitmapWidth));
            if (offset < 0) {
                startPosX += offset;
            }
        }
        mWidgetSwitchStatePaint.setAlpha(drawParam.getIntegerAlpha());
        Rect targetRect = new Rect(
                Math.round(startPosX),
                Math.round(startPosY),
                Math.round(startPosX + mScaleDeleteIconBitmapWidth),
                Math.round(startPosY + mScaleDeleteIconBitmapWidth));
        mWidgetSwitchStatePaint.setShadowLayer(SHADOW_RADIUS, 0, SHADOW_DY, mShadowColor);
        // As in the group-card path, the icon is scaled about its own centre by the animation
        // fraction.
        canvas.scale(drawParam.mAnimationFraction, drawParam.mAnimationFraction, targetRect.centerX(), targetRect.centerY());
        mDeleteIconDrawable.setBounds(targetRect);
        mDeleteIconDrawable.draw(canvas);

        canvas.restore();
        return targetRect;
    }

    /**
     * Draws the selected or unselected mark in the corner of a widget or card. Types 5 and 99
     * overhang the background's top-right corner, or top-left in RTL, by the
     * widget_delete_icon_offset dimension less 7 px for small widgets; type 100 uses the card
     * offsets. The drawn rect is cached when caching is on.
     */
    public void drawSelectWidget(Context context, Canvas canvas, WidgetStateSwitchDrawParam drawParam,
                                 Integer itemType, Boolean isSmallWidget) {
        if (drawParam == null || canvas == null) {
            LogUtils.i(TAG, "Invalid null argument(s) passed in call to drawDeleteIcon.");
            return;
        }

        canvas.save();

        Rect bounds = new Rect();
        LogUtils.i(TAG, "itemType:" + itemType);
        float deleteIconOffsetX = 0;
        float deleteIconOffsetY = 0;
        switch (itemType) {
            case 5:
            case 99: {
                bounds = drawParam.widgetBackgroundBounds;
                if (isSmallWidget) {
                    deleteIconOffsetX = mContext.getResources().getDimensionPixelSize(R.dimen.widget_delete_icon_offset) - 7;
                    deleteIconOffsetY = mContext.getResources().getDimensionPixelSize(R.dimen.widget_delete_icon_offset) - 7;
                } else {
                    deleteIconOffsetX = mContext.getResources().getDimensionPixelSize(R.dimen.widget_delete_icon_offset);
                    deleteIconOffsetY = mContext.getResources().getDimensionPixelSize(R.dimen.widget_delete_icon_offset);
                }
                break;
            }
            case 100: {
                bounds = drawParam.widgetBoundsWithoutPadding;
                deleteIconOffsetX = mCardDelIconOffsetRight;
                deleteIconOffsetY = mCardDelIconOffsetTop;
                break;
            }
            default:
                break;
        }
        float startPosX;
        if (drawParam.mIsRTL) {
            startPosX = bounds.left - deleteIconOffsetX;
            startPosX = Math.max(startPosX, 0);
        } else {
            // In LTR the mark's right side sits deleteIconOffsetX beyond the right edge; in RTL
            // its left side sits that far beyond the left edge, clamped at 0.
            startPosX = bounds.right - mScaleDeleteIconBitmapWidth + deleteIconOffsetX;
        }
        float startPosY = bounds.top - deleteIconOffsetY;
        // Only type 100 is clamped at the top and pulled back inside widgetBackgroundBounds.right,
        // with the same arithmetic as in drawDeleteIcon.
        if (itemType == 100) {
            startPosY = (startPosY < 0) ? 0 : startPosY;
            int offset = drawParam.widgetBackgroundBounds.right - ((int) startPosX + mScaleDeleteIconBitmapWidth);
            if (offset < 0) {
                startPosX += offset;
            }
        }
        mWidgetSwitchStatePaint.setAlpha(drawParam.getIntegerAlpha());

        Rect srcRect = new Rect(0, 0, mDeleteIconBitmapWidth, mDeleteIconBitmapWidth);
        Rect targetRect = new Rect((int) startPosX, (int) startPosY,
                (int) startPosX + mScaleDeleteIconBitmapWidth, (int) startPosY + mScaleDeleteIconBitmapWidth);

        if (mIsNeedCacheSelectIconRect) {
            mSelectIconRect = targetRect;
        }
        // Overwrites the caller's drawParam, so the mark is always drawn opaque and unscaled here,
        // and any later user of the same object sees alpha 255 and scale 1.
        drawParam.alpha = 255;
        drawParam.scale = 1.0f;
        mWidgetSwitchStatePaint.setAlpha(255);
        // A recycled selected bitmap is rebuilt before drawing, which also replaces the unselected
        // one through initBitmap.
        if (mSelectedBitmap != null && mSelectedBitmap.isRecycled()) {
            recreateSelectIcon(context, true);
        }
        // While the state is switching the selected bitmap is shown even for unselected items.
        if (drawParam.stateSwitching || drawParam.selected) {
            if (mSelectedBitmap != null && !mSelectedBitmap.isRecycled()) {
                canvas.drawBitmap(mSelectedBitmap, srcRect, targetRect, mWidgetSwitchStatePaint);
            } else {
                LogUtils.i(TAG, "mSelectedBitmap unavailable");
            }
        } else {
            if (mUnSelectedBitmap != null && !mUnSelectedBitmap.isRecycled()) {
                canvas.scale(drawParam.scale, drawParam.scale, targetRect.centerX(), targetRect.centerY());
                canvas.drawBitmap(mUnSelectedBitmap, srcRect, targetRect, mWidgetSwitchStatePaint);
            } else {
                LogUtils.i(TAG, "mUnSelectedBitmap unavailable");
            }

        }
        canvas.restore();
    }

    /**
     * Draws the round select mark centred near the top-right corner of iconBounds, or the top-left
     * in RTL, moved inward by the select offsets and then pushed back inside the canvas clip.
     * Under the default icon theme the unselected state is a filled circle, and a gradient ring is
     * added when the new blur and texture stroke are both on.
     */
    public void drawSelectIcon(Context context, Canvas canvas, SelectIconDrawParams drawParam,
                               boolean isLauncherStartedByRestoreAll, View view) {
        if (view instanceof IBaseChildView && ((IBaseChildView) view).noNeedSelectedIcon()) {
            return;
        }
        if (drawParam == null || canvas == null) {
            LogUtils.i(TAG, "Invalid null argument(s) passed in call to drawSelectIcon.");
            return;
        }
        canvas.save();

        Rect clip = canvas.getClipBounds();

        // Widget parameters replace iconBounds with their background bounds, so both fields then
        // refer to the same Rect object.
        if (drawParam instanceof WidgetStateSwitchDrawParam) {
            drawParam.iconBounds = ((WidgetStateSwitchDrawParam) drawParam).widgetBackgroundBounds;
        }
        float startPosX = drawParam.mIsRTL ? drawParam.iconBounds.left : drawParam.iconBounds.right;
        float startPosY = drawParam.iconBounds.top;
        // Half the select width serves as the mark's radius: the target rect extends this far on
        // each side of the centre.
        float dotOffsetX = mScaleSelectIconBitmapWidth / FLOAT_2;
        float dotOffsetY = mScaleSelectIconBitmapWidth / FLOAT_2;

        float newStartPosX, newStartPosY;
        if (!drawParam.mIsRTL) {
            Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            // On a fold screen the folded offsets apply only when it is folded, not in super power
            // mode and the launcher is in the all-apps state; with a category tab shown there the
            // mark stays on the corner itself.
            if (AppFeatureUtils.isFoldScreen()) {
                if (SuperPowerModeManager.getInstance(context).isInSuperPowerMode()
                        || !ScreenUtils.isFoldScreenFolded() || launcher == null || !launcher.isInState(LauncherState.ALL_APPS)) {
                    // normal screen
                    newStartPosX = startPosX - mSelectIconRightOffset;
                    newStartPosY = startPosY + mSelectIconTopOffset;
                } else {
                    if (isShowingCategoryTab(launcher)) {
                        newStartPosX = startPosX;
                        newStartPosY = startPosY;
                    } else {
                        newStartPosX = startPosX - mSelectIconRightOffsetForFoldedScreen;
                        newStartPosY = startPosY + mSelectIconRightOffsetForFoldedScreen;
                    }
                }
            } else {
                // Either branch applies the standard right and top offsets on screens that are not
                // fold screens.
                if (ScreenUtils.isTabletInWideSize() && !SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()
                        && !isShowingCategoryTab(launcher)) {
                    newStartPosX = startPosX - mSelectIconRightOffset;
                    newStartPosY = startPosY + mSelectIconTopOffset;
                } else {
                    newStartPosX = startPosX - mSelectIconRightOffset;
                    newStartPosY = startPosY + mSelectIconTopOffset;
                }
            }

            // the SelectedIcon is covered, keep SelectedIcon in ClipBounds
            if ((clip.right - newStartPosX < dotOffsetX) || (newStartPosY - clip.top < dotOffsetY)) {
                float SelectedDotOffsetX = dotOffsetX - (clip.right - newStartPosX);
                float SelectedDotOffsetY = dotOffsetY - (newStartPosY - clip.top);

                if (SelectedDotOffsetX > SelectedDotOffsetY) {
                    newStartPosX = newStartPosX - SelectedDotOffsetX;
                    newStartPosY = newStartPosY + SelectedDotOffsetX;
                } else {
                    newStartPosY = newStartPosY + SelectedDotOffsetY;
                    newStartPosX = newStartPosX - SelectedDotOffsetY;
                }
            }
        } else {
            // With the negated RTL offsets this moves the centre right of the left edge and down
            // from the top.
            newStartPosX = startPosX - mSelectIconRightOffset;
            newStartPosY = startPosY - mSelectIconTopOffset;

            // the RemovedIcon is covered,keep RemovedIcon in ClipBounds
            if (((newStartPosX - dotOffsetX) < clip.left) || ((newStartPosY - dotOffsetY) < clip.top)) {
                float SelectedDotOffsetX = dotOffsetX - (newStartPosX - clip.left);
                float SelectedDotOffsetY = dotOffsetY - (newStartPosY - clip.top);

                if (SelectedDotOffsetX > SelectedDotOffsetY) {
                    LogUtils.i(TAG, "case SelectedDotOffsetX is larger than dotOffsetY\n");
                    newStartPosY = newStartPosY + SelectedDotOffsetX;
                    newStartPosX = newStartPosX + SelectedDotOffsetX;
                } else {
                    LogUtils.i(TAG, "case SelectedDotOffsetY is larger than dotOffsetX\n");
                    newStartPosX = newStartPosX + SelectedDotOffsetY;
                    newStartPosY = newStartPosY + SelectedDotOffsetY;
                }
            }
        }

        Rect srcRect = new Rect(0, 0, mSelectIconBitmapWidth, mSelectIconBitmapWidth);
        Rect targetRect =
                new Rect((int) (newStartPosX - dotOffsetX), (int) (newStartPosY - dotOffsetY),
                        (int) (newStartPosX + dotOffsetX), (int) (newStartPosY + dotOffsetY));

        if (mIsNeedCacheSelectIconRect) {
            mSelectIconRect = targetRect;
        }
        // A launcher started by restore-all always draws the mark opaque, ignoring the fade alpha.
        mIconPaint.setAlpha(isLauncherStartedByRestoreAll ? 255 : drawParam.alpha);
        if (mSelectedBitmap != null && mSelectedBitmap.isRecycled()) {
            recreateSelectIcon(context, true);
        }
        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();
        Bitmap bitmap = null;
        if (drawParam.stateSwitching || drawParam.selected) {
            if (mSelectedBitmap != null && !mSelectedBitmap.isRecycled()) {
                bitmap = mSelectedBitmap;
                // Scaling about the centre lets the mark pop in place; the stroke drawn below
                // inherits this scale.
                canvas.scale(drawParam.scale, drawParam.scale, newStartPosX, newStartPosY);
                canvas.drawBitmap(mSelectedBitmap, srcRect, targetRect, mIconPaint);
            } else {
                LogUtils.i(TAG, "mSelectedBitmap unavailable");
            }
        } else {
            if (mUnSelectedBitmap != null && !mUnSelectedBitmap.isRecycled()) {
                bitmap = mUnSelectedBitmap;
                canvas.scale(drawParam.scale, drawParam.scale, newStartPosX, newStartPosY);
                if (isDefaultTheme) {
                    // The circle's own alpha is multiplied by the fade alpha: circle alpha 200 and
                    // fade 128 give 200 * 128 / 255 = 100.
                    int fadeAlpha = mIconPaint.getAlpha();
                    mIconPaint.setColor(circleColor);
                    mIconPaint.setAlpha(Color.alpha(circleColor) * fadeAlpha / 255);
                    canvas.drawCircle(newStartPosX, newStartPosY, dotOffsetX, mIconPaint);
                } else {
                    canvas.drawBitmap(mUnSelectedBitmap, srcRect, targetRect, mIconPaint);
                }
            } else {
                LogUtils.i(TAG, "mUnSelectedBitmap unavailable");
            }
        }

        // The ring path is built at the origin, so the canvas is moved to the target rect's
        // top-left first.
        if (isDefaultTheme && OplusBlurProperties.isSupportNewBlur(context, true) && TextureStrokeController.INSTANCE.isTextureStrokeOpen()) {
            canvas.translate(newStartPosX - dotOffsetX, newStartPosY - dotOffsetY);
            mStrokePainter.updateRadius(dotOffsetX, GradientStrokeShader.CornerType.FULL, FLOAT_1);
            int mIconWidth = mSelectIconBitmapWidth;
            int mIconHeight = mSelectIconBitmapWidth;
            // When no bitmap was drawn, the select width sizes the ring instead of the bitmap's
            // size.
            if (bitmap != null && !bitmap.isRecycled()) {
                mIconWidth = bitmap.getWidth();
                mIconHeight = bitmap.getHeight();
            }
            // Rebuilding only on a size change keeps the cached path across frames.
            if (mStrokeRectF.width() != mIconWidth || mStrokeRectF.height() != mIconHeight) {
                mStrokeRectF.set(0f, 0f, mIconWidth, mIconHeight);
                mStrokePath.reset();
                HighlightStrokeDelegateKt.addOplusSmoothRoundPath(mStrokePath, mStrokeRectF, mIconWidth / 2f, mIconHeight / 2f,
                        Path.Direction.CW, 1f, true);
            }
            mStrokePainter.updateResolution(mIconWidth, mIconHeight);
            mStrokePainter.draw(canvas, mStrokePath);
        }
        canvas.restore();
    }

    /**
     * Draws the remove icon of a big shortcut, scaled by iconScale, near the top corner of
     * iconBounds, with offsets scaled the same way and adjusted to stay inside the clip. A scaled
     * copy of the bitmap is created on every call, so iconScale must keep both sizes at least 1
     * px, because createScaledBitmap rejects zero sizes.
     */
    public void drawRemoveIconInBigShortcut(Context context, Canvas canvas, SelectIconDrawParams drawParam,
                                            boolean isLauncherStartedByRestoreAll) {
        if (drawParam == null || canvas == null) {
            LogUtils.i(TAG, "Invalid null argument(s) passed in call to drawSelectIcon.");
            return;
        }
        if (mRemoveIconBitmap != null && mRemoveIconBitmap.isRecycled()) {
            recreateBigshortCutRemoveIcon(context, true);
        }
        if (mRemoveIconBitmap != null && !mRemoveIconBitmap.isRecycled()) {
            canvas.save();
            Rect clip = canvas.getClipBounds();
            float offsetX = drawParam.mIsRTL ? drawParam.iconBounds.left : drawParam.iconBounds.right;
            float offsetY = drawParam.iconBounds.top;
            int bitmapSafeWidth = (int) (mRemoveIconBitmap.getWidth() * drawParam.iconScale);
            int bitmapSafeHeight = (int) (mRemoveIconBitmap.getHeight() * drawParam.iconScale);
            float selectedIconRightOffsetForFoldedScreen = drawParam.iconScale * mSelectIconRightOffsetForFoldedScreen;
            float selectedIconTopOffset = drawParam.iconScale * mSelectIconTopOffset;
            float selectIconRightOffset = drawParam.iconScale * mSelectIconRightOffset;
            Bitmap scaleRemovedBitmap = Bitmap.createScaledBitmap(mRemoveIconBitmap, bitmapSafeWidth, bitmapSafeHeight, true);
            // Half the scaled width is the icon's radius; the target rect is centred on (offsetX,
            // offsetY).
            float dotOffset = bitmapSafeWidth / 2.0f;

            if (!drawParam.mIsRTL) {
                // Covered case in LTR: the centre is moved diagonally inward from the right edge
                // by the larger overshoot. Example: clip.right 300, right 290, clip.top 0, top 4,
                // radius 15 give overshoots 5 and 11, so the centre becomes (279, 15).
                if ((clip.right - drawParam.iconBounds.right < dotOffset) || (drawParam.iconBounds.top - clip.top < dotOffset)) {
                    float dotOffsetX = dotOffset - (clip.right - drawParam.iconBounds.right);
                    float dotOffsetY = dotOffset - (drawParam.iconBounds.top - clip.top);
                    if (dotOffsetX > dotOffsetY) {
                        offsetY = offsetY + dotOffset - (clip.right - drawParam.iconBounds.right);
                        offsetX = drawParam.iconBounds.right - (dotOffset - (clip.right - drawParam.iconBounds.right));
                    } else {
                        offsetX = drawParam.iconBounds.right - (dotOffset - (drawParam.iconBounds.top - clip.top));
                        offsetY = offsetY + dotOffset - (drawParam.iconBounds.top - clip.top);
                    }

                    // Unlike the scaled offsets used elsewhere, this step adds half of the
                    // unscaled right offset, and only if the icon then still fits inside the clip.
                    if (AppFeatureUtils.isFoldScreen()) {
                        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                        if (SuperPowerModeManager.getInstance(context).isInSuperPowerMode()
                                || !ScreenUtils.isFoldScreenFolded() || launcher == null || !launcher.isInState(LauncherState.ALL_APPS)) {
                            // normal screen
                            float startPosX = offsetX + mSelectIconRightOffset / 2.0f;
                            if ((startPosX + (dotOffset)) <= clip.right) {
                                offsetX = startPosX;
                            }
                        } else {
                            if (!isShowingCategoryTab(launcher)) {
                                offsetX = offsetX - selectedIconRightOffsetForFoldedScreen;
                                offsetY = offsetY + selectedIconRightOffsetForFoldedScreen;
                            }
                        }
                    }

                    // Round icon shapes pull the icon a further half of the scaled offsets inward.
                    if (IconUtils.isIconRadiusRound()) {
                        offsetX = offsetX - selectIconRightOffset / 2.0f;
                        offsetY = offsetY + selectedIconTopOffset / 2.0f;
                    }

                } else {
                    // the Dot is not covered
                    if (ScreenUtils.isTablet() && !UiConfig.isErhai()) {
                        offsetX = offsetX - selectIconRightOffset * 3;
                        offsetY = offsetY + selectedIconTopOffset * 3;
                    } else {
                        offsetX = offsetX - selectIconRightOffset;
                        offsetY = offsetY + selectedIconTopOffset;
                    }
                }
            } else {
                // the RemovedIcon is covered,keep RemovedIcon in ClipBounds
                if (((drawParam.iconBounds.left - dotOffset) < clip.left) || ((drawParam.iconBounds.top - dotOffset) < clip.top)) {
                    float dotOffsetX = dotOffset - (drawParam.iconBounds.left - clip.left);
                    float dotOffsetY = dotOffset - (drawParam.iconBounds.top - clip.top);
                    if (dotOffsetX > dotOffsetY) {
                        LogUtils.i(TAG, "case SelectedDotOffsetX is larger than dotOffsetY\n");
                        offsetX = dotOffset - (drawParam.iconBounds.left - clip.left) + drawParam.iconBounds.left;
                        offsetY = dotOffset - (drawParam.iconBounds.left - clip.left) + offsetY;
                    } else {
                        LogUtils.i(TAG, "case SelectedDotOffsetY is larger than dotOffsetY\n");
                        offsetY = dotOffset - (drawParam.iconBounds.top - clip.top) + drawParam.iconBounds.top;
                        offsetX = dotOffset - (drawParam.iconBounds.top - clip.top) + drawParam.iconBounds.left;
                    }
                    // Because the RTL offsets are negative, subtracting half of them moves the
                    // icon further right and down.
                    if (!ScreenUtils.isLargeDisplayDevice() || (ScreenUtils.isFoldScreenFolded())) {
                        offsetX = offsetX - (selectIconRightOffset / 2.0f);
                        offsetY = offsetY - (selectedIconTopOffset / 2.0f);
                    }
                } else {
                    // Large display devices outside super power mode keep the centre on the corner
                    // itself.
                    if (!ScreenUtils.isLargeDisplayDevice()
                            || (ScreenUtils.isLargeDisplayDevice() && SuperPowerModeManager.getInstance(context).isInSuperPowerMode())) {
                        offsetX = offsetX - selectIconRightOffset;
                        offsetY = offsetY - selectedIconTopOffset;
                    }
                }
            }
            // Target height also uses the scaled width, so the icon is drawn as a square even if
            // the bitmap is not.
            Rect srcRect = new Rect(0, 0, bitmapSafeWidth, bitmapSafeHeight);
            Rect targetRect =
                    new Rect((int) (offsetX - dotOffset), (int) (offsetY - dotOffset),
                            (int) (offsetX + dotOffset), (int) (offsetY + dotOffset));

            mIconPaint.setAlpha(isLauncherStartedByRestoreAll ? 255 : drawParam.alpha);
            // Scales about the icon centre, as the select mark does.
            canvas.scale(drawParam.scale, drawParam.scale, offsetX, offsetY);
            canvas.drawBitmap(scaleRemovedBitmap, srcRect, targetRect, mIconPaint);
            canvas.restore();
        } else {
            LogUtils.i(TAG, "mRemoveIconBitmap unavailable");
        }
    }

    /**
     * Parameters for drawing the select and remove icons.
     */
    public static class SelectIconDrawParams {
        /**
         * Chooses which corner the icons attach to and whether select offsets are mirrored.
         */
        public boolean mIsRTL = false;
        /**
         * Canvas scale applied about the icon centre when it is drawn.
         */
        public float scale;
        /**
         * Paint alpha in 0..255 for the select and remove icons, unless restore-all forces 255.
         */
        public int alpha;
        public Rect iconBounds = new Rect();
        public int color;
        /**
         * Either flag being true makes the draw methods show the selected bitmap.
         */
        public boolean selected;
        public boolean stateSwitching;

        public float iconScale; //the scale of the icon bitmap
        public boolean isFadeAnimating = false;
        public boolean stateSwitchingAnimaRunning;
        public boolean lastFadeState = false;

        public SelectIconDrawParams(boolean isRtl) {
            mIsRTL = isRtl;
        }
    }

    /**
     * Parameters for drawing widget backgrounds and delete icons while switching state.
     */
    public static class WidgetStateSwitchDrawParam extends SelectIconDrawParams {
        /**
         * Scale applied to delete icons and source of their alpha; it starts at 0, so icons stay
         * invisible until set, and the launcher constructor sets 1 in page preview or in an active
         * toggle bar state.
         */
        public float mAnimationFraction = 0.0f;
        /**
         * Background alpha source, read only when the legacy flag is false.
         */
        public float mBackgroundFraction = 0.0f;
        public boolean mUseLegacyFractionForBackground = true;
        public Rect widgetBackgroundBounds = new Rect();
        public Rect widgetBoundsWithoutPadding = new Rect();

        public WidgetStateSwitchDrawParam(boolean isRtl) {
            super(isRtl);
        }

        public WidgetStateSwitchDrawParam(Launcher launcher) {
            super(com.android.launcher3.Utilities.isRtl(launcher.getResources()));

            ToggleBarManager manager = launcher.getToggleBarManager();
            boolean isPagePreviewState = launcher.isInState(LauncherState.PAGE_PREVIEW);
            // The toggle bar state counts only when the manager is absent or not in its layout or
            // not-show state.
            boolean isToggleBarState = launcher.isInState(LauncherState.TOGGLE_BAR)
                    && !(manager != null && manager.isInLayoutOrNotShowState());
            if (isPagePreviewState || isToggleBarState) {
                mAnimationFraction = 1.0f;
            }
        }

        /**
         * Returns the inverse of the flat-state scale of an enclosing StackEditContainerView, so a
         * 0.8 container scale gives 1.25. Returns 1 for objects that are not views, for other
         * parents and for a zero scale, which avoids dividing by zero.
         */
        public static float getDeleteIconShowFraction(Object itemOrView) {
            float fraction = 1.0f;
            if (itemOrView instanceof View) {
                View view = (View) itemOrView;
                ViewParent editContainerView = view.getParent();
                if (editContainerView instanceof StackEditContainerView) {
                    float editScale = ((StackEditContainerView) editContainerView).getMScaleInFlatState();
                    if (editScale != 0) {
                        fraction = 1/ editScale;
                    }
                }
            }
            return fraction;
        }

        /**
         * Copies the fraction and direction, but shares the source's widgetBoundsWithoutPadding
         * Rect rather than copying it, so later edits through either object show in both.
         * Background bounds, alpha and scale are not copied.
         */
        public void copyFrom(WidgetStateSwitchDrawParam mRtlDrawParam) {
            if (mRtlDrawParam == null) {
                return;
            }
            mAnimationFraction = mRtlDrawParam.mAnimationFraction;
            mIsRTL = mRtlDrawParam.mIsRTL;
            widgetBoundsWithoutPadding = mRtlDrawParam.widgetBoundsWithoutPadding;
        }

        /**
         * Example: a fraction of 0.5 gives 127 after truncating 127.5; 1.2 is clamped to 255.
         * Without the legacy flag the result is always 255.
         */
        public int getIntegerAlpha() {
            return mUseLegacyFractionForBackground
                    ? ((int) Utilities.boundToRange(255 * mAnimationFraction, 0, 255)) : 255;
        }

        /**
         * With the legacy flag the background fades together with the icons; otherwise it follows
         * its own fraction.
         */
        public int getBackgroundIntegerAlpha() {
            return mUseLegacyFractionForBackground
                    ? getIntegerAlpha() :  (int) Utilities.boundToRange(255 * mBackgroundFraction, 0, 255);
        }
    }

    public Drawable getWidgetRemoveIndicatorBackground() {
        return mWidgetRemoveIndicatorBackground;
    }

    /**
     * Must run when wallpaper brightness changes, because the constructor picks the drawables
     * once; the new drawables get their bounds and alpha on the next draw.
     */
    public void onWallpaperBrightnessChanged() {
        mWidgetSwitchStateBackground = mContext.getDrawable(WallpaperResolver.isWorkspaceEditModeBright() ? R.drawable.launcher_widget_background_bright
                : R.drawable.launcher_widget_background);
        mWidgetRemoveIndicatorBackground = mContext.getDrawable(WallpaperResolver.isWorkspaceEditModeBright() ? R.drawable.launcher_widget_delete_indicator_bright
                : R.drawable.launcher_widget_delete_indicator);
    }
}
