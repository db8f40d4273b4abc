/*
 * Holds a page row view and returns its child views by position, but only for positions below the
 * item count given at construction.
 */
package com.android.launcher.views;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.basecommon.log.LogUtils;

public class BasePageItemViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "BasePageItemViewHolder";
    private int mItemCount;

    public BasePageItemViewHolder(@NonNull View itemView, int count) {
        super(itemView);
        mItemCount = count;
    }

    /**
     * Returns null when itemView is not a ViewGroup or when index is not below mItemCount. An
     * index below the count but past the real children also yields null from getChildAt.
     */
    public View getItem(int index) {
        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            if (index < mItemCount) {
                return viewGroup.getChildAt(index);
            }
            LogUtils.w(TAG, "getItem, index out of change! index = " + index + ", mItemCount = " + mItemCount);
            return null;
        }
        return null;
    }


}
