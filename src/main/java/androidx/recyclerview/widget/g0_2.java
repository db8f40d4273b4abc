package androidx.recyclerview.widget;

import android.view.View;

/** The vertical axis: edges are tops and bottoms. */
public class g0_2 extends h0_2 {
    public g0_2(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public int b(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return mLayoutManager.getDecoratedBottom(child) + params.bottomMargin;
    }

    @Override
    public int e(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return mLayoutManager.getDecoratedTop(child) - params.topMargin;
    }
}
