package com.android.launcher3.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.views.ActivityContext;

/**
 * Adapter of the all apps lists: turns the {@link AdapterItem}s of an
 * {@link AlphabeticalAppsList} into views, one view type per kind of item.
 */
public abstract class BaseAllAppsAdapter<T extends Context & ActivityContext>
        extends RecyclerView.Adapter<BaseAllAppsAdapter.ViewHolder> {

    /** View holder of any all apps item view. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /** One row of an all apps list: an app, a section header, a divider, ... */
    public static class AdapterItem {
        public final int viewType;
        public int position;
        public String sectionName = "";
        public AppInfo itemInfo;
        public int rowIndex;
        public int rowAppIndex;

        public AdapterItem(int viewType) {
            this.viewType = viewType;
        }

        /** An app item at {@code pos} in section {@code sectionName}. */
        public static AdapterItem asApp(int pos, String sectionName, AppInfo appInfo) {
            AdapterItem item = new AdapterItem(VIEW_TYPE_ICON);
            item.position = pos;
            item.sectionName = sectionName;
            item.itemInfo = appInfo;
            return item;
        }
    }

    /** An item of the category view: a named category of apps. */
    public static class CategoryAdapterItem extends AdapterItem {
        public final String categoryName;

        public CategoryAdapterItem(int viewType, String categoryName) {
            super(viewType);
            this.categoryName = categoryName;
        }
    }

    public static final int VIEW_TYPE_ICON = 1 << 1;

    protected final T mActivityContext;
    protected final LayoutInflater mLayoutInflater;
    protected AlphabeticalAppsList<T> mApps;
    protected final BaseAdapterProvider[] mAdapterProviders;

    public BaseAllAppsAdapter(T activityContext, LayoutInflater inflater,
            AlphabeticalAppsList<T> apps, BaseAdapterProvider[] adapterProviders) {
        mActivityContext = activityContext;
        mLayoutInflater = inflater;
        mApps = apps;
        mAdapterProviders = adapterProviders;
    }
}
