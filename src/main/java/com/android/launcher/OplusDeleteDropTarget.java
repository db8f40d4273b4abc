/*
 * A drop target that acts as a cancel area in the drag bar. When a drag enters it, the parent bar
 * gets a gradient background that fades in while this view grows toward 1.3 scale; on exit both
 * spring back. A running animation is replaced and resumed from the current alpha or scale, so an
 * interrupted animation does not jump. Batch drags dropped here go to a batch drag manager with
 * the target rect and a completion runnable, and the bar's drag end is deferred until that
 * runnable runs. Other drops go to the superclass, and completeDrop itself does nothing.
 * onFinishInflate builds the label from an icon span, a spaced margin and the cancel string.
 */
package com.android.launcher;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.common.util.ScreenUtils;
import com.android.launcher.batchdrag.BatchDragObject;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.ButtonDropTarget;
import com.android.launcher3.DragSource;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.accessibility.LauncherAccessibilityDelegate;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.views.BaseDragLayer;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;

/**
 * Drop target shown as a cancel bar while dragging.
 */
public class OplusDeleteDropTarget extends ButtonDropTarget {

    /**
     * Drives the gradient's alpha through CANCEL_ALPHA, with spring values from 0 (transparent) to
     * 1 (opaque).
     */
    private COUISpringAnimation mAlphaAnimation;
    private COUISpringAnimation mScaleAnimation;

    /**
     * Gradient created on the first animation and reused after that, so it keeps the height this
     * view had at that moment.
     */
    private Drawable mBackgroundDrawable;
    /**
     * Rect cached on drag enter and kept for later calls to getIconRect.
     */
    private Rect mToRect;
    /**
     * Reads the X scale but writes both axes, so the view scales uniformly.
     */
    private static final FloatPropertyCompat<View> CANCEL_SCALE =
            new FloatPropertyCompat<View>("cancel_scale") {
                @Override
                public float getValue(View object) {
                    return object.getScaleX();
                }

                @Override
                public void setValue(View object, float value) {
                    object.setScaleX(value);
                    object.setScaleY(value);
                }
            };
    /**
     * setValue maps the spring's 0–1 value onto the drawable's 0–255 alpha through
     * setBackgroundAlpha.
     */
    private static final FloatPropertyCompat<OplusDeleteDropTarget> CANCEL_ALPHA =
            new FloatPropertyCompat<OplusDeleteDropTarget>("cancel_alpha") {
                @Override
                public float getValue(OplusDeleteDropTarget object) {
                    return object.getBackgroundAlpha();
                }

                @Override
                public void setValue(OplusDeleteDropTarget object, float value) {
                    object.setBackgroundAlpha(value);
                }
            };
    private static final float MINIMAL_VISIBLE_CHANGE = 0.001f;
    /**
     * Full drawable alpha, used to convert between the 0–1 spring range and the 0–255 drawable
     * range.
     */
    private static final int DRAG_VIEW_ALPHA = 255;
    private static final float VIEW_ANIM_RESPONSE_1 = 0.3f;
    private static final float VIEW_ANIM_RESPONSE_2 = 0.4f;
    /**
     * Target scale on enter, and the starting scale when an exit animation begins fresh.
     */
    private static final float DRAG_VIEW_ENTER_SCALE = 1.3f;
    /**
     * True once an exit has been animated. A further exit for a batch drag is then ignored until
     * the next enter clears it.
     */
    private boolean mDragExit;

    public OplusDeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusDeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float getBackgroundAlpha() {
        return getBackground().getAlpha();
    }

    /**
     * Vertical gradient from the end color at the top to the start color at the bottom, spanning
     * the current height. It starts fully transparent, so the first fade begins invisible.
     */
    private Drawable getDropTargetBarBackground() {
        int[] colors = new int[]{
                getResources().getColor(R.color.drop_bar_reb_bg_end),
                getResources().getColor(R.color.drop_bar_reb_bg_start),
        };
        Shader shader = new LinearGradient(0, 0, 0,
                getHeight(), colors, null, Shader.TileMode.CLAMP);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(shader);
        shapeDrawable.setAlpha(0);
        return shapeDrawable;
    }

    /**
     * Also reinstalls the drawable as this view's background. For example, an alpha of 0.5 gives
     * (int) 127.5 = 127.
     */
    private void setBackgroundAlpha(float alpha) {
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setAlpha((int) (alpha * DRAG_VIEW_ALPHA));
            setBackground(mBackgroundDrawable);
        }
    }

    @Override
    public void completeDrop(DragObject d) {}

    /**
     * Used as the batch drop's completion runnable. It ends the bar's drag, which onDrop deferred.
     */
    private void completeDropAndEnd(DragObject d) {
        completeDrop(d);
        mDropTargetBar.onDragEnd();
    }

    /**
     * The parent is passed as from, size is the target scale, and isEnlarge is true on enter.
     * Alpha fades 0→1 on enter (response 0.3) and 1→0 on exit (response 0.4).
     */
    private void startSpringAnimation(View from, float size, boolean isEnlarge) {
        if (mBackgroundDrawable == null) {
            mBackgroundDrawable = getDropTargetBarBackground();
        }
        if (mAlphaAnimation == null) {
            mAlphaAnimation = new COUISpringAnimation(this, CANCEL_ALPHA);
            mAlphaAnimation.value = 0f;
            mAlphaAnimation.startValueSet = true;
            mAlphaAnimation.velocity = 0f;
            mAlphaAnimation.k(MINIMAL_VISIBLE_CHANGE);
        }
        final COUISpringForce alphaSpringForce = new COUISpringForce(0f);
        alphaSpringForce.a(0f);
        float startAlpha = 0f;
        Boolean isCancelAnimating = false;
        // If a fade is still marked running, a fresh animation replaces it and starts from the
        // parent's current background alpha, so the fade resumes where it is.
        if (mAlphaAnimation.running) {
            mAlphaAnimation.c();
            mAlphaAnimation = new COUISpringAnimation(this, CANCEL_ALPHA);
            mAlphaAnimation.value = 0f;
            mAlphaAnimation.startValueSet = true;
            mAlphaAnimation.velocity = 0f;
            mAlphaAnimation.k(MINIMAL_VISIBLE_CHANGE);
            isCancelAnimating = true;
            // For example, a background alpha of 128 gives 128 / 255 ≈ 0.502.
            startAlpha = (float) from.getBackground().getAlpha() / DRAG_VIEW_ALPHA;
        }
        // Scale the bar starts from: normal when entering, enlarged when leaving.
        float scale = 1f;
        if (isEnlarge) {
            if (!isCancelAnimating) {
                startAlpha = 0f;
            }
            // The parent receives the gradient here, so the enter fade shows on the bar behind
            // this view.
            from.setBackground(mBackgroundDrawable);
            alphaSpringForce.finalPosition = 1f;
            alphaSpringForce.d(VIEW_ANIM_RESPONSE_1);
            mAlphaAnimation.A = alphaSpringForce;
            mAlphaAnimation.value = startAlpha;
            mAlphaAnimation.startValueSet = true;
            mAlphaAnimation.v();
        } else {
            alphaSpringForce.d(VIEW_ANIM_RESPONSE_2);
            alphaSpringForce.finalPosition = 0f;
            mAlphaAnimation.A = alphaSpringForce;
            mAlphaAnimation.value = 1f;
            mAlphaAnimation.startValueSet = true;
            mAlphaAnimation.v();
            scale = DRAG_VIEW_ENTER_SCALE;
        }
        // The spring's target is size: 1.3 on enter and 1 on exit.
        COUISpringForce sizeSpringForce = SpringForceFactory.create(size, 0,
                VIEW_ANIM_RESPONSE_2);
        if (mScaleAnimation == null) {
            mScaleAnimation = new COUISpringAnimation(this, CANCEL_SCALE);
            mScaleAnimation.value = scale;
            mScaleAnimation.startValueSet = true;
            mScaleAnimation.velocity = 0f;
            mScaleAnimation.k(MINIMAL_VISIBLE_CHANGE);
        }
        // A running scale animation is replaced, and the new one starts from the current X scale.
        // For example, an exit at 1.15 during the grow shrinks from 1.15 to 1 instead of jumping
        // to 1.3 first.
        if (mScaleAnimation.running) {
            scale = this.getScaleX();
            mScaleAnimation.c();
            mScaleAnimation = new COUISpringAnimation(this, CANCEL_SCALE);
            mScaleAnimation.value = scale;
            mScaleAnimation.startValueSet = true;
            mScaleAnimation.velocity = 0f;
            mScaleAnimation.k(MINIMAL_VISIBLE_CHANGE);
        }
        mScaleAnimation.A = sizeSpringForce;
        mScaleAnimation.m(scale);
        mScaleAnimation.v();
    }

    /**
     * Gets this view's rect in drag-layer coordinates and places a view-sized box from the start
     * padding, from the right edge in RTL. Vertically it is centred in the measured height plus
     * the padding dimension, so height 80 with padding 20 puts top 10 below to.top. It is then
     * offset to centre the drag view, so a 160-wide drag view over a 100-wide target shifts 30 to
     * the left.
     */
    public Rect getEnterIconRect(DragObject dragObject) {
        int viewWidth = dragObject.dragView.getMeasuredWidth();
        int viewHeight = dragObject.dragView.getMeasuredHeight();
        BaseDragLayer dragLayer = mLauncher.getDragLayer();
        Rect to = new Rect();
        dragLayer.getViewRectRelativeToSelf(this, to);
        final int width = getWidth();
        final int height = getHeight();
        final int left;
        final int right;
        if (Utilities.isRtl(getResources())) {
            right = to.right - getPaddingRight();
            left = right - width;
        } else {
            left = to.left + getPaddingLeft();
            right = left + width;
        }
        final int top = to.top + (getMeasuredHeight()
                + getResources().getDimensionPixelSize(R.dimen.cancel_bar_padding_top) - height) / 2;
        to.set(left, top, right, top + height);
        // Center the drag view over the target
        to.offset(-(viewWidth - width) / 2, -(viewHeight - height) / 2);
        return to;
    }

    @Override
    public Rect getIconRect(DragObject dragObject) {
        // Prefers the rect cached on enter, so a drop lands where the enter animation aimed.
        if (mToRect != null) {
            return mToRect;
        }
        return getEnterIconRect(dragObject);
    }

    @Override
    public int getAccessibilityAction() {
        return LauncherAccessibilityDelegate.REMOVE;
    }

    /**
     * The parent bar must be visible. After that, any batch drag is accepted in any mode, while
     * other drags need drawer mode plus either an active state or an accessible drag.
     */
    @Override
    public boolean isDropEnabled() {
        final View parent = (View) getParent();
        if (parent.getVisibility() != View.VISIBLE) return false;
        final boolean isInDrawer = LauncherModeManager.getInstance().isInDrawerMode();
        return (isInDrawer && (mActive || mAccessibleDrag)) ||
                mLauncher.getDragLayer().isBatchDragging();
    }

    @Override
    public boolean supportsDrop(ItemInfo info) {
        return true;
    }

    @Override
    public boolean supportsAccessibilityDrop(ItemInfo info, View view) {
        return false;
    }

    @Override
    public void onAccessibilityDrop(View view, ItemInfo item) {}

    /**
     * Drops the click listener that onDragStart installs for accessible drags.
     */
    @Override
    public void onDragEnd() {
        mActive = false;
        setOnClickListener(null);
    }

    @Override
    public void onDragEnter(DragObject d) {
        // Clears the exit guard so the next exit animates again.
        mDragExit = false;
        mToRect = getEnterIconRect(d);
        if (d.stateAnnouncer != null) {
            d.stateAnnouncer.cancel();
        }
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (getParent() instanceof ViewGroup) {
            startSpringAnimation((ViewGroup) getParent(), DRAG_VIEW_ENTER_SCALE, true);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        // A repeated exit during a batch drag is ignored, so the shrink animation is not
        // restarted.
        if (mDragExit && d instanceof BatchDragObject) {
            return;
        }
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            startSpringAnimation((ViewGroup) viewParent, 1f, false);
        }
        mDragExit = true;
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        boolean enable = supportsDrop(dragObject.dragInfo);
        DragSource source = dragObject.dragSource;
        // supportsDrop always returns true, so the target becomes active only for drags from the
        // all-apps container or a popup.
        mActive = enable && ((source instanceof ActivityAllAppsContainerView)
                || (source instanceof PopupContainerWithArrow));
        mAccessibleDrag = options.isAccessibleDrag;
        setOnClickListener(mAccessibleDrag ? this : null);
    }

    @Override
    public void onDrop(DragObject dragObject, final DragOptions options) {
        // Batch drops skip the superclass path, and fling-to-delete batch drops are ignored here.
        if (dragObject instanceof BatchDragObject) {
            BatchDragObject batchDragObject = (BatchDragObject) dragObject;
            if (options.isFlingToDelete) {
                return;
            }
            DragView dragView = dragObject.dragView;
            Rect endRect = getIconRect(dragObject);
            dragView.detachContentView(true);
            // Defers the bar's drag end until onEndRunnable runs after the manager's drop
            // animation.
            mDropTargetBar.deferOnDragEnd();
            final DragObject currentDragObject = dragObject;
            Runnable onEndRunnable = () -> completeDropAndEnd(currentDragObject);
            Launcher launcher = CommonUtils.getLauncher();
            // Type 1 goes to the batch drag view manager and type 2 to the all-apps one. Only type
            // 2 also runs the superclass drop.
            if (batchDragObject.batchDragType == 1) {
                if (launcher != null && launcher.getBatchDragViewManager() != null) {
                    launcher.getBatchDragViewManager().onDropToCancelArea(endRect, onEndRunnable);
                }
            } else if (batchDragObject.batchDragType == 2 && launcher != null
                    && launcher.getAllAppsBatchDragViewManager() != null) {
                launcher.getAllAppsBatchDragViewManager()
                        .onDropToCancelArea(endRect, onEndRunnable);
                super.onDrop(dragObject, options);
            }
        } else {
            super.onDrop(dragObject, options);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        boolean shouldMove = false;
        // On an expanded foldable or a tablet the top padding is 0; otherwise it comes from the
        // cancel bar dimension.
        if (ScreenUtils.isFoldScreenExpanded() || ScreenUtils.isTablet()) {
            shouldMove = true;
        }
        mPaddingTop = shouldMove ? 0 :
                getResources().getDimensionPixelSize(R.dimen.cancel_bar_padding_top);
        // The top compound drawable is required, and inflation fails with an exception without it.
        mDrawable = getCompoundDrawablesRelative()[1];
        if (mDrawable == null) {
            throw new IllegalStateException("must set top drawable for this view");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Drawable drawable = getResources().getDrawable(R.drawable.cancel_fill);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        LeadingMarginSpan standard = new LeadingMarginSpan.Standard(getResources()
                .getDimensionPixelSize(R.dimen.cancel_bar_text_margin), 0);
        // The first space is drawn as the cancel icon aligned to the baseline. The second space
        // carries the leading-margin span, and the cancel text follows.
        builder.append(" ");
        builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        builder.setSpan(standard, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(getResources().getString(R.string.super_power_save_cancel));
        setText(builder);
        setAlpha(1);
    }

}
