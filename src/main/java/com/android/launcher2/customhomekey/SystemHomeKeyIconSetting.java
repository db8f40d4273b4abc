/*
 * Enumerates the three states of the system home-key icon. Each state carries a string id
 * persisted in preferences, an integer id, and a label resource resolved through the context's
 * resources. convertIdToSystemHomeKeyIconSetting maps a stored string id back to its constant.
 */
package com.android.launcher2.customhomekey;

import android.content.Context;
import android.util.Log;

import com.android.launcher.R;

/**
 * The list of states for SystemHomeKeyIcon.
 *
 */
public enum SystemHomeKeyIconSetting {
    NORMAL("system-home-key-icon-normal", 1, R.string.system_home_key_icon_setting_normal),
    INVISIBLE("system-home-key-icon-invisible", 2, R.string.system_home_key_icon_setting_invisible),
    DISABLE("system-home-key-icon-disable", 3, R.string.system_home_key_icon_setting_disable);

    /**
     * Value written under the icon-setting preference key and matched when converting back.
     */
    private final String mStringId;
    private final int mIntId;
    private final int mLabelResId;

    private static final String TAG = "Launcher:SHKIS";

    SystemHomeKeyIconSetting(String stringId, int intId, int labelResId) {
        mStringId = stringId;
        mIntId = intId;
        mLabelResId = labelResId;
    }

    /**
     * @return SystemHomeKeyIconSetting id by string
     */
    public String getStringId() {
        return mStringId;
    }

    /**
     * @return SystemHomeKeyIconSetting id by integer
     */
    public int getIntId() {
        return mIntId;
    }

    /**
     * @param context Context instance
     * @return label
     */
    public String getLabel(Context context) {
        return context.getResources().getString(mLabelResId);
    }

    /**
     * @param id Mode ID as string
     * @return SystemHomeKeyIconSetting instance
     */
    public static SystemHomeKeyIconSetting convertIdToSystemHomeKeyIconSetting(String id) {
        // Linear match on the string id; an unknown or null id returns null, which loadSettings
        // replaces with the default setting.
        for (SystemHomeKeyIconSetting systemHomeKeyIconSettings :
            SystemHomeKeyIconSetting.values()) {
            if (systemHomeKeyIconSettings.getStringId().equals(id)) {
                return systemHomeKeyIconSettings;
            }
        }
        Log.e(TAG, "convertToSystemHomeKeyIconSetting invalid value: " + id);
        return null;
    }
}
