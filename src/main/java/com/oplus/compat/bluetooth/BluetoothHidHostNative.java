/*
 * Wraps a Bluetooth HID host profile so that connect, disconnect and connection-state queries can
 * be issued across OS versions. The constructor picks a backing object by version. On S it keeps
 * the profile itself; on the OS 12.0 branch it builds a wrapper instance reflectively through
 * ReflectInfoR. Each public method repeats the same version test, dispatches to the matching
 * reflected method set, and otherwise throws UnSupportedApiVersionException. The two nested
 * holders bind their static fields when first loaded, and only when their own version condition
 * holds.
 */
package com.oplus.compat.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.oplus.compat.annotation.Blocked;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefConstructor;
import com.oplus.utils.reflect.RefMethod;

/**
 *@see BluetoothHidHost
 */
public class BluetoothHidHostNative {
    public static final String TAG = "BluetoothHidHostNative";
    /**
     * Assigned only on S and stays null otherwise, which is why the S branches are the only ones
     * that cast and use it.
     */
    private Object mBluetoothHidHost;
    /**
     * Assigned only when the 12.0 check passes but S does not, and passed untyped to the reflected
     * wrapper methods.
     */
    private Object mBluetoothHidHostWrapper;

    public BluetoothHidHostNative(BluetoothProfile bluetoothHidHost) {
        // S is tested first, so a device passing both checks uses the profile directly and never
        // constructs the wrapper.
        if (VersionUtils.isS()) {
            this.mBluetoothHidHost = bluetoothHidHost;
        } else if (VersionUtils.isOsVersion12_0()) {
            // First use of ReflectInfoR runs its static block, which binds the constructor only
            // under the same version condition as this branch.
            mBluetoothHidHostWrapper = ReflectInfoR.constructor.newInstance(bluetoothHidHost);
        }
    }

    /**
     *@see BluetoothHidHost#connect(BluetoothDevice)
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Blocked
    public boolean connect(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (VersionUtils.isS()) {
            return ReflectInfoS.connect.call((BluetoothHidHost) mBluetoothHidHost, device);
        } else if (VersionUtils.isOsVersion12_0()) {
            return ReflectInfoR.connect.call(mBluetoothHidHostWrapper, device);
        } else {
            // The constructor set neither field on these versions, so failing here keeps a
            // reflected call from running with a null target.
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    /**
     *@see BluetoothHidHost#disconnect(BluetoothDevice)
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Blocked
    public boolean disconnect(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (VersionUtils.isS()) {
            return ReflectInfoS.disconnect.call((BluetoothHidHost) mBluetoothHidHost, device);
        } else if (VersionUtils.isOsVersion12_0()) {
            return ReflectInfoR.disconnect.call(mBluetoothHidHostWrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    /**
     *@see BluetoothHidHost#getConnectionState(BluetoothDevice)
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Blocked
    public int getConnectionState(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (VersionUtils.isS()) {
            return ReflectInfoS.getConnectionState.call((BluetoothHidHost) mBluetoothHidHost,
                    device);
        } else if (VersionUtils.isOsVersion12_0()) {
            return ReflectInfoR.getConnectionState.call(mBluetoothHidHostWrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    public static class ReflectInfoR {
        /**
         * The params value selects the wrapper constructor that takes a BluetoothProfile, matching
         * the argument the outer constructor passes.
         */
        @MethodName(params = {BluetoothProfile.class}) private static RefConstructor constructor;
        private static RefMethod<Boolean> connect;
        private static RefMethod<Boolean> disconnect;
        private static RefMethod<Integer> getConnectionState;

        static {
            // Excludes S so the wrapper class is not resolved on versions that call the framework
            // class directly.
            if (VersionUtils.isOsVersion12_0() && !VersionUtils.isS()) {
                RefClass.load(ReflectInfoR.class, "com.oplus.inner.bluetooth" +
                        ".BluetoothHidHostWrapper");
            }
        }

        private ReflectInfoR() {
        }
    }

    public static class ReflectInfoS {
        private static RefMethod<Boolean> connect;
        private static RefMethod<Boolean> disconnect;
        private static RefMethod<Integer> getConnectionState;

        static {
            if (VersionUtils.isS()) {
                // The static fields stay null unless this runs, so only S branches may reach them.
                RefClass.load(ReflectInfoS.class, "android.bluetooth.BluetoothHidHost");
            }
        }

        private ReflectInfoS() {
        }
    }
}
