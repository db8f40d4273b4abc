/*
 * Contract for an icon engine that returns app icon drawables looked up by package item, launcher
 * activity or package name at a given density and flags. It also returns morph icons for a
 * component in a given format, optionally with a supplier of a drawable, and can clear every icon
 * it holds.
 */
package com.oplus.iconctrl;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.graphics.drawable.Drawable;

import com.oplus.fancyicon.morphicon.FancyIconFormat;

import java.util.function.Supplier;

public interface IAppsIconsEngineCtrl {
    void clearAllIcon();

    Drawable getIcon(Context context, PackageItemInfo packageItemInfo, int density, int flags);

    Drawable getIcon(LauncherActivityInfo launcherActivityInfo, int density, int flags);

    Drawable getIcon(String packageName, int density, int flags);

    Drawable getMorphIcon(Context context, ComponentName componentName, int density, int flags, FancyIconFormat fancyIconFormat);

    Drawable getMorphIcon(Context context, ComponentName componentName, int density, int flags, FancyIconFormat fancyIconFormat, Supplier<Drawable> supplier);
}
