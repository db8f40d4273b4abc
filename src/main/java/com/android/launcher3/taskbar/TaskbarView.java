/*
 * Holds the taskbar's icon views as children, each tagged with its ItemInfo, and applies the click
 * listener that the controller callbacks hand over in init. Item updates remove icons whose items
 * are gone, and item walks visit only tagged children. The layout, icon and background rectangles
 * are read back by other taskbar code. Themed icons are redrawn whenever the background colour
 * they sit on changes.
 */
package com.android.launcher3.taskbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.LauncherBindableItemsContainer;
import com.android.launcher3.views.ActivityContext;

/**
 * The row of taskbar icons. Each child is an item's icon view (its tag is the item); clicks go to
 * the listener of the taskbar window.
 */
public class TaskbarView extends FrameLayout implements LauncherBindableItemsContainer {

    /**
     * Resolved from the view's context once, at construction.
     */
    protected final TaskbarActivityContext mActivityContext;
    protected TaskbarViewController.TaskbarViewCallbacks mControllerCallbacks;
    protected View.OnClickListener mIconClickListener;
    protected View.OnLongClickListener mIconLongClickListener;
    /** Background colour behind themed (monochrome) icons. */
    protected int mThemeIconsBackground;

    /**
     * A single reused rect: every call to getBgLayoutBounds overwrites it, so callers that keep
     * the bounds must copy them.
     */
    private final Rect mBgLayoutBounds = new Rect();
    /** Where the icons were last laid out, in this view's coordinates. */
    protected final Rect mIconLayoutBounds = new Rect();

    public TaskbarView(Context context) {
        this(context, null);
    }

    public TaskbarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TaskbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mActivityContext = ActivityContext.lookupContext(context);
        // Read from the theme during construction, before any icons exist.
        mThemeIconsBackground = calculateThemeIconsBackground();
    }

    /**
     * Must run before icons are given listeners, since setClickAndLongClickListenersForIcon reads
     * the stored listener.
     */
    public void init(TaskbarViewController.TaskbarViewCallbacks callbacks) {
        mControllerCallbacks = callbacks;
        mIconClickListener = callbacks.getIconOnClickListener();
    }

    protected void setClickAndLongClickListenersForIcon(View icon) {
        icon.setOnClickListener(mIconClickListener);
        icon.setOnLongClickListener(mIconLongClickListener);
    }

    /** Takes an icon away (subclasses keep it for reuse). */
    public void removeAndRecycle(View child) {
        removeView(child);
    }

    /**
     * Shows the given items (null entries are skipped). Here only the icons whose item is no
     * longer listed are taken away; creating icons for new items is up to subclasses.
     */
    public void updateHotseatItems(ItemInfo[] hotseatItems) {
        // Membership depends on ItemInfo's equals and hashCode. Duplicate items in the array
        // collapse into one entry, and a null array removes every tagged icon.
        java.util.Set<ItemInfo> shown = new java.util.HashSet<>();
        if (hotseatItems != null) {
            for (ItemInfo item : hotseatItems) {
                if (item != null) {
                    shown.add(item);
                }
            }
        }
        // Walks from the last child down, so removing child i leaves the not-yet-visited indices
        // 0..i-1 in place. For example, with three children, removing child 1 does not shift child
        // 0.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Children without an ItemInfo tag are never removed here.
            if (child.getTag() instanceof ItemInfo && !shown.contains(child.getTag())) {
                removeAndRecycle(child);
            }
        }
    }

    @Override
    public void mapOverItems(LauncherBindableItemsContainer.ItemOperator op) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The walk stops at the first child for which the operator returns true. Untagged
            // children are skipped.
            if (child.getTag() instanceof ItemInfo && op.evaluate((ItemInfo) child.getTag(), child)) {
                return;
            }
        }
    }

    /** Whether the icons can be seen: the row is shown and not fully transparent. */
    public boolean areIconsVisible() {
        return getVisibility() == VISIBLE && getAlpha() > 0f;
    }

    /** Where the icons were last laid out (subclasses update it in their layout). */
    public Rect getIconLayoutBounds() {
        return mIconLayoutBounds;
    }

    /** The icon views, in layout order. */
    public View[] getIconViews() {
        View[] views = new View[getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = getChildAt(i);
        }
        return views;
    }

    /** The area the taskbar background is laid out in, in this view's parent. */
    public Rect getBgLayoutBounds() {
        // Left, top, right and bottom are relative to the parent, which is why the rect is in the
        // parent's coordinates and not this view's.
        mBgLayoutBounds.set(getLeft(), getTop(), getRight(), getBottom());
        return mBgLayoutBounds;
    }

    /** Width of the touch area of one icon. */
    public int getIconTouchSize() {
        // Takes the first child's width as the size for every icon, and gives 0 when the row is
        // empty.
        return getChildCount() == 0 ? 0 : getChildAt(0).getWidth();
    }

    /** The window background colour of the theme, behind themed icons. */
    protected int calculateThemeIconsBackground() {
        // Resolves the theme's colorBackground. If the attribute is missing, the colour falls back
        // to 0.
        TypedArray a = getContext().obtainStyledAttributes(
                new int[] {android.R.attr.colorBackground});
        try {
            return a.getColor(0, 0);
        } finally {
            // Recycling in finally releases the TypedArray even when getColor throws.
            a.recycle();
        }
    }

    protected void setThemedIconsBackgroundColor(int color) {
        mThemeIconsBackground = color;
        // Each child is invalidated so it redraws against the new colour. The colour is only
        // stored, never pushed into the icons.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** The wallpaper under the taskbar turned lighter or darker. */
    public void onWallpaperBrightnessChanged() {
    }

    /** Inflates one item view of the bar from its layout, not yet added. */
    protected View inflate(int layoutResId) {
        // Passing the bar as parent with attachToRoot false gives the view this container's layout
        // params without adding it to the bar.
        return LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    }
}
