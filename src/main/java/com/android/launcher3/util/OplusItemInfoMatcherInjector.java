/*
 * Builds predicates that decide whether a launcher item belongs to a given set of packages for a
 * given user. An ordinary item matches when its target package is in the set and its user equals
 * the given one. With checkInLayout set, the app filter must also say that the package should not
 * be shown in the layout. A combination shortcut bundles several packages, so it goes through
 * compareWhenCombinationType instead. That method reads the intent extras and picks either the
 * split comparison or the PS comparison. Besides logging, none of these methods has side effects.
 */
package com.android.launcher3.util;

import android.os.BaseBundle;
import android.os.UserHandle;

import com.android.common.LauncherApplication;
import com.android.common.util.CallerLogger;
import com.android.common.util.SplitScreenUtils;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.Set;
import java.util.function.Predicate;

import logging.DebugLogHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class OplusItemInfoMatcherInjector {
    private static String TAG = "OplusItemInfoMatcherInjector";

    public static boolean matchesInjectedPackages(UserHandle user, Set<String> pkgs, boolean checkInLayout, ItemInfo item) {
        return matches(pkgs, user, checkInLayout, item);
    }

    /**
     * The returned predicate captures its arguments and evaluates them lazily, each time it is
     * tested.
     */
    public static Predicate<ItemInfo> injectOfPackages(Set<String> packageNames, UserHandle user, boolean checkInLayout) {
        return item -> matchesInjectedPackages(user, packageNames, checkInLayout, item);
    }

    /**
     * A null item never matches. A combination shortcut skips the plain user and layout checks,
     * because its result comes entirely from the bundled package and user pairs.
     */
    private static boolean matches(Set<String> packageNames, UserHandle user, boolean checkInLayout, ItemInfo item) {
        if (item == null) {
            return false;
        }
        String pkg = item.getTargetPackage();
        // Combination shortcuts are matched through the packages they bundle
        if (pkg != null && (item instanceof WorkspaceItemInfo) && SplitScreenUtils.isCombination((WorkspaceItemInfo) item)) {
            return compareWhenCombinationType((WorkspaceItemInfo) item, packageNames, user);
        }
        boolean matched = packageNames.contains(pkg) && item.user.equals(user);
        // The app filter is created anew on each test that sets checkInLayout, using the
        // application context.
        if (checkInLayout) {
            matched = matched && !OplusAppFilter.newInstance(LauncherApplication.getAppContext())
                    .shouldShowInLayout(pkg, user, item.itemType);
        }
        return matched;
    }

    /**
     * Defaults checkInLayout to false, so only the package and user are compared.
     */
    public static Predicate<ItemInfo> injectOfPackages(Set<String> packageNames, UserHandle user) {
        return injectOfPackages(packageNames, user, false);
    }

    /**
     * Pairs pkgNames[i] with users[i] and returns true when any package in the set equals one of
     * those names and user's identifier equals the paired id. Example: pkgNames {a,b}, users
     * {0,10}, and a user with id 10 whose set contains b gives true. Only arrays that are both of
     * length 2, or both of length 3, are compared; any other shape logs and returns false. user
     * must be non-null, since it is logged before the loop.
     */
    public static boolean comparePSVersion(String[] pkgNames, int[] users, Set<String> packageNames, UserHandle user) {
        if (pkgNames.length == 2 && users.length == 2) {
            LogUtils.d(TAG, "isPSVersion-- pkgNames.length" + pkgNames.length + ",users[0]:" + users[0] + ",users[1]:" + users[1] + ",pkgNames[0]:" + pkgNames[0] + ",pkgNames[1]:" + pkgNames[1] + ",user" + user.toString() + "user.getIdentifier():" + user.getIdentifier());
            for (String packageName : packageNames) {
                if ((pkgNames[0].equals(packageName) && user.getIdentifier() == users[0]) || (pkgNames[1].equals(packageName) && user.getIdentifier() == users[1])) {
                    CallerLogger.logWith(pkgNames[1], TAG, new StringBuilder("mIsMatch = true packageName:").append(packageName).append("pkgNames[0]:").append(pkgNames[0]).append(",pkgNames[1]:"));
                    return true;
                }
            }
        } else if (pkgNames.length != 3 || users.length != 3) {
            LogUtils.d(TAG, "no option here!");
        } else {
            LogUtils.d(TAG, "isPSVersion-- pkgNames.length" + pkgNames.length + ",users[0]:" + users[0] + ",users[1]:" + users[1] + ",users[2]:" + users[2] + ",pkgNames[0]:" + pkgNames[0] + ",pkgNames[1]:" + pkgNames[1] + ",pkgNames[2]:" + pkgNames[2] + ",user" + user.toString() + "user.getIdentifier():" + user.getIdentifier());
            for (String packageName : packageNames) {
                if (pkgNames[0].equals(packageName) && user.getIdentifier() == users[0]) {
                    CallerLogger.logWith(pkgNames[0], TAG, new StringBuilder("isPSVersion-- mIsMatch = true packageName:").append(packageName).append("pkgNames[0]:"));
                    return true;
                } else if (pkgNames[1].equals(packageName) && user.getIdentifier() == users[1]) {
                    CallerLogger.logWith(pkgNames[1], TAG, new StringBuilder("isPSVersion-- mIsMatch = true packageName:").append(packageName).append(",pkgNames[1]:"));
                    return true;
                } else if (pkgNames[2].equals(packageName) && user.getIdentifier() == users[2]) {
                    CallerLogger.logWith(pkgNames[2], TAG, new StringBuilder("isPSVersion-- mIsMatch = true packageName:").append(packageName).append(",pkgNames[2]:"));
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean compareSplitCVersion(String pkg, WorkspaceItemInfo info, Set<String> packageNames, UserHandle user) {
        int userId1 = -1;
        int userId2;
        // The user ids come from the shortcut info's extras, not from the intent. A missing bundle
        // or key leaves an id at -1.
        if (info != null && info.getShortcutInfo() != null && info.getShortcutInfo().getExtras() != null) {
            BaseBundle extras = info.getShortcutInfo().getExtras();
            userId1 = extras.getInt("userId1", -1);
            userId2 = extras.getInt("userId2", -1);
        } else {
            userId2 = -1;
        }
        // The package string must split on a literal bar into exactly two parts. For example "a|b"
        // passes, while "a|" fails, because String.split drops the trailing empty string and
        // leaves one element.
        String[] packageNameArray = pkg != null ? pkg.split("\\|") : null;
        if (packageNameArray == null || packageNameArray.length != 2) {
            DebugLogHelper.logError("pkg is invalid:", pkg, TAG);
            return false;
        }
        String pkgName1 = packageNameArray[0];
        String pkgName2 = packageNameArray[1];
        if (pkgName1 == null || pkgName2 == null) {
            DebugLogHelper.logError("pkg is invalid:(pkgName1 == null) || (pkgName2 == null)", pkg, TAG);
            return false;
        }
        StringBuilder builder = new StringBuilder("isSplitC-- packageNameArray.length").append(packageNameArray.length).append(",userId1:").append(userId1).append(",userId2:").append(userId2).append(",pkgName1:").append(pkgName1).append(",pkgName2:");
        CallerLogger.logWith(pkgName2, TAG, builder);
        // A null user never matches. Otherwise, either bundled package matches when it is in the
        // set and its paired id equals the user's identifier.
        if (user != null) {
            LogUtils.d(TAG, "user" + user.toString() + "user.getIdentifier():" + user.getIdentifier());
            for (String packageName : packageNames) {
                if ((pkgName1.equals(packageName) && user.getIdentifier() == userId1) || (pkgName2.equals(packageName) && user.getIdentifier() == userId2)) {
                    CallerLogger.logWith(pkgName2, TAG, new StringBuilder("isSplitC-- mIsMatch = true packageName:").append(packageName).append("pkgName1:").append(pkgName1).append(",pkgName2:"));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the bundled packages and user ids as JSON array strings from the intent extras. The
     * split-screen flag takes precedence over the PS flag, and the split path also needs a bar in
     * the target package. Either missing extras or the absence of both flags gives false.
     */
    public static boolean compareWhenCombinationType(WorkspaceItemInfo info, Set<String> packageNames, UserHandle user) {
        String[] pkgArray;
        if (info == null || info.getIntent() == null) {
            return false;
        }
        BaseBundle extras = info.getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        String pkg = info.getTargetPackage();
        extras.getString("pkgName1");
        extras.getString("pkgName2");
        String stringPkg = extras.getString("pkgNames");
        String stringUsers = extras.getString("userIds");
        int[] users = null;
        // A missing or malformed package array leaves pkgArray null, which rules out the PS
        // comparison below.
        if (stringPkg != null) {
            try {
                JSONArray names = new JSONArray(stringPkg);
                String[] parsedPackages = new String[names.length()];
                for (int i = 0; i < names.length(); i++) {
                    parsedPackages[i] = names.get(i).toString();
                    LogUtils.d(TAG, "string [" + i + "] = " + parsedPackages[i]);
                }
                pkgArray = parsedPackages;
            } catch (JSONException e) {
                LogUtils.d(TAG, "string Parser ERROR!!!");
                pkgArray = null;
            }
        } else {
            pkgArray = null;
        }
        if (stringUsers != null) {
            try {
                JSONArray userIds = new JSONArray(stringUsers);
                int[] parsedUsers = new int[userIds.length()];
                for (int i = 0; i < userIds.length(); i++) {
                    // Each element is cast to Integer, so user ids must be stored as JSON
                    // integers.
                    parsedUsers[i] = ((Integer) userIds.get(i)).intValue();
                    LogUtils.d(TAG, "stringUsers [" + i + "] = " + parsedUsers[i]);
                }
                users = parsedUsers;
            } catch (JSONException e) {
                LogUtils.d(TAG, "stringUsers Parser ERROR!!!");
            }
        }
        boolean isSplitScreen = extras.getBoolean("isSplitScreenCombination", false);
        boolean isPsSplitScreen = extras.getBoolean("isPsSplitScreenCombination", false);
        if (isSplitScreen && pkg.contains("|")) {
            return compareSplitCVersion(pkg, info, packageNames, user);
        }
        // Both arrays must have parsed, but comparePSVersion itself decides whether their lengths
        // are usable.
        if (isPsSplitScreen && pkgArray != null && users != null) {
            return comparePSVersion(pkgArray, users, packageNames, user);
        }
        return false;
    }
}
