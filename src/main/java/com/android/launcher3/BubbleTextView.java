/*
 * Shows a launcher item as a TextView whose icon is a compound drawable sized to mIconSize and
 * whose title is the text. Binding an app, shortcut or stack sets icon and label, stores the item
 * both in mInfo and as the view tag, and redraws the dot. The label, the icon and the dot keep
 * separate alpha and visibility state. The TEXT_ALPHA and ICON_ALPHA properties, the drag
 * callbacks and the dot scale animator drive that state, and each change ends in an invalidate.
 * Selection and dot hiding go through an extension chosen in the constructor. Icon renderers reach
 * the view's state through the inner Wrapper, and per-part render nodes are made on demand.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RenderNode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.icons.ConvertIconParams;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.anim.IconSpiritAnimatorImpl;
import com.android.launcher3.icons.cache.HandlerRunnable;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.IconLabelDotView;
import com.oplus.ext.core.IExtCreator;
import com.oplus.ext.registry.ExtRegistry;

import java.util.ArrayList;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

/**
 * TextView that draws an app or shortcut icon above (or beside) its label, with its notification
 * dot. Used on the workspace, in folders, in all apps and in the taskbar.
 */
public class BubbleTextView extends TextView implements IconLabelDotView, DraggableView,
        ISelectable<View>, com.android.launcher3.morphicon.IMorphIconView {

    /**
     * Values of mDisplay. The numbers skip 3 and 4, so compare against these names, not ranges.
     */
    public static final int DISPLAY_WORKSPACE = 0;
    public static final int DISPLAY_ALL_APPS = 1;
    public static final int DISPLAY_FOLDER = 2;
    public static final int DISPLAY_TASKBAR = 5;
    public static final int DISPLAY_SEARCH_RESULT = 6;
    public static final int DISPLAY_SEARCH_RESULT_SMALL = 7;

    public static final int ICON_REPLACE_STATE_OFF = 0;
    public static final int ICON_REPLACE_STATE_ON = 1;

    /** The parts of the view that can be drawn into their own render node. */
    public enum MULTI_NODE_TYPE {
        /**
         * Each constant's ordinal indexes mMultiNodeEnable and mRenderNodes, so adding a value
         * grows both arrays.
         */
        DRAW_ICON_NODE, DRAW_TEXT_NODE, DRAW_DOT, DRAW_NEW_UPDATER_DOT, DRAW_GRADIENT_DRAWABLE
    }

    /**
     * Lets ObjectAnimator fade the label. set goes through setTextAlpha, so the value is clamped
     * into the text colour; createTextAlphaAnimator animates this property.
     */
    public static final Property<BubbleTextView, Float> TEXT_ALPHA_PROPERTY =
            new Property<BubbleTextView, Float>(Float.class, "textAlpha") {
                @Override
                public Float get(BubbleTextView bubbleTextView) {
                    return bubbleTextView.mTextAlpha;
                }

                @Override
                public void set(BubbleTextView bubbleTextView, Float alpha) {
                    bubbleTextView.setTextAlpha(alpha);
                }
            };

    /**
     * set goes through setIconAlpha, which applies the value to the current drawable and redraws.
     */
    public static final Property<BubbleTextView, Float> ICON_ALPHA_PROPERTY =
            new Property<BubbleTextView, Float>(Float.class, "iconAlpha") {
                @Override
                public Float get(BubbleTextView bubbleTextView) {
                    return bubbleTextView.mIconAlpha;
                }

                @Override
                public void set(BubbleTextView bubbleTextView, Float alpha) {
                    bubbleTextView.setIconAlpha(alpha);
                }
            };

    /** The extension every icon view shares when no per-view one was made. */
    public static IBubbleTextViewExt sOPlusBtvExt;

    public final ActivityContext mActivity;
    /**
     * Made once in the constructor and never null, because the default extension stands in when no
     * registered one is made.
     */
    public final IBubbleTextViewExt mOPlusBtvExtV2;
    protected IconSpiritAnimatorImpl iconSpiritAnimator;
    /** The fancy (animated) icon shown before the icon changed; the change animation takes it. */
    public IconFancyDrawable originFancyDrawable;
    private com.android.launcher3.iconrender.impl.ShadowUnderIconRenderer.ShadowUnderIconRenderParams
            mShadowParams;
    /** Whether the icon is dragged (label and dot hidden meanwhile). */
    protected boolean mIsDraging;
    /** Whether the badge (dot) of the icon is hidden. */
    protected boolean mHideBadge;
    /** Whether the last click came through performClick (set back by the click handling). */
    protected Boolean mIsCallOnClick = Boolean.FALSE;
    protected final CheckLongPressHelper mLongPressHelper;
    protected final Wrapper mWrapper = new Wrapper();
    protected Handler mWorkHandle;

    public int mDisplay;
    /**
     * Always the same object as the view tag; setItemInfo writes both together.
     */
    public ItemInfoWithIcon mInfo;
    /**
     * The drawable last passed to setIcon. It is kept even while the icon is hidden, so
     * setIconVisible(true) can put it back.
     */
    public Drawable mIcon;
    /**
     * Side length in pixels of the square icon bounds. It starts at the platform app icon size and
     * is replaced by the extension's default size when that is positive.
     */
    public int mIconSize;
    public boolean mLayoutHorizontal;
    public DotInfo mDotInfo;
    public Animator mDotScaleAnim;
    public boolean mForceHideDot;
    public boolean mIsResizeFrameShow;
    public boolean mIsNeedTextChangeAnim;
    public boolean mIsNeedIconChangeAnim;
    public int mViewType;
    public float mTextAlpha = 1f;
    protected float mIconAlpha = 1f;
    protected boolean mIsIconVisible = true;
    /**
     * True only inside applyCompoundDrawables, while an icon replaces an earlier one.
     */
    protected boolean mDisableRelayout = false;
    protected HandlerRunnable mIconLoadRequest;
    protected OPlusIconChangeAnimManager mIconChangeAnimManager;
    protected boolean mStayPressed;
    protected boolean mHoverFlag;
    protected ConvertIconParams mConvertIconParams;
    /**
     * Can be replaced by setDotParams with another view's instance; after that, scale and colour
     * written here reach both views.
     */
    protected DotRenderer.DrawParams mDotParams = new DotRenderer.DrawParams();
    /** The renderer of this icon's dot, as its owner hands it over (null for none). */
    public DotRenderer mDotRenderer;
    /**
     * Indexed by MULTI_NODE_TYPE ordinal; all false at first, and only the icon, text and dot
     * entries are set by setMultiNodeEnable.
     */
    private final boolean[] mMultiNodeEnable = new boolean[MULTI_NODE_TYPE.values().length];
    /**
     * Each node is made on its first request in getRenDerNode and then reused.
     */
    private final RenderNode[] mRenderNodes = new RenderNode[MULTI_NODE_TYPE.values().length];
    private boolean mBadgeVisible = true;
    private boolean mIconPressAnimDisabled;
    private com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager mStrokeManager;
    /**
     * Multiplies the platform long-press timeout in getLongPressTimeout.
     */
    private float mLongPressTimeoutFactor = 1f;
    private int mAllParentRvId = View.NO_ID;
    private boolean mTextVisible = true;
    /** Whether the view was added only to stand in an animation (a folder opening). */
    private boolean mAddForAnimation;

    public BubbleTextView(Context context) {
        this(context, null, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Null when the context holds no activity context, which is why the device profile is only
        // read after a null check.
        mActivity = ActivityContext.lookupContextNoThrow(context);
        mLongPressHelper = new CheckLongPressHelper(this);
        mIconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        mIconChangeAnimManager = new OPlusIconChangeAnimManager(this);
        iconSpiritAnimator = new IconSpiritAnimatorImpl(this);
        // A registered extension factory is used first; when none is registered or it returns
        // null, the default extension is made from this view.
        IExtCreator<IBubbleTextViewExt> creator = ExtRegistry.getExt(IBubbleTextViewExt.class);
        IBubbleTextViewExt ext = creator != null ? creator.createExtWith(this) : null;
        if (ext == null) {
            ext = new BubbleTextViewExtImplOplus().createExtWith(this);
        }
        mOPlusBtvExtV2 = ext;
        // The icon size, label size and icon-label gap of the display come from the device
        // profile; a label wider than the view ends in an ellipsis under the centred icon.
        if (mActivity != null && mActivity.getDeviceProfile() != null) {
            // A size of zero or less keeps the platform app icon size.
            int defaultIconSize = mOPlusBtvExtV2.handleDefaultIconSize();
            mIconSize = defaultIconSize > 0 ? defaultIconSize : mIconSize;
        }
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP);
    }

    // ---------------------------------------------------------------- wrapper

    public IBubbleTextViewWrapper getWrapper() {
        return mWrapper;
    }

    /** The view seen by the icon renderers. */
    protected class Wrapper implements IBubbleTextViewWrapper {
        /**
         * Every Wrapper method reads or forwards to the outer view's state; the wrapper keeps no
         * state of its own.
         */
        @Override
        public void animateDotScale(float[] scaleFactor) {
            BubbleTextView.this.animateDotScale(scaleFactor);
        }

        @Override
        public void applyLabel(ItemInfoWithIcon info) {
            BubbleTextView.this.applyLabel(info);
        }

        @Override
        public void cancelDotScaleAnim() {
            // Clearing the field as well as cancelling lets the next animateDotScale start without
            // an old reference.
            if (mDotScaleAnim != null) {
                mDotScaleAnim.cancel();
                mDotScaleAnim = null;
            }
        }

        @Override
        public ActivityContext getActivity() {
            return mActivity;
        }

        @Override
        public int getDisplay() {
            return mDisplay;
        }

        @Override
        public CharSequence getAppLabelPluralString(String item, int num) {
            // The count is not applied; the item string comes back unchanged.
            return item;
        }

        @Override
        public void setIcon(FastBitmapDrawable iconDrawable) {
            BubbleTextView.this.setIcon(iconDrawable);
        }

        @Override
        public boolean getIsIconVisible() {
            return mIsIconVisible;
        }

        @Override
        public int getIconSize() {
            return mIconSize;
        }

        @Override
        public boolean isLayoutHorizontal() {
            return mLayoutHorizontal;
        }

        @Override
        public boolean getUpdateDot() {
            // True only when dot info exists, it can show a dot, and the dot is not force-hidden.
            return hasDot();
        }

        @Override
        public HandlerRunnable getIconLoadRequest() {
            return mIconLoadRequest;
        }

        @Override
        public void setIconLoadRequest(HandlerRunnable task) {
            mIconLoadRequest = task;
        }

        @Override
        public void drawWithoutDot(Canvas canvas) {
            // Calls TextView's onDraw directly, skipping this class's onDraw and so its
            // drawDotIfNecessary step.
            BubbleTextView.super.onDraw(canvas);
        }
    }

    // ---------------------------------------------------------------- binding

    public void applyFromWorkspaceItem(WorkspaceItemInfo info, boolean promiseStateChanged,
            boolean animate) {
        // Icon and label are set first, then the item becomes mInfo and the tag, then the dot
        // redraws.
        applyIconAndLabel(info);
        setItemInfo(info);
        applyDotState(info, false);
    }

    /** Binds the item; with {@code animate} the icon change is shown (the index orders a run of them). */
    public void applyFromWorkspaceItem(WorkspaceItemInfo info, boolean animate, int staggerIndex) {
        applyFromWorkspaceItem(info, false, animate);
    }

    /** Whether binding the item changes the app this icon stands for. */
    public boolean shouldAnimateIconChange(WorkspaceItemInfo info) {
        Object shown = getTag();
        // Compares target components. It is false when nothing is bound yet, when the new item has
        // no component, or when both name the same one; a shown item for component A and a new
        // item for B give true.
        return shown instanceof ItemInfo && info.getTargetComponent() != null
                && !info.getTargetComponent().equals(((ItemInfo) shown).getTargetComponent());
    }

    public void applyFromWorkspaceItem(WorkspaceItemInfo info) {
        applyFromWorkspaceItem(info, false, false);
    }

    /** Re-applies the icon of the shown item, e.g. after its span changed, and lays it out again. */
    public void applyItemInfoToIconParams() {
        // Tags of other types only get the relayout.
        if (getTag() instanceof WorkspaceItemInfo) {
            applyFromWorkspaceItem((WorkspaceItemInfo) getTag());
        }
        requestLayout();
    }

    /** The resize state shared by all variable-size host views (one static instance). */
    public com.android.launcher.layout.IVariableSizeHostViewBase.ParametersOfHostView getParams() {
        return com.android.launcher.layout.IVariableSizeHostViewBase.mParams;
    }

    public void applyFromApplicationInfo(AppInfo info) {
        applyIconAndLabel(info);
        setItemInfo(info);
        applyDotState(info, false);
    }

    /** Binds a stack of apps: the first one's icon and the given title. */
    public void applyFromStackedApplicationInfo(ArrayList<AppInfo> infos, String title) {
        // A null or empty list keeps the current icon. The title always replaces the label,
        // including the first app's title just set by applyFromApplicationInfo.
        if (infos != null && !infos.isEmpty()) {
            applyFromApplicationInfo(infos.get(0));
        }
        setText(title);
    }

    protected void setItemInfo(ItemInfoWithIcon itemInfo) {
        // shouldTextBeVisible and shouldAnimateIconChange read the tag, while other methods read
        // mInfo; keeping both together keeps their answers consistent.
        mInfo = itemInfo;
        setTag(itemInfo);
    }

    public void applyIconAndLabel(ItemInfoWithIcon info) {
        // A new drawable is made on every bind, and info.bitmap must not be null.
        FastBitmapDrawable iconDrawable = new FastBitmapDrawable(info.bitmap.icon);
        // The dot colour follows the colour stored with the item's bitmap.
        mDotParams.dotColor = info.bitmap.color;
        setIcon(iconDrawable);
        applyLabel(info);
    }

    /** The icon this view would show for the item (as applyIconAndLabel draws it). */
    public Drawable getIconDrawable(ItemInfoWithIcon info) {
        return new FastBitmapDrawable(info.bitmap.icon);
    }

    protected void applyLabel(ItemInfoWithIcon info) {
        setText(info.title);
        // A null description keeps whatever description was set before.
        if (info.contentDescription != null) {
            setContentDescription(info.contentDescription);
        }
    }

    /** Applies the icon of a fancy (themed, animated) icon; false when it does not apply. */
    public boolean applyFancyIcon(ComponentName cn, FastBitmapDrawable icon, ItemInfoWithIcon info) {
        return false;
    }

    public void forceReapplyFancyIcon() {
        // mInfo is declared as ItemInfoWithIcon, so this test only fails while mInfo is null, that
        // is, before the first bind.
        if (mInfo instanceof ItemInfoWithIcon) {
            applyIconAndLabel(mInfo);
        }
    }

    public void updateMorphIcon() {
        invalidate();
    }

    /** The icon is shown in a morphed (bigger than one cell) form. */
    @Override
    public boolean isMorphForm() {
        // False before any item is bound.
        return mInfo != null && mInfo.hasExtendedGrids();
    }

    public boolean getMLoadMorphIconComplete() {
        // True once any icon drawable is set, morphed or not, and false after setIcon(null).
        return mIcon != null;
    }

    public void applyProgressLevel() {
        invalidate();
    }

    /** The runtime flags of an item whose install or download progress shows (as callers test). */
    private static final int FLAGS_SHOW_PROGRESS = 3072;

    /** While the item installs or downloads, its description reads its title and progress. */
    public void setDownloadStateContentDescription(ItemInfo info, int progressLevel) {
        // Items of other types, or items with neither bit of the mask set, keep their description.
        if (!(info instanceof ItemInfoWithIcon)
                || (((ItemInfoWithIcon) info).runtimeStatusFlags & FLAGS_SHOW_PROGRESS) == 0) {
            return;
        }
        // progressLevel is a percent; 45 becomes 0.45 and is formatted in the current locale, as
        // 45% in English.
        String percent = java.text.NumberFormat.getPercentInstance().format(progressLevel * 0.01);
        setContentDescription(getContext().getString(R.string.app_downloading_title, info.title, percent));
    }

    public void applyLoadingState(boolean loading) {
        // The whole view, label and dot included, dims to half.
        setAlpha(loading ? 0.5f : 1f);
    }

    public void applyShadowUnderIconState(ItemInfo info) {
        invalidate();
    }

    /** Re-reads the icon in high resolution when the current one is low res. */
    public void verifyHighRes() {
        // Skipped while mInfo is null; otherwise the item is bound again through
        // applyIconAndLabel.
        if (mInfo instanceof ItemInfoWithIcon && mInfo.bitmap.isNullOrLowRes()) {
            applyIconAndLabel(mInfo);
        }
    }

    public void updateWhenSwitch() {
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- icon

    public Drawable getIcon() {
        return mIcon;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public void setAddForAnimation(boolean addForAnimation) {
        mAddForAnimation = addForAnimation;
    }

    public boolean isAddForAnimation() {
        return mAddForAnimation;
    }

    public void setIcon(Drawable icon) {
        // While the icon is hidden the drawable is only stored; setIconVisible(true) applies it
        // later.
        if (mIsIconVisible) {
            applyCompoundDrawables(icon);
        }
        mIcon = icon;
        if (mIcon != null) {
            // The drawable is told whether the window and the view are shown now; restart false
            // asks it not to restart an animation it runs.
            mIcon.setVisible(getWindowVisibility() == VISIBLE && isShown(), false);
        }
    }

    public void setIcon(FastBitmapDrawable icon) {
        setIcon((Drawable) icon);
    }

    protected void applyCompoundDrawables(Drawable icon) {
        if (icon == null) {
            // All four compound slots are cleared, whichever layout placed the icon.
            setCompoundDrawables(null, null, null, null);
            return;
        }
        // If we had already set an icon before, disable relayout as the icon size is the
        // same as before.
        mDisableRelayout = mIcon != null;
        // TextView draws a compound drawable with the bounds it already has, so they are set
        // first; an icon size of 144 gives 0, 0, 144, 144.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        if (mLayoutHorizontal) {
            // A horizontal layout puts the icon at the start edge beside the label; otherwise it
            // sits on top.
            setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            setCompoundDrawables(null, icon, null, null);
        }
        // Reset at once, so the flag covers only the set call above.
        mDisableRelayout = false;
    }

    public Drawable getCompoundDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // Reads the slot that applyCompoundDrawables filled for the current layout, start or top.
        return mLayoutHorizontal ? drawables[0] : drawables[1];
    }

    public IconFancyDrawable getOriginFancyDrawable() {
        return originFancyDrawable;
    }

    public void setOriginFancyDrawable(IconFancyDrawable drawable) {
        originFancyDrawable = drawable;
    }

    public ConvertIconParams getConvertIconParams() {
        return mConvertIconParams;
    }

    public void setConvertIconParams(ConvertIconParams params) {
        mConvertIconParams = params;
    }

    /** Bounds of the icon, relative to this view. */
    public void getIconBounds(Rect outBounds) {
        getIconBounds(this, outBounds, mIconSize);
    }

    public Rect getItemIconBounds() {
        Rect r = new Rect();
        getIconBounds(r);
        return r;
    }

    public void getIconRect(Rect outRect) {
        getIconBounds(outRect);
    }

    /** Bounds of an icon of the given size centered horizontally at the top padding. */
    public static void getIconBounds(View iconView, Rect outBounds, int iconSize) {
        int top = iconView.getPaddingTop();
        // A 200 px wide view with a 144 px icon gives left 28 and right 172, with the top at the
        // top padding.
        int left = (iconView.getWidth() - iconSize) / 2;
        int right = left + iconSize;
        int bottom = top + iconSize;
        outBounds.set(left, top, right, bottom);
    }

    public int getInitIconSize(TypedArray a, int index) {
        // Falls back to the current mIconSize when the attribute is absent.
        return a.getDimensionPixelSize(index, mIconSize);
    }

    public int getInitCompoundDrawablePaddingOfFolder(DeviceProfile grid) {
        return getCompoundDrawablePadding();
    }

    @Override
    public boolean getIconVisible() {
        return mIsIconVisible;
    }

    public void setIconVisible(boolean visible) {
        mIsIconVisible = visible;
        // The scale is reset before hiding.
        if (!mIsIconVisible) {
            resetIconScale();
        }
        // A hidden icon gets a transparent ColorDrawable with icon-size bounds, so the label keeps
        // its place, while mIcon still holds the real drawable.
        Drawable icon = visible ? mIcon : new android.graphics.drawable.ColorDrawable(0);
        applyCompoundDrawables(icon);
    }

    protected void resetIconScale() {
    }

    public float getIconAlpha() {
        return mIconAlpha;
    }

    public void setIconAlpha(float alpha) {
        mIconAlpha = alpha;
        if (mIcon != null) {
            // Drawable alpha runs from 0 to 255; 0.5f becomes 127 after truncation.
            mIcon.setAlpha((int) (alpha * 255));
        }
        invalidate();
    }

    public void setIconAlpha(int alpha) {
        // 255 maps to 1f and 0 to 0f.
        setIconAlpha(alpha / 255f);
    }

    /** Sets the alpha of the label and the dot, not of the icon. */
    public void setAlphaWithoutIcon(float alpha) {
        setTextAlpha(alpha);
    }

    public boolean isIconChangeAnimRunning() {
        return mIconChangeAnimManager != null && mIconChangeAnimManager.isIconChangeAnimRunning();
    }

    public void setIsNeedIconChangeAnim(boolean need) {
        mIsNeedIconChangeAnim = need;
    }

    public boolean getIsNeedIconChangeAnim() {
        return mIsNeedIconChangeAnim;
    }

    public void setIsNeedTextChangeAnim(boolean need) {
        mIsNeedTextChangeAnim = need;
    }

    /** Whether the press animation of the icon is turned off. */
    public boolean disableIconPressAnim() {
        return mIconPressAnimDisabled;
    }

    /** Turns the press animation of the icon off (or back on). */
    public void setDisableIconPressAnim(boolean disable) {
        mIconPressAnimDisabled = disable;
    }

    /**
     * Same field as disableIconPressAnim and isIconPressAnimDisabled.
     */
    public boolean isDisableIconPressAnim() {
        return mIconPressAnimDisabled;
    }

    /** The stroke drawn around the icon while its resize frame shows, or null. */
    public com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager getStrokeManager() {
        return mStrokeManager;
    }

    public void setStrokeManager(
            com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager strokeManager) {
        mStrokeManager = strokeManager;
    }

    public boolean isIconPressAnimDisabled() {
        return mIconPressAnimDisabled;
    }

    // ---------------------------------------------------------------- text

    public float getTextAlpha() {
        return mTextAlpha;
    }

    public void setTextAlpha(float alpha) {
        mTextAlpha = alpha;
        // The clamp applies only to the colour; mTextAlpha keeps the raw value, so 1.2f is stored
        // as 1.2 but drawn at 255 for every colour state.
        setTextColor(getTextColors().withAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255)));
    }

    public void setTextAlpha(int alpha) {
        setTextAlpha(alpha / 255f);
    }

    public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
        // A label that should stay hidden, such as one in the hotseat, animates to 0 even on
        // fade-in. With a single value, the animator starts from the property's current value.
        float toAlpha = shouldTextBeVisible() && fadeIn ? 1 : 0;
        return ObjectAnimator.ofFloat(this, TEXT_ALPHA_PROPERTY, toAlpha);
    }

    /**
     * Whether the up event of the touch must not click the icon: the long press already fired,
     * or the resize frame of the icon shows.
     */
    public boolean isInterceptActionUpEvent(BubbleTextView view) {
        // A null view means this icon.
        BubbleTextView target = view == null ? this : view;
        return target.mLongPressHelper.hasPerformedLongPress() || target.isResizeFrameActive();
    }

    /** Whether the resize frame of the icon shows (its stroke manager is set meanwhile). */
    public boolean isResizeFrameActive() {
        return mStrokeManager != null;
    }

    /** Gives the icon drawable the bounds of the icon size. */
    public void updateIconBounds(android.graphics.drawable.Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, mIconSize, mIconSize);
        }
    }

    public void setHideBadge(boolean hideBadge) {
        mHideBadge = hideBadge;
        invalidate();
    }

    /** Whether the dot is not drawn: the badge is hidden or the icon is dragged. */
    public boolean noNeedDot() {
        return mHideBadge || mIsDraging;
    }

    /** Stops the dot scale animation, if one runs. */
    public void cancelDotScaleAnim() {
        if (mDotScaleAnim != null) {
            mDotScaleAnim.cancel();
            mDotScaleAnim = null;
        }
    }

    public void setIsCallOnClick(Boolean isCallOnClick) {
        mIsCallOnClick = isCallOnClick;
    }

    public Boolean getIsCallOnClick() {
        return mIsCallOnClick;
    }

    /** The launcher hosting the icon, or null in other contexts (taskbar, widgets picker). */
    public Launcher getLauncher() {
        Object context = com.android.launcher3.views.ActivityContext.lookupContextNoThrow(
                getContext());
        return context instanceof Launcher ? (Launcher) context : null;
    }

    /** The id of the list the icon sits in (all apps main list or search list), or NO_ID. */
    public int getAllAppsRvId() {
        // Only the direct parent's id counts; a parent that is not a View gives NO_ID.
        return getParent() instanceof View ? ((View) getParent()).getId() : View.NO_ID;
    }

    /** The corner radius of the focus and hover frame: the radius of the icon's shape. */
    public float getItemFocusOrHoverRadius() {
        return com.android.common.util.IconUtils.getIconOrFolderRadius(getContext(), mIconSize, this);
    }

    /** The focus and hover frame animation of the icon. */
    public IconSpiritAnimatorImpl getFocusFrameAnimManager() {
        return iconSpiritAnimator;
    }

    /** The parameters of the shadow drawn under the icon; the shadow renderers share them. */
    public com.android.launcher3.iconrender.impl.ShadowUnderIconRenderer.ShadowUnderIconRenderParams
            getShadowParams() {
        // Made on the first call and kept, so every caller gets the same instance.
        if (mShadowParams == null) {
            mShadowParams = new com.android.launcher3.iconrender.impl.ShadowUnderIconRenderer
                    .ShadowUnderIconRenderParams();
        }
        return mShadowParams;
    }

    /**
     * The icon starts or stops being dragged: the label is hidden while it is dragged and comes
     * back (faded in with the animation) when the drag ends.
     */
    public void onDragStateChange(boolean isDragging, boolean hasAnimation) {
        mIsDraging = isDragging;
        if (isDragging) {
            setTextVisibility(false);
        } else if (hasAnimation) {
            // The label goes to 0 first so the fade starts from invisible; the animator targets 1
            // only when shouldTextBeVisible allows it.
            setTextVisibility(false);
            createTextAlphaAnimator(true).start();
        } else {
            setTextVisibility(shouldTextBeVisible());
        }
    }

    /** Whether the label shows when the icon is a search result in all apps. */
    public boolean shouldDrawSearchTextBeVisible() {
        return !mIsDraging && shouldTextBeVisible();
    }

    public boolean shouldTextBeVisible() {
        // Text should be visible everywhere but the hotseat.
        Object tag = getParent() instanceof FolderIconLike ? null : getTag();
        ItemInfo info = tag instanceof ItemInfo ? (ItemInfo) tag : null;
        return info == null || info.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    public void setTextVisibility() {
        setTextVisibility(shouldTextBeVisible());
    }

    public void setTextVisibility(boolean visible) {
        mTextVisible = visible;
        // Visibility is done through the text alpha, so a hidden label keeps its space in the
        // layout.
        setTextAlpha(visible ? 1f : 0f);
    }

    public boolean isTextVisible() {
        return mTextVisible;
    }

    public boolean isLayoutHorizontal() {
        return mLayoutHorizontal;
    }

    /** Marker of parents that hide the label of their icons. */
    interface FolderIconLike {
    }

    // ---------------------------------------------------------------- dot

    public DotRenderer.DrawParams getDotParams() {
        return mDotParams;
    }

    /** Takes over another icon's dot drawing parameters. */
    public void setDotParams(DotRenderer.DrawParams dotParams) {
        mDotParams = dotParams;
    }

    /** Drops the shown icon and the item's cached morph icons; a placeholder is set next. */
    public void clearCurrentIconAndCache() {
        if (getTag() instanceof com.android.launcher3.model.data.ItemInfoWithIcon) {
            ((com.android.launcher3.model.data.ItemInfoWithIcon) getTag()).mFancyMorphIconCache.clear();
        }
        setIcon((Drawable) null);
    }

    /**
     * Flips the icon around its vertical axis from {@code oldIcon} to {@code newIcon}: it folds to
     * an edge (shrinking to {@code scale} in height) in the first half of {@code duration}, shows
     * the new icon and unfolds in the second. Null when there is no new icon.
     */
    public android.animation.AnimatorSet flipToMorphIcon(Drawable newIcon, Drawable oldIcon,
            long duration, float scale) {
        if (newIcon == null) {
            return null;
        }
        // The fold takes scaleX from 1 to 0 and scaleY from 1 to scale; the unfold reverses both.
        ObjectAnimator fold = ObjectAnimator.ofPropertyValuesHolder(this,
                android.animation.PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                android.animation.PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale));
        fold.setDuration(duration / 2);
        fold.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The old icon shows while folding. The new one is set at the fold's end, when
                // scaleX is 0 and the icon is edge-on.
                if (oldIcon != null) {
                    setIcon(oldIcon);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setIcon(newIcon);
            }
        });
        ObjectAnimator unfold = ObjectAnimator.ofPropertyValuesHolder(this,
                android.animation.PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                android.animation.PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f));
        // The second half takes the remainder, so odd durations still sum exactly; 301 ms splits
        // into 150 and 151.
        unfold.setDuration(duration - duration / 2);
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
        // The set is returned unstarted; the caller starts it.
        set.playSequentially(fold, unfold);
        return set;
    }

    public boolean hasDot() {
        // mForceHideDot wins over whatever the dot info allows.
        return mDotInfo != null && mDotInfo.canShowDot() && !mForceHideDot;
    }

    public boolean hasAvailableNumberDot() {
        return mDotInfo != null && mDotInfo.canShowBadgeNumber() && !mForceHideDot;
    }

    @Override
    public void setForceHideDot(boolean forceHideDot) {
        // An unchanged value returns early and skips the redraw.
        if (mForceHideDot == forceHideDot) {
            return;
        }
        mForceHideDot = forceHideDot;
        invalidate();
    }

    public void applyDotState(ItemInfo itemInfo, boolean animate) {
        invalidate();
    }

    public void applyDotState(WorkspaceItemInfo itemInfo, boolean animate) {
        // The cast picks the ItemInfo overload; without it the call would pick this method again.
        applyDotState((ItemInfo) itemInfo, animate);
    }

    public void applyDotState(ArrayList<AppInfo> infos, boolean animate) {
        invalidate();
    }

    public void setBadgeVisibility(boolean visible, boolean animate) {
        mBadgeVisible = visible;
        invalidate();
    }

    public void animateDotScale(float... dotScales) {
        // Cancelling fires the old animator's end listener, which nulls mDotScaleAnim before the
        // new animator is stored below, so the new reference survives.
        if (mDotScaleAnim != null) {
            mDotScaleAnim.cancel();
        }
        android.animation.ValueAnimator anim = android.animation.ValueAnimator.ofFloat(dotScales);
        anim.addUpdateListener(a -> {
            // Each frame writes into mDotParams, which setDotParams may have shared with another
            // view.
            mDotParams.scale = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener also runs on cancel, so the field is cleared either way.
                mDotScaleAnim = null;
            }
        });
        mDotScaleAnim = anim;
        anim.start();
    }

    public void updateNewUpdateDotAlpha(float alpha) {
        invalidate();
    }

    public void updateNewUpdateDotAlpha(int alpha) {
        updateNewUpdateDotAlpha(alpha / 255f);
    }

    public void updateNotifyDotAlpha(float alpha) {
        invalidate();
    }

    protected void drawDotIfNecessary(Canvas canvas) {
    }

    // ---------------------------------------------------------------- render nodes

    public void setMultiNodeEnable(boolean icon, boolean text, boolean dot) {
        // The other two node types are not set here and keep their last value, false at first.
        mMultiNodeEnable[MULTI_NODE_TYPE.DRAW_ICON_NODE.ordinal()] = icon;
        mMultiNodeEnable[MULTI_NODE_TYPE.DRAW_TEXT_NODE.ordinal()] = text;
        mMultiNodeEnable[MULTI_NODE_TYPE.DRAW_DOT.ordinal()] = dot;
        invalidate();
    }

    public boolean getMultiNodeEnable(MULTI_NODE_TYPE type) {
        return mMultiNodeEnable[type.ordinal()];
    }

    public RenderNode getRenDerNode(MULTI_NODE_TYPE type) {
        int i = type.ordinal();
        if (mRenderNodes[i] == null) {
            // The node is named after the constant.
            mRenderNodes[i] = new RenderNode(type.name());
        }
        return mRenderNodes[i];
    }

    // ---------------------------------------------------------------- state

    /** Resets the view for reuse. */
    public void reset() {
        mDotInfo = null;
        // A dot scale of 0 keeps the dot from showing until animateDotScale grows it.
        mDotParams.scale = 0f;
        mForceHideDot = false;
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        setTextAlpha(1f);
        // Also puts mIcon back into the compound slot after any hiding.
        setIconVisible(true);
    }

    public void resetState() {
        reset();
    }

    public void setStayPressed(boolean stayPressed) {
        mStayPressed = stayPressed;
        refreshDrawableState();
    }

    public void clearPressedBackground() {
        // Both states are cleared; refreshDrawableState then runs in setStayPressed.
        setPressed(false);
        setStayPressed(false);
    }

    public CheckLongPressHelper getLongPressHelper() {
        return mLongPressHelper;
    }

    public void setLongPressTimeoutFactor(float longPressTimeoutFactor) {
        mLongPressTimeoutFactor = longPressTimeoutFactor;
    }

    public long getLongPressTimeout() {
        // A 400 ms platform timeout with factor 1.5 gives 600 ms, truncated to a long.
        return (long) (ViewConfiguration.getLongPressTimeout() * mLongPressTimeoutFactor);
    }

    public boolean hasHoverFlag() {
        return mHoverFlag;
    }

    public void setDrawHoverFlag(boolean hoverFlag) {
        mHoverFlag = hoverFlag;
        invalidate();
    }

    public void setAllParentRvId(int id) {
        mAllParentRvId = id;
    }

    public int getAllParentRvId() {
        return mAllParentRvId;
    }

    public int getItemViewType() {
        return mViewType;
    }

    /** Whether the item spans more than one cell. */
    public boolean hasExtendedGrids() {
        // Any span over one in either direction counts; no item gives false.
        return mInfo != null && (mInfo.spanX > 1 || mInfo.spanY > 1);
    }

    private com.android.launcher3.viewcontainer.ShortcutContainer mShortcutContainer;

    /** The shortcut container this icon is shown in (null when it is in none). */
    public com.android.launcher3.viewcontainer.ShortcutContainer getShortcutContainer() {
        return mShortcutContainer;
    }

    public void setShortcutContainer(com.android.launcher3.viewcontainer.ShortcutContainer container) {
        mShortcutContainer = container;
    }

    /** Whether this icon can grow into a cluster of its app's shortcuts: an app on the workspace. */
    public boolean canSupportClusterIcon() {
        // Needs the workspace display and an item of application type; no item gives false.
        return mDisplay == DISPLAY_WORKSPACE && mInfo != null
                && mInfo.itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    /** A resize frame was attached to (or detached from) the window around this icon. */
    public void notifyFrameAttachedToWindow(boolean attached) {
    }

    /** Removes the temporary shortcut container of this icon from the workspace. */
    public void removeTempSCFromWs() {
        View container = getShortcutContainer();
        // A container that has no ViewGroup parent is left as it is, and the field still points to
        // it afterwards.
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    /**
     * The group view holding this icon (a stack, or a folder unless excluded), else this icon: the
     * view its press feedback scales.
     */
    public View getContainerView(boolean isExcludeFolder) {
        // The exclude flag is passed to both the test and the lookup, so they agree on whether
        // folders count.
        return com.android.launcher3.stack.utils.CommonUtils.isGroupItem(this, isExcludeFolder)
                ? com.android.launcher3.stack.utils.CommonUtils.getGroupView(this, isExcludeFolder) : this;
    }

    public void refreshShadowLayer() {
        invalidate();
    }

    public boolean isAddFoAnimation() {
        return false;
    }

    public void initFallenBadge() {
        // initFallenBadge hides the badge and resetFallenBadge shows it, both without animation.
        setBadgeVisibility(false, false);
    }

    public void resetFallenBadge() {
        setBadgeVisibility(true, false);
    }

    /** Scales the canvas of the icon drawing; the clip follows the view's scale. */
    public static float clipScale(BubbleTextView view, boolean clip) {
        // The smaller of the two scales is used so the clip fits both axes; scaleX 0.8 with scaleY
        // 0.9 gives 0.8.
        return clip ? Math.min(view.getScaleX(), view.getScaleY()) : 1f;
    }

    // ---------------------------------------------------------------- view

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot is drawn after the text and icon, so it sits on top of them.
        super.onDraw(canvas);
        drawDotIfNecessary(canvas);
    }

    @Override
    public int getViewType() {
        return DRAGGABLE_ICON;
    }

    @Override
    public void getWorkspaceVisualDragBounds(Rect bounds) {
        // The drag bounds are the icon square only, without the label.
        getIconBounds(bounds);
    }

    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
    }

    /**
     * Scaled by the font-aware density; 14 sp at a scaled density of 3 gives 42 px.
     */
    public float getTextSizePx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- ISelectable

    @Override
    public void applySelectedState(boolean fadeIn, int duration, boolean animate) {
        // The extension carries out the whole selection look.
        mOPlusBtvExtV2.applySelectedState(fadeIn, duration, animate);
    }

    @Override
    public void setSelectableTextAlpha(float alpha) {
        // Goes through setTextAlpha, so the colour clamp applies.
        setTextAlpha(alpha);
    }

    @Override
    public View getOriginalView() {
        return this;
    }

    /** A plain icon has no drag source of its own; subclasses that keep one return it. */
    @Override
    public DragSource getDragSource() {
        return null;
    }

    @Override
    public void getViewBounds(Rect outBounds) {
        if (outBounds != null) {
            // A null rect is ignored.
            getIconBounds(outBounds);
        }
    }

    @Override
    public void hideDot(boolean forceHideDot, boolean animated) {
        mOPlusBtvExtV2.forceHideDot(forceHideDot, animated);
    }

    @Override
    public void reapplySelectState() {
        mOPlusBtvExtV2.reapplySelectState();
    }

    @Override
    public void resetPressAnimStateForLongClick() {
        mOPlusBtvExtV2.resetPressAnimStateForLongClick();
    }

    @Override
    public void cancelTextAlphaAnimator() {
        mOPlusBtvExtV2.cancelTextAlphaAnimator();
    }

    @Override
    public void playTextAlphaAnimation(boolean show) {
        createTextAlphaAnimator(show).start();
    }

    @Override
    public void setSelectedWithAnim(boolean selected) {
        mOPlusBtvExtV2.setSelectedWithAnim(selected);
    }

    /** The drawable shown for the icon while it is selected: the icon itself. */
    @Override
    public Drawable getSelectIcon() {
        return getIcon();
    }

    @Override
    public boolean isSelectIconVisible() {
        return mOPlusBtvExtV2.isSelectIconVisible();
    }
}
