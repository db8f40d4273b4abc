// Stand-in for the phone maker's app feature configuration client: reads a feature's parameters
// from the system's app feature provider; with no such provider every feature is absent and the
// defaults are answered.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.app.ActivityThread;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.oplus.os.OplusBuild;
import com.oplus.os.OplusVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppFeatureProviderUtils {
    private static final Uri CONTENT_URI =
            Uri.parse("content://com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider/app_feature");
    private static final String COLUMN_NAME = "featurename";
    private static final String COLUMN_PARAMETERS = "parameters";

    /** The parameter rows of a feature, or null when the feature is absent. */
    private static List<String> query(ContentResolver resolver, String feature) {
        try (Cursor cursor = resolver.query(CONTENT_URI, new String[] {COLUMN_PARAMETERS},
                COLUMN_NAME + "=?", new String[] {feature}, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            List<String> values = new ArrayList<>();
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
            return values;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return query(resolver, feature) != null;
    }

    /** The configuration a feature is read from: the fixed one or that of a SIM slot. */
    public enum FeatureID {
        STATIC, DYNAMIC_SIMSLOT_1, DYNAMIC_SIMSLOT_2
    }

    /** Whether the feature is set in the given configuration; this stand-in keeps one for all. */
    public static boolean isFeatureSupport(ContentResolver resolver, FeatureID id, String feature) {
        return isFeatureSupport(resolver, feature);
    }

    public static String getString(ContentResolver resolver, String feature, String def) {
        List<String> values = query(resolver, feature);
        return values == null || values.isEmpty() || values.get(0) == null ? def : values.get(0);
    }

    public static boolean getBoolean(ContentResolver resolver, String feature, boolean def) {
        String value = getString(resolver, feature, null);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public static int getInt(ContentResolver resolver, String feature, int def) {
        String value = getString(resolver, feature, null);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static List<String> getStringList(ContentResolver resolver, String feature) {
        List<String> values = query(resolver, feature);
        List<String> result = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    result.addAll(Arrays.asList(value.split(",")));
                }
            }
        }
        return result;
    }

    public static float getFloat(ContentResolver resolver, String feature, float def) {
        String value = getString(resolver, feature, null);
        try {
            return value == null ? def : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** How the client keeps the listed features; this stand-in reads the provider every time. */
    public enum CACHE_MODE { CACHE_ONLY, CACHE_AND_DB }

    public static void enableAppFeatureCache(ContentResolver resolver, List<String> features,
            CACHE_MODE mode) {
    }

    /** Observes changes of the provider's features. */
    public static void registerContentObserver(ContentResolver resolver, boolean notifyForDescendants,
            ContentObserver observer) {
        resolver.registerContentObserver(CONTENT_URI, notifyForDescendants, observer);
    }

    public static void unRegisterContentObserver(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    /** Whether the device runs the maker's OS; without it the OS version is 0. */
    public boolean isOplus() {
        return OplusBuild.getOplusOSVERSION() > 0;
    }

    /** Whether the maker's SDK is present; it comes with the maker's OS. */
    public boolean isOplusSdk() {
        return isOplus();
    }

    /** A release (user) build, not an engineering or debug one. */
    public boolean isProductionEnvironment() {
        return "user".equals(Build.TYPE);
    }

    public boolean isSupportBuildInReddotForWorkspace() {
        return isFeatureSupport(ActivityThread.currentApplication().getContentResolver(),
                "support_build_in_reddot_for_workspace");
    }

    public OplusVersion getOppoVersion() {
        return OplusBuild.getOplusVersion();
    }
}
