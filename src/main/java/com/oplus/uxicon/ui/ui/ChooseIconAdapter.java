/*
 * Shows a grid of icon drawables keyed by IconKey, with an optional full-width loading footer
 * after the last icon. setData replaces the lists while mRefreshStartPosition is 0 and appends
 * later pages, storing the new last index there. The touch listener fitted in
 * onAttachedToRecyclerView asks for the next page from that index once the grid is scrolled to it
 * and the finger has moved up. insertLoadingView and removeFooterView add and remove the footer
 * slot. A click keeps one selected icon and reports its key and drawable.
 */
package com.oplus.uxicon.ui.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.util.IconPackDrawables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChooseIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DEFAULT_ICON_SIZE = 150;
    /**
     * onBindViewHolder and onCreateViewHolder compare against the literal 65535 rather than this
     * constant, so the value must not change without them.
     */
    private static final int VIEW_TYPE_FOOTER = 65535;
    private static final int VIEW_TYPE_NORMAL = 0;
    private FooterViewHolder mFootViewHolder;
    private ViewGroup.LayoutParams mFootViewLayoutParams;
    /**
     * Refreshed from the grid's layout manager in isBottom before each use.
     */
    private int mLastVisiblePos;
    /**
     * Y of the last ACTION_MOVE; compared with mYDown to tell the gesture's direction.
     */
    private int mLastY;
    private OnItemChooseListener mListener;
    private ViewPagerAdapter.OnLoadMoreListener mOnLoadMoreListener;
    private UxSelectableView mPreView;
    private UxSelectableView mSelectableView;
    private int mYDown;

    private UxSwipeRefreshLayout mSwipe;
    /**
     * Returns false for every event, so the RecyclerView still scrolls normally; the listener only
     * watches the gesture.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Action values 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE.
            if (action == 0) {
                ChooseIconAdapter chooseIconAdapter = ChooseIconAdapter.this;
                chooseIconAdapter.mYDown = (int) event.getY();
            } else if (action == 1) {
                if (v instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) v;
                    if (ChooseIconAdapter.this.needLoadMore(recyclerView)) {
                        ChooseIconAdapter.this.mOnLoadMoreListener.onLoadMore(ChooseIconAdapter.this.mRefreshStartPosition);
                    }
                }
            } else if (action == 2) {
                ChooseIconAdapter.this.mLastY = (int) event.getY();
            }
            return false;
        }
    };
    /**
     * After the first non-empty setData this is the caller's own map, so later pages are put into
     * that same map.
     */
    private Map<IconPackDrawables.IconKey, Drawable> mData = new HashMap();
    private final Drawable mDefaultDrawable;
    private final List<IconPackDrawables.IconKey> mItems = new ArrayList();
    private final List<Drawable> mDrawables = new ArrayList();
    /**
     * 0 while nothing is loaded, otherwise the index of the last loaded drawable; it is also the
     * position passed to onLoadMore.
     */
    private int mRefreshStartPosition = 0;
    /**
     * True while the footer slot is counted, which makes getItemCount one larger than mDrawables.
     */
    private AtomicBoolean mInsertedOne = new AtomicBoolean(false);
    private int mSpanCount = 4;
    private int mRefreshViewHeight;

    public ChooseIconAdapter(UxSwipeRefreshLayout swipe) {
        this.mSwipe = swipe;
        if (swipe != null) {
            this.mRefreshViewHeight = this.mSwipe.refreshViewHeight;
        }
        // Transparent 150 by 150 placeholder that insertLoadingView appends while a page loads.
        this.mDefaultDrawable = new ColorDrawable(0);
        this.mDefaultDrawable.setBounds(0, 0, 150, 150);
    }

    private boolean isPullUp() {
        // A finger that went up the screen gives a positive difference; e.g. down at 800 and last
        // move at 500 gives 300.
        return this.mYDown - this.mLastY > 0;
    }

    private boolean isFooterPosition(int position) {
        // The footer slot is the one just past the last drawable; e.g. with 48 drawables and the
        // flag set, position 48.
        return this.mInsertedOne.get() && this.mDrawables.size() > 0 && position == this.mDrawables.size();
    }

    private boolean isBottom(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        // mRefreshStartPosition is the last loaded index (size - 1). It counts as the bottom only
        // when it is nonzero and the current last visible position has reached it; e.g. 47 with
        // mLastVisiblePos 47 passes.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers leave mLastVisiblePos at its previous value.
        if (layoutManager instanceof GridLayoutManager) {
            this.mLastVisiblePos = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        int i = this.mRefreshStartPosition;
        if (i == 0 || this.mLastVisiblePos < i) {
            return false;
        }
        return true;
    }

    private boolean needLoadMore(RecyclerView recyclerView) {
        // Both are needed: reaching the bottom by a downward drag does not ask for more.
        return isBottom(recyclerView) && isPullUp();
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        /**
         * replaceSwipe resizes the footer's first child to the swipe layout's refresh height, so
         * it matches the pull-to-refresh view.
         */
        public FooterViewHolder(View itemView, boolean replaceSwipe) {
            super(itemView);
            this.container = (ViewGroup) itemView;
            this.container.setVisibility(View.VISIBLE);
            if (replaceSwipe) {
                ViewGroup swipeLayout = (ViewGroup) this.container.getChildAt(0);
                ViewGroup.LayoutParams lp = swipeLayout.getLayoutParams();
                lp.height = ChooseIconAdapter.this.mRefreshViewHeight;
                swipeLayout.setLayoutParams(lp);
            }
            int footerViewHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_height);
            // -1 is MATCH_PARENT; the footer fills the row width and takes the footer_view_height
            // dimension as its height.
            ChooseIconAdapter.this.mFootViewLayoutParams = new RecyclerView.LayoutParams(-1, footerViewHeight);
            this.container.setLayoutParams(ChooseIconAdapter.this.mFootViewLayoutParams);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public UxSelectableView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.iconView = (UxSelectableView) itemView.findViewById(R.id.iv_selectable_icon);
            this.iconView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clears the current selection first; the view then becomes mPreView, whose
                    // running animations are also cancelled below.
                    if (ChooseIconAdapter.this.mSelectableView != null) {
                        ChooseIconAdapter.this.mSelectableView.setSelected(false);
                        ChooseIconAdapter.this.mPreView = ChooseIconAdapter.this.mSelectableView;
                        ChooseIconAdapter.this.mPreView.invalidate();
                    }
                    if (ChooseIconAdapter.this.mPreView != null) {
                        ChooseIconAdapter.this.mPreView.cancelAppearAnimation();
                        ChooseIconAdapter.this.mPreView.cancelDisappearAnimation();
                        ChooseIconAdapter.this.mPreView.setSelected(false);
                        ChooseIconAdapter.this.mPreView.invalidate();
                    }
                    ChooseIconAdapter.this.mSelectableView = (UxSelectableView) v;
                    ChooseIconAdapter.this.mSelectableView.setSelected(true);
                    ChooseIconAdapter.this.mSelectableView.invalidate();
                    if (ChooseIconAdapter.this.mListener != null) {
                        // getAdapterPosition is negative while the holder is not bound, and the
                        // size checks keep out the footer slot, so only a real icon is reported.
                        int pos = ItemViewHolder.this.getAdapterPosition();
                        if (pos >= 0 && ChooseIconAdapter.this.mItems.size() > pos && ChooseIconAdapter.this.mDrawables.size() > pos) {
                            ChooseIconAdapter.this.mListener.onItemChoose(ChooseIconAdapter.this.mItems.get(pos), ChooseIconAdapter.this.mDrawables.get(pos));
                        }
                    }
                }
            });
        }
    }

    public void setOnItemChooseListener(OnItemChooseListener listener) {
        this.mListener = listener;
    }

    public void setParentSwipe(UxSwipeRefreshLayout swipe) {
        // A null layout is ignored, keeping the previous layout and refresh height.
        if (swipe != null) {
            this.mSwipe = swipe;
            this.mRefreshViewHeight = this.mSwipe.refreshViewHeight;
        }
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setOnTouchListener(this.mOnTouchListener);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The footer can only span a full row when the layout manager is a GridLayoutManager.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            this.mSpanCount = gridLayoutManager.getSpanCount();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                public int getSpanSize(int position) {
                    // The footer takes every column, e.g. all 4 with the default span count; each
                    // icon takes one.
                    if (ChooseIconAdapter.this.isFooterPosition(position)) {
                        return ChooseIconAdapter.this.mSpanCount;
                    }
                    return 1;
                }
            });
            // Read at attach time, when no layout may have run yet; isBottom reads it again before
            // use.
            this.mLastVisiblePos = gridLayoutManager.findLastVisibleItemPosition();
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are marked not recyclable, so bound icon views are not reused for other
        // positions.
        holder.setIsRecyclable(false);
        // The footer has no content to bind.
        if (holder.getItemViewType() == 65535) {
            return;
        }
        if (position < this.mDrawables.size()) {
            Drawable icon = this.mDrawables.get(position);
            if ((holder instanceof ItemViewHolder) && icon != null) {
                ((ItemViewHolder) holder).iconView.setBackground(icon);
            }
        }
    }

    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_NORMAL;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Without a swipe layout even the footer position is built from the normal icon layout.
        if (viewType != 65535 || this.mSwipe == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_icon_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.srll_footer, parent, false);
        this.mFootViewHolder = new FooterViewHolder(itemView, true);
        return this.mFootViewHolder;
    }

    public synchronized void insertLoadingView(int mode) {
        // The placeholder is added as a normal drawable, and the flag then adds the footer slot
        // after it.
        this.mDrawables.add(this.mDrawables.size(), this.mDefaultDrawable);
        this.mInsertedOne.compareAndSet(false, true);
        notifyDataSetChanged();
    }

    public synchronized void removeFooterView(int mode) {
        if (this.mDrawables.size() > 0) {
            // Drops the last drawable, which is the placeholder when no page was appended after
            // insertLoadingView.
            this.mDrawables.remove(this.mDrawables.size() - 1);
            this.mInsertedOne.compareAndSet(true, false);
            notifyDataSetChanged();
        }
    }

    public synchronized void clearData() {
        // Resetting to 0 makes the next setData replace the lists instead of appending.
        this.mRefreshStartPosition = 0;
        this.mData.clear();
        this.mItems.clear();
        this.mDrawables.clear();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        if (this.mInsertedOne.get()) {
            return this.mDrawables.size() + 1;
        }
        return this.mDrawables.size();
    }

    public synchronized void setData(Map<IconPackDrawables.IconKey, Drawable> map) {
        // An empty map changes nothing in either branch. A first page with one item sets this back
        // to 0, so the next page also replaces the lists.
        if (this.mRefreshStartPosition == 0) {
            if (map.size() > 0) {
                this.mData.clear();
                this.mItems.clear();
                this.mDrawables.clear();
                this.mInsertedOne.set(false);
                this.mData = map;
                // mItems and mDrawables are filled from the same map in turn; the click handler
                // reads both at the same index.
                this.mItems.addAll(map.keySet());
                this.mDrawables.addAll(map.values());
                this.mRefreshStartPosition = this.mDrawables.size() - 1;
                notifyDataSetChanged();
            }
        } else if (map.size() > 0) {
            this.mItems.addAll(map.keySet());
            this.mDrawables.addAll(map.values());
            this.mRefreshStartPosition = this.mDrawables.size() - 1;
            this.mData.putAll(map);
            notifyDataSetChanged();
        }
    }

    public interface OnItemChooseListener {
        void onItemChoose(IconPackDrawables.IconKey iconKey, Drawable drawable);
    }

    public void setOnLoadMoreListener(ViewPagerAdapter.OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }
}
