/*
 * Feeds a list of menu items to an AdapterView. Each row is inflated from dialog_app_menu_item, or
 * a recycled row is reused, and then filled with the item's icon and name.
 */
package com.velvera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.R;

import java.util.ArrayList;

/** The grid of a menu dialog: one icon and name per item; an item's id is its position. */
public class LauncherDialogMenuListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<LauncherDialogMenuItem> mItems;

    public LauncherDialogMenuListAdapter(Context context, ArrayList<LauncherDialogMenuItem> items) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount gives 0. A given list is kept by
        // reference, so the caller's later changes show after notifyDataSetChanged.
        mItems = items == null ? new ArrayList<LauncherDialogMenuItem>() : items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LauncherDialogMenuItem getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.dialog_app_menu_item, parent, false);
        LauncherDialogMenuItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getIconId());
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        return view;
    }
}
