/*
 * Reads and writes the privacy-policy and terms versions each user agreed to, in one private
 * SharedPreferences file, keying each value by a fixed prefix joined to the user id.
 */
package com.tortafen.api.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    public static final String PREFS_NAME_COMMON_SETTINGS = "NAVIKING_API_SDK_SETTINGS";

    public static SharedPreferences getSharedPreferences(Context ctx, String prefName) {
        // MODE_PRIVATE limits the file to this app.
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPreferencesEdit( Context ctx, String prefName ) {
        SharedPreferences sp = getSharedPreferences(ctx, prefName);
        return sp.edit();
    }

    public static class PrivacyAndTerms {

        private static final String PREF_AGREED_PRIVACY_DEVICE = "agreed_privacy_device";//儲存隱私權/使用條款同意版本
        private static final String PREF_AGREED_TERM_DEVICE = "agreed_term_device";//儲存隱私權/使用條款同意版本

        /**
         * The key is the prefix plus userId; for example, userId "42" reads
         * "agreed_privacy_device42". It returns an empty string when nothing was stored, and a
         * null userId becomes the literal suffix "null".
         */
        public static String getAgreedPrivacyVersionWithUseId(Context context, String userId) {
            SharedPreferences preference = SettingsManager.getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
            String version = preference.getString(PREF_AGREED_PRIVACY_DEVICE + userId, "");
            return version;
        }

        public static void setAgreedPrivacyVersionWithUserId(Context context, String userId, String privacyVersion) {
            SharedPreferences.Editor editor = SettingsManager.getSharedPreferencesEdit(context, PREFS_NAME_COMMON_SETTINGS);
            editor.putString(PREF_AGREED_PRIVACY_DEVICE + userId, privacyVersion);
            // commit writes synchronously on the calling thread, and its boolean success result is
            // discarded.
            editor.commit();
        }

        public static String getAgreedTermVersionWithUserId(Context context, String userId) {
            SharedPreferences preference = SettingsManager.getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
            String version = preference.getString(PREF_AGREED_TERM_DEVICE + userId, "");
            return version;
        }

        /**
         * userName forms the key exactly as userId does in the getter, so pass the same value to
         * read the version back.
         */
        public static void setAgreedTermVersionWithUserId(Context context, String userName, String termsVersion) {
            SharedPreferences.Editor editor = SettingsManager.getSharedPreferencesEdit(context, PREFS_NAME_COMMON_SETTINGS);
            editor.putString(PREF_AGREED_TERM_DEVICE + userName, termsVersion);
            editor.commit();
        }
    }
}
