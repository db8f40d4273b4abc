/*
 * Describes one app bound to the home key, built from a launch intent that must name an explicit
 * component. It derives a display label in one of three ways: a fixed string resource for the
 * launcher, a machine-shortcut lookup for legacy apps, or the package manager's application label
 * for everything else. The product ID and IndividualInfo are computed lazily and cached per
 * instance, and the stored intent is only ever handed out as a copy.
 */
package com.android.launcher2.customhomekey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.IndividualInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutManager;
import com.android.launcher2.utils.PackageUtil;

public class HomeKeyAppInfo {

    private static final String TAG                  = "Launch:HKAppInfo";

    private static final String PRODUCT_ID_INIT_VALUE = "uninitialized";

    /**
     * Shared static intent; every constructor call, not only getDefaultAppInfo, adds its category,
     * component and flags again.
     */
    public static final Intent LAUNCHER_START_INTENT = new Intent(Intent.ACTION_MAIN);

    private String              mPackageName;

    private IndividualInfo      mIndividualInfo;

    private String              mProductId;

    private Intent              mIntent;

    public HomeKeyAppInfo( Intent intent ) {

        // Categories form a set and flags are ORed, so repeating these calls leaves the intent
        // unchanged after the first time.
        LAUNCHER_START_INTENT.addCategory( Intent.CATEGORY_DEFAULT );
        LAUNCHER_START_INTENT.setComponent( new ComponentName(
                "com.android.launcher", "com.android.launcher2.Launcher" ) );
        LAUNCHER_START_INTENT.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        LAUNCHER_START_INTENT.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );

        // The sentinel marks the product ID as not yet computed; see getProductId.
        mProductId = PRODUCT_ID_INIT_VALUE;

        if( intent == null ) {
            throw new IllegalArgumentException( "param is null" );
        }

        // パッケージ名をComponentNameから取得する
        ComponentName cp = intent.getComponent();
        // A null component throws NullPointerException here, so callers must pass an explicit
        // intent.
        mPackageName = cp.getPackageName();

        // The intent is kept as passed; getIntent and getIndividualInfo return copies, so callers
        // cannot alter it.
        mIntent = intent;
    }

    /**
     * アプリケーションのタイトルを取得する。
     * 
     * @param context コンテキスト
     * @param pm PackageManagerのオブジェクト
     * @return アプリケーションのタイトル
     */
    public String getLabel( Context context, PackageManager pm ) {
        // The launcher check comes first, so the launcher package always shows the system home
        // label even if it would also count as legacy.
        if( isLauncher() ) {
            return context.getResources().getString( R.string.system_home_banner_bt );
        } else if( isLegacy() ) {
            return getLegacyAppLabel( pm );
        }

        ApplicationInfo appInfo = null;
        // If ApplicationInfo cannot be found, the package name itself becomes the label.
        String label = mPackageName;

        try {
            appInfo = pm.getApplicationInfo( mPackageName, 0 );
        } catch( PackageManager.NameNotFoundException e ) {
            Log.e( TAG, "Failed to retrieve ApplicationInfo of " + mPackageName, e );
        }

        if( appInfo != null ) {
            label = (appInfo.loadLabel( pm )).toString();
        }

        return label;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Intent getIntent() {
        return new Intent( mIntent );
    }

    public com.android.launcher2.IndividualInfo getIndividualInfo() {

        // Created once; later calls return the same object, even if a caller has changed its
        // launchIntent.
        if( mIndividualInfo == null ) {
            mIndividualInfo = new IndividualInfo();
            mIndividualInfo.launchIntent = new Intent( mIntent );
        }

        return mIndividualInfo;
    }

    public String getProductId( Context context ) {
        // The lookup runs until it yields something other than the sentinel; a null result is
        // cached too, because it no longer equals the sentinel.
        if( PRODUCT_ID_INIT_VALUE.equals( mProductId ) ) {
            mProductId = PackageUtil.getProductId( context, getPackageName(), getIntent() );
        }
        return mProductId;
    }

    public boolean isLauncher() {

        return PackageUtil.isLauncher( mPackageName );
    }

    public boolean isLegacy() {
        return PackageUtil.isLegacy( mPackageName );
    }

    public static HomeKeyAppInfo getDefaultAppInfo() {
        return new HomeKeyAppInfo( LAUNCHER_START_INTENT );
    }

    private String getLegacyAppLabel( PackageManager pm ) {
        // Fallback used when the intent matches no machine shortcut.
        String label = "jp.co.ricoh.advop.legacyappmanager";
        MachineShortcutManager machineMng = MachineShortcutManager.getInstance();
        int index = machineMng.checkSameIntent( mIntent );
        if( index < 0 ) {
            return label;
        }
        // The index from checkSameIntent refers to the same list returned by getList.
        MachineShortcutInfo machineShortcutInfo = machineMng.getList().get( index );
        label = machineShortcutInfo.getName();
        // A name ID, when present, replaces getName() with a string resource from the legacy
        // manager package; on any lookup failure the label stays as getName().
        String name = machineShortcutInfo.getNameID();
        if( null != name ) {
            try {
                Resources res = pm.getResourcesForApplication( "jp.co.ricoh.advop.legacyappmanager" );
                if( res != null ) {
                    // An unknown name gives identifier 0, and getString then throws
                    // Resources.NotFoundException, which the catch below handles.
                    int resId = res.getIdentifier( name, "string", "jp.co.ricoh.advop.legacyappmanager" );
                    label = res.getString( resId );
                } else {
                    Log.w( TAG, "getLabel fail res=null name:" + name + " label:" + label );
                }
            } catch( PackageManager.NameNotFoundException ex ) {
                Log.i( TAG, "getLabel fail name:" + name + " label:" + label + ", ex:" + ex );
            } catch( Resources.NotFoundException ex ) {
                Log.w( TAG, "getLabel fail name:" + name + " label:" + label + ", ex:" + ex );
            }
        }

        // Covers a shortcut whose getName() was null and whose resource lookup did not replace it.
        if (label == null) {
        	label = "jp.co.ricoh.advop.legacyappmanager";
        }

        Log.i( TAG, "getLabel name:" + name + " label:" + label );
        return label;
    }
}
