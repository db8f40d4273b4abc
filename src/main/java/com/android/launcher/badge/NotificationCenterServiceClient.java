/*
 * Binds to an external notification center service over AIDL and answers badge queries for the
 * launcher: badge number, notification switch state and fold flag. The constructor starts the
 * bind. Once connected, the callback passes the service's list of number-badge packages to
 * DotUtils and registers the shared BadgeDataProviderCompat as a notifications listener;
 * disconnection unregisters it and clears the binder. Each query copies the volatile binder into a
 * local before use and returns a default when it is null. All queries except getBadgeOption also
 * request a new bind in that case.
 */
package com.android.launcher.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.common.debug.LogUtils;
import com.android.common.util.ErrorLogger;
import com.android.common.util.ExceptionLogger;
import com.android.launcher.MessageLogger;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.PackageUserKey;
import com.valberen.notification.INotificationCenter;

import java.util.List;

/**
 * @Description 用于连接通知中心服务，获取角标数字
 */
public class NotificationCenterServiceClient {
    /**
     * Intent action, paired with the package name below so the bind targets that one package.
     */
    private static final String NOTIFICATION_CENTER_SERVICE =
            "com.oplus.notificationmanager.NOTIFICATION_CENTER_SERVICE";
    private static final String NOTIFICATION_CENTER_PACKAGE_NAME = "com.oplus.notificationmanager";
    private static final String TAG = "NotificationCenterServiceClient";
    /**
     * Written by the connection callbacks and read by the query methods, which copy it to a local
     * so one null check covers the whole remote call.
     */
    private volatile INotificationCenter mNotificationCenter;
    /**
     * Holds the result of bindService; together with a non-null binder it makes isServiceConnected
     * true, and it is reset on disconnect.
     */
    private boolean mIsServiceBind = false;
    /**
     * Kept from the constructor and reused for rebinding and for looking up the provider
     * singleton.
     */
    private Context mContext;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface yields null for a null binder, so the block below runs only with a
            // usable interface.
            mNotificationCenter =
                    INotificationCenter.Stub.asInterface(service);
            if (mNotificationCenter != null) {
                // Runs only after mNotificationCenter is set; otherwise
                // getSupportNumberBadgePackages would see null and start yet another bind.
                List<String> badgeNumberSupportList = getSupportNumberBadgePackages();
                // A null or empty reply is only logged, and DotUtils is not updated.
                if (badgeNumberSupportList == null || badgeNumberSupportList.isEmpty()) {
                    LogUtils.e(TAG,
                            "setBadgeSupportPackageList -- badgeNumberSupportList " +
                                    badgeNumberSupportList);
                } else {
                    DotUtils.setBadgeSupportPackageList(mContext, badgeNumberSupportList);
                }
                // Paired with the removal in onServiceDisconnected, so the provider listens for
                // notification changes while the service is connected.
                NotificationListener.addNotificationsChangedListener(
                        BadgeDataProviderCompat.getInstance(mContext));
            }
            LogUtils.d("Badge", TAG, "onServiceConnected," +
                    " service = " + service + ", name = " + name +
                    ", center = " + mNotificationCenter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes isServiceConnected false, so the next
            // bindNotificationCenter call issues a fresh bindService.
            mNotificationCenter = null;
            mIsServiceBind = false;
            NotificationListener.removeNotificationsChangedListener(
                    BadgeDataProviderCompat.getInstance(mContext));
            LogUtils.d("Badge", TAG, "onServiceDisconnected, name = " + name);
        }
    };


    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
        }
    };

    /**
     * The binder arrives later through mConnection, so queries made right after construction
     * return their defaults.
     */
    public NotificationCenterServiceClient(Context context) {
        mContext = context;
        bindNotificationCenter(context);
    }

    public void bindNotificationCenter(Context context) {
        // Skips binding only when a binder is held and the bind succeeded; a bind still pending
        // does not stop another request.
        if(isServiceConnected()) {
            return;
        }
        Intent intent = new Intent(NOTIFICATION_CENTER_SERVICE);
        intent.setPackage(NOTIFICATION_CENTER_PACKAGE_NAME);
        try {
            // bindService returns false when no matching service is found; an exception is logged
            // and leaves mIsServiceBind unchanged.
            mIsServiceBind = context.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            ExceptionLogger.logException("bindNotificationCenter exception = ", e, TAG);
        }
    }


    /**
     * 获取角标的数字
     */
    public int getBadgeOption(PackageUserKey key) {
        // Returns 0 both for no badge and for every failure: null key, disabled notifications,
        // missing binder, negative reply, or a caught remote or security exception.
        if (key == null) return 0;
        int badgeOption = 0;
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                boolean areNotificationsEnabled =
                        notificationCenter.areNotificationsEnabledForPackage(key.mPackageName,
                                key.getAppUid());
                // The switch is checked first, so an app with notifications turned off shows no
                // number whatever the service's badge option is.
                if (!areNotificationsEnabled) {
                    LogUtils.d("Badge", TAG, "getBadgeOption, notification disabled," +
                            " packageUserKey = " + key);
                    return 0;
                }
                badgeOption = notificationCenter.getBadgeOption(key.mPackageName, key.getAppUid());
                // Example: a reply of -3 is logged and becomes 0, while a reply of 5 is returned
                // unchanged.
                if (badgeOption < 0) {
                    LogUtils.w(TAG, "getBadgeOption invalid value = " + badgeOption +
                            ", key = " + key);
                    badgeOption = 0;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("Badge", TAG, "getBadgeOption, mNotificationCenter null!" +
                    " key = " + key);
        }

        return badgeOption;
    }


    /**
     * 获取支持角标的包名列表
     */
    public List<String> getSupportNumberBadgePackages() {
        // Stays null when there is no binder or the remote call throws, and callers must handle
        // that null.
        List<String> supportBadgeList = null;
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                supportBadgeList = notificationCenter.getSupportNumberBadgePackages();
            } catch (RemoteException e) {
                ErrorLogger.logError("getSupportNumberBadgePackages, e = ", e, TAG);
            }
        } else {
            LogUtils.d("Badge", TAG, "getSupportNumberBadgePackages, " +
                    "mNotificationCenter null!");
            // The bind completes asynchronously, so this call still returns null and only a later
            // call can succeed.
            bindNotificationCenter(mContext);
        }
        return supportBadgeList;
    }


    /**
     * 检查app是否支持折叠
     *
     * @return 是否支持折叠的开关
     */
    public boolean isFold(String pkg, int cacheVersion, String cacheCodeVersion) {
        // Defaults to false when there is no binder or the remote call fails.
        boolean fold = false;
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                fold = notificationCenter.isFold(pkg, cacheVersion, cacheCodeVersion);
            } catch (RemoteException e) {
                ErrorLogger.logError("isFold, e = ", e, TAG);
            }
        } else {
            MessageLogger.logDebug("isFold, mNotificationCenter null! pkg = ", pkg, "Badge", TAG);
            bindNotificationCenter(mContext);
        }


        return fold;
    }

    /**
     * 检查app是否设置了通知开关
     *
     * @return 是否打开了通知开关
     */
    public boolean isNotificationSwitchOpen(PackageUserKey key) {
        // Yields false for a null key, a missing binder or any caught exception, the same as a
        // disabled switch.
        if (key == null) return false;
        boolean notificationEnabled = false;
        INotificationCenter notificationCenter = mNotificationCenter;
        if (notificationCenter != null) {
            try {
                notificationEnabled = notificationCenter.areNotificationsEnabledForPackage
                        (key.mPackageName, key.getAppUid());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("Badge", TAG, "isNotificationSwitchOpen, " +
                    "mNotificationCenter null!");
            bindNotificationCenter(mContext);
        }
        return notificationEnabled;
    }

    public boolean isServiceConnected() {
        // Requires both conditions: a binder from onServiceConnected and a successful bindService
        // result.
        return (mNotificationCenter != null && mIsServiceBind);
    }
}
