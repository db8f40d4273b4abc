/*
 * Resolves a launcher favorite declared in layout XML to a concrete activity by parsing its
 * dynamicConfigureEntry attribute as an intent URI. getCompatibleComponent queries the package
 * manager inherited from the parent parser. It accepts only matches from packages that hold a
 * permission or are system apps, and falls back to a package's launcher entry when several
 * activities match.
 */
package com.android.launcher.layout;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.LineBuildersAndCentering;

import com.android.common.config.ConfigLogger;
import com.android.common.rus.LogFormatter;
import com.android.launcher3.AutoInstallsLayout;

import java.net.URISyntaxException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CompatibleFavoriteParser extends OplusAppShortcutWithUriParser {

    private static final String TAG = "CompatibleFavoriteParser";
    /**
     * Instance constants; the permission exempts a package from the system-app requirement applied
     * in the query loop.
     */
    final String PERMISSION_OPLUS_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE";
    final String ATTR_DYNAMIC_CONFIGURE_ENTRY = "dynamicConfigureEntry";
    final String ANDROID_INTENT_ACTION_MAIN = "android.intent.action.MAIN";


    public CompatibleFavoriteParser(AutoInstallsLayout loader) {
        super(loader);
    }

    @Override
    public ComponentName getCompatibleComponent(XmlPullParser parser) {
        String dynamicConfigureEntryKey =
                AutoInstallsLayout.getAttributeValue(parser, ATTR_DYNAMIC_CONFIGURE_ENTRY);
        // No attribute means no compatible component; an unparsable URI leaves intent null and
        // ends at the null check.
        if (TextUtils.isEmpty(dynamicConfigureEntryKey)) return null;
        Intent intent = null;
        try {
            intent = Intent.parseUri(dynamicConfigureEntryKey, 0);
        } catch (URISyntaxException e) {
            Log.e(TAG, "dynamicConfigureEntryKey URISyntaxException");
        }
        if (intent == null) {
            Log.w(TAG, "getDynamicConfigureEntryName intent: null ");
            return null;
        }

        // Only launcher-category intents whose action is something other than MAIN are resolved.
        if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            Log.w(TAG, "getDynamicConfigureEntryName intent: no category_launcher");
            return null;
        }

        if (ANDROID_INTENT_ACTION_MAIN.equals(intent.getAction())) return null;

        List<ResolveInfo> activities = mPackageManager.queryIntentActivities(intent, 0);
        int hitCount = 0;
        String activityName = null;
        String packageName = null;
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo == null || resolveInfo.activityInfo == null) continue;
            // A package without the permission counts only if its ApplicationInfo carries
            // FLAG_SYSTEM; a missing ApplicationInfo rejects the match.
            if (mPackageManager.checkPermission(PERMISSION_OPLUS_COMPONENT_SAFE,
                    resolveInfo.activityInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                final ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                if (appInfo == null) continue;
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) continue;
            }
            // Each accepted match overwrites the names, so the last accepted match is kept.
            ++hitCount;
            activityName = resolveInfo.activityInfo.name;
            packageName = resolveInfo.activityInfo.packageName;
            ConfigLogger.appendAndLog(activityName, TAG,
                    new StringBuilder("getDynamicConfigureEntryName intent:").append(intent)
                    .append(" packageName:").append(packageName).append(" activityName:"));
        }
        // No accepted match, or a match with an empty name, yields null.
        if (hitCount == 0 || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            ConfigLogger.appendAndLog(activityName, TAG,
                    LogFormatter.buildMessage("getDynamicConfigureEntryName hitCount:",
                    " packageName:", hitCount, packageName, " activityName:"));
            return null;
        }


        // A single accepted match is returned directly.
        if (hitCount == 1) return new ComponentName(packageName, activityName);
        Log.d(TAG, "getDynamicConfigureEntryName hitCount more than once:" + hitCount);
        // Several matches: the kept match's package is queried for its MAIN/LAUNCHER activities,
        // and the first one with a non-empty name is returned, or null if none has one.
        Intent intentQueryMainActivity = new Intent(ANDROID_INTENT_ACTION_MAIN, null);
        intentQueryMainActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        intentQueryMainActivity.setPackage(packageName);
        activities = mPackageManager.queryIntentActivities(intentQueryMainActivity, 0);
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo == null || resolveInfo.activityInfo == null) continue;
            if (TextUtils.isEmpty(resolveInfo.activityInfo.name)) continue;
            Log.d(TAG, LineBuildersAndCentering.lineWithValue("getDynamicConfigureEntryName packageName: ",
                    packageName, " activityName: ").append(resolveInfo.activityInfo.name).toString());
            return new ComponentName(packageName, resolveInfo.activityInfo.name);
        }
        return null;
    }
}
