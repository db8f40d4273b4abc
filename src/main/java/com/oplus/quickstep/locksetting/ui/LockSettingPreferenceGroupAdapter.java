/*
 * Preference list adapter that adds no behaviour to HighlightablePreferenceGroupAdapter: the
 * constructor passes its three arguments straight to the parent, and updateBackground only calls
 * the parent version.
 */
package com.oplus.quickstep.locksetting.ui;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.android.launcher.settings.HighlightablePreferenceGroupAdapter;

public class LockSettingPreferenceGroupAdapter extends HighlightablePreferenceGroupAdapter {
    public LockSettingPreferenceGroupAdapter(PreferenceGroup preferenceGroup,
            String preferenceTreeKey, boolean hasEntrySpanKey) {
        super(preferenceGroup, preferenceTreeKey, hasEntrySpanKey);
    }

    /**
     * Same result as the parent; row background changes for this screen belong here.
     */
    @Override
    public void updateBackground(PreferenceViewHolder holder, int position) {
        super.updateBackground(holder, position);
    }
}
