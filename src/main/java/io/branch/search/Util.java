/*
 * Static helpers shared across the SDK: reading the API key from manifest meta-data, hashing
 * strings to hex, cleaning JSON, checking for and launching installed apps through LauncherApps or
 * PackageManager, and resolving a country code. Several methods catch their own failures, log them
 * through Logger and return a fallback such as null, an empty string or false instead of throwing.
 * The only shared state is the static countryCode, which a client may set and which getCountryCode
 * fills when empty and then reuses.
 */
package io.branch.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * Reads the Branch API key from the app's meta-data. Using the test key is rejected and yields null.
     *
     * @param context A valid {@link Context}
     */
    @Nullable
    public static String fetchBranchKey(@Nullable Context context) {
        if (context == null) {
            return null;
        }

        String branchKey = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                String branchKeyToCheckFirst = "io.branch.sdk.BranchKey";
                // The test key is chosen only when the BranchTestKey entry exists and the TestMode
                // flag is true; choosing it throws, the catch below logs that exception and the
                // method returns null without reading any key.
                if (bundle.containsKey("io.branch.sdk.BranchTestKey") && ai.metaData.getBoolean("io.branch.sdk.TestMode")) {
                    branchKeyToCheckFirst = "io.branch.sdk.BranchTestKey";
                }

                if ("io.branch.sdk.BranchTestKey".equals(branchKeyToCheckFirst)) {
                    throw new RuntimeException("Branch test key is used in release environment. Please switch to the live key.");
                }

                branchKey = ai.metaData.getString(branchKeyToCheckFirst);
            }
        } catch (Exception e) {
            Logger.logException("Util.fetchBranchKey", e);
        }

        return branchKey;
    }

    public static String sha256Hex(String src) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.update(src.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes)
                sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            Logger.logException("Util.sha256Hex", ex);
            // When the digest algorithm is unavailable the result is an empty string rather than
            // an exception.
            return "";
        }
    }

    @NonNull
    public static String optStringOrEmpty(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, and both map to an
        // empty string.
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static JSONObject copyWithoutNulls(JSONObject source) throws JSONException {
        JSONObject ret = new JSONObject();
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = source.opt(key);
            // Skips keys whose value is absent or JSON null; every other value, nested objects
            // included, is put into the new object as it is.
            if (value != null && value != JSONObject.NULL) {
                ret.put(key, value);
            }
        }
        return ret;
    }

    public static boolean isAppAvailable(@NonNull Context context, @NonNull String packageName, @Nullable UserHandle userHandle) {
        // With a user handle the app counts as available only if it has launcher activities in
        // that profile; without one the method falls back to a package manager lookup.
        if (userHandle != null) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            return !launcherApps.getActivityList(packageName, userHandle).isEmpty();
        } else {
            return isAppInstalled(context, packageName);
        }
    }

    @NonNull
    public static Locale getLocale(@NonNull Context context) {
        // Takes the first, highest-priority locale of the current configuration.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean openApp(Context context, String packageName, UserHandle userHandle) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            Logger.logError("Util.openApp", "launcherApps == null, should never happen");
            return false;
        }
        LauncherActivityInfo activityInfo = null;
        try {
            // Pick the launcher activity of the package.
            List<LauncherActivityInfo> infoList = launcherApps.getActivityList(packageName, userHandle);
            activityInfo = ActivityListHelper.findLauncherActivity(infoList);
            launcherApps.startMainActivity(activityInfo.getComponentName(), userHandle, null, null);
            return true;
        } catch (SecurityException ex) {
            if (activityInfo == null) {
                return false;
            }
            launcherApps.startAppDetailsActivity(activityInfo.getComponentName(), userHandle, null, null);
            return true;
        } catch (Exception ex) {
            // Any other failure is logged with the package and user handle and reported as false.
            Logger.logException("Util.openApp", packageName + "::" + userHandle, ex);
            return false;
        }
    }

    /**
     * Cache for getCountryCode: once non-empty it is returned without new lookups, upper-cased in
     * place.
     */
    public static String countryCode;

    /**
     * Determines the user's current region using:
     * (1) If it's set by client - return it.
     * (2) {@link TelephonyManager#getSimCountryIso()}, making sure it's not CDMA
     * (3) {@link TelephonyManager#getNetworkCountryIso()}
     * (4) {@link Locale#getCountry()}
     * (5) If all else fails - define region as "US"
     *
     * @param context A valid {@link Context}
     * @return The user's current region, upper-cased.
     */
    @Deprecated
    public static String getCountryCode(Context context) {
        // Lookups run only while the cached value is empty, and each result is written back into
        // countryCode so later calls reuse it.
        if (TextUtils.isEmpty(countryCode)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    countryCode = tm.getSimCountryIso();

                    if (TextUtils.isEmpty(countryCode)) {
                        // The network country is consulted only for non-CDMA phones; a CDMA phone
                        // with no SIM country goes straight to the locale.
                        if (!(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) {
                            countryCode = tm.getNetworkCountryIso();
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logException("Util.getCountryCode", ex);
            }

            // Last effort - use Locale value
            if (context != null && TextUtils.isEmpty(countryCode)) {
                countryCode = getLocale(context).getCountry();
            }
        }

        // No telephony service and a locale with an empty country leave the value empty, so it
        // becomes "US" and is cached.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "US";
        }

        // The upper-cased value is stored back too, so a SIM value of "gb" is cached and returned
        // as "GB".
        countryCode = countryCode.toUpperCase();

        return countryCode;
    }

    /**
     * Reads the network country on each call, neither using nor updating the countryCode cache;
     * failures give an empty string.
     */
    public static String getNetworkCountryCode(Context context) {
        String code = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getNetworkCountryIso();
            }
        } catch (Exception ex) {
            Logger.logException("Util.getCountryCode", ex);
            code = "";
        }
        return code.toUpperCase();
    }

    public static String getSimCountryCode(Context context) {
        String code = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getSimCountryIso();
            }
        } catch (Exception ex) {
            Logger.logException("Util.getCountryCode", ex);
            code = "";
        }
        return code.toUpperCase();
    }

    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            // Only a missing package gives false; other exceptions from the package manager
            // propagate to the caller.
            return false;
        }
    }

    public static boolean isDefaultLauncher(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // True only when the activity that resolves the HOME intent belongs to this app's package;
        // a null resolution counts as false.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && packageName.equals(resolveInfo.activityInfo.packageName);
    }
}
