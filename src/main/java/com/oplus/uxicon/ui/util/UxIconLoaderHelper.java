/*
 * Exposes icon loading as static calls that forward to one shared UxIconLoaderUtil instance,
 * captured when the class initializes. Most methods are static synchronized, so they lock on this
 * class and run one at a time. releaseRelatedRes, isSupportMorphUxIcon, loadMorphUxIcon and
 * syncCheckIconHasUpdate take no lock and can run alongside them. A few methods do work before
 * forwarding: resetting the dialer flag, choosing between mono and themed color handling, or
 * building a MorphIconInfo.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.download.UxIconDownloadManager;
import com.oplus.uxicon.ui.morphicon.IconFormat;
import com.oplus.uxicon.ui.morphicon.MorphIconInfo;
import com.oplus.uxicon.ui.rus.RusManager;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;

import java.util.concurrent.TimeoutException;

/**
 * icon加载帮助类，提供加载方法接口对外
 */
public class UxIconLoaderHelper {

    /**
     * Resolved once when the class initializes; every synchronized method below goes through this
     * same instance.
     */
    private static final UxIconLoaderUtil sIconLoader = UxIconLoaderUtil.getInstance();


    public static synchronized Drawable getDrawable(IconConfig iconConfig,Context context,LauncherActivityInfo launcherActivityInfo) {
        return sIconLoader.loadUxIcon(iconConfig,context,launcherActivityInfo);
    }

    public static synchronized Drawable getIconThemeDrawable(Context context,
                                                             PackageItemInfo resolveInfo) {
        return sIconLoader.getIconThemeDrawable(context, resolveInfo);
    }
    /**
     * Passes null as the third argument, so this overload differs from the two-argument one only
     * by the component name it forwards.
     */
    public static synchronized Drawable getIconThemeDrawable(Context mContext,
                                                             PackageItemInfo resolveInfo, String componentName) {
        return sIconLoader.getIconThemeDrawable(mContext, resolveInfo, null, componentName);
    }

    public static synchronized Drawable getIconThemeDrawableWithComponent(Context context,
                                                                          ComponentName componentName, String packageName) {
        return sIconLoader.getIconThemeDrawableWithComponent(context, componentName, packageName);
    }

    /**
     * 获取本地专属风格图标
     * @param context  上下文
     * @param iconConfig 配置
     * @param normalThemeIcon 普通主题icon
     * @return 专属风格icon
     */
    public static synchronized Drawable getLocalSpecialDrawable(Context context, IconConfig iconConfig, Drawable normalThemeIcon){
        return sIconLoader.getLocalSpecialDrawable(context, iconConfig, normalThemeIcon);
    }


    public static synchronized  Drawable getDefaultThemeIcon(IconConfig iconConfig,Context context,LauncherActivityInfo launcherActivityInfo){
        return sIconLoader.getDefaultThemeIcon(iconConfig,context,launcherActivityInfo);
    }

    public static synchronized void setEnableDarkMode(boolean isDarkMode) {
        sIconLoader.setEnableDarkMode(isDarkMode);
    }

    public static synchronized Drawable getStyledParkDrawable(IconConfig iconConfig,
                                                              String packageNameAndClassName, Context context,String flag,Boolean enableNightMode) {
        return sIconLoader.getStyledParkDrawable(iconConfig, packageNameAndClassName, context,flag,enableNightMode);
    }

    /**
     * Clears the dialer flag on the shared loader before loading, so this load runs with the flag
     * false whatever an earlier call left it as. The class lock keeps the reset and the load
     * together with respect to other helper calls.
     */
    public static synchronized Drawable getStyledNormalThemeDrawable(IconConfig mNotificationIconConfig,
                                                                     Context context, String packageNameAndClassName,Boolean enableSensitiveRefinement) {
        sIconLoader.setDialerIcon(false);
        return sIconLoader.getStyledNormalThemeDrawable(mNotificationIconConfig, context, packageNameAndClassName,enableSensitiveRefinement);
    }

    /**
     * Leaves the dialer flag as the shared loader currently holds it.
     */
    public static synchronized Drawable getDialerStyledNormalThemeDrawable(IconConfig mNotificationIconConfig,
                                                                           Context context, String packageNameAndClassName,Boolean enableSensitiveRefinement) {
        return sIconLoader.getDialerStyledNormalThemeDrawable(mNotificationIconConfig, context, packageNameAndClassName,enableSensitiveRefinement);
    }

    public static synchronized Drawable handleIconThemeDrawable(Context context, Drawable iconThemeDrawable,
                                                                IconConfig iconConfig) {
        // The wallpaper colors are fetched first because the mono branch needs them to be
        // non-null.
        int[] singleColors = MonoIconColorHelper.getSingleColors(context);
        // The mono branch is taken only when all three conditions hold: the config follows the
        // wallpaper for mono, colors are available, and the theme value is 3. For example, theme 3
        // with null colors falls through to the themed colors.
        if (iconConfig.isMonoFollowWallpaper() && singleColors != null && iconConfig.getTheme() == 3) {
            return sIconLoader.handleIconMonoDrawable(context, iconThemeDrawable,
                                    iconConfig, singleColors);
        } else {
            return sIconLoader.handleIconThemeDrawable(
                    context, iconThemeDrawable, iconConfig,
                    IconThemedUtil.getColors(context, iconConfig));
        }
    }

    /**
     * Always uses the themed colors; unlike handleIconThemeDrawable there is no mono branch here.
     */
    public static synchronized Drawable handleIconThemeDrawableWithMaxIcon(Context context, Drawable iconThemeDrawable,
                                                                IconConfig iconConfig) {
        return sIconLoader.handleIconThemeDrawableWithMaxIcon(context, iconThemeDrawable, iconConfig,
                IconThemedUtil.getColors(context, iconConfig));

    }

    public static synchronized Drawable handleIconMonoDrawable(Context context, Drawable iconThemeDrawable,
                                                               IconConfig iconConfig, int[] colors) {
        return sIconLoader.handleIconMonoDrawable(context, iconThemeDrawable, iconConfig, colors);
    }

    public static synchronized boolean hasTransparentPixels(Drawable drawable) {
        return sIconLoader.hasTransparentPixels(drawable);
    }

    public static synchronized boolean hasTransparentPixels(Drawable drawable,String packageName,int triedCount) {
        return sIconLoader.hasTransparentPixels(drawable,packageName,triedCount);
    }
    public static synchronized UxCustomAdaptiveIconDrawable handleIconFromPack(IconConfig iconConfig, Drawable iconPackDrawble, Context context){
        return sIconLoader.handleDrawableFromPack(iconConfig, iconPackDrawble,context);
    }

    public static synchronized UxCustomAdaptiveIconDrawable handleIconForDefaultRadius(IconConfig iconConfig, Drawable iconPackDrawble, Context context, boolean useDefaultMask) {
        return sIconLoader.handleIconForDefaultRadius(iconConfig, iconPackDrawble,context, useDefaultMask);
    }

    public static synchronized UxCustomAdaptiveIconDrawable handleThirdPartyIcon(IconConfig iconConfig, Drawable normalIcon,Context context){
        return sIconLoader.handleThirdPartyIcon(iconConfig,normalIcon,context);
    }

    public static synchronized UxCustomAdaptiveIconDrawable handleFileIcon(IconConfig iconConfig, Drawable normalIcon,Context context){
        return sIconLoader.handleFileIcon(iconConfig,normalIcon,context);
    }


    /**
     * 释放icon加载中相关资源
     */
    public static void releaseRelatedRes(){
        // Takes no class lock, so it can run while a synchronized load is in progress on the same
        // loader.
        sIconLoader.releaseRelatedRes();
    }



    public static boolean isSupportMorphUxIcon(String packageName){
        // Answers from RusManager's per-package support check, not from the icon loader.
        return RusManager.getInstance().isSupportMorphIcon(packageName);
    }

    /**
     * 加载动效图标
     *
     * @param context       上下文
     * @param componentName 组件名
     * @param iconConfig    图标配置
     * @param iconFormat    图标参数
     * @return 动效图标
     * @throws TimeoutException 加载超时
     */
    public static  Drawable loadMorphUxIcon(Context context, ComponentName componentName, IconConfig iconConfig, IconFormat iconFormat) throws TimeoutException {
        Log.d("UxIconLoaderHelper", "loadMorphUxIcon");
        // The info object carries function type 0 and the package name taken from componentName.
        // componentName must not be null, because getPackageName is called on it.
        MorphIconInfo morphIconInfo = new MorphIconInfo();
        morphIconInfo.setIconConfig(iconConfig);
        morphIconInfo.setIconFormat(iconFormat);
        morphIconInfo.setIconFuncType(0);
        morphIconInfo.setComponentName(componentName);
        morphIconInfo.setPkgName(componentName.getPackageName());
        // Gets the loader through getInstance again rather than the cached field, and holds no
        // lock while loading, which may throw TimeoutException.
        return UxIconLoaderUtil.getInstance().loadMorphUxIcon(context, morphIconInfo);
    }

    public static boolean syncCheckIconHasUpdate(Context context, String packageName, IconConfig iconConfig,long versionCode){
        // Delegates to the download manager's check, passing versionCode through unchanged.
        return UxIconDownloadManager.INSTANCE.checkIconDownloadingLocked(context, packageName, iconConfig, versionCode);
    }

}
