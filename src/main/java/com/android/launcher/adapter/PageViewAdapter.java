/*
 * Backs a grid with a list of AppInfo. getView reuses or inflates the item layout, then fills the
 * icon and the title by item kind. LauncherInfo items show their own icon and title; any other
 * item is cast to GameInfo and shows a fixed icon with the game name. setDowningList swaps in the
 * positions to dim and refreshes the grid.
 */
package com.android.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher.model.AppInfo;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.LauncherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one pager page: installed apps with icon and title, games by name; positions being
 * downloaded are dimmed.
 */
public class PageViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppInfo> data;
    /**
     * Positions of items to dim, not ids; null until it is set, which leaves every item fully
     * opaque.
     */
    private ArrayList<Integer> downingList;

    public PageViewAdapter(Context context, List<AppInfo> data) {
        this.context = context;
        this.data = data;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public void setDowningList(ArrayList<Integer> downingList) {
        this.downingList = downingList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position, not the item, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view has the same layout, so both child views are found again and every field
        // is reset.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_launcher_app, parent, false);
        ImageView icon = view.findViewById(R.id.app_icon);
        TextView title = view.findViewById(R.id.app_title);
        AppInfo info = data.get(position);
        if (info instanceof LauncherInfo) {
            icon.setImageDrawable(((LauncherInfo) info).getAppicon());
            title.setText(((LauncherInfo) info).getApptitle());
        } else {
            icon.setImageResource(R.mipmap.computer);
            title.setText(((GameInfo) info).getGameName());
        }
        // Alpha is set on every bind, so a recycled view that was dimmed for another position
        // returns to 1. contains boxes the int, so it matches Integer elements by value.
        view.setAlpha(downingList != null && downingList.contains(position) ? 0.5f : 1f);
        return view;
    }
}
