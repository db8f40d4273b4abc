/*
 * Adapts a list of ResolveInfo entries to a grid; each cell shows the entry's icon and label as
 * loaded through the package manager.
 */
package com.android.launcher.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.R;

import java.util.List;

/**
 * Grid of the system tools folder.
 */
public class SystemAppAdapter extends BaseAdapter {
    private final Context context;
    private final List<ResolveInfo> apps;

    public SystemAppAdapter(Context context, List<ResolveInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing here.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_launcher_app, parent, false);
        // The icon and the label are loaded again on every bind, recycled views included, each
        // through the package manager.
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = apps.get(position);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) view.findViewById(R.id.app_title)).setText(info.loadLabel(pm));
        return view;
    }
}
