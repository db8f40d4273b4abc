/*
 * Draws a dragged recycler item by moving it with translation and raising its elevation while the
 * finger is active, and resets both in clearView.
 */
package com.android.launcher3.allapps;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

class OplusItemTouchUIUtilImpl implements ItemTouchUIUtil {

    /**
     * The elevation restored when a view is cleared.
     */
    public static final float ELEVATION_DEFAULT = 0;

    public static final float ELEVATION_MOVE = 1.0f;

    public static final float ELEVATION_RECOVER = 2.0f;

    /**
     * The elevation applied on a view while it is actively dragged.
     */
    public static final float ELEVATION_DRAG = 3.0f;

    /**
     * Shared instance with no state of its own; everything it changes lives on the views passed
     * in.
     */
    static final ItemTouchUIUtil INSTANCE = new OplusItemTouchUIUtilImpl();

    public OplusItemTouchUIUtilImpl() {}

    @Override
    public void onSelected(View view) {}

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                       float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Elevation is raised only while the drag is active. A settling view keeps its elevation
        // until clearView.
        if (isCurrentlyActive){
            view.setElevation(ELEVATION_DRAG);
        }
        // Offsets are applied directly, so the item's drawn position comes from dX and dY.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView,
                           View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {

    }

    @Override
    public void clearView(View view) {
        view.setElevation(ELEVATION_DEFAULT);
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
    }
}
