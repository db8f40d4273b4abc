/*
 * Keeps a process-wide list of package names that must not be offered as the priority app, updated
 * by broadcasts that carry a package name and a register flag. A register value of false adds the
 * package to the list. If that package is also the current forced-common priority app, the setting
 * is reset. A value of true, or no flag at all, removes the package from the list.
 * PriorityAppPreferenceActivity.isExcludePackage reads the list through getExcludePackageList,
 * which returns a copy. The list exists only in static memory, so it starts empty each time the
 * process starts.
 */
package com.android.launcher2.priorityapp.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.launcher2.priorityapp.PriorityMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//======================================================================================================//
public class PriorityAppRegisterReceiver extends BroadcastReceiver {

    // 優先アプリ登録用ブロードキャストIntentのAction
    public static final String ACTION_INTENT_REGISTER_PRIORITY_APP = "com.android.launcher.action.REGISTER_PRIORITY_APP";

    /**
     * This extra names the package to add or remove; a null or empty value makes onReceive ignore
     * the broadcast.
     */
    private static final String KEY_PACKAGE_NAME = "PACKAGE_NAME"; // パッケージ名

    private static final String KEY_REGISTER = "REGISTER"; // 優先アプリ指定キー

    /**
     * 優先アプリに登録しないアプリケーションのパッケージ名リスト.
     */
    private static final List<String> excludePackageList = new CopyOnWriteArrayList<String>();

    private static final String TAG = PriorityAppRegisterReceiver.class
            .getSimpleName();

    /**
     * 優先アプリとして非対応のパッケージ一覧を返す
     * 
     * @return 非対応パッケージリストのコピー<br>
     */
    public static synchronized List<String> getExcludePackageList() {
        // 同期の為にコピーを返却する
        return new ArrayList<String>(excludePackageList);
    }

    /**
     * 非対応パッケージを追加する
     */
    private static synchronized void addExcludePackage(String packageName) {
        // The contains check keeps each name at most once, so repeated unregister broadcasts do
        // not create duplicates.
        if (!excludePackageList.contains(packageName)) {
            excludePackageList.add(packageName);
        }
    }

    /**
     * 非対応パッケージを削除する
     */
    private static synchronized void removeExcludePackage(String packageName) {
        excludePackageList.remove(packageName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ACTION_INTENT_REGISTER_PRIORITY_APP.equals(intent.getAction())) {
            final String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);

            // インテント送信元で指定されなかった場合は、FalseではなくTrue
            final boolean isRegister = intent.getBooleanExtra(KEY_REGISTER, true);

            Log.i(TAG, "onReceive " + intent.getAction()
                    + ",packageName=" + packageName
                    + ",isRegister=" + isRegister);

            if ((packageName != null) && !"".equals(packageName)) {
                if (isRegister) {
                    removeExcludePackage(packageName);
                    Log.i(TAG, "remove excludePackageList");
                } else {
                    addExcludePackage(packageName);
                    Log.i(TAG, "add excludePackageList");

                    // 現在共有優先アプリで無効になったならリセットする
                    PriorityMode modeInstance = PriorityMode.getInstance();
                    String mode1priPackage = modeInstance
                            .getPriPackageName(PriorityMode.eSettingsTarget.TARGET_FORCE_COMMON_SETTING);
                    // Only the forced-common setting is checked and reset, so a priority app
                    // stored for the current user is left unchanged.
                    if (packageName.equals(mode1priPackage)) {
                        PriorityMode.getInstance()
                                .resetPriorityApp(
                                        PriorityMode.eSettingsTarget.TARGET_FORCE_COMMON_SETTING,
                                        context);
                    }
                }
                Log.i(TAG, "excludePackageList=" + excludePackageList);
            } else {
                Log.w(TAG, "packageName error.");
            }
        }
    }

}
