/*
 * Binds the tablet upgrade-settings layout, whose root is itself the top-tips view and which
 * exposes no child views. inflate builds the layout detached, optionally adds it to the parent and
 * passes it to bind, which only checks for null and casts.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.guide.tabletupgrade.TabletSettingUpgradeTopTips;
import com.android.launcher3.R;

public final class PrefTabletLayoutUpgradeSettingsBinding {
    private final TabletSettingUpgradeTopTips rootView;

    private PrefTabletLayoutUpgradeSettingsBinding(TabletSettingUpgradeTopTips tabletSettingUpgradeTopTips) {
        this.rootView = tabletSettingUpgradeTopTips;
    }

    public static PrefTabletLayoutUpgradeSettingsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return this.rootView;
    }

    public static PrefTabletLayoutUpgradeSettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Detached inflation keeps the returned view as the layout root, which is what bind casts.
        // A true attachToParent with a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(R.layout.pref_tablet_layout_upgrade_settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public TabletSettingUpgradeTopTips getRootView() {
        return this.rootView;
    }

    public static PrefTabletLayoutUpgradeSettingsBinding bind(View view) {
        if (view != null) {
            return new PrefTabletLayoutUpgradeSettingsBinding((TabletSettingUpgradeTopTips) view);
        }
        // Thrown for a null argument. A non-null root of another type fails earlier, at the cast,
        // with ClassCastException.
        throw new NullPointerException("rootView");
    }
}
