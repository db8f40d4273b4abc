/*
 * Adapter for selected apps. Each row shows a title with its icon above it and a check image whose
 * drawable comes from the current theme. The theme is read when a row holder is created, not when
 * it binds, so call onThemeSwitch before rows are first created; existing holders keep their old
 * check image. Taps report the bound position to an optional listener.
 */
package com.android.launcher2.adapter;

import XTLibrary.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher2.ApplicationInfo;
import com.android.launcher2.theme.LauncherThemeInfo;

import java.util.ArrayList;

public class SelectAppsAdapter extends RecyclerView.Adapter<SelectAppsAdapter.TwSelectAppsHolder>
{
    private Context context;
    /**
     * The initial empty list is replaced by the constructor argument, which is held by reference
     * and must not be null for getItemCount.
     */
    private ArrayList<ApplicationInfo> mSelectAppsList=new  ArrayList<>();
    private OnSelectItemClickListener onSelectItemClickListener;
    private OnSelectItemLongClickListener onSelectItemLongClickListener;

    public SelectAppsAdapter(Context context, ArrayList<ApplicationInfo> mSelectAppsList){
        this.context = context;
        this.mSelectAppsList = mSelectAppsList;
    }

    @Override
    public TwSelectAppsHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        return new TwSelectAppsHolder(LayoutInflater.from(context).inflate(R.layout.item_select_app, parent, false));
    }

    @Override
    public void onBindViewHolder(TwSelectAppsHolder twSelectAppsHolder, final int position) {
        // Any error while binding the title or icon is printed and the row is left partly bound.
        // The click listener below is still attached.
        try {
            twSelectAppsHolder.mSelectApp.setText(mSelectAppsList.get(position).getTitle());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mSelectAppsList.get(position).getIconBitmap());
            twSelectAppsHolder.mSelectApp.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is read at bind time, and the position is captured then, so the reported
        // index can lag if items move without a rebind.
        if (null != onSelectItemClickListener){
            twSelectAppsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectItemClickListener.onSelectItemClickListener(position);
                }
            });
        }

    }
    @Override
    public int getItemCount() {
        return mSelectAppsList.size();
    }

    class TwSelectAppsHolder extends RecyclerView.ViewHolder{
        private TextView mSelectApp;
        private ImageView iv_check;

        public TwSelectAppsHolder(View itemView) {
            super(itemView);
            mSelectApp = (TextView)itemView.findViewById(R.id.select_app);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            // A null theme leaves whatever drawable the layout gives the check view.
            if (launcherThemeInfo != null) {
                iv_check.setImageDrawable(launcherThemeInfo.customAppViewPlugin.itemCheckTip);
            }
        }
    }

    public void setOnSelectItemClickListener(OnSelectItemClickListener onSelectItemClickListener) {
        this.onSelectItemClickListener = onSelectItemClickListener;
    }

    public void setOnSelectItemLongClickListener(OnSelectItemLongClickListener onSelectItemLongClickListener){
        this.onSelectItemLongClickListener = onSelectItemLongClickListener;
    }

    public interface OnSelectItemClickListener{
            public void onSelectItemClickListener(int position);
    }

    public interface OnSelectItemLongClickListener{
        public void onSelectItemLongClickListener(int position);
    }

    /**
     * Set by onThemeSwitch and read only in the holder constructor.
     */
    private LauncherThemeInfo launcherThemeInfo;

    /**
     * Only stores the theme; no rows are rebound or recreated, so visible rows keep their previous
     * check image.
     */
    public void onThemeSwitch(LauncherThemeInfo info) {
        this.launcherThemeInfo = info;
    }
}
