/*
 * Receives launcher broadcasts and turns each one into a change to the shortcut list held by the
 * MachineShortcutManager singleton. The action string picks the handler: a boot notice adds or
 * replaces an entry, an uninstall removes one and a refresh renames one. A boot-shortcut notice
 * with SdkAppStop set removes entries whose apps are not reported as booted. Each handler builds a
 * MachineShortcutInfo around an intent, because the manager matches entries only by that intent's
 * icon_code and info_0 extras.
 */
package com.android.launcher2.priorityapp.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public class MachineShortcutInstallReceiver extends BroadcastReceiver {
    private static final String TAG = MachineShortcutInstallReceiver.class.getSimpleName();
    public static final String LEGACY_APP_MANAGER_PACKAGE_NAME = "jp.co.ricoh.advop.legacyappmanager";

    private static final String NOTIFY_SHORTCUT_INFO_OF_BOOTED_APPLICATION =
            "jp.co.ricoh.isdk.sdkservice.launcher.NOTIFY_SHORTCUT_INFO_OF_BOOTED_APPLICATION";
    private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final String BOOT_SHORTCUT = LEGACY_APP_MANAGER_PACKAGE_NAME + ".action.BOOT_SHORTCUT";
    private static final String REFRESH_SHORTCUT = "com.android.launcher.action.REFRESH_SHORTCUT";

    private static final String NAME = "NAME";
    private static final String ICON = "ICON";
    private static final String INTENT = "INTENT";
    private static final String ICON_RESOURCE = "ICON_RESOURCE";
    private static final String SDK_APP_STOP = "SdkAppStop";

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this receiver, and checkAppBoot runs after onReceive has returned.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive:" + action);

        if(NOTIFY_SHORTCUT_INFO_OF_BOOTED_APPLICATION.equals(action)){
            //--------------------------------------
            // 自身のアプリ起動通知
            //--------------------------------------
            receiveBootedApplication(context, intent);

        }else if(UNINSTALL_SHORTCUT.equals(action)){
            //--------------------------------------
            // ショートカットが外された通知
            //--------------------------------------
            receiveUninstallShortcut(intent);

        }else if(BOOT_SHORTCUT.equals(action)){
            //--------------------------------------
            // legacy_app_managerのアプリ起動通知
            //--------------------------------------
            receiveBootShortcut(intent);

        }else if(REFRESH_SHORTCUT.equals(action)){
            //--------------------------------------
            // ショートカットの更新通知
            //--------------------------------------
            receiveRefreshShortcut(context, intent);
        }
    }

    //--------------------------------------
    // 自身のアプリ起動通知
    //--------------------------------------
    private void receiveBootedApplication(Context context, Intent intent) {
        // getParcelableExtra throws ClassCastException when an extra holds another type; the catch
        // below logs it and drops the notice without touching the list.
        try{
            // アプリ名
            String name = intent.getStringExtra(NAME);
            // アイコン情報
            Bitmap icon = intent.getParcelableExtra(ICON);
            if(icon == null){
                Log.i(TAG, "icon is null");
            }
            // アプリ起動情報
            Intent shortcutIntent = intent.getParcelableExtra(INTENT);
            String nameID = null;
            // A boot notice needs both a name and an intent; if either is missing it is only
            // logged and nothing is added.
            if(name == null){
                Log.i(TAG, "name is null");
            }else if(shortcutIntent == null){
                Log.i(TAG, "shortcutIntent is null");
            }else{
                String packageName = (shortcutIntent.getComponent() != null)
                        ? shortcutIntent.getComponent().getPackageName() : null;
                Log.i(TAG, "package:" + packageName);
                // legacyアプリ起動
                if(LEGACY_APP_MANAGER_PACKAGE_NAME.equals(packageName)){
                    // Both extras default to -1 when absent, so a legacy intent without icon_code
                    // reaches the range check below and only logs a warning.
                    int iconType = shortcutIntent.getIntExtra("icon_code", -1);
                    int type = shortcutIntent.getIntExtra("type", -1);
                    // 対象外SW
                    if ( (iconType == 0) ||
                         (iconType == 27) ||
                         (iconType == 35) ){
                        Log.i(TAG, "shortcut is up1 or legaddress, maintenance. icon_code=" + iconType);
                        return;
                    // 対象アプリ種別外
                    }else if(type == 3){
                        Log.i(TAG, "program ignore. type=" + type + ", icon_code=" + iconType);
                        return;
                    // 対象アプリ種別
                    }else{
                        // nameID is the first column of the table row at icon_code; for example,
                        // icon_code 5 reads mShortcutArray[5][0] when the table has more than five
                        // rows, while -1 or a code past the end leaves nameID null.
                        if(iconType >= 0 && iconType < ShortcutData.mShortcutArray.length){
                            nameID = ShortcutData.mShortcutArray[iconType][0];
                        }else{
                            Log.w(TAG, "icon_code invalid. icon_code:" + iconType
                                    + ", length:" + ShortcutData.mShortcutArray.length);
                        }
                        // SDKアプリ
                        if(type == 4 || type == 5){
                            Log.i(TAG, "sdk apl. nameId:" + nameID + "->null");
                            nameID = null;
                        // ブラウザ
                        }else if(type == 6){
                            Log.i(TAG, "browser apl. nameId:" + nameID + "->null. name:" + name + "->url:" + name);
                            nameID = null;
                            name = "url:" + name;
                        }
                    }
                }

                // The icon is always stored as null here, and addShortcutInfo replaces any entry
                // with the same icon_code and info_0 and appends this one.
                MachineShortcutInfo info = new MachineShortcutInfo(name, shortcutIntent, null, nameID);
                MachineShortcutManager.getInstance().addShortcutInfo(info);
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "", e);
        }
    }

    //--------------------------------------
    // ショートカットが外された通知
    //--------------------------------------
    private void receiveUninstallShortcut(Intent intent) {
        // Only the intent is filled in, because removal matches on its icon_code and info_0 extras
        // and never reads the name, icon or nameId.
        Intent deleteIntent = intent.getParcelableExtra(INTENT);
        if(deleteIntent == null){
            Log.i(TAG, "deleteIntent is null");
            return;
        }

        MachineShortcutInfo info = new MachineShortcutInfo(null, deleteIntent, null, null);
        MachineShortcutManager.getInstance().removeShortcutInfo(info);
    }

    //--------------------------------------
    // legacy_app_managerのアプリ起動通知
    //--------------------------------------
    private void receiveBootShortcut(final Intent intent) {
        // Without SdkAppStop nothing happens; with it, the check is queued on the handler and
        // reads this same broadcast intent later, hence the final parameter.
        Boolean isStop = intent.getBooleanExtra(SDK_APP_STOP, false);
        if(isStop){
            handler.post(new Runnable(){
                @Override
                public void run(){
                    checkAppBoot(intent);
                }
            });
        }
    }

    //--------------------------------------
    // ショートカットの更新通知
    //--------------------------------------
    private void receiveRefreshShortcut(Context context, Intent intent){
        // The manager parses icon_code and info_0 from this intent's data string and adds them as
        // extras before matching, so a refresh whose data lacks them finds no entry.
        Intent refreshIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        String oldname = intent.getStringExtra("old_name");
        Log.i(TAG, "receiveRefreshShortcut name:" + name
              + ",oldname:" + oldname + ",intent:" + refreshIntent);

        // Only the new name is used from this info; the manager keeps the stored intent, icon and
        // nameId of the matched entry.
        MachineShortcutInfo info = new MachineShortcutInfo(name, refreshIntent, null, null);
        MachineShortcutManager.getInstance().updateShortcutInfo(info);
    }

    // 起動通知に含まれないアプリをリストから削除する
    private void checkAppBoot(Intent intent){
        Log.i(TAG, "checkAppBoot start.");
        // getList returns the manager's own list, so removals made below change the list this loop
        // walks and the size logged at the end.
        List<MachineShortcutInfo> list = MachineShortcutManager.getInstance().getList();
        if(list == null){
            Log.w(TAG, "checkAppBoot failed.  list:null");
            return;
        }

        for(int i=0; i<list.size(); i++){
            MachineShortcutInfo info = list.get(i);
            if(info != null){
                Intent localIntent = info.getIntent();
                if(localIntent != null){
                    int info_0 = localIntent.getIntExtra("info_0", -1);
                    if(info_0 > 0){
                        // The broadcast carries one boolean per booted app, keyed by its info_0 in
                        // decimal: an entry with info_0 42 is kept only if extra "42" is true,
                        // while entries with missing or non-positive info_0 are never removed
                        // here.
                        Boolean isBoot = intent.getBooleanExtra(String.valueOf(info_0), false);
                        if(isBoot == false){
                            // Removal goes through the manager's match on icon_code and info_0, so
                            // it removes the first entry holding that pair.
                            MachineShortcutInfo deleteInfo = new MachineShortcutInfo(null, localIntent, null, null);
                            MachineShortcutManager.getInstance().removeShortcutInfo(deleteInfo);
                        }
                    }
                }
            }else{
                Log.w(TAG, "info:null index:" + i);
            }
        }
        Log.i(TAG, "checkAppBoot end. size:" + list.size());
    }
}
