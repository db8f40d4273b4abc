/*
 * Static helpers that report the device's enterprise-management and setup state, plus one that
 * builds a storage key from the current launcher mode. The state queries read DevicePolicyManager,
 * the global device_provisioned setting or the launcher's UserCache. No state is shared between
 * them and they need no call order. Most of them return false instead of failing when the context
 * or policy service is null, and the two that wrap policy calls in try/catch log any exception and
 * also return false.
 */
package com.android.launcher3.aer;

import android.app.admin.DevicePolicyManager;
import android.app.admin.ManagedSubscriptionsPolicy;
import android.content.ContentResolver;
import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;

import com.android.common.config.ConfigLogUtils;
import com.android.common.util.ExceptionLogUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.pm.UserCache;
import com.oplus.basecommon.log.LogUtils;

import java.util.Collections;

public class ProvisioningStateUtil {

    private static final String TAG = "ProvisioningStateUtil";
    /**
     * Prefix for the work-folder key; getCurrentWorkFolderIdKey appends a mode suffix, giving
     * "workFolderSpKey_simple" or "workFolderSpKey_standard".
     */
    private static final String WORK_FOLDER_KEY = "workFolderSpKey_";

    /**
     * 获取当前工作文件夹的key
     */
    public static String getCurrentWorkFolderIdKey() {
        // Only LauncherMode.Simple selects the simple suffix; every other mode, including any
        // future one, falls through to standard.
        boolean existSimpleKey = LauncherMode.Simple == LauncherModeManager.getInstance().getCurLauncherMode();
        if (existSimpleKey) {
            return WORK_FOLDER_KEY + "simple";
        } else {
            return WORK_FOLDER_KEY + "standard";
        }
    }

    /**
     * 是否是设备管理者
     *
     * @param context 上下文
     */
    public static boolean isDeviceOwner(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "isDeviceOwner. The context is null");
            return false;
        }

        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            LogUtils.i(TAG, "isDeviceOwner. devicePolicyManager is null");
            return false;
        }

        try {
            // Either condition is enough: an organization-owned device with a managed profile, or
            // a fully managed device. An exception from either call is logged and the method falls
            // through to return false.
            return dpm.isOrganizationOwnedDeviceWithManagedProfile() || dpm.isDeviceManaged();
        } catch (Exception ex) {
            ExceptionLogUtils.logError(ex, new StringBuilder("isDeviceOwner. error, "), TAG);
        }
        return false;
    }


    /**
     * 是否是设备管理者全局管理状态
     *
     * @param context 上下文
     */
    public static boolean isDeviceOwnerAllManage(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "isDeviceOwner. The context is null");
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            LogUtils.e(TAG, "isDeviceOwner. devicePolicyManager is null");
            return false;
        }
        try {
            // True only when the managed-subscriptions policy type is
            // TYPE_ALL_MANAGED_SUBSCRIPTIONS; if the policy lookup throws, the catch below turns
            // it into false.
            boolean policyType =
                    dpm.getManagedSubscriptionsPolicy().getPolicyType() == ManagedSubscriptionsPolicy.TYPE_ALL_MANAGED_SUBSCRIPTIONS;
            LogUtils.e(TAG, "policyType =" + policyType + " isOrganizationOwned = "
                    + dpm.isOrganizationOwnedDeviceWithManagedProfile());
            // Both must hold, so an organization-owned device whose policy type is anything other
            // than all-managed gives false.
            return dpm.isOrganizationOwnedDeviceWithManagedProfile() && policyType;

        } catch (Exception ex) {
            ExceptionLogUtils.logError(ex, new StringBuilder("isDeviceOwner. error, "), TAG);
        }
        return false;

    }

    /**
     * 是否设备组织用于工作模式
     *
     * @param context 上下文
     */
    public static boolean isDeviceUseForWorkOnly(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "isDeviceUseForWorkOnly. The context is null");
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            LogUtils.e(TAG, "isDeviceOwner. devicePolicyManager is null");
            return false;
        }
        // Any user having a device owner counts, not just the calling user. This call is not
        // inside a try/catch, so an exception it throws reaches the caller.
        return dpm.getDeviceOwnerComponentOnAnyUser() != null;
    }

    /**
     * 是否是配置文件所有者
     *
     * @param context 上下文
     */
    public static boolean isProfileOwner(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "isProfileOwner. The context is null");
            return false;
        }
        // Delegates to UserCache, which decides whether any user it knows of has a work profile.
        return UserCache.INSTANCE.get(context).hasWorkProfile();
    }

    /**
     * 是否配置DeviceProvisioned
     *
     * @param context 上下文
     */
    public static boolean isDeviceProvisioned(Context context) {
        ContentResolver contentResolver = null;
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
        // The default 0 is used when the setting is absent, so a missing value reads as not
        // provisioned; any nonzero value counts as provisioned.
        int deviceProvision = Settings.Global.getInt(contentResolver, "device_provisioned", 0);
        ConfigLogUtils.logValue(deviceProvision, "isDeviceProvisioned deviceProvision = ", TAG);
        return deviceProvision != 0;
    }

    public static boolean isProfileOwner(Context context, UserHandle userHandle) {
        if (context == null) {
            LogUtils.i(TAG, "isProfileOwner. The context is null");
            return false;
        }
        // Limits the check to the single given user by wrapping it in a one-element list.
        return UserCache.INSTANCE.get(context).hasWorkProfile(Collections.singletonList(userHandle));
    }

    public static boolean isUserManagedProfile(Context context, UserHandle userHandle) {
        DevicePolicyManager devicePolicyManager = null;
        if (context != null) {
            devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (devicePolicyManager == null) {
            LogUtils.i(TAG, "isUserManagedProfile devicePolicyManager is null");
            return false;
        }
        // A user counts as managed when a profile owner component is registered for that user.
        if (devicePolicyManager.getProfileOwnerAsUser(userHandle) != null) {
            return true;
        }
        return false;
    }
}
