/*
 * Lays out CellLayout pages in one row, each as wide as the view, and shows the current one by
 * scrolling to its offset. The page count and start page come from AlmostNexusSettingsHelper at
 * construction, and addScreen and removeScreen write the new count back. The page editor reorders
 * pages through updateScreen, and drags start here through the launcher's DragLayer.
 */
package com.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The home screen's pages, side by side, one shown at a time. There are as many as the desktop
 * screen setting says; adding and removing pages keeps it.
 */
public class Workspace extends ViewGroup {

    private int mCurrentPage;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        int screens = AlmostNexusSettingsHelper.getDesktopScreens(context);
        for (int i = 0; i < screens; i++) {
            addView(new CellLayout(context));
        }
        // Clamped into the page range: a saved default of 7 with 3 pages gives page 2, and with no
        // pages it gives 0.
        mCurrentPage = Math.max(0, Math.min(screens - 1, AlmostNexusSettingsHelper.getDefaultScreen(context)));
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Shows the page. */
    public void snapToPage(int whichPage) {
        mCurrentPage = Math.max(0, Math.min(getChildCount() - 1, whichPage));
        // The width is 0 before the first layout, so onLayout scrolls again once the size is
        // known.
        scrollTo(mCurrentPage * getWidth(), 0);
    }

    /** Adds an empty page at the index. */
    public void addScreen(int screen) {
        // An index past the end appends the page.
        addView(new CellLayout(getContext()), Math.min(screen, getChildCount()));
        AlmostNexusSettingsHelper.setDesktopScreens(getContext(), getChildCount());
    }

    /** Removes the page at the index. */
    public void removeScreen(int screen) {
        // The index must be a current page.
        removeViewAt(screen);
        AlmostNexusSettingsHelper.setDesktopScreens(getContext(), getChildCount());
        // Pages after the removed one shift left, so a current page past it moves down by one and
        // stays on the same page; for example, current 3 with page 1 removed becomes 2. Removing
        // the current page shows the page that took its place, or the new last page when it was
        // last.
        snapToPage(mCurrentPage > screen ? mCurrentPage - 1 : mCurrentPage);
    }

    /** Puts the pages in the new order: the page at each index is the one that stood at order[index]. */
    public void updateScreen(ArrayList<Integer> order) {
        // Pages are collected before any removal because child indexes change once views go; order
        // must hold every index once, for example [2, 0, 1] puts old page 2 first.
        View[] pages = new View[getChildCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = getChildAt(order.get(i));
        }
        // mCurrentPage keeps its index, so it now points at whichever page landed there.
        removeAllViews();
        for (View page : pages) {
            addView(page);
        }
    }

    /** Starts dragging the view, for the source it comes from. */
    public void beginDragShared(View child, DragSource source) {
        ((Launcher) getContext()).getDragLayer().startDrag(child, source, child.getTag());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every page gets exactly the workspace's size, whatever mode the parent used.
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i sits at i × width; for example, in a 480 px wide view page 2 spans 960 to
            // 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // The scroll is applied again after each layout because the width may have changed.
        scrollTo(mCurrentPage * width, 0);
    }
}
