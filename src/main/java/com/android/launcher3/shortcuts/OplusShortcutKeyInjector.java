/*
 * Builds the title and the launch intent for a shortcut that opens several apps together, reading
 * package names and user ids from the shortcut's extras. injectMakeTitle takes the package list,
 * either as arrays or as the two single keys, and passes it to getSSCTitle. getSSCTitle finds a
 * display name for each package from a custom combination title, a clone-app alias, an edited app
 * title, the launcher model's items, or the package label, in that order. It then joins the names
 * with an isolated "|". injectMakeIntent copies the same extras onto a deep-shortcut intent.
 */
package com.android.launcher3.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.BaseBundle;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.transition.TextConcat;

import com.android.common.config.AnimLogPrinter;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.LauncherUtil;
import com.android.common.util.CallerLogger;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.icons.OplusLauncherActivityCachingLogic;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.util.ShortcutUtil;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.utils.OplusRTLFormatUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This class is used to inject methods of creating splitscreenshortcuts.
 */
public class OplusShortcutKeyInjector {
    /**
     * Extras keys. The numbered name and id keys describe a two-app combination; pkgNames and
     * userIds are parallel arrays for any number of apps, where index i of one matches index i of
     * the other.
     */
    public static final String EXTRA_SHORTCUT_SC_PKG_NAME1 = "pkgName1";
    public static final String EXTRA_SHORTCUT_SC_PKG_NAME2 = "pkgName2";
    public static final String EXTRA_SHORTCUT_SC_USER_ID1 = "userId1";
    public static final String EXTRA_SHORTCUT_SC_USER_ID2 = "userId2";
    public static final String EXTRA_SHORTCUT_SC_ISSPLITSCREENCOMBINATION = "isSplitScreenCombination";
    public static final String EXTRA_SHORTCUT_SC_IS_PS_SPLITSCREENCOMBINATION = "isPsSplitScreenCombination";
    public static final String EXTRA_SHORTCUT_SC_TRIPLE_FOCUS_INDEX = "focusIndex";
    public static final String EXTRA_SHORTCUT_SC_PKG_NAMES = "pkgNames";
    public static final String EXTRA_SHORTCUT_SC_USERIDS = "userIds";
    public static final String EXTRA_SHORTCUT_SC_KEY_CANVAS_LAYOUT_MAX_ORIENTATION = "androidx.flexible.useMaxLayoutArray";
    public static final String EXTRA_SHORTCUT_SC_KEY_CANVAS_LAYOUT_ORIENTATION = "androidx.flexible.layoutOrientation";
    public static final int SHORTCUT_SSC_TITLE = 1;
    public static final int SHORTCUT_PS_2_ICONS = 2;
    public static final int SHORTCUT_PS_3_ICONS = 3;
    public static final int SHORTCUT_ORIGINAL_TITLE = 0;
    private static String TAG = "OplusShortcutKeyInjector";

    /**
     * Returns reName whenever it is non-empty; otherwise returns originalTitle with suffix
     * appended through TextConcat.concat.
     */
    private static String getTmpTitle(String originalTitle, String suffix, String reName) {
        String tmpTitle;
        if (TextUtils.isEmpty(reName)) {
            tmpTitle = TextConcat.concat(originalTitle, suffix);
        } else {
            tmpTitle = reName;
        }
        return tmpTitle;
    }

    /**
     * Returns the joined display names for the packages. Each packageNames[i] is read with
     * userIds[i], so userIds must be at least as long as packageNames.
     */
    private static String getSSCTitle(String[] packageNames, int[] userIds, Context context) {
        ComponentName componentName = null;
        String displayName;
        String applicationLabel;

        // A customized title for this exact set of packages and users wins and skips every per-app
        // lookup.
        String customizeTitle = AppCustomizerManager.getInstance().getCombinationTitle(packageNames, userIds, context);
        if (!TextUtils.isEmpty(customizeTitle)) {
            return customizeTitle;
        }

        // Dereferenced without a check, so the launcher app state must already exist before this
        // is called; a missing model or data model gives "".
        LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
        LauncherModel model = launcherAppState.getModel();
        if (model == null) {
            return "";
        }
        BgDataModel dataModel = model.mBgDataModel;
        if (dataModel == null) {
            return "";
        }

        LauncherApps manager = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        StringBuilder titleSb = new StringBuilder();

        IntSparseArrayMap<ItemInfo> itemIdMap = dataModel.itemsIdMap;
        // A null package name logs a warning and adds nothing to the title, not even a separator.
        for (int i = 0; i < packageNames.length; i++) {
            if (packageNames[i] == null) {
                LogUtils.w(TAG, " The package name in the split screen combination is empty.");
            } else {
                UserHandle userHandle = new UserHandle(userIds[i]);
                List<LauncherActivityInfo> infoList = manager.getActivityList(packageNames[i], userHandle);
                // The first launchable activity's component is what the model items and the
                // app-edit title are matched against.
                if (infoList.size() > 0) {
                    componentName = infoList.get(0).getComponentName();
                }
                // Users that are clone-app ids get their alias; other users get the app-edit
                // customized title for the component.
                if (MultiAppManager.getInstance().isMultiAppUserId(userIds[i])) {
                    displayName = MultiAppManager.getInstance().getMultiAppAlias(packageNames[i], userIds[i]);
                } else {
                    // For app edit.
                    String combinationTitle = AppCustomizerManager.getInstance().getCustomizeAppTitle(componentName,
                            userIds[i], context);
                    displayName = combinationTitle;
                }
                // The launcher model scan runs only when neither lookup above produced a name.
                if (TextUtils.isEmpty(displayName)) {
                    String displayLabel = displayName;
                    String reName = OplusSpecialListHelper.getInstance().getRenameAppName(packageNames[i],
                            userHandle.getIdentifier());
                    // An item matches only if it has the same package, the exact component and the
                    // same user id, and is not of type ITEM_TYPE_SHORTCUT. The first match wins
                    // because of the break, and items without a title or component are skipped.
                    for (ItemInfo itemInfo : itemIdMap) {
                        ComponentName name = itemInfo.getTargetComponent();
                        if (itemInfo.title == null || componentName == null || name == null) {
                            LogUtils.i(TAG, "getSSCTitle itemInfo title or component is null");
                        } else if (packageNames[i].equals(name.getPackageName()) && componentName.equals(name)
                                && itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && userIds[i] == itemInfo.user.getIdentifier()) {
                            displayLabel = itemInfo.title.toString();
                            // For a clone-user item whose title is not already a clone name, the
                            // result is reName if one exists. Otherwise it is the title with the
                            // oplus_app_avatar string appended.
                            if (packageNames.length == userIds.length
                                    && (MultiAppManager.getInstance().isMultiAppUserId(userIds[i]))
                                    && !ShortcutUtil.isCloneAppName(context, displayLabel)) {
                                displayLabel = getTmpTitle(displayLabel,
                                        context.getResources().getString(R.string.oplus_app_avatar), reName);
                            }
                            AnimLogPrinter.logWithValue("getSSCTitle tmpTitle = ", displayLabel, TAG);
                            break;
                        } else {
                            continue;
                        }
                    }
                    // If no model item matched and the label is still null, the installed
                    // package's application label is used.
                    if (displayLabel == null) {
                        // For the scenario where no application in the launcher model is found.
                        if (LogUtils.isLoggableDebug()) {
                            StringBuilder sb = new StringBuilder(
                                    "can not find items in launcher model. try to get the package label: ");
                            CallerLogger.appendLog(packageNames[i], TAG, sb);
                        }
                        applicationLabel = LauncherUtil.getApplicationLabelByPackageName(context, packageNames[i]);
                        displayName = applicationLabel;
                    } else {
                        displayName = displayLabel;
                    }
                }
                // Every name except the last is wrapped with isolateSentence and followed by an
                // isolated "|". For names A, B and C this gives iso(A) iso(|) iso(B) iso(|) C.
                if (packageNames.length - 1 != i) {
                    titleSb.append(OplusRTLFormatUtils.isolateSentence(displayName));
                    titleSb.append(OplusRTLFormatUtils.isolateSentence("|"));
                } else {
                    titleSb.append(displayName);
                }
            }
        }
        return titleSb.toString();
    }

    /**
     * Joins names in the same shape as getSSCTitle, but it matches model items by package and user
     * only, with any component. Each name comes from the label of the activity that the item's
     * launch intent resolves to, or from the clone alias.
     */
    private static String getOriginalTitle(String[] packageNames, Context context, int[] userIds) {
        StringBuilder titleSb = new StringBuilder();
        LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
        LauncherModel model = launcherAppState.getModel();
        if (model == null) {
            return "";
        }
        BgDataModel dataModel = model.mBgDataModel;
        if (dataModel == null) {
            return "";
        }
        for (int i = 0; i < packageNames.length; i++) {
            String displayName = "";
            if (packageNames[i] == null) {
                LogUtils.w(TAG, " The package name in the split screen combination is empty.");
            } else {
                // The scan of itemsIdMap runs while holding the BgDataModel monitor.
                synchronized (dataModel) {
                    for (ItemInfo info : dataModel.itemsIdMap) {
                        ComponentName name = info.getTargetComponent();
                        if (!(info.title == null || name == null)) {
                            if (packageNames[i].equals(name.getPackageName()) && userIds[i] == info.user.getIdentifier()) {
                                Intent intent = AppInfo.makeLaunchIntent(name);
                                LauncherActivityInfo activityInfo = OplusLauncherAppsCompat.getInstance(context)
                                        .resolveActivity(intent, info.user);
                                // An item whose launch intent does not resolve to an activity for
                                // that user is skipped, and the scan moves on.
                                if (activityInfo == null) {
                                    continue;
                                } else {
                                    if (MultiAppManager.getInstance().isMultiAppUserId(userIds[i])) {
                                        displayName = MultiAppManager.getInstance().getMultiAppAlias(packageNames[i], userIds[i]);
                                    } else {
                                        displayName = OplusLauncherActivityCachingLogic.getActivityLabel(activityInfo).toString();
                                    }
                                    break;
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                    if (displayName == null) {
                        String applicationLabel = LauncherUtil.getApplicationLabelByPackageName(context, packageNames[i]);
                        displayName = applicationLabel;
                    }
                }
                if (packageNames.length - 1 != i) {
                    titleSb.append(OplusRTLFormatUtils.isolateSentence(displayName));
                    titleSb.append(OplusRTLFormatUtils.isolateSentence("|"));
                } else {
                    titleSb.append(displayName);
                }
            }
        }
        return titleSb.toString();
    }

    /**
     * Returns "" when the shortcut or context is null, when the extras are missing, or when the
     * package or user arrays cannot be formed. Otherwise it returns getSSCTitle's result.
     */
    public static String injectMakeTitle(ShortcutInfo shortcutInfo, Context context, int titleType) {
        if (shortcutInfo == null || context == null) {
            LogUtils.i(TAG, "When get the application modified name, the input parameter shortcutInfo or context is empty.");
            return "";
        }
        BaseBundle extras = shortcutInfo.getExtras();
        if (extras == null) {
            LogUtils.i(TAG, "injectMakeTitle extras is null.");
            return "";
        }
        LogUtils.i(TAG, " injectMakeTitle extras = " + extras);
        String[] pkgNames = extras.getStringArray(EXTRA_SHORTCUT_SC_PKG_NAMES);
        int[] userIds = extras.getIntArray(EXTRA_SHORTCUT_SC_USERIDS);
        String pkgName1 = extras.getString(EXTRA_SHORTCUT_SC_PKG_NAME1);
        String pkgName2 = extras.getString(EXTRA_SHORTCUT_SC_PKG_NAME2);
        int userId1 = extras.getInt(EXTRA_SHORTCUT_SC_USER_ID1);
        int userId2 = extras.getInt(EXTRA_SHORTCUT_SC_USER_ID2);
        // The arrays are built from the two single keys only when pkgNames is absent and both
        // names are present; a missing user id key reads as 0.
        if (pkgNames == null && pkgName1 != null && pkgName2 != null) {
            pkgNames = new String[]{pkgName1, pkgName2};
            userIds = new int[]{userId1, userId2};
        }
        // A userIds array shorter than pkgNames is refused so that getSSCTitle cannot index past
        // its end; a longer one is accepted and its extra entries are ignored.
        if (pkgNames == null || userIds == null || userIds.length < pkgNames.length) {
            return "";
        }
        String splitSCTitle = getSSCTitle(pkgNames, userIds, context);
        if (splitSCTitle == null) {
            return "";
        }
        LogUtils.i(TAG, " injectMakeTitle splitSCTitle = " + splitSCTitle);
        return splitSCTitle;
    }

    /**
     * Always returns a MAIN deep-shortcut intent aimed at the shortcut's activity and package,
     * carrying its id. The split-screen extras are added only when their flags are set.
     */
    public static Intent injectMakeIntent(ShortcutInfo shortcutInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory("com.android.launcher.DEEP_SHORTCUT")
                .setComponent(shortcutInfo.getActivity()).setPackage(shortcutInfo.getPackage())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("shortcut_id", shortcutInfo.getId());
        String pkgName1 = null;
        String pkgName2 = null;
        String[] pkgNames = null;
        int[] userIds = null;
        boolean isSplitScreenCombination = false;
        boolean isPsSplitScreenCombination = false;
        // These defaults stay in place when the shortcut has no extras or a key is missing.
        int focusIndex = -1;
        boolean[] useMaxLayoutArray = null;
        int layOutOrientation = -1;
        BaseBundle baseBundle = shortcutInfo.getExtras();
        if (baseBundle != null) {
            pkgName1 = baseBundle.getString(EXTRA_SHORTCUT_SC_PKG_NAME1);
            pkgName2 = baseBundle.getString(EXTRA_SHORTCUT_SC_PKG_NAME2);
            pkgNames = baseBundle.getStringArray(EXTRA_SHORTCUT_SC_PKG_NAMES);
            userIds = baseBundle.getIntArray(EXTRA_SHORTCUT_SC_USERIDS);
            isSplitScreenCombination = baseBundle.getBoolean(EXTRA_SHORTCUT_SC_ISSPLITSCREENCOMBINATION, false);
            isPsSplitScreenCombination = baseBundle.getBoolean(EXTRA_SHORTCUT_SC_IS_PS_SPLITSCREENCOMBINATION, false);
            focusIndex = baseBundle.getInt(EXTRA_SHORTCUT_SC_TRIPLE_FOCUS_INDEX, -1);
            layOutOrientation = baseBundle.getInt(EXTRA_SHORTCUT_SC_KEY_CANVAS_LAYOUT_ORIENTATION, -1);
            useMaxLayoutArray = baseBundle.getBooleanArray(EXTRA_SHORTCUT_SC_KEY_CANVAS_LAYOUT_MAX_ORIENTATION);
        }
        // The two-app extras are copied only when both names are present and
        // isSplitScreenCombination is true.
        if (!(pkgName1 == null || pkgName2 == null || !isSplitScreenCombination)) {
            intent.putExtra(EXTRA_SHORTCUT_SC_PKG_NAME1, pkgName1);
            intent.putExtra(EXTRA_SHORTCUT_SC_PKG_NAME2, pkgName2);
            intent.putExtra(EXTRA_SHORTCUT_SC_ISSPLITSCREENCOMBINATION, isSplitScreenCombination);
        }
        if (!(pkgNames == null || !isPsSplitScreenCombination)) {
            // The arrays travel as Arrays.toString text, so receivers must parse it. For example,
            // names a and b become "[a, b]", ids 0 and 10 become "[0, 10]", and null ids become
            // "null".
            intent.putExtra(EXTRA_SHORTCUT_SC_PKG_NAMES, Arrays.toString(pkgNames));
            intent.putExtra(EXTRA_SHORTCUT_SC_USERIDS, Arrays.toString(userIds));
            StringBuilder sb = new StringBuilder();
            sb.append("ps shortcut package names :");
            CallerLogger.appendLog(Arrays.toString(pkgNames), TAG, sb);
            intent.putExtra(EXTRA_SHORTCUT_SC_IS_PS_SPLITSCREENCOMBINATION, isPsSplitScreenCombination);
            intent.putExtra(EXTRA_SHORTCUT_SC_TRIPLE_FOCUS_INDEX, focusIndex);
            intent.putExtra(EXTRA_SHORTCUT_SC_KEY_CANVAS_LAYOUT_ORIENTATION, layOutOrientation);
            intent.putExtra(EXTRA_SHORTCUT_SC_KEY_CANVAS_LAYOUT_MAX_ORIENTATION, useMaxLayoutArray);
        }
        return intent;
    }
}
