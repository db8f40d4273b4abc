/*
 * Pages through sets of icon choices, each page being a RecyclerView with its own
 * ChooseIconAdapter inside a swipe layout that has a load-more footer. A page holder creates its
 * child adapter, layout manager and spacing decoration once. On bind, that child adapter and the
 * page's loading spinner are registered under the page position, so callers can reach pages by
 * index. setData fills a page and hides its spinner. insertLoadingView and removeFooterView toggle
 * one shared flag, so only one loading footer is inserted until it is removed. Listeners are read
 * when a holder is created, so they must be set before pages are created.
 */
package com.oplus.uxicon.ui.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.progressbar.COUILoadingView;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.util.IconPackDrawables;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.PagerViewHolder> {

    private static final int MAX_CACHE_PAGE = 3;

    // 用于管理缓存的列表 RV Adapter
    private final Map<Integer, ChooseIconAdapter> mRVAdapterList = new HashMap<>();
    /**
     * Spinner for each bound page, always put under the same keys as mRVAdapterList.
     */
    private final Map<Integer, COUILoadingView> mLoadingViews = new HashMap<>();
    private ChooseIconAdapter.OnItemChooseListener mOnItemChooseListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Each new holder overwrites this, and setupRecyclerView reads it right away, so each holder's
     * manager and adapter get their own layout.
     */
    UxSwipeRefreshLayout mSwipe;

    /**
     * Item width in pixels from resources, written by every holder; -1 until the first holder
     * exists.
     */
    private int mCachedItemWidth = -1;
    private int mPagerCount = 0;
    /**
     * 是否已经移除视图，保证footview不重复添加
     */
    private boolean mHasRemoveInsertView = true;

    @Override
    public int getItemCount() {
        return mPagerCount;
    }

    /**
     * Returns 0 when no holder is bound at that position.
     */
    public int getItemCountByPosition(int position) {
        if (mRVAdapterList != null && mRVAdapterList.get(position) != null) {
            ChooseIconAdapter chooseIconAdapter = mRVAdapterList.get(position);
            return chooseIconAdapter.getItemCount() ;
        }
        return 0;
    }

    public void clearData(int position) {
        if (mRVAdapterList != null && (mRVAdapterList.get(position) != null)) {
            ChooseIconAdapter chooseIconAdapter = mRVAdapterList.get(position);
            chooseIconAdapter.clearData();
        }
    }

    /**
     * Keys match mRVAdapterList, so the spinner lookup finds the page's spinner; synchronized with
     * the footer methods so these changes don't interleave.
     */
    public synchronized void setData(Map<IconPackDrawables.IconKey, Drawable> data, int position) {
        if (mRVAdapterList != null && (mRVAdapterList.get(position) != null)) {
            ChooseIconAdapter chooseIconAdapter = mRVAdapterList.get(position);
            chooseIconAdapter.setData(data);
            mLoadingViews.get(position).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while a footer is still pending, i.e. while the flag is false.
     */
    public synchronized void insertLoadingView(int page,int position) {
        if (mRVAdapterList != null && (mRVAdapterList.get(position) != null) && (mHasRemoveInsertView)) {
            ChooseIconAdapter chooseIconAdapter = mRVAdapterList.get(position);
            chooseIconAdapter.insertLoadingView(page);
            mHasRemoveInsertView = false;
        }
    }

    /**
     * Resets the flag on any bound page, even one without a footer.
     */
    public synchronized void removeFooterView(int page,int position) {
        if (mRVAdapterList != null && (mRVAdapterList.get(position) != null)) {
            ChooseIconAdapter chooseIconAdapter = mRVAdapterList.get(position);
            chooseIconAdapter.removeFooterView(page);
            mHasRemoveInsertView = true;
        }
    }

    /**
     * Full rebind, which re-registers every visible page under its new position.
     */
    public void setPagerCount(int pagerCount) {
        mPagerCount = pagerCount;
        notifyDataSetChanged();
    }

    public void setRVItemChooseListener(ChooseIconAdapter.OnItemChooseListener listener) {
        mOnItemChooseListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int pointerId);
    }

    public void setListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public static ChooseIconAdapter.OnItemChooseListener getOnItemChooseListener(ViewPagerAdapter adapter) {
        return adapter.mOnItemChooseListener;
    }

    public static OnLoadMoreListener getOnLoadMoreListener(ViewPagerAdapter adapter) {
        return adapter.mOnLoadMoreListener;
    }

    public static int getCachedItemWidth(ViewPagerAdapter adapter) {
        return adapter.mCachedItemWidth;
    }

    public static void setCachedItemWidth(final ViewPagerAdapter viewPagerAdapter, final int width) {
        viewPagerAdapter.mCachedItemWidth = width;
    }

    @Override
    public ViewPagerAdapter.PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_pager_item, parent, false);
        return new ViewPagerAdapter.PagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull PagerViewHolder holder, int position) {
        holder.setIsRecyclable(true);
        // Drops the mapping this holder had at an earlier position, so its adapter and spinner are
        // never reachable under two keys; values().remove removes one matching entry.
        mRVAdapterList.values().remove(holder.getAdapter());
        mLoadingViews.values().remove(holder.loadingView);
        mRVAdapterList.put(position, holder.getAdapter());
        mLoadingViews.put(position, holder.loadingView);
        // The spinner is shown on each bind until setData hides it.
        mLoadingViews.get(position).setVisibility(View.VISIBLE);
    }

    public class PagerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public COUILoadingView loadingView;
        public ChooseIconAdapter chooseAdapter;


        public PagerViewHolder(View itemView) {
            super(itemView);
            mSwipe = itemView.findViewById(R.id.ux_refresh_layout);
            mSwipe.setRefreshStyle(187);
            mSwipe.setCanRefresh(false);
            // Inflated with no parent; setFootView receives the footer as a ViewGroup.
            mSwipe.setFootView((ViewGroup) LayoutInflater.from(itemView.getContext()).inflate(R.layout.srll_footer, null, false));
            recyclerView = itemView.findViewById(R.id.rv_pager_item);
            recyclerView.setNestedScrollingEnabled(true);
            // chooseAdapter has not been created yet at this point; setupRecyclerView attaches the
            // real adapter.
            recyclerView.setAdapter(chooseAdapter);
            loadingView = itemView.findViewById(R.id.pager_loading);
            // 从资源读取item宽度，用于计算Decoration间距
            setCachedItemWidth(ViewPagerAdapter.this, itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.choose_icon_layout_width));
            setupRecyclerView();
        }

        public void setupRecyclerView() {
            SwipeLinearLayoutManager manager = new SwipeLinearLayoutManager(itemView.getContext(), 4);
            manager.setSwipeLayout(mSwipe);
            recyclerView.setLayoutManager(manager);
            chooseAdapter = new ChooseIconAdapter(mSwipe);
            // The load-more listener is read now, so one set later does not reach this holder.
            chooseAdapter.setOnLoadMoreListener(ViewPagerAdapter.getOnLoadMoreListener(ViewPagerAdapter.this));
            if (chooseAdapter != null) {
                chooseAdapter.setOnItemChooseListener(ViewPagerAdapter.getOnItemChooseListener(ViewPagerAdapter.this));
                chooseAdapter.setParentSwipe(mSwipe);
                recyclerView.setAdapter(chooseAdapter);
            }
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@androidx.annotation.NonNull Rect outRect,
                                           @androidx.annotation.NonNull View view,
                                           @androidx.annotation.NonNull RecyclerView parent,
                                           @androidx.annotation.NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    int spanCount = 4;
                    // Splits the space left after four items into twelfths; e.g. width 1080 and
                    // item 200 give (1080 - 800) / 12 = 23, so columns 1 to 3 get offsets 23, 46
                    // and 69.
                    int spacing = (parent.getMeasuredWidth() - ViewPagerAdapter.getCachedItemWidth(ViewPagerAdapter.this) * spanCount) / (spanCount * 3);
                    // Column 0 gets no offset; the others are pushed from the row's start edge.
                    int column = position % spanCount;
                    // 非每行第一个item
                    if (column != 0) {
                        // In right-to-left layouts the offset goes on the right, mirroring the
                        // left-to-right spacing.
                        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                            outRect.right = spacing * column;
                        } else {
                            outRect.left = spacing * column;
                        }
                    }
                }
            });
        }

        public ChooseIconAdapter getAdapter() {
            return chooseAdapter;
        }

    }
}
