/*
 * Holds one launcher layout backup: the device layout parameters, a launcher mode with its layout
 * parameters, the drawer setting and a map of item lists keyed by int. Setters fill the fields and
 * getters read them back, and only the layout map starts out non-null. isModeTobeRestored compares
 * the stored mode with the device parameter's current mode. checkEmpty treats a null model, or a
 * null or empty map, as empty.
 */
package com.android.launcher.backup;

import android.util.SparseArray;

import com.android.launcher.mode.LauncherMode;

import java.util.ArrayList;

/**
 * Model of backup data.
 */
class BackupDataModel {
    private BackupRestoreContract.DeviceLayoutParameter mDeviceLayoutParameter;
    private LauncherMode mMode;
    private BackupRestoreContract.LayoutParameter mModeLayoutParameter;
    private BackupRestoreContract.DrawerModeSetting mDrawerModeSetting;
    /**
     * Starts empty rather than null, but setLayoutMap may replace it with null, which checkEmpty
     * accounts for.
     */
    private SparseArray<ArrayList<?>> mLayoutMap = new SparseArray<>();

    public BackupDataModel() {
    }

    public BackupRestoreContract.DeviceLayoutParameter getDeviceLayoutParameter() {
        return mDeviceLayoutParameter;
    }

    public BackupRestoreContract.DrawerModeSetting getDrawerModeSetting() {
        return mDrawerModeSetting;
    }

    public SparseArray<ArrayList<?>> getLayoutMap() {
        return mLayoutMap;
    }

    public BackupRestoreContract.LayoutParameter getLayoutParameter() {
        return mModeLayoutParameter;
    }

    public LauncherMode getMode() {
        return mMode;
    }

    /**
     * False when no device parameter is set. Otherwise the two modes are compared by reference, so
     * when both are null the result is true.
     */
    public boolean isModeTobeRestored() {
        if (mDeviceLayoutParameter == null) {
            return false;
        }

        return mMode == mDeviceLayoutParameter.mCurrentMode;
    }

    public void setDeviceLayoutParameter(BackupRestoreContract.DeviceLayoutParameter deviceLayout) {
        mDeviceLayoutParameter = deviceLayout;
    }

    public void setDrawerModeSetting(BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        mDrawerModeSetting = drawerModeSetting;
    }

    public void setLayoutMap(SparseArray<ArrayList<?>> map) {
        mLayoutMap = map;
    }

    public void setLayoutParameter(BackupRestoreContract.LayoutParameter parameter) {
        mModeLayoutParameter = parameter;
    }

    public void setMode(LauncherMode mode) {
        mMode = mode;
    }

    public static boolean checkEmpty(BackupDataModel model) {
        if (model == null) {
            return true;
        }
        SparseArray map = model.getLayoutMap();
        return map == null || map.size() == 0;
    }
}
