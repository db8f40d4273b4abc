/*
 * Wraps a single ComponentKey, built from a component and user or passed in directly, and answers
 * lookups on it: the package and class names of its component, the matching app record in an
 * AllAppsStore, and its string form.
 */
package com.android.common.util;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

/**
 * Representation of the ComponentName of a specific variant of an Activity.
 * 拥有和ComponentKey相同功能的类，但不存在继承的关系，字段和方法都是直接同名的；
 *
 */
public class OplusComponentKeyMapper {

    /**
     * Set once in either constructor and read by every method; a key that is passed in is stored
     * as given.
     */
    protected final ComponentKey mComponentKey;

    public OplusComponentKeyMapper(ComponentName componentName, UserHandle user) {
        mComponentKey = new ComponentKey(componentName, user);
    }

    public OplusComponentKeyMapper(ComponentKey componentKey) {
        mComponentKey = componentKey;
    }

    /**
     * 从AllAppsStore中查询对应的应用信息；
     * @param allApps 用于查询的AllAppsStore，为null时返回null
     */
    public AppInfo getApp(AllAppsStore allApps) {
        return allApps != null ? allApps.getApp(mComponentKey) : null;
    }

    public String getComponentClass() {
        return mComponentKey.componentName.getClassName();
    }

    public String getPackage() {
        return mComponentKey.componentName.getPackageName();
    }

    @Override
    public String toString() {
        return mComponentKey.toString();
    }
}
