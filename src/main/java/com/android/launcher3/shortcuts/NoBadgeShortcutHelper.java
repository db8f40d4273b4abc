/*
 * Decides whether pinned shortcuts from a fixed set of allowed package and activity pairs may be
 * added to the desktop, and where they go. initHeytapMarketShortcut fills two static maps, one of
 * allowed activity class names per package and one of expected signing-certificate digests per
 * package, and sets a global setting flag. The whitelist and signature checks read those maps, so
 * they match nothing until init has run. Per-activity "cannot add" status is kept in a private
 * SharedPreferences file keyed by class name; isCanAddedNoCornerShortcutItem reads it and clears
 * it when a shortcut asks to be force-added. findSpaceForHeytapMarketItem runs on the model worker
 * thread and scans the model's desktop items under the model lock to reuse an existing position or
 * find a free cell on the last screen.
 */
package com.android.launcher3.shortcuts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BaseBundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.android.common.LauncherApplication;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *   This class is used for supporting the operation products that can only be added
 *   to the desktop by their own APP.
 */
public class NoBadgeShortcutHelper implements IDynamicShortcut {

    private static final String TAG = "NoBadgeShortcutHelper";

    /**
     * Name of the SharedPreferences file that readHeytapMarketShortcutStatus and
     * writeHeytapMarketShortcutStatus use, keyed by activity class name.
     */
    private static final String SP_NAME_PKG_SHORTCUT_STATUS = "heytap_market_shortcut_status";
    private static final String MARKET_HEYTAP_PACKAGENAME = "com.heytap.market";
    private static final String MARKET_OPPO_PACKAGENAME = "com.oppo.market";
    /**
     * Expected certificate digests are hex strings compared in isDynamicSignature, ignoring case,
     * against what getEnabledDynamicShortcutSignature computes for the installed package.
     */
    private static final String MARKET_OPPO_PACKAGENAME_SING = "84D27678ADF5BABDC2A65D89DD2A77F08ABE16A0B76183324CCAA9B3D648465A";
    private static final String MARKET_HEYTAP_PACKAGENAME_SING = "289CC3429F496460B66AC2A876C040091AAEF55B5EB942C2CE697EF3B1201459";
    /**
     * Checked in hasHotGameShortCutPermission; sendUpdateShortcutBroadcast uses the same string
     * literal as the receiver permission.
     */
    private static final String HOT_GAMES_RECEIVER_PERMISSION = "com.oplus.game.empowerment.folder_receiver";
    /**
     * The HOTAPP and HOTGAME class names are the same strings under both market packages, so both
     * packages share one status entry in the preferences file.
     */
    private static final String MARKET_HEYTAP_CLASSNAME_HOTAPP = "com.oppo.cdo.ui.external.desktop.DeskHotAppActivity";
    private static final String MARKET_HEYTAP_CLASSNAME_HOTGAME = "com.oppo.cdo.ui.external.desktop.DeskHotGameActivity";
    private static final String MARKET_OPPO_CLASSNAME_HOTAPP = "com.oppo.cdo.ui.external.desktop.DeskHotAppActivity";
    private static final String MARKET_OPPO_CLASSNAME_HOTGAME = "com.oppo.cdo.ui.external.desktop.DeskHotGameActivity";
    private static final String HOT_GAMES_CLASSNAME = "com.oplus.game.empowerment.folder.gamelist.GameListActivity";
    /**
     * The only value of the global setting that isSupportHeytapMarketShortcut treats as enabled;
     * initHeytapMarketShortcut writes it.
     */
    private static final String TURE = "true";

    private static final String LAUNCHER_SUPPORT_DYNAMIC_ICON = "launcher_support_dynamic_icon";
    /**
     * Extras key whose boolean, when present, overrides the whitelist lookup in
     * isHeytapMarketShortcutType.
     */
    private static final String NO_CORNER_TYPE = "isRealmeNoCornerType";
    /**
     * Extras boolean that lets a shortcut whose status is SHORTCUT_CAN_NOT_ADDED be added anyway.
     */
    private static final String FORCE_ADD = "forceAdd";
    /**
     * Status value that reads fall back to when a key has never been written;
     * writeHeytapMarketShortcutStatus accepts only this and SHORTCUT_CAN_NOT_ADDED.
     */
    public static final int SHORTCUT_CAN_ADDED = 0;

    // white list of enabled dynamic shortCutName
    private static final Map<String,List<String>> ENABLED_DYNAMIC_SHORTCUT_APPS = new HashMap<>();

    // white list of corresponding signatures
    private static final Map<String,String> ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE = new HashMap<>();

    /**
     * Single shared instance; the constructor is private and the whitelist maps are static.
     */
    public static final NoBadgeShortcutHelper INSTANCE = new NoBadgeShortcutHelper();

    public static final int SHORTCUT_CAN_NOT_ADDED = 1;

    /**
     * Cached value of the global setting. An empty string means it has not been read or is unset,
     * so isSupportHeytapMarketShortcut reads the setting again on each call until it gets a
     * non-empty value.
     */
    private String mLauncherSupportDynamicIcon = "";

    private NoBadgeShortcutHelper(){
    }

    /**
     * Throws unless the caller runs on the model executor's looper; findSpaceForHeytapMarketItem
     * relies on this before it reads the data model.
     */
    private void assertWorkerThread() {
        if (Looper.myLooper() != OplusExecutors.getMODEL_EXECUTOR().getLooper()) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns true without touching otherPos when rotation layout switching is off or no otherPos
     * is given. It copies the item's stored other-orientation cell when both coordinates are
     * non-negative, and otherwise searches as it would for a new item.
     */
    private boolean checkOtherOrientationForExistingItem(LauncherAppState app, ItemInfo itemInfo,
            LongSparseArray<ArrayList<ItemInfo>> screenItems, int screenId, int xCount, int yCount,
            int[] otherPos) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() || (otherPos == null)) {
            return true;
        }

        int anotherCellX = itemInfo.getAnotherCellX();
        int anotherCellY = itemInfo.getAnotherCellY();
        if ((anotherCellX >= 0) && (anotherCellY >= 0)) {
            otherPos[0] = anotherCellX;
            otherPos[1] = anotherCellY;
            return true;
        }

        return checkOtherOrientationForNewItem(app, screenItems, screenId, xCount, yCount,
                otherPos);
    }

    /**
     * Returns false only when rotation switching is supported, otherPos is given and the helper
     * finds no free cell for the span in the other orientation among that screen's items. On
     * success the helper writes the cell into otherPos.
     */
    private boolean checkOtherOrientationForNewItem(LauncherAppState app,
            LongSparseArray<ArrayList<ItemInfo>> screenItems, int screenId, int xCount, int yCount,
            int[] otherPos) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            return true;
        }

        if ((otherPos != null)
                && !FindSpaceHelper.findNextAvailableIconSpaceInOtherOrientation(app,
                        screenItems.get(screenId), otherPos, xCount, yCount)) {
            LogUtils.d(TAG, "findSpaceForHeytapMarketItem: current orientation OK but other orientation FAILED");
            return false;
        }

        return true;
    }

    /**
     * With compact arrangement the grid is searched with GridOccupancy.findVacantCell; otherwise
     * it is searched with findLastVacantCell.
     */
    private boolean findAvailableIconSpaceInScreen(LauncherAppState app,
            ArrayList<ItemInfo> itemsList, int[] outPos, int spanX, int spanY) {
        if (LayoutUtilsManager.isCompactArrangement()) {
            return findNextAvailableIconSpaceInScreen(app, itemsList, outPos, spanX, spanY);
        }

        return findLastAvailableIconSpaceInScreen(app, itemsList, outPos, spanX, spanY);
    }

    private boolean findLastAvailableIconSpaceInScreen(LauncherAppState app,
            ArrayList<ItemInfo> itemsList, int[] outPos, int spanX, int spanY) {
        InvariantDeviceProfile profile = app.getInvariantDeviceProfile();
        // The grid is sized from the profile's columns and rows, and every listed item's cells are
        // marked taken. A null list means an empty screen, so any cell that fits the span
        // qualifies.
        GridOccupancy occupied = new GridOccupancy(profile.getNumColumns(), profile.getNumRows());
        if (itemsList != null) {
            for (ItemInfo info : itemsList) {
                occupied.markCells(info, true);
            }
        }
        return occupied.findLastVacantCell(outPos, spanX, spanY);
    }

    private boolean findNextAvailableIconSpaceInScreen(LauncherAppState app,
            ArrayList<ItemInfo> itemsList, int[] outPos, int spanX, int spanY) {
        InvariantDeviceProfile profile = app.getInvariantDeviceProfile();
        // Same occupancy build as the method above; only the vacant-cell search differs.
        GridOccupancy occupied = new GridOccupancy(profile.getNumColumns(), profile.getNumRows());
        if (itemsList != null) {
            for (ItemInfo info : itemsList) {
                occupied.markCells(info, true);
            }
        }
        return occupied.findVacantCell(outPos, spanX, spanY);
    }


    /**
     * Each byte is masked with 0xFF so negative bytes become 0 to 255, and single-digit results
     * get a leading '0'. For example, byte -1 gives 255 and "ff", and byte 10 gives "a", padded to
     * "0a". The output is lowercase hex, two characters per byte.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for(byte aByte : bytes) {
            String hexString = Integer.toHexString(aByte & 0xFF);
            if (hexString.length() == 1) {
                sb.append('0');
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    /**
     * Returns the hex SHA-256 of the package's first APK-contents signer. It returns an empty
     * string for a null context, missing signing info, or any exception, including an unknown
     * package, so callers treat empty as "no signature".
     */
    public static String getEnabledDynamicShortcutSignature(Context context, String packageName) {
        try {
            if (context == null) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "getEnabledDynamicShortcutSignature  context is null");
                }
                return "";
            }
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo pkgSigningInfo = pkgInfo.signingInfo;
            if (pkgSigningInfo == null) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "getEnabledDynamicShortcutSignature pkgInfo.signatures is null");
                }
                return "";
            }
            Signature[] signatures =pkgSigningInfo.getApkContentsSigners();
            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA256");
            // Only the first signer in the array is hashed.
            digest.update(signatures[0].toByteArray());
            final String sharedHex = bytesToHex(digest.digest());
            return sharedHex;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * True when the item's target component is in the whitelist; a null item or a null target
     * gives false.
     */
    private boolean isDynamicShortCutInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }

        return isDynamicComponent(itemInfo.getTargetComponent());
    }

    /**
     * Matches only the game-folder package with HOT_GAMES_CLASSNAME, whether or not the whitelist
     * maps have been filled.
     */
    private boolean isGameShortCutInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        ComponentName cn = itemInfo.getTargetComponent();
        if (cn == null) {
            return false;
        }
        String clsName = cn.getClassName();
        return "com.oplus.game.empowerment.folder".equals(cn.getPackageName())
                && HOT_GAMES_CLASSNAME.equals(clsName);
    }

    /**
     * Passes a null otherPos, so no other-orientation cell is checked or returned.
     */
    @Override
    public int[] findSpaceForHeytapMarketItem(LauncherAppState app, BgDataModel dataModel,
            IntArray workspaceScreens, IntArray addedWorkspaceScreensFinal, ItemInfo itemInfo,
            int maxScreenCount) {
        return findSpaceForHeytapMarketItem(app, dataModel, workspaceScreens,
                addedWorkspaceScreensFinal, itemInfo, maxScreenCount, null);
    }

    /**
     *  Determine whether the current map shortcut has permission.
     */
    public boolean hasHotGameShortCutPermission(Context context, ShortcutInfo shortcutInfo) {
        // Requires a whitelisted activity whose own package has been granted
        // HOT_GAMES_RECEIVER_PERMISSION.
        if (shortcutInfo  == null){
            return false;
        }
        ComponentName activity = shortcutInfo.getActivity();
        if (activity  == null || ! isDynamicComponent(activity)) {
            return false;
        }
        if (context.getPackageManager().checkPermission(HOT_GAMES_RECEIVER_PERMISSION,
                activity.getPackageName()) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    @Override
    public void initHeytapMarketShortcut() {
        LogUtils.d(TAG, "initHeytapMarketShortcut");
        try {
            // A failed write is only logged; the whitelist is still filled below.
            Settings.Global.putString(LauncherApplication.getAppContext().getContentResolver(), LAUNCHER_SUPPORT_DYNAMIC_ICON, TURE);
        } catch (Exception e) {
            LogUtils.w(TAG, "Settings Global is error : ", e);
        }
        
        // add dynamic shortCutName include hot_games, but if you want to disable one, just delete it from here
        ArrayList listHeytapClassName = new ArrayList<String>();
        listHeytapClassName.add(MARKET_HEYTAP_CLASSNAME_HOTAPP);
        listHeytapClassName.add(MARKET_HEYTAP_CLASSNAME_HOTGAME);
        // put replaces existing entries, so calling init again rebuilds the same contents.
        ENABLED_DYNAMIC_SHORTCUT_APPS.put(MARKET_HEYTAP_PACKAGENAME,listHeytapClassName);
        ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE.put(MARKET_HEYTAP_PACKAGENAME, MARKET_HEYTAP_PACKAGENAME_SING);

        // same activities under the second market package name
        // if you don't need, just delete it from here
        ArrayList listOppoClassName = new ArrayList<String>();
        listOppoClassName.add(MARKET_OPPO_CLASSNAME_HOTAPP);
        listOppoClassName.add(MARKET_OPPO_CLASSNAME_HOTGAME);
        ENABLED_DYNAMIC_SHORTCUT_APPS.put(MARKET_OPPO_PACKAGENAME,listOppoClassName);
        ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE.put(MARKET_OPPO_PACKAGENAME, MARKET_OPPO_PACKAGENAME_SING);

        // games center, if you don't need, just delete it from here
        ArrayList listGameClassName = new ArrayList<String>();
        listGameClassName.add(HOT_GAMES_CLASSNAME);
        // The same package literal appears in isGameShortCutInfo and sendUpdateShortcutBroadcast.
        ENABLED_DYNAMIC_SHORTCUT_APPS.put("com.oplus.game.empowerment.folder",listGameClassName);
        ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE.put("com.oplus.game.empowerment.folder","B0A9BBFC05EEE5E7D0A2C97C030586E15BB3301152078F54473BB82DF6D8C818");

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "ENABLED_DYNAMIC_SHORTCUT_APPS:" + ENABLED_DYNAMIC_SHORTCUT_APPS +
                    ",ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE:" + ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE);
        }
    }

    @Override
    public boolean isCanAddedNoCornerShortcutItem(LauncherApps.PinItemRequest request) {
        // A null request, or one without shortcut info, is treated as addable (true). The
        // ShortcutInfo overload returns false for null.
        if (request  == null || request.getShortcutInfo() == null) {
            return true;
        }
        return isCanAddedNoCornerShortcutItem(request.getShortcutInfo());
    }

    /**
     * needs init white list of ENABLED_DYNAMIC_SHORTCUT_APPS first
     * @return true if it's dynamic app
     */
    public boolean isDynamicComponent(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        String className = componentName.getClassName();
        String packageName = componentName.getPackageName();
        // Both the package key and the class must match; a whitelisted package with another
        // activity gives false.
        if (ENABLED_DYNAMIC_SHORTCUT_APPS.containsKey(packageName) &&
                ENABLED_DYNAMIC_SHORTCUT_APPS.get(packageName).contains(className)) {
            return true;
        }
        return false;
    }

    /**
     * @return true if signature match
     */
    public boolean isDynamicSignature(ComponentName componentName) {
        // NULL CHECK
        if (componentName == null) {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "componentName is NULL");
            }
            return false;
        }
        // Passes only if the package is whitelisted and the digest of its installed signing
        // certificate equals the configured one. The digest is recomputed on every call.
        final String packageName = componentName.getPackageName();

        // ENABLE CHECK
        if (!ENABLED_DYNAMIC_SHORTCUT_APPS.containsKey(packageName)) {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "is not whiteName:"+packageName);
            }
            return false;
        }

        // SIGNATURE CHECK
        final Context context = LauncherApplication.getAppContext();
        String itemSignature =  getEnabledDynamicShortcutSignature(context, packageName);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(itemSignature)) {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "itemPackageName or itemSignature is empty");
            }
            return false;
        }

        final Map<String, String> signatureMap = ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE;
        // An empty map means initHeytapMarketShortcut has not run.
        if (signatureMap.isEmpty()) {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "ENABLED_DYNAMIC_SHORTCUT_APPS_SIGNATURE is NULL");
            }
            return false;
        }
        final String configSignature = signatureMap.get(packageName);
        // equalsIgnoreCase is needed because the configured digests are uppercase while bytesToHex
        // produces lowercase.
        if (configSignature.equalsIgnoreCase(itemSignature)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isForceAddShortcut(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            LogUtils.w(TAG, "ShortcutInfo is null at isForceAddShortcut");
            return false;
        }
        BaseBundle bundle = shortcutInfo.getExtras();
        // Missing extras or a missing key both give false.
        return bundle != null ? bundle.getBoolean(FORCE_ADD, false) : false;
    }

    @Override
    public boolean isHeytapMarketPopupShortcutItem(ItemInfo itemInfo, int itemType) {
        // True only for application-type items whose target is whitelisted but is not the
        // game-list activity.
        return itemType == Favorites.ITEM_TYPE_APPLICATION && isDynamicShortCutInfo(itemInfo) && !isGameShortCutInfo(itemInfo);
    }

    @Override
    public boolean isHeytapMarketShortcutItem(ItemInfo itemInfo, BgDataModel dataModel) {
        if (itemInfo == null) {
            return false;
        }
        // Besides the feature flag and the whitelist match, this overload also requires a desktop
        // item with the same component to already exist in the model.
        if (!isSupportHeytapMarketShortcut()) {
            return false;
        }

        boolean isShortcut = false;
        ComponentName componentName = itemInfo.getTargetComponent();
        if (componentName == null) {
            return false;
        }
        String itemPackageName = componentName.getPackageName();
        String itemClassName = componentName.getClassName();

        //judge if it matches an entry of ENABLED_DYNAMIC_SHORTCUT_APPS
        isShortcut = (ENABLED_DYNAMIC_SHORTCUT_APPS.containsKey(itemPackageName)) &&
                ENABLED_DYNAMIC_SHORTCUT_APPS.get(itemPackageName).contains(itemClassName);
        if (!isShortcut) {
            return isShortcut;
        }

        ItemInfo itemInfoInDesktop = null;
        // The model is locked while itemsIdMap is iterated; only items whose container is the
        // desktop are compared.
        synchronized (dataModel) {
            for (ItemInfo info : dataModel.itemsIdMap) {
                if (info.container == Favorites.CONTAINER_DESKTOP) {
                    ComponentName us = info.getTargetComponent();
                    if (us != null
                            && itemPackageName.equals(us.getPackageName())
                            && itemClassName.equals(us.getClassName())) {
                        itemInfoInDesktop = info;
                        break;
                    }
                }
            }
        }

        return isShortcut && itemInfoInDesktop != null;
    }

    @Override
    public boolean isHeytapMarketShortcutType(ShortcutInfo shortcutInfo) {
        // NULL CHECK
        if (shortcutInfo == null) {
            LogUtils.w(TAG,"ShortcutInfo is null at isHeytapMarketShortcutType");
            return false;
        }
        if (!isSupportHeytapMarketShortcut()) {
            LogUtils.w(TAG,"ShortcutInfo is null22 at isHeytapMarketShortcutType");
            return false;
        }

        // The NO_CORNER_TYPE extra takes precedence. If it is true, even a non-whitelisted
        // activity counts; if it is false, a whitelisted one does not.
        boolean isHeyTapType = true;
        BaseBundle extra = shortcutInfo.getExtras();
        if ((extra != null) && extra.containsKey(NO_CORNER_TYPE)) {
            isHeyTapType = extra.getBoolean(NO_CORNER_TYPE, false);
        } else {
            ComponentName activity = shortcutInfo.getActivity();
            if (activity  == null){
                LogUtils.w(TAG,"isHeytapMarketShortcutType false");
                return false;
            }
            isHeyTapType = isDynamicComponent(activity);
        }
        return isHeyTapType;
    }

    @Override
    public boolean isSameComponentName(ItemInfo itemInfo1,  ItemInfo itemInfo2) {
        if ((itemInfo1 != null) && (itemInfo2 != null)) {
            ComponentName component1 = itemInfo1.getTargetComponent();
            ComponentName component2 = itemInfo2.getTargetComponent();
            if ((component1 != null) && (component2 != null)) {
                String pkgName1 = component1.getPackageName();
                String clsName1 = component1.getClassName();
                String pkgName2 = component2.getPackageName();
                String clsName2 = component2.getClassName();
                // Both names must be non-empty and equal; two empty names do not count as a match.
                if ((!TextUtils.isEmpty(pkgName1)) && pkgName1.equals(pkgName2)
                        && (!TextUtils.isEmpty(clsName1)) && clsName1.equals(clsName2)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSupportHeytapMarketShortcut() {
        Context context = LauncherApplication.getAppContext();
        if (TextUtils.isEmpty(mLauncherSupportDynamicIcon)) {
            mLauncherSupportDynamicIcon = Settings.Global.getString(context.getContentResolver(),
                    LAUNCHER_SUPPORT_DYNAMIC_ICON);
        }
        // Only the exact lowercase string "true" enables the feature; a missing setting gives
        // false.
        return TURE.equals(mLauncherSupportDynamicIcon);
    }

    @Override
    public int readHeytapMarketShortcutStatus(String keyName) {
        // Unknown keys read as SHORTCUT_CAN_ADDED.
        return LauncherApplication.getAppContext().
                getSharedPreferences(SP_NAME_PKG_SHORTCUT_STATUS, Activity.MODE_PRIVATE).getInt(keyName, SHORTCUT_CAN_ADDED);
    }

    @Override
    public void sendUpdateShortcutBroadcast() {
        LogUtils.d(TAG, "sendUpdateShortcutBroadcast");
        try {
            Intent intent = new Intent();
            // The broadcast is limited to the game-folder package and to receivers holding the
            // permission; failures are only logged.
            intent.setAction("com.android.launcher.action.LAUNCHER_VISIBLE");
            intent.addFlags(16777248);
            intent.setPackage("com.oplus.game.empowerment.folder");
            LauncherApplication.getAppContext().sendBroadcast(intent, "com.oplus.game.empowerment.folder_receiver");
        } catch (Exception e) {
            LogUtils.d(TAG, "onLauncherStarted -- Exception:");
        }
    }

    @Override
    public void writeHeytapMarketShortcutStatus(String keyName, int cantAddShortCutStatus) {
        // Values other than the two status constants are ignored with a log line.
        if (cantAddShortCutStatus != SHORTCUT_CAN_ADDED && SHORTCUT_CAN_NOT_ADDED != cantAddShortCutStatus) {
            LogUtils.d(TAG, "writeHeytapMarketShortcutStatus status invalid, status = " + cantAddShortCutStatus);
            return;
        }
        if (TextUtils.isEmpty(keyName)) {
            LogUtils.d(TAG, "writeShortCutStatus keyName is null");
            return;
        }
        SharedPreferences.Editor edit = LauncherApplication.getAppContext()
                .getSharedPreferences(SP_NAME_PKG_SHORTCUT_STATUS, Activity.MODE_PRIVATE).edit();
        edit.putInt(keyName, cantAddShortCutStatus);
        // commit writes synchronously, so an immediate readHeytapMarketShortcutStatus sees the new
        // value.
        edit.commit();
    }

    /**
     * Returns {screenId, cellX, cellY}. All three are -1 when no place is found, and null is
     * returned when itemInfo or workspaceScreens is null. When otherPos is given, it receives the
     * other-orientation cell or -1, -1.
     */
    public int[] findSpaceForHeytapMarketItem(LauncherAppState app, BgDataModel dataModel,
            IntArray workspaceScreens, IntArray addedWorkspaceScreensFinal, ItemInfo itemInfo,
            int maxScreenCount, int[] otherPos) {
        assertWorkerThread();
        if (itemInfo == null || workspaceScreens == null) {
            LogUtils.d(TAG, "findSpaceForHeytapMarketItem, itemInfo == null or workspaceScreens == null, return null");
            return null;
        }

        ItemInfo itemInfoInDesktop = null;
        // Desktop items grouped by screenId. The matching existing item is left out, so its own
        // cells do not block the other-orientation search.
        LongSparseArray<ArrayList<ItemInfo>> screenItems = new LongSparseArray<ArrayList<ItemInfo>>();
        ComponentName component = itemInfo.getTargetComponent();
        String packageName = component.getPackageName();
        String className = component.getClassName();
        synchronized (dataModel) {
            for (ItemInfo info : dataModel.itemsIdMap) {
                if (info.container == Favorites.CONTAINER_DESKTOP) {
                    // find itemInfoInDesktop, which has the same package name and class
                    // name as itemInfo(PAI request)
                    ComponentName us = info.getTargetComponent();
                    if (itemInfoInDesktop == null && us != null
                            && packageName.equals(us.getPackageName())
                            && className.equals(us.getClassName())) {
                        itemInfoInDesktop = info;
                        // Only the first match is kept and left out of screenItems; the scan goes
                        // on so the other desktop items are still grouped by screen.
                        continue;
                    }
                    
                    // group the desktop items by screen
                    ArrayList<ItemInfo> items = screenItems.get(info.screenId);
                    if (items == null) {
                        items = new ArrayList<ItemInfo>();
                        screenItems.put(info.screenId, items);
                    }
                    items.add(info);
                }
            }
        }

        int[] x_y = new int[2];
        int size = workspaceScreens.size();
        // The span comes from the requested item, not from any existing copy of it.
        int xCount = itemInfo.getSpanX();
        int yCount = itemInfo.getSpanY();
        int screenId = -1;
        // otherPos is reset first, so callers see -1 unless a position is actually found.
        if (otherPos != null) {
            otherPos[0] = -1;
            otherPos[1] = -1;
        }

        boolean foundCell = false;
        // A matching desktop item is reused at its own cell, since adding it again overwrites it.
        if (itemInfoInDesktop != null) {
            // 1. item is found on the current desktop, return its position and adding it to desktop
            // again will only overwrite itself, so donot care about item size
            screenId = itemInfoInDesktop.screenId;
            x_y[0] = itemInfoInDesktop.getCellX();
            x_y[1] = itemInfoInDesktop.getCellY();
            foundCell = checkOtherOrientationForExistingItem(app, itemInfoInDesktop, screenItems,
                    screenId, xCount, yCount, otherPos);
        } else {
            //item not found on desktop, find a screen for it
            if (!workspaceScreens.isEmpty()) {
                // Only the last screen is tried and no screen is created here. For example,
                // screens [0, 1, 3] give size 3, index 2 and screenId 3.
                int screenIndex = size - 1;

                //2. look for space on the last screen
                if (screenIndex < size) {
                    screenId = workspaceScreens.get(screenIndex);
                    foundCell = findAvailableIconSpaceInScreen(app,
                            screenItems.get(screenId), x_y, xCount, yCount);

                    LogUtils.d(TAG, "findSpaceForHeytapMarketItem, use last screen index : "
                            + screenIndex + ", found: " + foundCell);

                    // Short-circuit: the other orientation is checked only after a cell is found
                    // in the current one.
                    foundCell = foundCell && checkOtherOrientationForNewItem(app, screenItems,
                            screenId, xCount, yCount, otherPos);
                }
            }
        }

        // Any failure, including an existing item at (2, 3) on screen 1 whose other orientation
        // has no room, resets the result to {-1, -1, -1} and clears otherPos.
        if (!foundCell) {
            screenId = -1;
            x_y[0] = -1;
            x_y[1] = -1;

            if (otherPos != null) {
                otherPos[0] = -1;
                otherPos[1] = -1;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("findSpaceForHeytapMarketItem: screenId = ");
        sb.append(screenId);
        sb.append(", x = ");
        sb.append(x_y[0]);
        sb.append(", y = ");
        sb.append(x_y[1]);
        if (otherPos != null) {
            sb.append(", otherCoords = [");
            sb.append(otherPos[0]);
            sb.append(",");
            sb.append(otherPos[1]);
            sb.append("]");
        }
        LogUtils.d(TAG, sb.toString());
        return new int[]{screenId, x_y[0], x_y[1]};
    }

    /**
     * check whether shortcutInfo can be added
     * @return true if shortcutInfo can be added
     */
    public boolean isCanAddedNoCornerShortcutItem(ShortcutInfo shortcutInfo) {
        // A null shortcut gives false here, unlike the PinItemRequest overload.
        if (shortcutInfo == null) {
            LogUtils.d(TAG, "isCanAddedNoCornerShortcutItem, shortcutInfo == null, return");
            return false;
        }
        boolean canAdd = true;
        boolean isShortcut = isHeytapMarketShortcutType(shortcutInfo);
        // Shortcuts that are not of this type, or that have no activity, are always addable.
        if (!isShortcut || shortcutInfo.getActivity() == null) {
            return true;
        }
        String className = shortcutInfo.getActivity().getClassName();
        LogUtils.d(TAG, "isCanAddedNoCornerShortcutItem className = " + className);
        // Status is keyed by activity class name alone, so every package using that class name
        // shares one entry.
        if (INSTANCE.readHeytapMarketShortcutStatus(className) == SHORTCUT_CAN_NOT_ADDED) {
            canAdd = INSTANCE.isForceAddShortcut(shortcutInfo);
            if (canAdd) {
                // A force-added shortcut resets the status to SHORTCUT_CAN_ADDED, so later
                // requests pass without the forceAdd extra.
                INSTANCE.writeHeytapMarketShortcutStatus(className, SHORTCUT_CAN_ADDED);
            }
        }
        return canAdd;
    }


    @Override
    public boolean isHeytapMarketShortcutItem(ItemInfo itemInfo) {
        // Unlike the two-argument overload, this one skips the data model lookup and needs only
        // the feature flag and a whitelisted target.
        return isSupportHeytapMarketShortcut() && isDynamicShortCutInfo(itemInfo);
    }
}
