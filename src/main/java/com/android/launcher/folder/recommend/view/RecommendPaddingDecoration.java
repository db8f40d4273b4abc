/*
 * Sets horizontal gaps around recommendation items in a RecyclerView. The first item gets a
 * leading gap equal to the constructor's margin minus the item margin resource. Later items get 10
 * dp on the leading side, and the last item gets 10 dp on both sides. The layout is mirrored for
 * right-to-left.
 */
package com.android.launcher.folder.recommend.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;

public class RecommendPaddingDecoration extends RecyclerView.ItemDecoration {
    private int mMoreRecommendMargin;

    public RecommendPaddingDecoration(int moreRecommendMargin) {
        mMoreRecommendMargin = moreRecommendMargin;
    }
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter.getItemCount();
        boolean isLastItem = itemCount - 1 == position;
        //图标之间的距离
        int itemMargin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.folder_recommend_rv_img_margin);
        Context context = view.getContext();
        if (!Utilities.isRtl(context.getResources())) {
            // With a single item, position 0 wins, so it gets only the first-item gap.
            if (position == 0) {
                //第一张图片，左边留空，右边对齐
                outRect.set(mMoreRecommendMargin - itemMargin, 0, 0, 0);
            } else if (isLastItem) {
                //最后一张图片，左右边框对齐
                outRect.set(dp2px(context, 10), 0, dp2px(context, 10), 0);
            } else {
                outRect.set(dp2px(context, 10), 0, 0, 0);
            }
        } else {
            if (position == 0) {
                outRect.set(0, 0, mMoreRecommendMargin - itemMargin, 0);
            } else if (isLastItem) {
                //最后一张图片，左右边框对齐
                outRect.set(dp2px(context, 10), 0, dp2px(context, 10), 0);
            } else {
                outRect.set(0, 0, dp2px(context, 10), 0);
            }
        }
    }
}
