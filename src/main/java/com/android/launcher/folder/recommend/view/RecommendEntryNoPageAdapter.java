/*
 * Binds recommendation entries in a folder footer list, showing each entry either as an app icon
 * with label or as a loading placeholder. bindData picks the path: showApp draws the icon, label,
 * dark filter and download badge, and showLoadingAnim shows the loading view. When the loading
 * view is still visible, showApp crossfades it into the icon with an animation kept in the shared
 * mAnimSet. A start listener counts these animations and recycleAll cancels and resets them. On
 * tablets, every created item view is kept so its width can follow the list width reported through
 * updateItemListWidth.
 */
package com.android.launcher.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.FooterController;
import com.android.launcher.folder.recommend.RecommendUtils;
import com.android.launcher.folder.recommend.bean.DataBean;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.icon.OplusUxIconManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendEntryNoPageAdapter extends VHBaseNoPageRecyclerAdapter<DataBean> implements RecommendAdapterMethods {
    public static final int RECOMMEND_COUNT = 20;
    private static final int DARK_MODE_COLOR = 0xd6d6d6;
    /**
     * LightingColorFilter multiplies each RGB channel by DARK_MODE_COLOR and adds nothing; showApp
     * applies it only while mDarkIconEnabled is true.
     */
    private static final ColorFilter DARK_MODE_COLOR_FILTER = new LightingColorFilter(DARK_MODE_COLOR, 0);
    private static String TAG = "RecommendEntryNoPageAdapter";
    protected RecyclerView mRecyclerview;
    protected Context mContext;
    /**
     * Holds only the latest load-complete animation, since each animating showApp call replaces
     * it, so recycleAll can cancel just that one.
     */
    private AnimatorSet mAnimSet = new AnimatorSet();
    private FooterController mFooterController;
    /**
     * -1 means no size has been set, and showApp then leaves the label's layout size; other values
     * are pixels.
     */
    private float mBubbleTextViewSize = -1;
    /**
     * Computed only in setBubbleTextViewSize, so it stays false until that setter runs.
     */
    private boolean mDarkIconEnabled;
    /**
     * Counts load-complete animations that have started; the listener in showApp raises it and
     * recycleAll resets it to zero.
     */
    private int mOnePageAnimCount = 0;
    /**
     * One-shot flag: handleDownloadView clears it after playing the badge animation once.
     */
    private boolean mShowDownloadAnim = false;
    /**
     * Every view built by onCreateViewHolder is added and none is removed, so updateItemListWidth
     * can resize views that already exist.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * 0 means no width is known yet, so new views keep their layout width until a nonzero width
     * arrives.
     */
    private int mRecyclerViewWidth = 0;

    public RecommendEntryNoPageAdapter(RecyclerView recyclerView, FooterController fc, ArrayList<DataBean> appDataList) {
        super(recyclerView.getContext(), appDataList);
        mRecyclerview = recyclerView;
        mFooterController = fc;
        mContext = recyclerView.getContext();
    }

    /**
     * Static accessors over the instance field, used by the anonymous animation listener in
     * showApp.
     */
    public static int getOnePageAnimCount(RecommendEntryNoPageAdapter instance) {
        return instance.mOnePageAnimCount;
    }

    public static void setOnePageAnimCount(RecommendEntryNoPageAdapter instance, int count) {
        instance.mOnePageAnimCount = count;
    }

    /**
     * Picks the badge state: if downloaded with the loading view visible, it hides the badge; if
     * downloaded with the flag set, it animates the badge and clears the flag; if downloaded
     * otherwise, it hides the badge; if not downloaded, it shows the badge fully opaque.
     */
    private void handleDownloadView(boolean downloaded, View downloadLoadingView, ImageView downloadIndicatorView) {
        if (downloadLoadingView.getVisibility() == View.VISIBLE && downloaded) {
            downloadIndicatorView.setVisibility(View.INVISIBLE);
        } else if (downloadLoadingView.getVisibility() != View.VISIBLE && mShowDownloadAnim && downloaded) {
            RecommendUtils.animDownloadBadge(downloadIndicatorView);
            mShowDownloadAnim = false;
        } else if (downloadLoadingView.getVisibility() != View.VISIBLE && !mShowDownloadAnim && downloaded) {
            downloadIndicatorView.setVisibility(View.INVISIBLE);
        } else if (!downloaded) {
            downloadIndicatorView.setVisibility(View.VISIBLE);
            downloadIndicatorView.setAlpha(1f);
        }
    }

    private boolean isSupportFooterRecommend() {
        // Returns false when the controller or its folder is missing, so getItemCount then reports
        // the real data count.
        return mFooterController != null && mFooterController.getFolder() != null && mFooterController.getFolder().isSupportFooterRecommend();
    }

    private void showApp(View itemView, DataBean dataBean, int position) {
        ImageView appIcon = itemView.findViewById(R.id.recommend_image);
        TextView appLabel = (TextView) itemView.findViewById(R.id.recommend_text);
        ImageView downloadIndicatorView = itemView.findViewById(R.id.recommend_download_indicator);
        appLabel.setText(dataBean.getAppName());
        // Applied in pixels, matching the unit the caller's size is given in.
        if (mBubbleTextViewSize != -1) {
            appLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBubbleTextViewSize);
        }
        if (!TextUtils.isEmpty(dataBean.getAppName())) {
            WallpaperUtil.updateTextColor(appLabel);
            // Disabling force dark stops the system from recoloring a label whose color
            // WallpaperUtil just set.
            appLabel.setForceDarkAllowed(false);
        }
        appIcon.setBackgroundColor(0);
        // The else branch matters because RecyclerView reuses views, and a filter left from an
        // earlier bind would otherwise stay.
        if (mDarkIconEnabled) {
            appIcon.setColorFilter(DARK_MODE_COLOR_FILTER);
        } else {
            appIcon.clearColorFilter();
        }
        Drawable drawable = dataBean.getDrawable();
        if (drawable != null) {
            // The themed replacement is used only when themed icons are enabled and the default
            // theme is active; the original drawable stays if the package manager or the
            // replacement is null.
            if (LauncherIconConfig.getInstance().isThemedIconEnabled() && OplusUIEngine.isDefaultTheme()) {
                PackageManager pm = mContext.getPackageManager();
                if (pm != null) {
                    Drawable uxIconDrawable = OplusUxIconManager.getUxIconDrawable(pm, mContext.getPackageName(), drawable, false);
                    if (uxIconDrawable != null) {
                        drawable = uxIconDrawable;
                    }
                }
            }
        }

        appIcon.setImageDrawable(drawable);
        downloadIndicatorView.setForceDarkAllowed(false);

        View itemIconView = itemView.findViewById(R.id.recommend_item);
        View downloadLoadingView = itemView.findViewById(R.id.recommend_loading_item);
        handleDownloadView(dataBean.isDownloaded(), downloadLoadingView, downloadIndicatorView);
        // A negative position or a hidden loading view jumps straight to the final state;
        // otherwise the loading view animates into the icon.
        if (position < 0 || downloadLoadingView.getVisibility() != View.VISIBLE) {
            downloadIndicatorView.setAlpha(1f);
            showItem(itemView);
        } else {
            mAnimSet = RecommendUtils.animateLoadComplete(downloadLoadingView, itemIconView);
            mAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Counts on start, not on end, so animations that recycleAll cancels were
                    // already counted before the reset.
                    setOnePageAnimCount(RecommendEntryNoPageAdapter.this, getOnePageAnimCount(RecommendEntryNoPageAdapter.this) + 1);
                }
            });
            mAnimSet.start();
        }
    }

    /**
     * The final displayed state: icon opaque and visible, loading view transparent and invisible,
     * and progress bar hidden if the layout has one.
     */
    private void showItem(View itemView) {
        View itemIconView = itemView.findViewById(R.id.recommend_item);
        View downloadLoadingView = itemView.findViewById(R.id.recommend_loading_item);
        View progressBar = itemView.findViewById(R.id.recommend_loading);
        itemIconView.setAlpha(1f);
        itemIconView.setVisibility(View.VISIBLE);
        downloadLoadingView.setAlpha(0f);
        downloadLoadingView.setVisibility(View.INVISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The inverse of showItem; returns early for a negative position or a layout without a loading
     * view, leaving the view unchanged.
     */
    private void showLoadingAnim(View itemView, int position) {
        View itemIconView = itemView.findViewById(R.id.recommend_item);
        View downloadLoadingView = itemView.findViewById(R.id.recommend_loading_item);
        View progressBar = itemView.findViewById(R.id.recommend_loading);
        if (position < 0 || downloadLoadingView == null) {
            return;
        }
        itemIconView.setAlpha(0f);
        itemIconView.setVisibility(View.INVISIBLE);
        downloadLoadingView.setAlpha(1f);
        downloadLoadingView.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigns layout params only when the width differs, since setLayoutParams requests a new
     * layout.
     */
    private void updateItemWidth(View itemView, int itemWidth) {
        ViewGroup.LayoutParams vlp = itemView.getLayoutParams();
        if (vlp.width != itemWidth) {
            vlp.width = itemWidth;
            itemView.setLayoutParams(vlp);
        }
    }

    @Override
    public int getItemCount() {
        int orgCount = super.getItemCount();
        int targetCount = FolderRecommendUtils.getFooterItemCountOnePage();
        // Pads to one full page when footer recommendation is supported; for example, 2 entries
        // with a page of 4 gives 4, and bindData shows a loading placeholder whenever it gets null
        // data.
        return isSupportFooterRecommend() && orgCount < targetCount ? targetCount : orgCount;
    }

    @Override
    public int getItemLayoutId() {
        // Tablets use a separate item layout, whose width updateItemListWidth and
        // onCreateViewHolder also adjust.
        if (FolderRecommendUtils.isDomesticTablet()) {
            return R.layout.oplus_folder_recommend_item_pad;
        } else {
            return R.layout.oplus_folder_recommend_item;
        }
    }

    /**
     * Cancels only a running animation, then zeroes the start counter whether or not one was
     * running.
     */
    public void recycleAll() {
        if (mAnimSet.isRunning()) {
            mAnimSet.cancel();
        }
        mOnePageAnimCount = 0;
    }

    @Override
    public void setBubbleTextViewSize(float bubbleTextViewSize) {
        // Also recomputes the dark-icon flag, so it should run before binding for showApp to see
        // the current night mode.
        mBubbleTextViewSize = bubbleTextViewSize;
        Configuration configuration = mContext.getResources().getConfiguration();
        mDarkIconEnabled = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Dark icons need both night mode in the current configuration and LauncherIconConfig
        // allowing dark icons.
        mDarkIconEnabled = mDarkIconEnabled & LauncherIconConfig.isDarkModeIcon();
    }

    public void setShowDownloadAnim(boolean shouldShowDownloadAnim) {
        mShowDownloadAnim = shouldShowDownloadAnim;
    }

    public void updateItemListWidth(int updateWidth) {
        // Unchanged or zero widths are ignored, and the width is stored even off tablets so later
        // calls can compare against it.
        if (mRecyclerViewWidth == updateWidth || updateWidth == 0) {
            return;
        }
        mRecyclerViewWidth = updateWidth;
        if (!FolderRecommendUtils.isDomesticTablet()) {
            return;
        }
        // Adds one pixel to the truncated quotient; for example, a width of 1003 with 5 items per
        // page gives 200 + 1 = 201.
        int itemWidth = (mRecyclerViewWidth / FolderRecommendUtils.getFooterItemCountOnePage()) + 1;
        for (View itemView : mViewList) {
            updateItemWidth(itemView, itemWidth);
        }
    }

    @Override
    public void bindData(View itemView, DataBean data, int position) {
        boolean nullData = data == null;
        boolean nullDrawable = data == null || data.getDrawable() == null;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Folder", TAG, "bindData: position: " + position + " nullData: " + nullData + " nullDrawable: " + nullDrawable + ", view = " + itemView.hashCode());
        }
        // The app path needs both the entry and its drawable; a missing drawable shows the loading
        // placeholder.
        if (!nullData && !nullDrawable) {
            showApp(itemView, data, position);
        } else {
            showLoadingAnim(itemView, position);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // Kept for later width updates, and sized at once if a width is already known.
        mViewList.add(viewHolder.itemView);
        if (mRecyclerViewWidth != 0 && FolderRecommendUtils.isDomesticTablet()) {
            int itemWidth = (mRecyclerViewWidth / FolderRecommendUtils.getFooterItemCountOnePage()) + 1;
            updateItemWidth(viewHolder.itemView, itemWidth);
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        // The layout position can be negative when the view is not yet laid out, and
        // showLoadingAnim ignores that case.
        final int position = mRecyclerview.getChildLayoutPosition(holder.itemView);
        DataBean data = getData(position);
        if (data == null || data.getDrawable() == null) {
            showLoadingAnim(holder.itemView, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemViewHolder holder) {
        // Restores the final state on detach, so a reused view does not come back still showing
        // loading.
        showItem(holder.itemView);
    }
}
