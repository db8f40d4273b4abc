/*
 * Binds recommended-app entries into pages of four slots, capped at five pages, and gathers the
 * first page's load-complete animations for a listener. The four-argument bindData does the work,
 * taking a page index (position) and a slot index (pagePosition), as its log line shows; the other
 * bindData overload, selection and long press are left inert. A null DataBean marks a placeholder
 * slot. setBubbleTextViewSize sets the label size and refreshes the dark-icon flag that bindData
 * reads, so it should run before binding.
 */
package com.android.launcher.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.debug.LogUtils;
import com.android.launcher.R;
import com.android.launcher.folder.recommend.RecommendUtils;
import com.android.launcher.folder.recommend.bean.DataBean;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.views.BasePageItemViewHolder;
import com.android.launcher.views.VHBasePageRecyclerAdapter;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.Launcher;
import com.garberex.appcompat.progressbar.COUILoadingView;

import java.util.ArrayList;
import java.util.List;

public class RecommendEntryAdapter extends VHBasePageRecyclerAdapter<DataBean>
        implements RecommendAdapterMethods {
    private static final String TAG = "RecommendEntryAdapter";
    private static final int DARK_MODE_COLOR = 0xD6D6D6;
    /**
     * LightingColorFilter multiplies each RGB channel by 0xD6/0xFF, about 0.84, and adds nothing,
     * so icons come out roughly 16% darker.
     */
    private static final ColorFilter DARK_MODE_COLOR_FILTER =
            new LightingColorFilter(DARK_MODE_COLOR, 0);

    /**
     * Animators collected while page 0 binds; handed over as one set and emptied when slot 3
     * binds.
     */
    private List<Animator> mAnimatorList = new ArrayList<>();
    private OnLoadedAnimatorReadyPlay mOnLoadedAnimatorReadyPlay;
    /**
     * Label size in pixels; -1 means none was set, so the layout's own text size stays.
     */
    private float mBubbleTextViewSize = -1;
    private boolean mPageAnimateForbidden;
    /**
     * True only when the system is in night mode and the icon config asks for dark-mode icons;
     * recomputed only in setBubbleTextViewSize.
     */
    private boolean mDarkIconEnabled;

    public interface OnLoadedAnimatorReadyPlay {
        void onReady(Animator animator);
    }

    public static final int RECOMMEND_COUNT = 20;
    public static final int ITEM_COUNT_ONE_PAGE = 4;
    /**
     * Five pages: 20 recommendations at four per page.
     */
    public static final int ITEMS_PAGE_NUM = RECOMMEND_COUNT / ITEM_COUNT_ONE_PAGE;

    public RecommendEntryAdapter(Launcher context, ArrayList<DataBean> data) {
        super(context, data, ITEM_COUNT_ONE_PAGE);
        mContext = context;
        mData = data;
        mEmptyDataEnable = true;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.oplus_folder_recommend_item;
    }

    @Override
    public int getPageItemLayoutId() {
        return R.layout.oplus_folder_recommend_items_layout;
    }

    @Override
    public void bindData(View p1, DataBean p2) {

    }

    @Override
    public View getSelectableView(View p1) {
        return null;
    }

    @Override
    public boolean supportLongPressed() {
        return false;
    }

    @Override
    public int getItemCount() {
        // Each adapter item is a whole page, so this is the data page count capped at 5, however
        // much data there is.
        return Math.min(getDataPageCount(), ITEMS_PAGE_NUM);
    }

    @Override
    public void setBubbleTextViewSize(float bubbleTextViewSize) {
        mBubbleTextViewSize = bubbleTextViewSize;

        // Reads the night-mode bits now, so a theme change is seen the next time a size is set.
        mDarkIconEnabled = (Configuration.UI_MODE_NIGHT_YES ==
                (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK));
        mDarkIconEnabled &= LauncherIconConfig.isDarkModeIcon();
    }

    public void setOnLoadedAnimatorReadyPlay(OnLoadedAnimatorReadyPlay onLoadedAnimatorReadyPlay) {
        mOnLoadedAnimatorReadyPlay = onLoadedAnimatorReadyPlay;
    }

    public void setPageAnimateForbidden(boolean pageAnimateForbidden) {
        mPageAnimateForbidden = pageAnimateForbidden;
    }

    @Override
    public void onBindViewHolder(BasePageItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * Fills one slot; the views are looked up on each bind, and each state below is set in both
     * directions so a recycled slot takes on the new entry's look.
     */
    @Override
    public void bindData(View childView, DataBean dataBean, int pagePosition, int position) {
        ImageView ivPhoto = childView.findViewById(R.id.recommend_image);
        TextView textView = childView.findViewById(R.id.recommend_text);
        COUILoadingView loadingView = childView.findViewById(R.id.recommend_loading);
        ImageView downloadIndicator = childView.findViewById(R.id.recommend_download_indicator);

        // A null entry is a placeholder: blank label, no image, the icon background, spinner shown
        // and download badge hidden.
        boolean isEmptyViewHolder = dataBean == null;
        textView.setText(isEmptyViewHolder ? "" : dataBean.getAppName());
        if (mBubbleTextViewSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBubbleTextViewSize);
        }
        // Wallpaper-based text color is applied only when there is a real name to show.
        if (!isEmptyViewHolder && !TextUtils.isEmpty(dataBean.getAppName())) {
            WallpaperUtil.updateTextColor(textView);
            textView.setForceDarkAllowed(false);
        }
        ivPhoto.setImageDrawable(isEmptyViewHolder ? null : dataBean.getDrawable());
        // A loaded icon drops the placeholder background, and the dark filter is set or cleared
        // explicitly so a recycled view does not keep the other state.
        if (!isEmptyViewHolder && dataBean.getDrawable() != null) {
            ivPhoto.setBackgroundColor(Color.TRANSPARENT);
            if (mDarkIconEnabled) {
                ivPhoto.setColorFilter(DARK_MODE_COLOR_FILTER);
            } else {
                ivPhoto.clearColorFilter();
            }
        } else {
            ivPhoto.setBackground(mContext.getDrawable(R.drawable.oplus_recommend_icon_bg));
        }
        // The spinner stays until a drawable exists; the badge shows only for real entries that
        // are not yet downloaded.
        loadingView.setVisibility(isEmptyViewHolder
                || dataBean.getDrawable() == null ? View.VISIBLE : View.INVISIBLE);
        downloadIndicator.setVisibility(isEmptyViewHolder
                || dataBean.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
        downloadIndicator.setForceDarkAllowed(false);
        // Only page 0 feeds the entry animation: each slot with a loaded icon adds its animator,
        // and binding slot 3, the page's last, bundles all collected animators into one set that
        // plays together, passes it to the listener and clears the list.
        if (position == 0 && !mPageAnimateForbidden) {
            if (ivPhoto.getDrawable() != null) {
                mAnimatorList.add(RecommendUtils.animateLoadComplete(loadingView, ivPhoto,
                        textView, downloadIndicator));
            }
            if (mOnLoadedAnimatorReadyPlay != null && pagePosition == 3) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(mAnimatorList);
                mOnLoadedAnimatorReadyPlay.onReady(animatorSet);
                mAnimatorList.clear();
            }
        }
        // The flat index is (page % pageCount) * 4 + slot; with 6 entries in 2 pages, page 1 slot
        // 2 gives 1*4+2 = 6 >= 6, so slots 2 and 3 of that page are hidden.
        if (getDataSize() > 0 && position % getDataPageCount() * ITEM_COUNT_ONE_PAGE + pagePosition >= getDataSize()) {
            childView.setVisibility(View.INVISIBLE);
            LogUtils.d(TAG, "set item INVISIBLE position=" + pagePosition + ", page=" + position);
        }
    }
}
