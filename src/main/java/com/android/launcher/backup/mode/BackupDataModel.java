/*
 * Holds one launcher mode's backup or restore data: device and mode layout parameters, the drawer
 * setting, and a sparse map of layout lists. Callers fill it through setters and read it through
 * getters. Static helpers test whether the layout parameters or layout map are empty, and one
 * fills in missing grid cell counts.
 */
package com.android.launcher.backup.mode;

import android.util.SparseArray;

import com.android.launcher.mode.LauncherMode;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

public class BackupDataModel {
    public static final String TAG = ("BR-Launcher_" + BackupDataModel.class.getSimpleName());
    private BackupRestoreContract.DeviceLayoutParameter mDeviceLayoutParameter;
    private BackupRestoreContract.DrawerModeSetting mDrawerModeSetting;
    /**
     * Starts as an empty map, but setLayoutMap may replace it with null, which checkLayoutMapEmpty
     * treats as empty.
     */
    private SparseArray<ArrayList<?>> mLayoutMap = new SparseArray<>();
    private LauncherMode mMode;
    private BackupRestoreContract.ModeLayoutParameter mModeLayoutParameter;

    public BackupRestoreContract.DeviceLayoutParameter getDeviceLayoutParameter() {
        return this.mDeviceLayoutParameter;
    }

    public BackupRestoreContract.DrawerModeSetting getDrawerModeSetting() {
        return this.mDrawerModeSetting;
    }

    public SparseArray<ArrayList<?>> getLayoutMap() {
        return this.mLayoutMap;
    }

    public LauncherMode getMode() {
        return this.mMode;
    }

    public BackupRestoreContract.ModeLayoutParameter getModeLayoutParameter() {
        return this.mModeLayoutParameter;
    }

    /**
     * True only when a device parameter is set and this model's mode is the same as its
     * mCurrentMode, compared with ==.
     */
    public boolean isTheModeTobeRestored() {
        return this.mDeviceLayoutParameter != null && this.mMode == this.mDeviceLayoutParameter.mCurrentMode;
    }

    public void setDeviceLayoutParameter(BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter) {
        this.mDeviceLayoutParameter = deviceLayoutParameter;
    }

    public void setDrawerModeSetting(BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        this.mDrawerModeSetting = drawerModeSetting;
    }

    public void setLayoutMap(SparseArray<ArrayList<?>> layoutMap) {
        this.mLayoutMap = layoutMap;
    }

    public void setMode(LauncherMode mode) {
        this.mMode = mode;
    }

    public void setModeLayoutParameter(BackupRestoreContract.ModeLayoutParameter modeLayoutParameter) {
        this.mModeLayoutParameter = modeLayoutParameter;
    }

    /**
     * Returns true only for a null model. Otherwise it fills in missing counts, stores the result
     * on the model and returns false. cellCount must hold at least two entries, x then y. A null
     * parameter is replaced by a new one built from cellCount. An existing one is changed in
     * place: counts 0x6 with cellCount {4, 5} become 4x6.
     */
    public static boolean checkModeLayoutParameterEmpty(BackupDataModel model, int[] cellCount) {
        BackupRestoreContract.ModeLayoutParameter modeLayoutParams;
        if (model == null) {
            return true;
        }
        BackupRestoreContract.ModeLayoutParameter modeLayoutParams2 = model.getModeLayoutParameter();
        if (modeLayoutParams2 == null) {
            LogUtils.d(TAG, "checkModeLayoutParameterEmpty, modeLayoutParameter is null!");
            modeLayoutParams = new BackupRestoreContract.ModeLayoutParameter(cellCount[0], cellCount[1]);
        } else {
            LogUtils.d(TAG, "checkModeLayoutParameterEmpty, modeLayoutParameter: " + modeLayoutParams2);
            if (modeLayoutParams2.mCellXCount == 0) {
                modeLayoutParams2.mCellXCount = cellCount[0];
            }
            if (modeLayoutParams2.mCellYCount == 0) {
                modeLayoutParams2.mCellYCount = cellCount[1];
            }
            modeLayoutParams = modeLayoutParams2;
        }
        model.setModeLayoutParameter(modeLayoutParams);
        return false;
    }

    /**
     * Treats the parameters as empty only when both counts are zero, so 0x5 is not empty.
     */
    public static boolean checkModeLayoutParameterEmpty(BackupDataModel model) {
        if (model == null) {
            return true;
        }
        BackupRestoreContract.ModeLayoutParameter modeLayoutPar = model.getModeLayoutParameter();
        return modeLayoutPar == null || (modeLayoutPar.mCellXCount == 0 && modeLayoutPar.mCellYCount == 0);
    }

    public static boolean checkLayoutMapEmpty(BackupDataModel model) {
        if (model == null) {
            return true;
        }
        SparseArray<ArrayList<?>> layoutMap = model.getLayoutMap();
        return layoutMap == null || layoutMap.size() == 0;
    }

    /**
     * Only the list under key 0 is checked. A missing key 0 gives null and counts as empty, even
     * if other keys hold lists.
     */
    public static boolean isLayoutMapContentEmpty(BackupDataModel model) {
        if (checkLayoutMapEmpty(model)) {
            return true;
        }
        ArrayList<?> layout = model.getLayoutMap().get(0);
        return layout == null || layout.size() == 0;
    }
}
