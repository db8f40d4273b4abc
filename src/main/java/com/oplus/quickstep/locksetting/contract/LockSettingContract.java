/*
 * Declares the model-view-presenter split for the lock settings screen. The model fetches app data
 * and icons and reports back through listener callbacks, and the view renders switches, categories
 * and the loading state. The presenter sits between them and keeps the app entries, a maximum show
 * count and the saved state of the memory info and phone manager entrance switches.
 */
package com.oplus.quickstep.locksetting.contract;

import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUISwitchPreference;

import java.util.ArrayList;

public interface LockSettingContract {

    interface Model {
        void fetchData(LockSettingModel.OnFetchDataResultListener listener);
        void onDestroy();
        /**
         * Icons are requested per entry by its package-user string together with the activity
         * info, and are delivered through the listener.
         */
        void loadApplicationIcon(LockSettingModel.OnIconLoadListener listener,
                                 final String packageFormatString,
                                 final LauncherActivityInfo launcherActivityInfo);
    }

    interface View {
        void updatePhoneManagerEntranceSwitch(boolean isChecked);

        void updateMemoryInfoSwitch(boolean isChecked);

        void enterPowerSaveMode(boolean isPowerSaveMode);

        void updatePreferenceTitleCount(boolean addSelectedApp);

        void initPreferences(ArrayList<AppEntry> appEntries);

        void showLoadingView(boolean show);

        void removePreference(COUISwitchPreference pref);

        COUISwitchPreference createNewSwitchPreference(String format, CharSequence title);

        /**
         * Callback through which the presenter's loadIcon hands a loaded drawable back to the
         * view.
         */
        interface OnIconLoadedListener {
            void onIconLoaded(Drawable drawable);
        }

        void showUnLockedCategory(boolean visible);
        void showLockedCategory(boolean visible);
        void showBottomDivider(boolean visible);

    }

    interface Presenter {
        void loadIcon(String packageFormatString, View.OnIconLoadedListener listener);

        boolean updateEntry(String packageFormatString, boolean locked);

        void onDestroy();

        void addPackageEntry(AppEntry appEntry);

        void clearPackageEntry();

        int getMaxShowCount();

        void setMaxShowCount(int count);

        void updateInterestedApps();
        void setMemoryInfoSwitch();

        void setPhoneManagerEntranceSwitch();

        boolean saveMemoryInfoSwitch(boolean memoryInfoSwitch);

        boolean savePhoneManagerEntranceSwitch(boolean phoneManagerEntranceSwitch);

        /**
         * Lets the view ask, for each preference, whether its icon has already been loaded.
         */
        boolean isIconLoaded(Preference pref);
    }
}
