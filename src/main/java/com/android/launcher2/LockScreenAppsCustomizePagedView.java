/*
 * Shows app titles in a grid for choosing a lock-screen shortcut. A caller sets the system setting
 * key to fill and the LockScreenModeSetting to return to, then supplies the apps. A tap writes the
 * tapped app's flattened component name under that key and hands control back to the slots.
 */
package com.android.launcher2;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The lock-screen app picker: shows the apps and puts the one tapped into the slot being set (its
 * system setting), then goes back to the slots.
 */
public class LockScreenAppsCustomizePagedView extends GridView implements AdapterView.OnItemClickListener {
    private LockScreenModeSetting mLockScreenModeSetting;
    private String mAppComponentNameItem;
    /**
     * Kept in the same order as the adapter's titles, so a tap position indexes it directly.
     */
    private final ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();

    public LockScreenAppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setLockScreenModeSetting(LockScreenModeSetting lockScreenModeSetting) {
        mLockScreenModeSetting = lockScreenModeSetting;
    }

    public void setAppComponentNameItem(String appComponentNameItem) {
        mAppComponentNameItem = appComponentNameItem;
    }

    public void setApps(ArrayList<ApplicationInfo> apps) {
        // Copies the caller's list, so later changes to that list cannot shift positions.
        mApps.clear();
        mApps.addAll(apps);
        ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
        for (ApplicationInfo info : mApps) {
            titles.add(info.title);
        }
        setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setAppComponentNameItem and setLockScreenModeSetting must both have been called first;
        // writing a system setting needs the WRITE_SETTINGS permission.
        Settings.System.putString(getContext().getContentResolver(), mAppComponentNameItem,
                mApps.get(position).componentName.flattenToString());
        mLockScreenModeSetting.showItemImageView();
    }
}
