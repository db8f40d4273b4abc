/*
 * Forwards icon pack operations to one shared UxIconPackLoader held in a static field. Loading,
 * listing, naming and applying packs lock on this class. getIconWithoutEdit and the key map, item
 * list and all-icons reads run without that lock. getOriginalIcon is the one method with its own
 * logic: it resolves the application info before delegating.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.oplus.uxicon.helper.IconConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * iconpack帮助类，提供加载IconPack中icon的方法接口，对外
 */
public class UxIconPackHelper {
    private static final UxIconPackLoader sIconLoader = UxIconPackLoader.getInstance();

    public synchronized static Drawable loadDrawableFromIconPack(String targetPackageName,
                                                          Context context, ComponentName componentName) {
        return sIconLoader.loadDrawableFromIconPack(targetPackageName, context, componentName);
    }
    public synchronized static Drawable loadDrawableFromIconPack(String targetPackageName,IconConfig iconConfig,
                                                                 Context context,LauncherActivityInfo launcherActivityInfo) {
        return sIconLoader.loadDrawableFromIconPack(targetPackageName,iconConfig,context, launcherActivityInfo);
    }

    public static Drawable getIconWithoutEdit(PackageItemInfo resolveInfo,
                                                    ApplicationInfo appInfo, boolean oem, Context context){
        return sIconLoader.getIconWithoutEdit(resolveInfo,appInfo,oem,context);
    }
    public synchronized static ArrayList<ApplicationInfo> getIconPackList(Context context) {
        return sIconLoader.getIconPackList(context);
    }

    public synchronized static String getIconPackName(Configuration configuration) {
        return sIconLoader.getIconPackName(configuration);
    }

    public static Map<String, IconPackDrawables.IconKey> getIconPackKeyItemMap(Context context,String name){
      return   sIconLoader.getIconPackKeyItemMap(context,name);
    }

    public static ArrayList<IconPackDrawables.IconKey> getIconPackItems(Context context,String name){
        return sIconLoader.getIconPackItems(context,name);
    }

    public static Map<IconPackDrawables.IconKey, Drawable> getIconPackAllIcons(Context context, String pkgName, int width, ArrayList<IconPackDrawables.IconKey> keyList) {
        // width and keyList are forwarded unchanged, and this call takes no class lock.
        return   sIconLoader.getIconPackAllIcons( context,  pkgName, width,  keyList);
    }

    public synchronized static Configuration applyIconPack(Configuration configuration, String packageName) {
        // Synchronized like getIconPackName, so reading and applying a pack name through this
        // helper do not interleave.
        return  sIconLoader.applyIconPack( configuration,  packageName);
    }

    public synchronized static Drawable getOriginalIcon(String label, PackageManager pm) {
        try {
            // Uses label as the package name for getApplicationInfo with flags 0. The icon
            // resource id and the info are then handed to the loader.
            ApplicationInfo info = pm.getApplicationInfo(label, 0);
            return sIconLoader.getOriginalIcon(pm,label,info.icon,info);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package only prints the stack trace, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
