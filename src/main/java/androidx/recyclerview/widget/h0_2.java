package androidx.recyclerview.widget;

import android.view.View;

/** Measures children along one axis of a layout manager (decorations and margins included). */
public abstract class h0_2 {
    protected final RecyclerView.LayoutManager mLayoutManager;

    protected h0_2(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /** The end edge of the child, decorations and margin included. */
    public abstract int b(View child);

    /** The start edge of the child, decorations and margin included. */
    public abstract int e(View child);
}
