/*
 * Reports the device's network state from one cached NetworkInfo and lets a caller subscribe to
 * connectivity changes. getNetworkType, isNetworkConnected and isWifiNetwork all read through
 * getNetWorkInfo, which refreshes the static cache through updateNetWorkInfo when needed.
 * registerNetworkListener installs a default-network callback, or a CONNECTIVITY_ACTION broadcast
 * receiver if that throws. Both refresh the cache before notifying the listener, and the callback
 * also clears it when the network is lost. The cache and the two listener fields are static, so
 * they are shared by every caller in the process.
 */
package com.oplus.drs.rom.sdk.comm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.oplus.drs.rom.sdk.comm.AppCxt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc   : 网络工具类
 */
public final class NetworkUtil {

    private static final String TAG = "DRS_SDK_COMMON_NetworkUtil";

    public interface OnNetConnectListener {

        /**
         * 网络连接成功。
         */
        void onNetConnectSuccess();
    }

    /**
     * Compared case-insensitively with NetworkInfo.getTypeName() in isWifiNetwork.
     */
    private static final String NAME_WIFI = "WIFI";
    private static final String NAME_MOBILE = "MOBILE";
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_CLASS_UNKNOWN = 0;
    /**
     * Shares the value -101 with NETWORK_TYPE_WIFI, so the Wi-Fi marker passes through
     * getNetworkClassByType unchanged and cannot collide with the positive mobile subtype codes
     * below.
     */
    private static final int NETWORK_CLASS_WIFI = -101;
    private static final int NETWORK_CLASS_2_G = 1;
    private static final int NETWORK_CLASS_3_G = 2;
    private static final int NETWORK_CLASS_4_G = 3;
    private static final int NETWORK_CLASS_5_G = 4;
    private static final int NETWORK_TYPE_WIFI = -101;
    /**
     * Mobile subtype codes compared with NetworkInfo.getSubtype(), grouped below by the class that
     * getNetworkClassByType maps them to.
     */
    private static final int NETWORK_TYPE_GPRS = 1;
    private static final int NETWORK_TYPE_EDGE = 2;

    private static final int NETWORK_TYPE_CDMA = 4;
    private static final int NETWORK_TYPE_EVDO_0 = 5;
    private static final int NETWORK_TYPE_EVDO_A = 6;
    private static final int NETWORK_TYPE_1XRTT = 7;
    private static final int NETWORK_TYPE_IDEN = 11;

    private static final int NETWORK_TYPE_UMTS = 3;
    private static final int NETWORK_TYPE_EVDO_B = 12;
    private static final int NETWORK_TYPE_HSPA = 10;
    private static final int NETWORK_TYPE_HSDPA = 8;
    private static final int NETWORK_TYPE_HSUPA = 9;
    private static final int NETWORK_TYPE_EHRPD = 14;
    private static final int NETWORK_TYPE_HSPAP = 15;

    private static final int NETWORK_TYPE_LTE = 13;

    /**
     * 5G 网络
     */
    private static final int NETWORK_TYPE_NR = 20;

    /**
     * Cached active network; filled lazily on read and refreshed by connectivity callbacks or
     * broadcasts; without a registered listener every read queries again.
     */
    private static NetworkInfo netWorkInfo;

    /**
     * Set once registerNetworkListener creates a callback; while it or the receiver is set, reads
     * trust a non-null cache instead of querying.
     */
    private static NetworkCallbackImpl networkCallbackImpl;

    /**
     * Set only by the broadcast fallback in registerByReceiver and never reset in this class.
     */
    private static NetworkStateReceiver netWorkStateReceiver;

    /**
     * Int values 0, 1 and 2 for annotating network-type values; with SOURCE retention the
     * annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType {

        /**
         * none
         */
        int NETWORK_TYPE_NONE = NETWORK_TYPE_UNKNOWN;

        /**
         * mobile
         */
        int NETWORK_TYPE_MOBILE = 1;

        /**
         * Wi-Fi
         */
        int NETWORK_TYPE_WIFI = 2;

    }

    /**
     * Hide the constructor.
     */
    private NetworkUtil() {
        // Thrown so that even a reflective call to the private constructor fails.
        throw new AssertionError("No NetworkUtil instances.");
    }

    /**
     * Queries ConnectivityManager while the cache is null or no listener keeps it current; a null
     * result (no active network) is not cached as a value, so the next call queries again.
     */
    private static NetworkInfo getNetWorkInfo(Context context) {
        if (null == netWorkInfo || (null == networkCallbackImpl && null == netWorkStateReceiver)) {
            updateNetWorkInfo(context);
        }
        return netWorkInfo;
    }

    /**
     * 获取网络类别。
     *
     * @param networkType 网络类型
     * @return 网络类别
     */
    private static int getNetworkClassByType(final int networkType) {

        // Wi-Fi maps to itself and each listed mobile subtype maps to a generation class. Any
        // other code, including the 0 left for a network that is neither Wi-Fi nor mobile, yields
        // NETWORK_CLASS_UNKNOWN. Example: subtype 15 gives NETWORK_CLASS_3_G, which is 2.
        switch (networkType) {
            case NETWORK_CLASS_WIFI:
                return NETWORK_CLASS_WIFI;

            case NETWORK_TYPE_NR:
                return NETWORK_CLASS_5_G;

            case NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;

            case NETWORK_TYPE_GPRS:      //  ~ 100 kbps
            case NETWORK_TYPE_EDGE:      //  ~ 50-100 kbps
            case NETWORK_TYPE_CDMA:      //  ~ 14-64 kbps
            case NETWORK_TYPE_1XRTT:     //  ~ 50-100 kbps
            case NETWORK_TYPE_IDEN:      //  ~ 25 kbps
                return NETWORK_CLASS_2_G;

            case NETWORK_TYPE_UMTS:      //  ~ 400-7000 kbps
            case NETWORK_TYPE_EVDO_0:    //  ~ 400-1000 kbps
            case NETWORK_TYPE_EVDO_A:    //  ~ 600-1400 kbps
            case NETWORK_TYPE_HSPA:      //  ~ 700-1700 kbps
            case NETWORK_TYPE_HSDPA:     //  ~ 2-14 Mbps
            case NETWORK_TYPE_HSUPA:     //  ~ 1-23 Mbps
            case NETWORK_TYPE_EVDO_B:    //  ~ 5 Mbps
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3_G;

            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * 获取当前的网络类型。
     *
     * @param context {@link Context}
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getNetWorkInfo(context);
        String netWorkType = "UNKNOWN";
        if (info != null) {
            // An info that is neither available nor connected is reported as UNKNOWN, the same
            // result as having no network at all.
            if (info.isAvailable() ||
                    info.isConnected()) {
                int netType = NETWORK_CLASS_UNKNOWN;
                int subNetType = NETWORK_CLASS_UNKNOWN;
                // Only Wi-Fi and mobile get a class code; other transports keep 0, which maps to
                // unknown and so to "UNKNOWN". Example: a mobile info with subtype 13 gives class
                // 3 and the result "4G", while Wi-Fi gives -101 and "WIFI".
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    subNetType = NETWORK_CLASS_WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    subNetType = info.getSubtype();
                }

                netType = getNetworkClassByType(subNetType);
                switch (netType) {
                    case NETWORK_CLASS_WIFI:
                        netWorkType = "WIFI";
                        break;
                    case NETWORK_CLASS_5_G:
                        netWorkType = "5G";
                        break;
                    case NETWORK_CLASS_4_G:
                        netWorkType = "4G";
                        break;
                    case NETWORK_CLASS_3_G:
                        netWorkType = "3G";
                        break;
                    case NETWORK_CLASS_2_G:
                        netWorkType = "2G";
                        break;
                    default:
                        break;
                }
            }
        }

        return netWorkType;
    }

    /**
     * 网络是否已连接。
     *
     * @return {@code true} is connected, {@code false}.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetWorkInfo(context);
        // Availability alone counts as connected here, so this can return true while the network
        // is available but not yet connected.
        return info != null &&
                (info.isAvailable() || info.isConnected());
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo netWorkInfo = getNetWorkInfo(context);
        if (null == netWorkInfo) {
            return false;
        }
        // Decided by type name only: "MOBILE", any other name and a null name all give false.
        String typeName = netWorkInfo.getTypeName();
        if (NAME_WIFI.equalsIgnoreCase(typeName)) {
            return true;
        } else if (NAME_MOBILE.equalsIgnoreCase(typeName)) {
            return false;
        }
        return false;
    }

    /*** 注册网络广播接收器，获取网络变化通知消息。 */
    private static void registerByReceiver(Context context, OnNetConnectListener listener) {
        // Registers at most once; a later call while a receiver is stored does nothing and keeps
        // the first listener.
        if (null != context && null != listener && null == netWorkStateReceiver) {
            netWorkStateReceiver = new NetworkStateReceiver(listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netWorkStateReceiver, filter);
        }
    }

    /**
     * 注册网络回调变化。
     */
    @SuppressWarnings("MissingPermission")
    public static void registerNetworkListener(Context context, OnNetConnectListener listener) {
        // A null context or listener registers nothing, so reads keep querying ConnectivityManager
        // on each call.
        if (context == null || listener == null) {
            return;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the first call installs a callback, and later calls keep the stored one even if
            // they pass a different listener. The field is stored even when no ConnectivityManager
            // was returned, and from then on reads use the cache.
            if (networkCallbackImpl == null) {
                NetworkCallbackImpl callback = new NetworkCallbackImpl(listener);
                if (null != connectivityManager) {
                    connectivityManager.registerDefaultNetworkCallback(callback);
                }
                networkCallbackImpl = callback;
            }
        } catch (final Exception e) {
            // The field is assigned only after registerDefaultNetworkCallback returns, so a
            // registration that throws leaves it null and the broadcast receiver is used instead.
            registerByReceiver(context, listener);
        }
    }

    /**
     * 取消注册网络回调变化。
     */
    public static void unregisterNetworkListener(Context context) {
        if (null == context) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the callback is unregistered. After the field is cleared, reads query again unless
        // a receiver from the fallback is still stored.
        if (networkCallbackImpl != null) {
            if (null != connectivityManager) {
                connectivityManager.unregisterNetworkCallback(networkCallbackImpl);
            }
            networkCallbackImpl = null;
        }
    }

    /**
     * 更新网络状态，手动触发网络状态检测。
     */
    private static void updateNetWorkInfo(Context context) {
        // A null context or a thrown exception is caught and ignored, leaving the cache as it was,
        // and a null manager also leaves it unchanged. A null result from getActiveNetworkInfo
        // does overwrite the cache, so the next read queries again.
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                netWorkInfo = networkInfo;
            }
        } catch (final Exception e) {
            /*
            ignore.
             */
        }
    }

    /**
     * Used only when the callback registration throws; it reacts to CONNECTIVITY_ACTION
     * broadcasts.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {

        private final OnNetConnectListener mConnectListener;

        public NetworkStateReceiver(OnNetConnectListener listener) {
            mConnectListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context) {
                return;
            }
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // Refreshes the cache before notifying, so the listener reads the new state. The
            // listener is called on every such broadcast, including those sent when the network
            // goes down.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkUtil.updateNetWorkInfo(context);
                if (mConnectListener != null) {
                    mConnectListener.onNetConnectSuccess();
                }
            }
        }
    }

    /**
     * Watches only the default network. Only onAvailable refreshes the cache and notifies; loss
     * clears the cache, and capability changes do nothing beyond the base class.
     */
    public static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        private final OnNetConnectListener mConnectListener;

        public NetworkCallbackImpl(OnNetConnectListener listener) {
            mConnectListener = listener;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // If AppCxt.getOrNull() returns null, the cache is not refreshed, but the listener is
            // still notified.
            Context context = AppCxt.getOrNull();
            if (null != context) {
                NetworkUtil.updateNetWorkInfo(context);
            }
            if (mConnectListener != null) {
                mConnectListener.onNetConnectSuccess();
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network,
                                          NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            // The cache is cleared on loss, so the next query reads the current state.
            super.onLost(network);
            NetworkUtil.netWorkInfo = null;
        }

    }

}
