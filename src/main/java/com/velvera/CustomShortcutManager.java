/*
 * Maps three custom shortcut package names (music group, video group, DVR) onto fixed launcher
 * activities and builds the menu dialogs those shortcuts open. The is*Item checks,
 * getIconComponentName and setPackageNameToIntent decide by package name alone whether a component
 * is a custom shortcut, and rewrite it to its ORI_LAUNCHER_ITEM target. The music and video
 * dialogs take their lists from getMusicMenu and getVideoMenu and share getBaseMenuDialog. Its
 * click handler broadcasts a SEND_MSG command for TYPE_LOCAL_APP items and otherwise launches the
 * package through getLaunchIntentForPackage, sending a purchase-page broadcast when no launch
 * intent is found.
 */
package com.velvera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher.R;
import com.tortafen.account.utility.KingwayAccountSdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomShortcutManager {
    public final static String TAG = "CustomShortcutManager";
    public static final boolean DEBUG = true;

    /**
     * Item types: TYPE_LOCAL_APP entries are opened by a SEND_MSG broadcast that carries their
     * device name, and any other type is launched by resolving its package.
     */
    public static final int TYPE_LOCAL_APP = 0;
    public static final int TYPE_3RD_APP = 1;

    /**
     * Package names that mark a component as a custom shortcut; the checks below compare only the
     * package, never the class name.
     */
    public final static String PACKAGE_NAME_SHORTCUT_GROUP_MUSIC = "com.ts.shortcut.group.music";
    public final static String PACKAGE_NAME_SHORTCUT_GROUP_VIDEO = "com.ts.shortcut.group.video";
    public final static String PACKAGE_NAME_SHORTCUT_DVR = "com.ts.shortcut.dvr";
    public final static String PACKAGE_NAME_KKBOX = "com.skysoft.kkbox.android";
    /**
     * Extra key, set to true on the LAUNCHER_GOTO_PURCHASE broadcast that is sent when a menu app
     * cannot be launched.
     */
    public final static String BUNDLE_IS_DEFAULT_MARKET_PAGE_BUY_APP = "isDefaultMarketPageBuyApp";

    /** 自訂的 ShortcutItem:音樂 **/
    public final static CustomShortcutItem GROUP_MUSIC = new CustomShortcutItem(PACKAGE_NAME_SHORTCUT_GROUP_MUSIC, PACKAGE_NAME_SHORTCUT_GROUP_MUSIC, "音樂", 0);
    /** 自訂的 ShortcutItem:影音 **/
    public final static CustomShortcutItem GROUP_VIDEO = new CustomShortcutItem(PACKAGE_NAME_SHORTCUT_GROUP_VIDEO, PACKAGE_NAME_SHORTCUT_GROUP_VIDEO, "影視", 0);
    /** 自訂的 ShortcutItem:行車記錄器 **/
    public final static CustomShortcutItem DVR = new CustomShortcutItem(PACKAGE_NAME_SHORTCUT_DVR, PACKAGE_NAME_SHORTCUT_DVR, "行車紀錄", 0);

    /**
     * Launcher activities that the custom shortcuts stand for; all three share one package, so
     * only the class name differs.
     */
    public static final ComponentName ORI_LAUNCHER_ITEM_MUSIC = new ComponentName("com.ts.MainUI", "com.ts.main.Media.SDMainActivity");
    public static final ComponentName ORI_LAUNCHER_ITEM_VIDEO = new ComponentName("com.ts.MainUI", "com.ts.main.Media.USBMainActivity");
    public static final ComponentName ORI_LAUNCHER_ITEM_DVR = new ComponentName("com.ts.MainUI", "com.ts.main.dvr.DvrMainActivity");

    /**
     * Shared menu entries; the third argument is a device name for TYPE_LOCAL_APP items ("music",
     * "bluetooth") and a package name for TYPE_3RD_APP items.
     */
    public static final LauncherDialogMenuItem LOCAL_MUSIC = new LauncherDialogMenuItem("本機音樂", R.drawable.btn_apps_icon_media_local, "music", TYPE_LOCAL_APP);
    public static final LauncherDialogMenuItem BLUETOOTH_MUSIC = new LauncherDialogMenuItem("藍芽音樂", R.drawable.btn_apps_icon_btmusic, "bluetooth", TYPE_LOCAL_APP);
    public static final LauncherDialogMenuItem KKBOX = new LauncherDialogMenuItem("KKBOX", R.drawable.btn_apps_icon_kkbox, PACKAGE_NAME_KKBOX, TYPE_3RD_APP);
    public static final LauncherDialogMenuItem LOCAL_VIDEO = new LauncherDialogMenuItem("本機影片", R.drawable.btn_apps_icon_media_local, "com.mxtech.videoplayer.ad", TYPE_3RD_APP);
    public static final LauncherDialogMenuItem FOUR_SEASON_TV = new LauncherDialogMenuItem("四季線上影視", R.drawable.btn_apps_icon_4gtv, "com.fourgtv.kw4gtvapp", TYPE_3RD_APP);
    public final static LauncherDialogMenuItem LOCAL_DVR = new LauncherDialogMenuItem("行車紀錄", R.drawable.btn_apps_icon_dvr, "com.synmoon.usbcamera", TYPE_3RD_APP);

    public final static String SEND_MSG = "com.globalconstant.BROADCAST_SEND_CMD";

    public static final int DEFAULT_SCREEN_PAGE_INDEX_GROUP_MUSIC = 0;
    public static final int DEFAULT_SCREEN_PAGE2_INDEX = 1;
    public static final int DEFAULT_SCREEN_X_INDEX_GROUP_MUSIC = 0;
    public static final int DEFAULT_SCREEN_X_INDEX_GROUP_VIDEO = 1;
    public static final int DEFAULT_SCREEN_X_INDEX_DVR = 0;
    public static final int DEFAULT_SCREEN_Y_INDEX_GROUP_MUSIC = 0;
    public static final int DEFAULT_SCREEN_X_INDEX_GROUP_ALL_APPS = 4;

    /**
     * A dialog holding more than MAX_ITEM_SIZE entries gets height 440 instead of
     * DIALOG_APP_GROUP_HEIGHT.
     */
    private final static int MAX_ITEM_SIZE = 6;
    private final static int DIALOG_APP_GROUP_WIDTH = 500;
    private final static int DIALOG_APP_GROUP_HEIGHT = 275;

    /**
     * 自訂 shortcut 的包名換成原 launcher 項目的 ComponentName,其他則原樣傳回
     */
    public static ComponentName getIconComponentName(ComponentName originComponent) {
        // Checks the music, video and DVR packages in that order; any other component is returned
        // unchanged, and a null argument throws NullPointerException. Example: a component in
        // package PACKAGE_NAME_SHORTCUT_DVR maps to ORI_LAUNCHER_ITEM_DVR, whatever its class
        // name.
        ComponentName componentName;
        if (originComponent.getPackageName().equals(CustomShortcutManager.GROUP_MUSIC.mPackageName)) {
            componentName = CustomShortcutManager.ORI_LAUNCHER_ITEM_MUSIC;
        } else if (originComponent.getPackageName().equals(CustomShortcutManager.PACKAGE_NAME_SHORTCUT_GROUP_VIDEO)) {
            componentName = CustomShortcutManager.ORI_LAUNCHER_ITEM_VIDEO;
        } else if (originComponent.getPackageName().equals(CustomShortcutManager.PACKAGE_NAME_SHORTCUT_DVR)) {
            componentName = CustomShortcutManager.ORI_LAUNCHER_ITEM_DVR;
        } else {
            componentName = originComponent;
        }
        return componentName;
    }

    public static void setPackageNameToIntent(Intent changeIntent, ComponentName replaceComponentName, ComponentName oriComponentName) {
        // Rewrites the intent in place. For a custom shortcut, decided from replaceComponentName,
        // it sets both the explicit class and the package of the matching launcher activity.
        // Otherwise only the package is taken from oriComponentName, which must then be non-null,
        // and the intent's existing component is left as it was.
        if (isGroupMusicItem(replaceComponentName)) {
            changeIntent.setClassName(ORI_LAUNCHER_ITEM_MUSIC.getPackageName(), ORI_LAUNCHER_ITEM_MUSIC.getClassName());
            changeIntent.setPackage(ORI_LAUNCHER_ITEM_MUSIC.getPackageName());
        } else if (isGroupVideoItem(replaceComponentName)) {
            changeIntent.setClassName(ORI_LAUNCHER_ITEM_VIDEO.getPackageName(), ORI_LAUNCHER_ITEM_VIDEO.getClassName());
            changeIntent.setPackage(ORI_LAUNCHER_ITEM_MUSIC.getPackageName());
        } else if (isDvrItem(replaceComponentName)) {
            changeIntent.setClassName(ORI_LAUNCHER_ITEM_DVR.getPackageName(), ORI_LAUNCHER_ITEM_DVR.getClassName());
            changeIntent.setPackage(ORI_LAUNCHER_ITEM_DVR.getPackageName());
        } else {
            changeIntent.setPackage(oriComponentName.getPackageName());
        }
    }

    // 檢查該 componentName 是否為自訂的 shortcutItem:行車紀錄器
    public static boolean isDvrItem(Intent intent) {
        // Null-safe: a null intent, or one without an explicit component, yields false before the
        // ComponentName overload runs.
        return intent != null && intent.getComponent() != null && isDvrItem(intent.getComponent());
    }

    public static boolean isDvrItem(ComponentName componentName) {
        // Matches on the package name only, and logs the result on every call because DEBUG is
        // true.
        boolean isDvrItem = componentName != null && componentName.getPackageName().equals(CustomShortcutManager.DVR.mPackageName);
        debugLog("isDvrItem():" + isDvrItem);
        return isDvrItem;
    }

    // 檢查該 componentName 是否為自訂的 shortcutItem:音樂Group
    public static boolean isGroupMusicItem(Intent intent) {
        return intent != null && intent.getComponent() != null && isGroupMusicItem(intent.getComponent());
    }

    public static boolean isGroupMusicItem(ComponentName componentName) {
        boolean isGroupMusicItem = componentName != null && componentName.getPackageName().equals(CustomShortcutManager.GROUP_MUSIC.mPackageName);
        debugLog("isGroupMusicItem():" + isGroupMusicItem);
        return isGroupMusicItem;
    }

    // 檢查該 componentName 是否為自訂的 shortcutItem:影音Group
    public static boolean isGroupVideoItem(Intent intent) {
        return intent != null && intent.getComponent() != null && isGroupVideoItem(intent.getComponent());
    }

    public static boolean isGroupVideoItem(ComponentName componentName) {
        boolean isGroupVideoItem = componentName != null && componentName.getPackageName().equals(CustomShortcutManager.GROUP_VIDEO.mPackageName);
        debugLog("isGroupVideoItem():" + isGroupVideoItem);
        return isGroupVideoItem;
    }

    /**
     * Builds a titleless dialog with a grid of allMenus under titleName; the caller must call
     * show() on the result.
     */
    public static Dialog getBaseMenuDialog(final Activity activity, ArrayList<LauncherDialogMenuItem> allMenus, String titleName) {

        final Dialog dialog = new Dialog(activity, R.style.AppThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_meun, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(titleName);

        GridView gridView = (GridView) dialogView.findViewById(R.id.grid_view_menu);
        final LauncherDialogMenuListAdapter gridAdapter = new LauncherDialogMenuListAdapter(activity, allMenus);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                LauncherDialogMenuItem clickLauncherDialogMenuItem = (LauncherDialogMenuItem) parent.getItemAtPosition((int) id);

                // Three outcomes: a null entry is only logged, a TYPE_LOCAL_APP entry becomes a
                // SEND_MSG broadcast, and any other type is started as an installed app.
                if (clickLauncherDialogMenuItem == null) {
                    debugLog("item is null");
                } else if (clickLauncherDialogMenuItem.getType() == TYPE_LOCAL_APP) {
                    Intent goSchemaIntent = getSendMsgIntent(clickLauncherDialogMenuItem);
                    activity.sendBroadcast(goSchemaIntent);
                } else {
                    Intent launchIntent = getLaunchIntentForPackage(activity, clickLauncherDialogMenuItem);
                    // A null intent means the package is not installed or has no ACTION_MAIN
                    // activity. Either way the purchase broadcast is sent with
                    // BUNDLE_IS_DEFAULT_MARKET_PAGE_BUY_APP set to true, and nothing is started.
                    if (launchIntent == null) {
                        // 未安裝該 App,導向購買頁面
                        Intent gotoVelveRaPurchasePage = new Intent(DialogAgent.LAUNCHER_GOTO_PURCHASE);
                        gotoVelveRaPurchasePage.putExtra(BUNDLE_IS_DEFAULT_MARKET_PAGE_BUY_APP, true);
                        activity.sendBroadcast(gotoVelveRaPurchasePage);
                    } else {
                        // For the entry whose package is PACKAGE_NAME_KKBOX, the auto-login
                        // broadcast is sent before its activity starts.
                        if (isKkboxItem(clickLauncherDialogMenuItem)) {
                            sendBroadcastForAutoLoginKkbox(activity);
                        }
                        KingwayAccountSdk.setTitle(activity, "");
                        activity.startActivity(launchIntent);
                    }
                }

                // Reached after every branch, so the dialog closes even when nothing was launched.
                dialog.dismiss();
            }
        });


        dialog.setContentView(dialogView);
        // Starts from a copy of the window's current attributes, so only width and height change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = DIALOG_APP_GROUP_WIDTH;
        layoutParams.height = DIALOG_APP_GROUP_HEIGHT;
        // Example: the music menu with its online entry has 3 items, which is not above 6, so the
        // window is 500 by 275. A list needs 7 or more items to get height 440, and a null list
        // keeps 275.
        if (allMenus != null && allMenus.size() > MAX_ITEM_SIZE) {
            layoutParams.height = 440;
        }
        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    public static Dialog getMusicMenuDialog(final Activity activity, boolean isShowOnlineItem) {
        ArrayList<LauncherDialogMenuItem> allMenus = getMusicMenu(isShowOnlineItem);
        return getBaseMenuDialog(activity, allMenus, activity.getString(R.string.dialog_title_music));
    }

    public static Dialog getVideoMenuDialog(final Activity activity, boolean isShowOnlineItem) {
        ArrayList<LauncherDialogMenuItem> allMenus = getVideoMenu(isShowOnlineItem);
        return getBaseMenuDialog(activity, allMenus, activity.getString(R.string.dialog_title_video));
    }

    /**
     * Example: LOCAL_MUSIC yields action SEND_MSG with domain=device, action=open and
     * device_name=music.
     */
    public static Intent getSendMsgIntent(LauncherDialogMenuItem clickLauncherDialogMenuItem) {
        Intent intent = new Intent(SEND_MSG);
        intent.putExtra("domain", "device");
        intent.putExtra("action", "open");
        intent.putExtra("device_name", clickLauncherDialogMenuItem.getDeviceNameOrPackageName());
        return intent;
    }

    /**
     * Both helpers return null when the package is not installed or has no ACTION_MAIN activity,
     * so callers must check for null.
     */
    public static Intent getLocalMovieIntent(Activity activity) {
        return getLaunchIntentForPackage(activity, LOCAL_VIDEO);
    }

    public static Intent getDvrIntent(Activity activity) {
        return getLaunchIntentForPackage(activity, LOCAL_DVR);
    }

    /**
     * Returns a new list on each call, in a fixed order: local music, Bluetooth music, then the
     * online entry when isShowOnlineItem is true, so at most three entries.
     */
    public static ArrayList<LauncherDialogMenuItem> getMusicMenu(boolean isShowOnlineItem) {
        final ArrayList<LauncherDialogMenuItem> allMenus = new ArrayList<>();
        allMenus.add(LOCAL_MUSIC);
        allMenus.add(BLUETOOTH_MUSIC);

        if (isShowOnlineItem) {
            allMenus.add(KKBOX);
        }

        return allMenus;
    }

    public static ArrayList<LauncherDialogMenuItem> getVideoMenu(boolean isShowOnlineItem) {
        final ArrayList<LauncherDialogMenuItem> allMenus = new ArrayList<>();

        allMenus.add(LOCAL_VIDEO);
        if (isShowOnlineItem) {
            allMenus.add(FOUR_SEASON_TV);
        }
        return allMenus;
    }

    /**
     * Logs at info level under TAG; DEBUG is a constant true, so every message is written.
     */
    private static void debugLog(String Msg) {
        if (DEBUG) {
            Log.i(TAG, Msg);
        }
    }

    /**
     * A null entry or a null package string throws NullPointerException.
     */
    public static boolean isKkboxItem(LauncherDialogMenuItem clickLauncherDialogMenuItem) {
        return clickLauncherDialogMenuItem.getDeviceNameOrPackageName().equals(PACKAGE_NAME_KKBOX);
    }

    public static void sendBroadcastForAutoLoginKkbox(Activity activity) {
        debugLog("sendBroadcastForAutoLoginKkbox()");
        Intent autoLoginKkboxIntent = new Intent("com.kingway.action.kkbox.auto.login.from.launcher");
        activity.sendBroadcast(autoLoginKkboxIntent);
    }

    /**
     * Resolves a launchable activity in two steps: getPackageInfo confirms that the package is
     * installed, then queryIntentActivities finds an ACTION_MAIN activity in it.
     */
    public static Intent getLaunchIntentForPackage(Context mContext, LauncherDialogMenuItem clickLauncherDialogMenuItem) {

        String packageName = clickLauncherDialogMenuItem.getDeviceNameOrPackageName();
        PackageInfo pi = null;
        try {
            PackageManager pm1 = mContext.getPackageManager();
            pi = pm1.getPackageInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; pi stays null, so the method returns null.
            e.printStackTrace();
        }

        Intent intent = null;

        if (pi != null) {
            // Filters by ACTION_MAIN and package only, with no launcher category, so any activity
            // in the package that declares MAIN can match.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            PackageManager pManager = mContext.getPackageManager();
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

            Iterator<ResolveInfo> iterator = apps.iterator();

            // An empty result leaves intent null; otherwise the first activity returned is used.
            if (iterator != null && iterator.hasNext()) {
                ResolveInfo ri = apps.iterator().next();

                if (ri != null) {
                    packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    intent = new Intent(Intent.ACTION_MAIN);
                    // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a Context that
                    // is not an Activity, which the parameter type permits.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ComponentName cn = new ComponentName(packageName, className);

                    intent.setComponent(cn);
                }
            }
        }
        return intent;
    }
}
