/*
 * Base RecyclerView adapter over an ArrayList; subclasses supply only an item layout id and a
 * bindData routine. onCreateViewHolder inflates that layout into a plain ItemViewHolder.
 * onBindViewHolder fetches the item through getData, delegates binding, and then attaches a click
 * listener that reports the view, position and item. The list is stored by reference rather than
 * copied, so changes made to it by the caller show up here.
 */
package com.android.launcher.folder.recommend.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class VHBaseNoPageRecyclerAdapter<T> extends RecyclerView.Adapter<VHBaseNoPageRecyclerAdapter.ItemViewHolder> {
    private static String TAG = VHBaseNoPageRecyclerAdapter.class.getSimpleName();
    protected LayoutInflater mInflater;
    protected ArrayList<T> mData;
    protected OnItemClickListener<T> mItemClickListener;

    public VHBaseNoPageRecyclerAdapter(Context context, ArrayList<T> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * 根据列表中的索引，获取列表中对应的数据
     *
     * @param position items中的索引值
     */
    public T getData(int position) {
        // A position at or past the end returns null instead of throwing. A negative position is
        // not checked here and still reaches ArrayList.get.
        if (position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public ItemViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        ItemViewHolder itemHolder = new ItemViewHolder(mInflater.inflate(getItemLayoutId(), parent, false));
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final T data = getData(position);
        bindData(holder.itemView, data, position);
        // The click listener is attached only when both the listener and the item are non-null. A
        // listener set later takes effect only on items bound after that.
        if (mItemClickListener != null && data != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is checked again at click time, so clearing the listener with
                    // setItemClickListener(null) stops reports from views already bound.
                    if (mItemClickListener != null) {
                        // Position and data are the values captured when the holder was bound.
                        mItemClickListener.onItemClick(v, position, data);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }


    /**
     * 获取listItem的layout ID
     *
     * @return items的layout ID
     */
    public abstract int getItemLayoutId();

    /**
     * 绑定item数据
     *
     * @param itemView 初始化好item的view
     * @param data     数据
     * @param position items的索引
     */
    public abstract void bindData(View itemView, T data, int position);
}
