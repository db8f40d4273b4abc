package com.android.launcher2.customhomekey;

import android.content.Context;
import android.util.Log;

import com.android.launcher.R;

/**
 * The enum class of homekey mode.
 *
 */
public enum HomekeyMode {
    /**
     * The string id is the value persisted in preferences, so changing it makes stored modes
     * unreadable.
     */
    NORMAL("func-homekey", 1, R.string.home_key_mode_normal),
    UI_CHANGE("func-homekey-ui-change-mode", 2, R.string.home_key_mode_ui_change);

    private final String mStringId;
    private final int mIntId;
    private final int mLabelResId;

    private static final String TAG = "Launcher:HKMd";

    HomekeyMode(String stringId, int intId, int labelResId) {
        mStringId = stringId;
        mIntId = intId;
        mLabelResId = labelResId;
    }

    /**
     * @return mode id by string
     */
    public String getStringId() {
        return mStringId;
    }

    /**
     * @return mode id by integer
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
     * @return HomekeyMode instance
     */
    public static HomekeyMode convertIdToHomekeyMode(String id) {
        for (HomekeyMode mode : HomekeyMode.values()) {
            if (mode.getStringId().equals(id)) {
                return mode;
            }
        }
        Log.e(TAG, "convertToHomekeyMode invalid value: " + id);
        // Returns null for an unknown or null id, so callers must supply a fallback.
        return null;
    }
}
