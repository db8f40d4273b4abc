package com.android.launcher3.icons.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.LocaleList;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.android.launcher3.icons.BitmapInfo;

/**
 * Describes how objects of a given type are identified, labelled and loaded for the icon cache.
 */
public interface CachingLogic<T> {

    /**
     * The unique identifier for a given object
     */
    @NonNull
    ComponentName getComponent(@NonNull T object);

    /**
     * The user for the given object
     */
    @NonNull
    UserHandle getUser(@NonNull T object);

    /**
     * The label to be displayed to the user
     */
    @NonNull
    CharSequence getLabel(@NonNull T object);

    /**
     * Description of the object; defaults to the label.
     */
    default CharSequence getDescription(@NonNull T object, @NonNull CharSequence label) {
        return label;
    }

    /**
     * Loads the icon for the provided object.
     */
    @NonNull
    BitmapInfo loadIcon(@NonNull Context context, @NonNull T object);

    /**
     * Optional specification of keywords.
     * @return the keywords for the object, or null
     */
    default String getKeywords(T object, LocaleList localeList) {
        // Callers must accept null, which is the default for types that have no keywords.
        return null;
    }

    /**
     * Whether the instance should be added to in-memory cache
     */
    default boolean addToMemCache() {
        return true;
    }

    /**
     * Returns the {@linkplain PackageInfo#lastUpdateTime last update time} of the provided object.
     */
    default long getLastUpdatedTime(@NonNull T object, PackageInfo info) {
        // Reads info.lastUpdateTime directly, so a null PackageInfo throws unless an
        // implementation overrides this method.
        return info.lastUpdateTime;
    }


    /**
     * 在最近任务列表场景中，当前包名是否属于需要保护的包，不能清除其缓存
     */
    default boolean isPackageProtected(@NonNull Context context, @NonNull T object) {
        // Defaults to false, meaning no object is treated as protected unless an implementation
        // overrides this.
        return false;
    }

    /**
     * 返回当前是否处于深色模式激活状态
     */
    default boolean isDarkIconActive() {
        // Defaults to false, so callers see dark icons as inactive unless an implementation
        // overrides this.
        return false;
    }

    /**
     * 当前是否处于icon变更场景
     */
    default boolean isInSwitchingIcon() {
        return false;
    }
}
