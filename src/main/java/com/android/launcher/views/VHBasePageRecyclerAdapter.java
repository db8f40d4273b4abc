/*
 * Pages a flat list across a RecyclerView: each adapter position is a page view holding a fixed
 * number of item slots, and slot i on page p shows element p times the page size plus i.
 * Subclasses supply the page and item layouts and the binding code. onCreateViewHolder fills each
 * page with slot views, and onBindViewHolder binds or hides each slot and wires the click,
 * selection and long-press callbacks. The selection state is shared across all pages through the
 * last-selected fields.
 */
package com.android.launcher.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

public abstract class VHBasePageRecyclerAdapter<T>
        extends RecyclerView.Adapter<BasePageItemViewHolder> {

    private static final String TAG = "VHBasePageRecyclerAdapter";

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Backing list, which may be null; every size helper treats null as empty rather than
     * throwing.
     */
    protected ArrayList<T> mData;
    protected OnItemSelectedListener<T> mItemSelectedListener;
    protected OnItemClickListener<T> mItemClickListener;
    protected OnItemLongClickListener<T> mItemLongClickListener;
    /**
     * When true, slots past the end of the data stay visible and go through the four-argument
     * bindData with null data, and getData reduces the page index modulo the page count.
     */
    protected boolean mEmptyDataEnable;
    /**
     * Slot count per page; it must be positive, since the size arithmetic divides by it.
     */
    private int mItemCountOnePage;
    protected boolean DEBUG_ENABLE = false;

    /**
     * Page and slot of the last selection, -1 when there is none; a repeat click on the same pair
     * does not fire the selection listener again.
     */
    private int mLastSelectedPageIndex = -1;
    private int mLastSelectedItemIndex = -1;
    /**
     * View whose selectable part is currently marked selected; null until the first selection.
     */
    private View mLastSelectedView;

    private int mBrightTintColor;
    private int mDarkTintColor;

    public VHBasePageRecyclerAdapter(Context context, ArrayList<T> data,
            int itemCountOnePage) {
        mContext = context;
        mData = data;
        mItemCountOnePage = itemCountOnePage;
        // Without a context no inflater is made, so creating view holders needs a non-null
        // context.
        mInflater = mContext != null ? LayoutInflater.from(mContext) : null;
        mBrightTintColor = mContext != null ? mContext.getColor(R.color.toggle_bar_normal_color_bright) : 0;
        mDarkTintColor = mContext != null ? mContext.getColor(R.color.toggle_bar_normal_color_dark) : 0;
    }

    public abstract void bindData(View itemView, T data);

    /**
     * Called instead of the two-argument form when mEmptyDataEnable is set, with null data for
     * empty slots; it does nothing by default.
     */
    public void bindData(View itemView, T data, int index, int pagePos) {
    }

    public abstract int getItemLayoutId();

    public abstract int getPageItemLayoutId();

    /**
     * Also receives the previously selected view, which is null before the first selection.
     */
    public abstract View getSelectableView(View itemView);

    public int getDataSize() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Rounds up: 10 items at 4 per page give 10/4+1 = 3 pages. Unlike getItemCount, null or empty
     * data yields 1, so the modulo in getData never divides by zero.
     */
    public int getDataPageCount() {
        return mData != null && mData.size() > 0 ?
                (mData.size() % mItemCountOnePage == 0 ? mData.size() / mItemCountOnePage : mData.size() / mItemCountOnePage + 1)
                : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Same rounding as getDataPageCount, but empty data gives 0/n = 0 pages, so nothing is
        // shown.
        return mData != null ? (mData.size() % mItemCountOnePage == 0 ? mData.size() / mItemCountOnePage
                : mData.size() / mItemCountOnePage + 1)
                : 0;
    }

    public void setItemClickListener(OnItemClickListener<T> l) {
        mItemClickListener = l;
    }

    public abstract boolean supportLongPressed();

    /**
     * Rebinds every page; the last-selection indices are not reset here.
     */
    public void setData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public BasePageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The page root must be a VHRecyclerPageItemLayout, and each page gets one item view per
        // slot attached to it; a zero or negative item layout id leaves the page without slot
        // views.
        if (getPageItemLayoutId() == 0) {
            throw new RuntimeException("must defined a valid page item layout!");
        }
        BasePageItemViewHolder viewHolder = new BasePageItemViewHolder(
                mInflater.inflate(getPageItemLayoutId(), parent, false),
                mItemCountOnePage);

        if (!(viewHolder.itemView instanceof VHRecyclerPageItemLayout)) {
            throw new RuntimeException(
                    "page item layout must use VHRecyclerPageItemLayout! viewHolder.itemView = " +
                            viewHolder.itemView);
        }

        if (getItemLayoutId() > 0) {
            for (int i = 0; i < mItemCountOnePage; i++) {
                mInflater.inflate(getItemLayoutId(), (ViewGroup) viewHolder.itemView, true);
            }
        } else {
            LogUtils.i(TAG, "onCreateViewHolder, no item layout!");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BasePageItemViewHolder holder, final int position) {
        VHRecyclerPageItemLayout pageView = (VHRecyclerPageItemLayout) holder.itemView;
        // Only a lone first page that holds all the data, such as 3 items at 4 per page, lets the
        // page layout skip invisible slots; with 5 items, both pages keep their hidden slots.
        pageView.setIgnoreInvisibleChildWhenLayout(position == 0 && getDataSize() <= mItemCountOnePage);
        for (int i = 0; i < mItemCountOnePage; i++) {
            View childView = holder.getItem(i);
            final T data = getData(position, i);
            // A missing slot view stops binding of the remaining slots on this page.
            if (childView == null) {
                LogUtils.d(TAG,
                        "onBindViewHolder, childView is null. " + "pos = " + position
                                + ". index = " + i + ", count = " + mItemCountOnePage);
                return;
            }
            // Without mEmptyDataEnable, slots past the end of the data are set INVISIBLE rather
            // than bound.
            if (data == null && !mEmptyDataEnable) {
                LogUtils.d(TAG,
                        "onBindViewHolder, no data! " + "pos = " + position
                                + ". index = " + i
                                + ", size = " + getDataSize());
                childView.setVisibility(View.INVISIBLE);
            } else {
                childView.setVisibility(View.VISIBLE);
                final int finalI = i;
                if (mEmptyDataEnable) {
                    bindData(childView, data, i, position);
                } else {
                    bindData(childView, data);
                }
                if (mItemClickListener != null) {
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.onItemClick(v, position, finalI, data);
                            if (mItemSelectedListener != null) {
                                // A click on the already selected page and slot only reports the
                                // click. Otherwise the new pair is stored, the listener runs, and
                                // the selected state moves from the old view's selectable part to
                                // the new one's.
                                if (mLastSelectedPageIndex == position && mLastSelectedItemIndex == finalI) {

                                } else {
                                    mLastSelectedPageIndex = position;
                                    mLastSelectedItemIndex = finalI;
                                    mItemSelectedListener.onItemSelected(v, position, finalI, data);
                                    // When the clicked view object is the same one, its selected
                                    // state is left as it is.
                                    if (mLastSelectedView != v) {
                                        View selectableActivatedView = getSelectableView(v);

                                        if (selectableActivatedView != null) {
                                            selectableActivatedView.setSelected(true);
                                        }

                                        View lastSelectableView = getSelectableView(mLastSelectedView);

                                        if (lastSelectableView != null) {
                                            lastSelectableView.setSelected(false);
                                        }
                                        mLastSelectedView = v;
                                    }
                                }
                            }
                        }
                    });
                }
                // The long-click listener is set only when the subclass supports long press and a
                // listener exists. Returning false reports the long press as not consumed.
                if (supportLongPressed()) {
                    if (mItemLongClickListener != null) {
                        childView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (mItemLongClickListener != null) {
                                    mItemLongClickListener.onLongClick(v, data);
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Maps a page and slot to a list index: page 2, slot 1 at 4 per page reads element 9. An index
     * at or past the size gives null, as does empty data.
     */
    private T getData(int pos, int slotIndex) {
        T result = null;
        int dataSize = getDataSize();
        if (dataSize > 0) {
            int index = mEmptyDataEnable ? pos % getDataPageCount() : pos;
            int itemPos = index * mItemCountOnePage + slotIndex;
            if (itemPos < dataSize) {
                result = mData.get(itemPos);
            }
        }
        return result;
    }

    /**
     * Clears only the stored indices, so the next click on any slot fires onItemSelected again;
     * mLastSelectedView and the views' selected states are untouched.
     */
    public void recycle() {
        mLastSelectedPageIndex = -1;
        mLastSelectedItemIndex = -1;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View sender, int pagePos, int idxInPage, T data);
    }

    public interface OnItemLongClickListener<T> {
        void onLongClick(View v, T data);
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(View sender, int pagePos, int idxInPage, T data);
    }
}
