/*
 * Fits a row of toolbar items into the width it is offered, puts those that do not fit behind a
 * "more" item, lays the kept ones out with fixed spacing (reversed in RTL), and draws a pill
 * outline around them. onMeasure fills measuredItems and overflowItems from menuItems. onLayout
 * attaches measuredItems as children and positions them. onDraw derives bounds from the outermost
 * items, rebuilds outlinePath for clipping, and paints the material effect when it is on.
 * Animation calls go to a lazily built MenuViewAnimatorImpl; while it animates, onDraw moves the
 * view inside a COUIBottomFloatingToolbar parent.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.ListFromEnd;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.version.COUIVersionUtil;
import com.oplus.view.OplusViewBackgroundRenderEffect;
import com.support.bottomnavigation.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import resources.DrawableLoader;

class COUIBottomFloatingToolbarMenuView extends ViewGroup implements IBottomFloatingToolbarMenuViewAnimator, IBottomFloatingToolbarItemViewAnimator {
    public static final int DEFAULT_FLAGS;
    public final Context context;
    /**
     * Copy of measuredItems taken at the end of each onLayout.
     */
    public final ArrayList<View> layoutItems = new ArrayList<>();
    /**
     * Items onMeasure chose to show, in display order, possibly ending with moreItemView; onLayout
     * reattaches these as children, so it relies on a measure pass having filled them.
     */
    public final ArrayList<View> measuredItems = new ArrayList<>();
    /**
     * Null until animateVisibility, animateBounds or cancelAnimation first runs; each of them
     * creates it on demand.
     */
    public MenuViewAnimatorImpl menuAnimator;
    public final ItemViewAnimatorImpl itemAnimator;
    public int selectedIndex;
    public boolean needsLayout;
    /**
     * Snapshot of measuredItems from the last layout; onDraw prefers it over the child list when
     * picking the outermost items.
     */
    public final ArrayList<View> itemViews = new ArrayList<>();
    public final ArrayList pendingItems;
    public final ArrayList<View> recycledItems;
    /**
     * Pixel gap between neighbouring items, read from a dimension resource and used by both
     * measuring and layout.
     */
    public final int itemSpacing;
    public final OnClickListenerImpl moreClickListener;
    /**
     * Shape of the visible pill, rebuilt on every onDraw from bounds; the outline provider hands
     * it to the Outline, and with clipToOutline set it clips the whole view.
     */
    public final Path outlinePath = new Path();
    /**
     * Built around outlinePath; its mode decides whether the path is rebuilt through its
     * smooth-corner adapter (mode 1) or as a plain rounded rectangle.
     */
    public final COUIBottomFloatingToolbar.SmoothRoundCornerHelper cornerHelper;
    /**
     * Half the view height, so a full-height pill gets semicircular ends.
     */
    public float cornerRadius;
    public final COUIBottomFloatingToolbarItemView moreItemView;
    /**
     * Visible items that did not fit; once one overflows, every later visible item lands here
     * without being measured.
     */
    public final ArrayList<View> overflowItems = new ArrayList<>();
    /**
     * Candidate items in display order; onMeasure skips those that are GONE.
     */
    public final ArrayList<View> menuItems = new ArrayList<>();
    /**
     * Region actually painted, recomputed in each onDraw from the first and last items with their
     * scaling taken into account.
     */
    public final RectF bounds = new RectF();
    public int lastLayoutWidth;
    /**
     * Views whose pending disappearing transitions onMeasure ends before each pass; it is
     * recreated if found null.
     */
    public ArrayList<View> transitioningViews;
    public final MaterialEffectManager materialEffectManager;
    /**
     * onDraw paints fill, stroke and shadow only while both this and materialEffectEnabled are
     * true; the latter is set by setMaterialEffectEnabled.
     */
    public boolean effectsEnabled;
    public boolean materialEffectEnabled;

    static {
        DEFAULT_FLAGS = 0;
    }

    public COUIBottomFloatingToolbarMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIBottomFloatingToolbarMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        new Rect();
        this.moreClickListener = new OnClickListenerImpl(this);
        this.menuAnimator = null;
        this.itemAnimator = null;
        this.selectedIndex = -1;
        this.needsLayout = true;
        this.pendingItems = new ArrayList<>();
        this.recycledItems = new ArrayList<>();
        String moreText = this.getResources().getString(R.string.floating_toolbar_item_more);
        new LinkedHashMap<>();
        new ArrayList<>();
        new ArrayList<>();
        this.lastLayoutWidth = 0;
        this.transitioningViews = new ArrayList<>();
        this.effectsEnabled = true;
        this.context = context;
        this.materialEffectManager = new MaterialEffectManager(context);
        this.itemSpacing = this.getResources().getDimensionPixelSize(R.dimen.coui_floating_toolbar_item_view_space);
        // Clipping follows outlinePath, so children and drawing are cut to the pill that onDraw
        // builds.
        this.setOutlineProvider(new COUIBottomFloatingToolbarMenuView$1(this));
        this.setClipToOutline(true);
        this.cornerHelper = new COUIBottomFloatingToolbar.SmoothRoundCornerHelper(this.outlinePath);
        // ViewGroups skip onDraw by default; without this the outline path would never be rebuilt
        // and no effect would be painted.
        this.setWillNotDraw(false);
        // Children are not clipped to their own bounds, so scaled or moved items can spill over
        // them; the outline clip still applies.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.moreItemView = new COUIBottomFloatingToolbarItemView(context);
        int moreItemSize = this.getResources().getDimensionPixelSize(R.dimen.coui_floating_toolbar_item_height);
        // The more item is a square whose sides equal the item height dimension.
        this.moreItemView.setLayoutParams(new ViewGroup.LayoutParams(moreItemSize, moreItemSize));
        this.moreItemView.setId(R.id.floating_toolbar_group_more);
        this.moreItemView.setIcon(DrawableLoader.getDrawable(R.drawable.coui_floating_toolbar_more, context));
        this.moreItemView.setTitle(moreText);
        this.moreItemView.setOnClickListener(this.moreClickListener);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ends every pending disappearing transition first; the walk runs backward because
        // removeViewWithTransition deletes each entry from this same list.
        for (int index = this.transitioningViews.size() - 1; index >= 0; --index) {
            this.removeViewWithTransition(this.transitioningViews.get(index));
        }

        // Content width left for items; it shrinks as each kept item takes its width plus gap, and
        // the leftover sets the measured width at the end.
        int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        this.measuredItems.clear();
        this.overflowItems.clear();
        // The more item is measured up front so its width can be reserved while deciding whether
        // other items fit.
        this.measureChild(this.moreItemView, widthMeasureSpec, heightMeasureSpec);
        int moreItemWidth = this.moreItemView.getMeasuredWidth();
        View lastVisibleMenuItem = null;

        // The last visible item needs no room reserved for a more item after it, so it is found
        // first and tested with a looser rule below.
        for (int index = this.menuItems.size() - 1; index >= 0; --index) {
            View menuItem = this.menuItems.get(index);
            if (menuItem.getVisibility() != View.GONE) {
                lastVisibleMenuItem = menuItem;
                break;
            }
        }

        boolean overflowed = false;
        int maxHeight = 0;
        for (int index = 0; index < this.menuItems.size(); ++index) {
            View menuItem = this.menuItems.get(index);
            // The first kept item has no gap before it; every later one pays itemSpacing.
            int spacing = this.measuredItems.isEmpty() ? 0 : this.itemSpacing;
            if (menuItem.getVisibility() != View.GONE) {
                boolean isItemView = menuItem instanceof COUIBottomFloatingToolbarItemView;
                // A view that is not a COUIBottomFloatingToolbarItemView discards all earlier
                // choices, is measured alone, and the break below ends the pass, so it is shown on
                // its own (or replaced by the more item if too wide) and later items are ignored.
                if (!isItemView) {
                    this.measuredItems.clear();
                    this.overflowItems.clear();
                    availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
                    maxHeight = 0;
                    spacing = 0;
                    overflowed = false;
                }

                // After the first overflow every later visible item goes straight to overflowItems
                // unmeasured.
                if (overflowed) {
                    this.overflowItems.add(menuItem);
                } else {
                    // Gives an item without layout params default ones so measureChild can read
                    // them.
                    if (menuItem.getLayoutParams() == null) {
                        menuItem.setLayoutParams(this.generateDefaultLayoutParams());
                    }

                    this.measureChild(menuItem, widthMeasureSpec, heightMeasureSpec);
                    maxHeight = Math.max(maxHeight, menuItem.getMeasuredHeight());
                    // Room must stay for the "more" button; at most six items are shown before it.
                    if (menuItem != lastVisibleMenuItem && menuItem.getMeasuredWidth() + this.itemSpacing + spacing + moreItemWidth <= availableWidth && this.measuredItems.size() < 6) {
                        availableWidth -= menuItem.getMeasuredWidth() + spacing;
                        this.measuredItems.add(menuItem);
                        this.removeViewWithTransition(menuItem);
                    } else if (menuItem == lastVisibleMenuItem && menuItem.getMeasuredWidth() + spacing <= availableWidth) {
                        availableWidth -= menuItem.getMeasuredWidth() + spacing;
                        this.measuredItems.add(menuItem);
                        this.removeViewWithTransition(menuItem);
                    } else {
                        // Remeasures the more item, takes its width and gap from the remaining
                        // space and marks the pass overflowed; in the example above 92 minus 68
                        // leaves 24.
                        this.measureChild(this.moreItemView, widthMeasureSpec, heightMeasureSpec);
                        availableWidth -= this.moreItemView.getMeasuredWidth() + spacing;
                        this.measuredItems.add(this.moreItemView);
                        this.overflowItems.add(menuItem);
                        overflowed = true;
                    }

                    if (!isItemView) {
                        break;
                    }
                }
            }
        }

        // Width is the offered size minus the leftover, i.e. used content plus horizontal padding:
        // 516 offered with 8px padding per side and 24 left gives 492. Height is the tallest
        // measured item, without vertical padding.
        this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec) - availableWidth, maxHeight);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0; index < this.getChildCount(); ++index) {
            this.measuredItems.contains(this.getChildAt(index));
        }

        // A lone non-item view is attached only when the group is empty, so one already attached
        // is left in place.
        if (this.measuredItems.size() == 1 && !(this.measuredItems.get(0) instanceof COUIBottomFloatingToolbarItemView)) {
            if (this.getChildCount() == 0) {
                View menuItem = this.measuredItems.get(0);
                // Detaches the view from any previous parent first, since addView rejects a child
                // that already has one.
                if (menuItem.getParent() != null) {
                    ((ViewGroup) menuItem.getParent()).removeView(this.measuredItems.get(0));
                }

                this.addView(this.measuredItems.get(0), this.getChildCount());
            }
        } else {
            // Otherwise all children are dropped and measuredItems are reattached in order, each
            // detached from any previous parent first.
            this.removeAllViewsInLayout();

            for (int index = 0; index < this.measuredItems.size(); ++index) {
                if (this.measuredItems.get(index).getParent() != null) {
                    ((ViewGroup) this.measuredItems.get(index).getParent()).removeView(this.measuredItems.get(index));
                }

                this.addView(this.measuredItems.get(index), this.getChildCount());
                // Resets scale, alpha and translation so an item reused after an animation is laid
                // out at full size and opacity.
                this.measuredItems.get(index).setScaleY(1.0F);
                this.measuredItems.get(index).setScaleX(1.0F);
                this.measuredItems.get(index).setAlpha(1.0F);
                this.measuredItems.get(index).setTranslationX(0.0F);
            }
        }

        this.itemViews.clear();
        this.itemViews.addAll(this.measuredItems);
        this.layoutItems.clear();
        this.layoutItems.addAll(this.measuredItems);
        int currentX = this.getPaddingLeft();
        // In RTL the walk starts from the last item, so the end of the list lands at the left
        // edge.
        int index = this.isLayoutRtl() ? this.measuredItems.size() - 1 : 0;
        float spacing = this.itemSpacing;

        for (int step = this.isLayoutRtl() ? -1 : 1; index >= 0 && index < this.measuredItems.size(); index += step) {
            View child = this.measuredItems.get(index);
            int contentHeight = b - t - this.getPaddingTop() - this.getPaddingBottom();
            // Centers the child in the padded height but never above the top padding; 48px of
            // content and a 40px child give paddingTop + 4.
            int childTop = Math.max(this.getPaddingTop(), (contentHeight - child.getMeasuredHeight()) / 2 + this.getPaddingTop());
            child.layout(currentX, childTop, currentX + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            // Advances past the child and one gap; the float sum is truncated back to int.
            currentX = (int) (child.getMeasuredWidth() + currentX + spacing);
        }

        this.getMeasuredWidth();

        if (this.itemAnimator != null && this.itemAnimator.state == 0 && this.itemAnimator.needsUpdate) {
            this.itemAnimator.needsUpdate = false;
            throw null;
        }

        this.lastLayoutWidth = this.getMeasuredWidth();
    }

    @Override
    public final void animateVisibility(boolean appear) {
        // Created on first use; each of the three animation entry points does the same before
        // delegating.
        if (this.menuAnimator == null) {
            this.menuAnimator = new MenuViewAnimatorImpl(this);
        }

        this.menuAnimator.animateVisibility(appear);
    }

    @Override
    public final void animateBounds(int targetLeft, int targetTop, int targetWidth, int targetHeight) {
        if (this.menuAnimator == null) {
            this.menuAnimator = new MenuViewAnimatorImpl(this);
        }

        this.menuAnimator.animateBounds(targetLeft, targetTop, targetWidth, targetHeight);
    }

    @Override
    public final void cancelAnimation() {
        if (this.menuAnimator == null) {
            this.menuAnimator = new MenuViewAnimatorImpl(this);
        }

        this.menuAnimator.cancelAnimation();
    }

    /**
     * Drops the child from transitioningViews and ends any pending disappearing transition for it
     * so it can be attached again; onMeasure calls this for every item it keeps.
     */
    public final void removeViewWithTransition(View child) {
        if (this.transitioningViews == null) {
            this.transitioningViews = new ArrayList<>();
        }

        this.transitioningViews.remove(child);
        this.endViewTransition(child);
    }

    public final boolean isAnimatingIn() {
        // Reads menuAnimator without a null check, so an animation entry point must have created
        // it first; true when menuAnimator.needsLayout holds and itemAnimator is in state 1 or 2.
        return this.menuAnimator.needsLayout && (this.itemAnimator != null && this.itemAnimator.state == 1 || this.itemAnimator != null && this.itemAnimator.state == 2);
    }

    public final boolean isAnimatingOut() {
        // Counterpart of isAnimatingIn: menuAnimator.needsLayout is false and itemAnimator is in
        // state 1.
        return !this.menuAnimator.needsLayout && this.itemAnimator != null && this.itemAnimator.state == 1;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.itemAnimator != null) {
            throw null;
        }

        if (this.menuAnimator != null) {
            // A running horizontal animation is cancelled and snapped to targetRect.left, so no
            // motion continues across the change.
            if (this.menuAnimator.horizontalAnimation.running) {
                this.menuAnimator.horizontalAnimation.cancel();
                this.menuAnimator.setHorizontalOffset((float) this.menuAnimator.targetRect.left);
            }

            // A running scale animation is cancelled and snapped to its end value, 10000 when
            // visible and 0 otherwise, which removeWhenHidden then receives.
            if (this.menuAnimator.scaleAnimation.running) {
                this.menuAnimator.scaleAnimation.cancel();
                float scale = this.menuAnimator.visible ? 10000.0F : 0.0F;
                this.menuAnimator.setScaleValue(scale);
                this.menuAnimator.removeWhenHidden(scale);
            }
        }

        this.needsLayout = false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.itemAnimator != null) {
            throw null;
        }

        // bounds starts empty each frame and stays empty when no item is found below.
        this.bounds.setEmpty();
        if (this.itemAnimator != null) {
            throw null;
        }

        // The outermost items come from the children, then from the last layout's itemViews when
        // that list is non-empty; in RTL the ends swap so firstItem is the leftmost.
        View firstItem = this.isLayoutRtl() ? this.getChildAt(this.getChildCount() - 1) : this.getChildAt(0);
        View lastItem = this.isLayoutRtl() ? this.getChildAt(0) : this.getChildAt(this.getChildCount() - 1);
        if (!this.itemViews.isEmpty()) {
            firstItem = this.isLayoutRtl() ? this.itemViews.get(this.itemViews.size() - 1) : this.itemViews.get(0);
            lastItem = this.isLayoutRtl() ? this.itemViews.get(0) : this.itemViews.get(this.itemViews.size() - 1);
        }

        if (firstItem != null) {
            this.bounds.top = (float) this.getPaddingTop();
            this.bounds.bottom = (float) (this.getHeight() - this.getPaddingBottom());
            // The left edge moves in by half the width scaling removes: a 100px item at x 20 with
            // scaleX 0.6 gives 20 + 100 * 0.4 / 2 = 40; scales above 1 add nothing.
            this.bounds.left = (float) firstItem.getMeasuredWidth() * Math.max(0.0F, 1.0F - firstItem.getScaleX()) / 2.0F + firstItem.getX();
            // Same idea for the right edge: 100px at x 300 with scaleX 0.6 gives 300 + 100 - 20 =
            // 380; at scale 0 or below it adds the unclamped shrink to x, so scale 0 yields the
            // item's middle.
            this.bounds.right = lastItem.getScaleX() <= 0.0F ? lastItem.getX() + (float) lastItem.getMeasuredWidth() * (1.0F - lastItem.getScaleX()) / 2.0F : lastItem.getX() + (float) lastItem.getMeasuredWidth() - (float) lastItem.getMeasuredWidth() * (1.0F - lastItem.getScaleX()) / 2.0F;
            View parent = (ViewGroup) this.getParent();
            // Repositioning happens only inside a COUIBottomFloatingToolbar.
            if (parent instanceof COUIBottomFloatingToolbar) {
                // While animating, pin the menu to the end edge of the toolbar.
                if (this.isAnimatingIn() || this.isAnimatingOut()) {
                    COUIBottomFloatingToolbar toolbar = (COUIBottomFloatingToolbar) parent;
                    boolean isEndSubMenuView;
                    // positionLocked turns off end pinning; otherwise in LTR this is the end menu
                    // when there are several and getFromEnd(1, menuViews) is this view, and in RTL
                    // when it is menuViews.get(0).
                    if (!toolbar.positionLocked) {
                        ArrayList menuViews = toolbar.menuViews;
                        isEndSubMenuView = menuViews.size() > 1 && ListFromEnd.getFromEnd(1, menuViews) == this;
                        if (toolbar.isLayoutRtl()) {
                            isEndSubMenuView = menuViews.size() > 1 && menuViews.get(0) == this;
                        }
                    } else {
                        isEndSubMenuView = false;
                    }

                    if (isEndSubMenuView) {
                        // The target right edge becomes the parent's inner right edge and x is set
                        // so bounds.right lands on it: width 1000, right padding 16 and
                        // bounds.right 300 give x = 984 - 300 = 684.
                        this.menuAnimator.lastRect.right = (float) (parent.getWidth() - parent.getPaddingRight());
                        RectF lastRect = this.menuAnimator.lastRect;
                        this.setX(lastRect.left = lastRect.right - this.bounds.right);
                    }
                }

                // While animating, keep a single or middle menu centered in the toolbar.
                if (this.isAnimatingIn() || this.isAnimatingOut()) {
                    COUIBottomFloatingToolbar toolbar = (COUIBottomFloatingToolbar) parent;
                    boolean isCenterSubMenuView = false;
                    if (!toolbar.positionLocked) {
                        ArrayList menuViews = toolbar.menuViews;
                        // Counts as centered when it is the only menu or the middle one of three.
                        if (menuViews.size() == 1 && menuViews.get(0) == this || menuViews.size() == 3 && menuViews.get(1) == this) {
                            isCenterSubMenuView = true;
                        }
                    }

                    if (isCenterSubMenuView) {
                        // x puts the middle of bounds at the parent's middle: width 1000 and
                        // bounds 10 to 210 give 500 - 100 - 10 = 390; the right edge keeps
                        // targetRect's width.
                        this.menuAnimator.lastRect.left = (float) parent.getWidth() / 2.0F - this.bounds.width() / 2.0F - this.bounds.left;
                        this.menuAnimator.lastRect.right = this.menuAnimator.targetRect.width() + this.menuAnimator.lastRect.left;
                        this.setX(this.menuAnimator.lastRect.left);
                    }
                }

                // While animating, pin the menu to the start edge of the toolbar.
                if (this.isAnimatingIn() || this.isAnimatingOut()) {
                    boolean startSubMenuView = false;
                    COUIBottomFloatingToolbar toolbar = (COUIBottomFloatingToolbar) parent;
                    if (!toolbar.positionLocked) {
                        ArrayList menuViews = toolbar.menuViews;
                        // In LTR the start menu is the first of several; in RTL it is the one
                        // getFromEnd(1, menuViews) returns.
                        boolean isFirst = menuViews.size() > 1 && menuViews.get(0) == this;
                        if (toolbar.isLayoutRtl()) {
                            if (menuViews.size() > 1 && ListFromEnd.getFromEnd(1, menuViews) == this) {
                                startSubMenuView = true;
                            }
                        } else {
                            startSubMenuView = isFirst;
                        }
                    }

                    if (startSubMenuView) {
                        // x puts bounds.left on the parent's left padding: padding 16 and
                        // bounds.left 10 give 6.
                        this.menuAnimator.lastRect.left = (float) parent.getPaddingLeft() - this.bounds.left;
                        this.menuAnimator.lastRect.right = this.bounds.width() + this.menuAnimator.lastRect.left;
                        this.setX(this.menuAnimator.lastRect.left);
                    }
                }
            }

        }

        this.cornerRadius = (float) this.getHeight() / 2.0F;
        this.outlinePath.reset();
        // Mode 1 builds smooth corners through the helper made around outlinePath; any other mode
        // adds a plain rounded rectangle.
        if (this.cornerHelper.mode == 1) {
            this.cornerHelper.pathAdapter.addSmoothRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
        } else {
            this.outlinePath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
        }

        // Makes the outline provider read the rebuilt path, so clipping follows this frame's
        // bounds.
        this.invalidateOutline();
        if (this.materialEffectEnabled && this.effectsEnabled) {
            // The stroke shader's size is bounds grown by bounds.left on each side horizontally
            // and the top padding vertically: bounds 10..210 by 8..56 give 220 by 64.
            float strokePaddingX = this.bounds.left;
            float strokePaddingY = (float) this.getPaddingTop();
            MaterialEffectManager effectManager = this.materialEffectManager;
            GradientStroke gradientStroke = effectManager.gradientStroke;
            if (gradientStroke != null) {
                int strokeWidth = (int) (strokePaddingX * 2.0F + (this.bounds.right - this.bounds.left));
                int strokeHeight = (int) (strokePaddingY * 2.0F + (this.bounds.bottom - this.bounds.top));
                // Each uniform is sent only when its value changed since the last frame.
                if (gradientStroke.width != strokeWidth || gradientStroke.height != strokeHeight) {
                    gradientStroke.width = strokeWidth;
                    gradientStroke.height = strokeHeight;
                    gradientStroke.getShader().setFloatUniform("u_size", gradientStroke.width, gradientStroke.height);
                }

                if (gradientStroke.paddingX != strokePaddingX || gradientStroke.paddingY != strokePaddingY) {
                    gradientStroke.paddingX = strokePaddingX;
                    gradientStroke.paddingY = strokePaddingY;
                    gradientStroke.getShader().setFloatUniform("u_padding", gradientStroke.paddingX, gradientStroke.paddingY);
                }

                // u_ratio is (1.5 * width + height) over the bounds' perimeter: 200 by 48 gives
                // 348 / 496, about 0.70.
                double sweepLength = this.bounds.width() * 1.5 + this.bounds.height();
                float width = this.bounds.width();
                double ratio = sweepLength / ((this.bounds.height() + width) * 2.0F);
                float sweepRatio = (float) ratio;
                if (gradientStroke.ratio != sweepRatio) {
                    gradientStroke.ratio = sweepRatio;
                    gradientStroke.getShader().setFloatUniform("u_ratio", sweepRatio);
                }
            }

            // The stroke outline extends 12px beyond the menu bounds on every side.
            RectF strokeBounds = effectManager.strokeBounds;
            strokeBounds.left = this.bounds.left - 12.0F;
            strokeBounds.top = this.bounds.top - 12.0F;
            strokeBounds.right = this.bounds.right + 12.0F;
            strokeBounds.bottom = this.bounds.bottom + 12.0F;
            // The stroke path uses half its own height as corner radius, so it stays a pill around
            // the larger rectangle.
            Path strokePath = effectManager.strokePath;
            strokePath.reset();
            COUIBottomFloatingToolbar.SmoothRoundCornerHelper strokeCornerHelper = effectManager.strokeCornerHelper;
            if (strokeCornerHelper.mode == 1) {
                strokeCornerHelper.pathAdapter.addSmoothRoundRect(strokeBounds, strokeBounds.height() / 2.0F, strokeBounds.height() / 2.0F, Path.Direction.CCW);
            } else {
                strokePath.addRoundRect(strokeBounds, strokeBounds.height() / 2.0F, strokeBounds.height() / 2.0F, Path.Direction.CCW);
            }

            // Fill follows the same outline as the clip; stroke and shadow share the larger stroke
            // path. Children are drawn after onDraw, so they sit on top of all three.
            canvas.drawPath(this.outlinePath, effectManager.fillPaint);
            canvas.drawPath(strokePath, effectManager.strokePaint);
            canvas.drawPath(strokePath, effectManager.shadowPaint);
        }

    }

    public final boolean isLayoutRtl() {
        // Direction 1 is View.LAYOUT_DIRECTION_RTL.
        return this.getLayoutDirection() == 1;
    }

    public final void setMaterialEffectEnabled(boolean enabled) {
        this.materialEffectEnabled = enabled;
        // Enabling clears the background color and builds a RenderEffect: a radius-30 mirrored
        // blur under two color filters from the two menu background colors, blended OVERLAY then
        // LUMINOSITY in night mode, LUMINOSITY then COLOR_DODGE otherwise.
        if (enabled) {
            MaterialEffectManager effectManager = this.materialEffectManager;
            this.setBackgroundColor(0);
            Context effectContext = effectManager.getContext();
            RenderEffect effect;
            // With no context in the manager the effect stays null.
            if (effectContext == null) {
                effect = null;
            } else {
                RenderEffect blurEffect = RenderEffect.createBlurEffect(30.0F, 30.0F, Shader.TileMode.MIRROR);
                if (COUIDarkModeUtil.isNightMode(effectContext)) {
                    RenderEffect tintedEffect = RenderEffect.createColorFilterEffect(new BlendModeColorFilter(effectManager.getContext()
                            .getColor(R.color.coui_floating_toolbar_menu_background_color0), BlendMode.OVERLAY),
                            blurEffect);
                    effect = RenderEffect.createColorFilterEffect(new BlendModeColorFilter(effectManager.getContext()
                            .getColor(R.color.coui_floating_toolbar_menu_background_color1), BlendMode.LUMINOSITY),
                            tintedEffect);
                } else {
                    RenderEffect tintedEffect = RenderEffect.createColorFilterEffect(new BlendModeColorFilter(effectManager.getContext()
                            .getColor(R.color.coui_floating_toolbar_menu_background_color0), BlendMode.LUMINOSITY),
                            blurEffect);
                    effect = RenderEffect.createColorFilterEffect(new BlendModeColorFilter(effectManager.getContext()
                            .getColor(R.color.coui_floating_toolbar_menu_background_color1), BlendMode.COLOR_DODGE),
                            tintedEffect);
                }
            }

            // The effect is applied, followed by a layout request, only when
            // COUIVersionUtil.isAtLeast(33, 34) holds; otherwise the couiColorBar theme color
            // becomes a plain background.
            if (COUIVersionUtil.isAtLeast(33, 34)) {
                OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(effect, this);
                this.requestLayout();
            } else {
                this.setBackgroundColor(COUIContextUtil.getAttrColor(effectManager.getContext(), com.support.appcompat.R.attr.couiColorBar));
            }
        } else {
            // Disabling restores the couiColorBar color from the view's own context.
            this.setBackgroundColor(COUIContextUtil.getAttrColor(this.context, com.support.appcompat.R.attr.couiColorBar));
        }

    }
}
