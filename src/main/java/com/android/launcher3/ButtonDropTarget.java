/*
 * Acts as one button of the drop target bar during a drag. onDragStart uses supportsDrop and the
 * drag options to decide whether the button is active and visible. onDragEnter and onDragExit
 * toggle the selected state that highlights it. onDrop removes the drag view, runs completeDrop
 * and tells the bar the drag ended. Subclasses override supportsDrop, completeDrop and the
 * accessibility hooks, whose defaults accept nothing. During an accessible drag the button also
 * takes clicks, and onDragEnd clears that listener together with the active and selected state.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.ItemInfo;

/**
 * A drop target shown in the drop target bar (delete, uninstall...): it shows while a drag of a
 * supported item runs and highlights while the drag is over it.
 */
public abstract class ButtonDropTarget extends TextView
        implements DropTarget, DragController.DragListener, View.OnClickListener {

    /**
     * Null when the context is not a Launcher; getHitRectRelativeToDragLayer checks for that
     * before using it.
     */
    protected final Launcher mLauncher;
    /**
     * Set through setDropTargetBar; onDrop only notifies the bar when one was set.
     */
    protected DropTargetBar mDropTargetBar;
    /** Whether this drop target is active for the current drag */
    protected boolean mActive;
    /** Whether an accessible drag is in progress */
    protected boolean mAccessibleDrag;
    protected Drawable mDrawable;
    protected final Rect mTempRect = new Rect();

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncherOrNull(context);
    }

    public void setDropTargetBar(DropTargetBar dropTargetBar) {
        mDropTargetBar = dropTargetBar;
    }

    /** Whether the drag of the item can drop here. */
    protected boolean supportsDrop(ItemInfo info) {
        return false;
    }

    /** Whether the accessible drag of the item on the view can drop here. */
    public boolean supportsAccessibilityDrop(ItemInfo info, View view) {
        return false;
    }

    public int getAccessibilityAction() {
        return 0;
    }

    /** Runs the action of the target for the item (accessibility). */
    public void onAccessibilityDrop(View view, ItemInfo item) {
    }

    /** Performs the drop action. */
    public void completeDrop(DragObject d) {
    }

    public boolean isActive() {
        return mActive;
    }

    @Override
    public void onDragEnter(DragObject d) {
        setSelected(true);
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
        setSelected(false);
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        // A keyboard drag never activates the button, whatever the item; otherwise the subclass's
        // supportsDrop decides, and an inactive button is removed from layout with GONE.
        mActive = !options.isKeyboardDrag && supportsDrop(dragObject.dragInfo);
        setVisibility(mActive ? View.VISIBLE : View.GONE);
        mAccessibleDrag = options.isAccessibleDrag;
        // The click listener is attached only for an accessible drag, so a click can stand in for
        // dropping; onDragEnd removes it again.
        setOnClickListener(mAccessibleDrag ? this : null);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // Checks only the item, not mActive or visibility; isDropEnabled is the check that covers
        // those.
        return supportsDrop(dragObject.dragInfo);
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public boolean isDropEnabled() {
        // An accessible drag may use an active button even when it is not visible; any other drag
        // needs it both active and shown.
        return mActive && (mAccessibleDrag || getVisibility() == View.VISIBLE);
    }

    @Override
    public void onDragEnd() {
        mActive = false;
        setOnClickListener(null);
        setSelected(false);
    }

    @Override
    public void onDrop(final DragObject d, final DragOptions options) {
        // The drag view is removed before completeDrop runs, and the bar is told the drag ended
        // only after the action.
        d.dragView.remove();
        completeDrop(d);
        if (mDropTargetBar != null) {
            mDropTargetBar.onDragEnd();
        }
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        super.getHitRect(outRect);
        // The bottom padding is added to the hit area. coords stays (0, 0) when there is no
        // launcher or drag layer, so the rect then moves to the origin.
        outRect.bottom += getPaddingBottom();
        int[] coords = new int[2];
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, coords);
        }
        outRect.offsetTo(coords[0], coords[1]);
    }

    /** The bounds of the icon of the target, in drag layer coordinates. */
    public Rect getIconRect(DragObject dragObject) {
        Rect to = new Rect();
        getHitRectRelativeToDragLayer(to);
        return to;
    }

    @Override
    public void onClick(View v) {
    }
}
