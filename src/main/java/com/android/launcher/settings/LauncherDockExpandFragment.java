/*
 * Shows a settings screen for the dock expand option: an introduction preference with a looping
 * animation, and a switch whose state is stored through TaskbarSettingsConfig. On creation the
 * stored state is read first, then the two preferences are looked up and the switch is checked
 * from that state. Each click on the switch flips the cached flag and writes it back to the
 * config. On destroy the introduction preference stops its animation and both preference
 * references are dropped.
 */
package com.android.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ClickUtils;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Objects;

public class LauncherDockExpandFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /** The dock expand switch is on until the user turns it off. */
    public static final boolean DOCK_EXPAND_DEFAULT_VALUE = true;
    private static final String KEY_LAUNCHER_DOCK_EXPAND_SP = "key_launcher_dock_expand";
    private static final String TAG = "LauncherDockExpandFragment";
    private static final String KEY_LAUNCHER_DOCK_EXPAND_SWITCH = "key_launcher_dock_expand_switch";

    private LauncherDockExpandPreference mLauncherDockExpandPreference;
    private COUISwitchPreference mDockExpandSwitch;
    private boolean mDockExpandSwitchState;
    private TaskbarSettingsConfig mTaskbarSettingsConfig;

    /**
     * Caches the config instance that the click handlers use later, and reads the current
     * expand-area setting into mDockExpandSwitchState.
     */
    private void initIconExpandAreaChoice(Context context) {
        mTaskbarSettingsConfig = TaskbarSettingsConfig.get(context);
        mDockExpandSwitchState = mTaskbarSettingsConfig.isTaskbarExpandAreaSettingEnable();
    }

    /**
     * Needs mDockExpandSwitchState to be loaded already, since the switch is checked from it. The
     * keys must match those declared in launcher_dock_expand_settings.
     */
    private void initPreference() {
        mLauncherDockExpandPreference = (LauncherDockExpandPreference)
                findPreference(KEY_LAUNCHER_DOCK_EXPAND_SP);
        mDockExpandSwitch = (COUISwitchPreference) findPreference(KEY_LAUNCHER_DOCK_EXPAND_SWITCH);
        mDockExpandSwitch.setOnPreferenceClickListener(this);
        mDockExpandSwitch.setChecked(mDockExpandSwitchState);
    }

    /**
     * Returns no extras, so default ViewModel factories for this fragment receive no creation
     * extras from it.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public String getTitle() {
        return getActivity().getTitle().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPreference; otherwise the switch would be checked from the field's
        // default of false.
        initIconExpandAreaChoice(getContext());
        initPreference();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, @NonNull View v,
            @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState,
            @Nullable String rootKey) {
        addPreferencesFromResource(R.xml.launcher_dock_expand_settings);
    }

    @Override
    public void onDestroy() {
        // Cancels the introduction animation before the reference is cleared.
        if (mLauncherDockExpandPreference != null) {
            mLauncherDockExpandPreference.destroy();
        }
        mLauncherDockExpandPreference = null;
        mDockExpandSwitch = null;
        super.onDestroy();
    }

    /**
     * The new state comes from flipping the cached flag, not from reading the switch: with a
     * stored true, one click writes false to the config. Returns true only for the switch key,
     * which marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (Objects.equals(preference.getKey(), KEY_LAUNCHER_DOCK_EXPAND_SWITCH)) {
            mDockExpandSwitchState = !mDockExpandSwitchState;
            if (mTaskbarSettingsConfig != null) {
                mTaskbarSettingsConfig.setTaskbarExpandAreaSettingEnable(mDockExpandSwitchState);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the same switch key as onPreferenceClick. It flips the cached flag and writes it to
     * the config when one is present; any other key returns false.
     */
    @Override
    public boolean onPreferenceTreeClick(@NonNull Preference preference) {
        ClickUtils.clickable();
        if (preference == null) {
            LogUtils.d(TAG, "onPreferenceTreeClick, preference == null, return");
            return false;
        }
        boolean ret = false;
        switch (preference.getKey()) {
            case KEY_LAUNCHER_DOCK_EXPAND_SWITCH:
                mDockExpandSwitchState = !mDockExpandSwitchState;
                if (mTaskbarSettingsConfig != null) {
                    mTaskbarSettingsConfig.setTaskbarExpandAreaSettingEnable(mDockExpandSwitchState);
                }
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

}
