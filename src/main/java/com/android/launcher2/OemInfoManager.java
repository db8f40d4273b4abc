/*
 * Decides whether an app should be shown, based on a marker file and a boolean in each app's
 * manifest meta-data. initInstance must be called with a non-null Context before getInstance,
 * which otherwise logs an error and returns null. The constructor sets mOemInfo from whether the
 * marker file exists, and setOemInfo can override that later.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class OemInfoManager {
    private static final String TAG = "OemInfoManager";
    private static final String OEM_INFO_FILE_PATH = "/ricoh/installer/OEM";
    private static OemInfoManager mInstance;
    /**
     * These are the return values of isOemVisibleApp: false hides the app and true shows it.
     */
    public static final boolean INVISIBALE_APP = false;
    public static final boolean VISIBALE_APP = true;
    private boolean mOemInfo = true;
    private Context mContext;
    private static final String META_DATA_OEM_INFO = "jp.co.ricoh.advop.metadata.OemInfo";

	private OemInfoManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        initOemInfo();
    }

    public static void initInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        // Each call replaces the earlier instance and checks the marker file again.
        mInstance = new OemInfoManager(context);
    }

    public static OemInfoManager getInstance() {
        if (mInstance == null) {
            Log.e(TAG,"getInstance:mInstance == null");
        }
        return mInstance;
    }

    private void initOemInfo() {
        File oemFile = new File(OEM_INFO_FILE_PATH);
        setOemInfo(oemFile.exists());
    }
    public void setOemInfo(boolean isOem){
        Log.i(TAG, "setOemInfo:"+isOem);
        mOemInfo = isOem;
    }

    public boolean getOemInfo(){
        return mOemInfo;
    }

    public boolean isOemVisibleApp(String packageName){
        Log.i(TAG, "isOemVisibleApp:packageName="+packageName+", mOemInfo="+mOemInfo);
        boolean rlt = true;
        // When mOemInfo is false, the method always returns true, so every app is shown.
        if (mOemInfo == true) {
            try {
                PackageManager pm = mContext.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    // A meta-data value of true hides the app. A value of false, or a missing key,
                    // shows it.
                    rlt = (ai.metaData.getBoolean(META_DATA_OEM_INFO, false)) ? INVISIBALE_APP : VISIBALE_APP;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // For a package that is not installed, rlt stays true and the app is shown.
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException during the lookup also leaves rlt true.
                e.printStackTrace();
            }
        }
        return rlt;
    }


}
