/*
 * Adapter for apps not yet selected. Each row is one TextView showing the app title with its icon
 * drawn above it. A tap reports the row's position to an optional listener, which is read at bind
 * time. The caller's list is kept by reference, and a null list yields zero rows.
 */
package com.android.launcher2.adapter;

import XTLibrary.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher2.ApplicationInfo;

import java.util.ArrayList;

public class NotSelectAppsAdapter extends RecyclerView.Adapter<NotSelectAppsAdapter.TwNotSelectAppsHolder> {
    private Context context;
    private OnNotSelectItemClickListener onNotSelectItemClickListener;
    /**
     * The initial empty list is replaced by the constructor argument, which may be null because
     * getItemCount checks for it.
     */
    private ArrayList<ApplicationInfo> mNotSelectAppsList = new ArrayList<>();

    public NotSelectAppsAdapter(Context context, ArrayList<ApplicationInfo> mNotSelectAppsList) {
        this.context = context;
        this.mNotSelectAppsList = mNotSelectAppsList;
    }

    @Override
    public TwNotSelectAppsHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        return new TwNotSelectAppsHolder(LayoutInflater.from(context).inflate(R.layout.item_not_select_app, parent, false));
    }

    @Override
    public void onBindViewHolder(TwNotSelectAppsHolder twNotSelectAppsHolder, final int position) {
        ApplicationInfo info = mNotSelectAppsList.get(position);
        for (int i = 0; i < mNotSelectAppsList.size(); i++) {
            Drawable select_drawable = new BitmapDrawable(info.getIconBitmap());
            // Drawables are passed as left, top, right, bottom, so the icon sits above the title
            // at its intrinsic size.
            twNotSelectAppsHolder.mNotSelectApp.setCompoundDrawablesWithIntrinsicBounds(null, select_drawable, null, null);
            twNotSelectAppsHolder.mNotSelectApp.setText(info.getTitle());
        }
        // With no listener set at bind time, the row gets no click handler. The position passed
        // back is the one captured at bind time.
        if (null != onNotSelectItemClickListener) {
            twNotSelectAppsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNotSelectItemClickListener.onNotSelectItemClick(position);
                }
            });
        }

    }
    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called with it.
        return mNotSelectAppsList != null ? mNotSelectAppsList.size() : 0;
    }

    class TwNotSelectAppsHolder extends RecyclerView.ViewHolder {
        private TextView mNotSelectApp;

        public TwNotSelectAppsHolder(View itemView) {
            super(itemView);
            mNotSelectApp = (TextView) itemView.findViewById(R.id.not_select_app);
        }
    }

    public void setOnNotSelectItemClickListener(OnNotSelectItemClickListener onNotSelectItemClickListener) {
        this.onNotSelectItemClickListener = onNotSelectItemClickListener;
    }

    public interface OnNotSelectItemClickListener {
        public void onNotSelectItemClick(int position);
    }
}
