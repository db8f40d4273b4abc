/*
 * Launches system settings screens and fixed media, radio, EQ, weather and navigation activities,
 * and reports the firmware version string, its mapped internal code and whether a package is
 * installed. One shared instance comes from getInstance. init must be called first, because every
 * launcher and isInstalled use the stored context and fail with NullPointerException without it.
 * The start methods funnel into startByClassName or startByPackageName, which show an
 * activity_not_found toast when the target cannot be opened. startRadio and getInternalVersion
 * both branch on getSystemVersion.
 */
package com.android.launcher2.utils;

import XTLibrary.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * @desc :system util--start activity
 */
public class AppUtil {
    /**
     * Set only by init and used to start activities, show toasts and query the package manager;
     * because the instance is shared, a later init replaces the context for every caller.
     */
    private Context mContext;

    /**
     * static inner class single instance
     * Holder
     * @return AppUtil
     */
    public static AppUtil getInstance() {
        return SystemUtilHolder.SYSTEM_UTIL;
    }


    /**
     * init
     * @param context APP's Context
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * start System settings
     */
    public void startSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        mContext.startActivity(intent);
    }

    /**
     * start Date settings
     */
    public void startDateSettings() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        mContext.startActivity(intent);
    }

    /**
     * start Music
     */
    public void startMusic() {
        startByClassName("com.tw.music", "com.tw.music.MusicActivity");
    }

    /**
     * start Video
     */
    public void startVideo() {
        startByClassName("com.tw.video", "com.tw.video.VideoActivity");
    }

    /**
     * start bluetooth
     */
    public void startBluetooth() {
        startByClassName("com.tw.bt", "com.tw.bt.ATBluetoothActivity");

    }

    /**
     * start radio (cloud radio on V10.4.5 systems)
     */
    public void startRadio() {
        // The match is by substring, so any version containing "V10.4.5" opens the cloud radio
        // activity; an unset property gives an empty string and the plain radio activity.
        String systemVersion = getSystemVersion();
        if (systemVersion.contains("V10.4.5")) {
            startByClassName("com.tw.radio", "com.tw.radio.netradio.view.CloudRadioActivity");


        } else {
            startByClassName("com.tw.radio", "com.tw.radio.RadioActivity");

        }
    }

    /**
     * start EQ
     */
    public void startEQ() {
        startByClassName("com.tw.eq", "com.tw.EQActivity");
    }

    /**
     * start weather
     */
    public void startDoFunWeather() {
        startByPackageName("com.dofun.dofunweather.main");
    }

    /**
     * start navi
     */
    public void startNavi() {
        // The navigation package name is the first line of /data/tw/navi_name. If the file cannot
        // be opened or read, control falls to the settings NaviActivity. The same happens if the
        // file is empty: readLine returns null, so startByPackageName throws.
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/data/tw/navi_name"));
            String s = bufferedReader.readLine();
            startByPackageName(s);
        } catch (Exception e) {
            try {
                startByClassName("com.android.settings", "com.android.settings.NaviActivity");

            } catch (Exception ex) {
                LogUtil.e(e.getMessage());
            }
        } finally {
            // Closed in finally so the reader is released whether the start succeeded or fell
            // back.
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * start by package name
     * <p>
     * if start failure,a toast will be show;if not,the activity will be opened.
     *
     * @param packageName package name
     */
    public void startByPackageName(String packageName) {

        // Null or empty names are rejected with NullPointerException. getLaunchIntentForPackage
        // returns null when the package is missing or has no launcher activity, which ends in the
        // toast rather than an exception.
        if (TextUtils.isEmpty(packageName) || (packageName == null)) {
            throw new NullPointerException("Package name cannot be empty ...");
        }
        PackageManager mPackageManager = mContext.getPackageManager();
        Intent intent = new Intent();
        intent = mPackageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * start by class name and package name
     * <p>
     * if start failure,a toast will be show;if not,the activity will be opened.
     *
     * @param packageName package name
     * @param className   class name
     */
    public void startByClassName(String packageName, String className) {
        // Because && binds tighter than ||, this throws only when both names are empty or both are
        // null. With just one name missing it goes on, and any exception from building or starting
        // the component is caught and reported by toast and log.
        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(className) || (packageName == null && className == null)) {
            throw new NullPointerException("Package name or Class name cannot be empty ...");
        }
        try {
            Intent mIntent = new Intent();
            ComponentName comp = new ComponentName(packageName, className);
            mIntent.setComponent(comp);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtil.e("" + e.getMessage());
        }
    }


    /**
     * 得到系统版本
     *
     * @return String
     */
    public String getSystemVersion() {
        // Returns an empty string when the ro.tw.version property is not set.
        return SystemProperties.get("ro.tw.version");
    }

    /**
     * 得到系统内部版本
     *
     * @return String
     */
    public String getInternalVersion() {

        // Checks run in this order and the first substring match wins, so the order decides
        // overlapping cases. Example: "V8.1.8" misses V6.4, V8.2.3, V8.3.2, V8.1.0 and V8.1.1,
        // then matches and returns "T3P", the same code as V8.1.1. A string containing "V7" that
        // missed every earlier check returns "T7N". An empty version falls through to "TW".
        if (getSystemVersion().contains("V6.4")) {
            return "T3L";
        }
        if (getSystemVersion().contains("V8.2.3")) {
            return "T3M";

        }
        if (getSystemVersion().contains("V8.3.2")) {
            return "T3N";

        }
        if (getSystemVersion().contains("V8.1.0")) {
            return "T3O";

        }
        if (getSystemVersion().contains("V8.1.1")) {
            return "T3P";
        }
        if (getSystemVersion().contains("V8.1.8")) {
            return "T3P";
        }
        if (getSystemVersion().contains("V13.0.0")) {
            return "T3Q";
        }
        if (getSystemVersion().contains("V7")) {
            return "T7N";

        }
        if (getSystemVersion().contains("V9.1.1")) {
            return "T8M";

        }
        if (getSystemVersion().contains("V9.2.2")) {
            return "T8N";
        }
        if (getSystemVersion().contains("V9.3.1")) {
            return "T8O";
        }
        if (getSystemVersion().contains("V9.4.1")) {
            return "T8P";
        }
        if (getSystemVersion().contains("V11")) {
            return "TS9";

        }
        if (getSystemVersion().contains("V10.4.5")) {
            return "TS8";

        }
        return "TW";
    }

    /**
     * 是否安装应用
     *
     * @param string 包名
     * @return true表示安装
     */
    public boolean isInstalled(String string) {
        // A null or empty name gives false without querying the package manager. Otherwise
        // NameNotFoundException leaves packageInfo null, so an unknown package also gives false.
        boolean isInstall=false;
        if (!TextUtils.isEmpty(string)){
            PackageInfo packageInfo = null;
            try {
                packageInfo = mContext.getPackageManager().getPackageInfo(string, 0);

            }catch (PackageManager.NameNotFoundException e){

            }
            if (packageInfo==null){
                isInstall=false;
            }else {
                isInstall=true;
            }

        }
        return isInstall;
    }


    /**
     * static inner class single instance
     */
    private static class SystemUtilHolder {
        /**
         * Created when the holder class first loads on the first getInstance call; JVM class
         * initialization makes that creation happen once.
         */
        private final static AppUtil SYSTEM_UTIL = new AppUtil();
    }
}
