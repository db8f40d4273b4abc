/*
 * Keeps launcher preference state in step with package installs and removals. For each broadcast
 * it reads a stored temporary package name from CustomLauncherPrefs. It then branches on whether
 * that name is empty, whether the event's package equals it, and whether the package is a
 * launcher. Depending on the branch, it updates activity or default-launcher settings through
 * PreferenceActivitySetting, or resets state with CustomLauncherReceiver.init. A removal flagged
 * as replacing is left to the ADDED broadcast that follows it.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.android.launcher2.custom.CustomLauncherPrefs;
import com.android.launcher2.custom.CustomLauncherReceiver;

import java.util.List;

public class PackageReceiver extends BroadcastReceiver {
	private static final String TAG = PackageReceiver.class.getSimpleName();
	
    private static final String ACTION_PACKAGE_ADDED   = "android.intent.action.PACKAGE_ADDED";
    private static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String packageName = getPackageName(intent);
        String actionName =  intent.getAction();
        Log.i(TAG, "actionName[" + intent.getAction() + "]"
        		 + " packageName[" + packageName + "]");
        
       // This is read once per broadcast, and both null and "" count as having no temporary name.
       final String UpdateNameStr = CustomLauncherPrefs.getUpdateName();   // 一時パッケージ名
        
        // パッケージ登録通知の場合
        if(actionName.equals(ACTION_PACKAGE_ADDED)){
            
            // 一時パッケージ名が保存されていない場合
            if(UpdateNameStr == null || UpdateNameStr.equals("")){
            	
            	// With no pending temporary name, the added package is recorded with flag true.
            	// The removal branch below records false the same way.
            	PreferenceActivitySetting.setPreferenceActivitySetting(context, packageName, true);
            	
                
            // 一時パッケージ名が保存されている場合
            }else{
            	// 登録されたパッケージが一時パッケージの場合
            	if(packageName.equals(UpdateNameStr)){
            		// ランチャーの場合はデフォルトランチャー設定を行う
            		if(PreferenceActivitySetting.isLauncherApp(context, packageName)){
            	     
            			// The pending package has just been installed and is a launcher, so it is
            			// set as the default launcher.
            			PreferenceActivitySetting.setDefaultLauncherSetting(context, UpdateNameStr);
            		}else{
            			// ランチャーでない場合は初期化してホーム設定のFlagだけ変更する
                		CustomLauncherReceiver.init(context);
                		// init runs first, and afterwards only this package's home flag is
                		// written, with false.
                		PreferenceActivitySetting.setPreferenceHomeSetting(context, packageName, false);
            		}
            	}else {
            		// Another package arrived while a name is pending. The default-launcher
            		// setting is applied again for the pending name, not for the package that was
            		// just added.
            		PreferenceActivitySetting.setDefaultLauncherSetting(context, UpdateNameStr);
            	}
            }
            
        // パッケージ削除通知の場合
        }else if(actionName.equals(ACTION_PACKAGE_REMOVED)){
            // EXTRA_REPLACING is true when the removal is part of an update, and in that case an
            // ADDED broadcast for the same package follows.
            boolean updating = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            // If application is updating, it is processed in the ACTION_PACKAGE_ADDED.
            // アップデート通知の場合は、ADDEDの処理に任せる
            if (updating) {
            	Log.i(TAG, "NOP");
            }else{

                // 一時パッケージ名が保存されていない場合
                if(UpdateNameStr == null || UpdateNameStr.equals("")){            	
                	PreferenceActivitySetting.setPreferenceActivitySetting(context, packageName, false);
                	

                    // 一時パッケージ名が保存されている場合
                }else{
                	// 削除されたパッケージが一時パッケージの場合
                	if(packageName.equals(UpdateNameStr)){
                		// The pending package itself was removed, so state is reset and then its
                		// activity flag is set false.
                		CustomLauncherReceiver.init(context);
                		PreferenceActivitySetting.setPreferenceActivitySetting(context, packageName, false);
                	}else {
                        List<ResolveInfo> homeActivityList = PreferenceActivitySetting.getLauncherList(context);

                        // ランチャーが1つしか残っていない場合は初期化する
                        if(homeActivityList.size() == 1){
                    		// With exactly one launcher left, state is reset. For example, with
                    		// two launchers left, the else branch applies UpdateNameStr as default
                    		// again.
                    		CustomLauncherReceiver.init(context);
                        	PreferenceActivitySetting.setPreferenceActivitySetting(context, packageName, false);
                        }else {
                        	PreferenceActivitySetting.setDefaultLauncherSetting(context, UpdateNameStr);
                        }
                    }
                }

                // 削除されたパッケージが次のパッケージの場合は初期化する
                if (packageName.equals(CustomLauncherReceiver.getNextPackageName())) {
                		// This check runs after the branches above, so init can run a second time
                		// in the same broadcast.
                		CustomLauncherReceiver.init(context);
                }
            }
        }
        
    }
	
    /**
     * Drops the first eight characters, the length of "package:", from the data string. For
     * example, "package:com.example.app" gives "com.example.app". If the string is shorter than
     * eight characters, the exception is logged and null is returned.
     */
    public String getPackageName(Intent intent){
        // パッケージ名を受け取る
        String data=intent.getDataString();
        int startIndex = 0;
        startIndex = "package:".length();

        String packageName = null;
        try {
            packageName = data.substring(startIndex);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "", e);
        }

        return packageName;
    }

}
