/*
 * Spaces the items of a LinearLayoutManager list with a ColorDrawable divider of fixed size,
 * transparent because no colour is set, so the gap comes from the drawable's size. In
 * left-to-right or vertical lists the last item gets no offset; in right-to-left horizontal lists
 * the first item gets none instead.
 */
package com.android.launcher.togglebar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ToggleBarDividerItemDecoration extends DividerItemDecoration {
    /**
     * Orientation 0 is DividerItemDecoration.HORIZONTAL, where the divider's width sets the gap,
     * so the value is used as a pixel width and height stays -1.
     */
    public static ToggleBarDividerItemDecoration createHorizontalDivider(Context context, int dividerDrawable) {
        return new ToggleBarDividerItemDecoration(context, 0, dividerDrawable, -1);
    }

    public static ToggleBarDividerItemDecoration createVerticalDivider(Context context, int dividerDrawable) {
        // Orientation 1 is VERTICAL, so the value becomes the divider's height.
        return new ToggleBarDividerItemDecoration(context, 1, -1, dividerDrawable);
    }

    public ToggleBarDividerItemDecoration(Context context, int orientation, int width, int height) {
        super(context, orientation);
        setDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                // A negative size falls back to ColorDrawable's own intrinsic size.
                return width < 0 ? super.getIntrinsicWidth() : width;
            }

            @Override
            public int getIntrinsicHeight() {
                return height < 0 ? super.getIntrinsicHeight() : height;
            }
        });
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        LinearLayoutManager linearLayout = (LinearLayoutManager) parent.getLayoutManager();
        // Example with 3 items: left-to-right, pos 0 and 1 get the divider and pos 2 is emptied;
        // right-to-left horizontal, pos 0 is emptied and pos 1 and 2 get the divider.
        if (pos < state.getItemCount() - 1 || (parent.isLayoutRtl() && linearLayout.getOrientation() == 0)) {
            if (pos == 0 && parent.isLayoutRtl() && (parent.getLayoutManager() instanceof LinearLayoutManager) && linearLayout.getOrientation() == 0) {
                if (outRect != null) {
                    outRect.setEmpty();
                    return;
                }
                return;
            }
            super.getItemOffsets(outRect, view, parent, state);
        } else if (outRect != null) {
            outRect.setEmpty();
        }
    }
}
