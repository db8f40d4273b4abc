/*
 * Keeps a copy-on-write list of input devices, each wrapped as OplusInputDeviceInfo, and answers
 * whether any of them is a keyboard or a mouse. getAllInputDevices fills the list once from
 * InputManager, keeping only external devices. After registerInputDeviceListener hooks this
 * singleton to InputManager, the add and remove callbacks keep the list current.
 * getAllInputDevices does nothing once the list holds any entry, so a scan attempted after a
 * callback has already added a device is skipped.
 */
package com.android.launcher;

import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.oplus.basecommon.log.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class LauncherInputDeviceManager implements InputManager.InputDeviceListener {
    private static final String TAG = "LauncherInputDeviceManager";
    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it, another
     * thread could see a non-null reference to a partly constructed instance.
     */
    private static volatile LauncherInputDeviceManager sInstance;
    /**
     * Copy-on-write lets the hasKeyboard/hasMouse reads run while callbacks add or remove entries;
     * each write copies the whole backing array.
     */
    private CopyOnWriteArrayList<OplusInputDeviceInfo> mInputDeviceList = new CopyOnWriteArrayList<>();
    /**
     * Fetched once when the singleton is built; every InputManager use below is guarded by a null
     * check on this field.
     */
    private InputManager mInputManager = InputManager.getInstance();

    private LauncherInputDeviceManager() {

    }

    /**
     * The first null test skips locking once the instance exists; the second, under the class
     * lock, stops two racing threads from each creating one.
     */
    public static LauncherInputDeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (LauncherInputDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherInputDeviceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true at the first entry classified as a keyboard, and false for an empty list or
     * when no entry qualifies.
     */
    public boolean hasKeyboard() {
        if (!mInputDeviceList.isEmpty()) {
            for (int i = 0; i < mInputDeviceList.size(); i++) {
                if (mInputDeviceList.get(i).isKeyboardDevice()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasMouse() {
        if (!mInputDeviceList.isEmpty()) {
            for (int i = 0; i < mInputDeviceList.size(); i++) {
                if (mInputDeviceList.get(i).isMouseDevice()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first entry whose id matches; an id not in the list leaves it unchanged.
     */
    private void removeDevice(int deviceId) {
        if (!mInputDeviceList.isEmpty()) {
            for (int i = 0; i < mInputDeviceList.size(); i++) {
                if (mInputDeviceList.get(i).getDeviceId() == deviceId) {
                    mInputDeviceList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * One-time snapshot of the connected devices; a non-empty list means it has already run or
     * callbacks have already filled it.
     */
    public void getAllInputDevices() {
        if (!mInputDeviceList.isEmpty()) {
            return;
        }
        if (mInputManager != null) {
            int[] id = mInputManager.getInputDeviceIds();
            for (int deviceId : id) {
                if (deviceId != -1) {
                    InputDevice device = mInputManager.getInputDevice(deviceId);
                    // Built-in devices are dropped here, so only external ones are recorded by the
                    // scan.
                    if (device != null && device.isExternal()) {
                        OplusInputDeviceInfo deviceInfo = new OplusInputDeviceInfo(device);
                        mInputDeviceList.add(deviceInfo);
                    }
                }
            }
            if (LogUtils.isLoggableInfo()) {
                // An empty list is logged as the word empty rather than as the list's own empty
                // text.
                String list = mInputDeviceList.isEmpty() ? "empty" : mInputDeviceList.toString();
                LogUtils.i(TAG, "getAllInputDevices----->mInputDeviceList:" + list);
            }
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // The static lookup can return null if the device is already gone by the time the callback
        // runs; that case is only logged.
        InputDevice device = InputDevice.getDevice(deviceId);

        if (device != null) {
            OplusInputDeviceInfo deviceInfo = new OplusInputDeviceInfo(device);
            // Unlike the initial scan, there is no external-only check here, so any non-null
            // device is appended.
            mInputDeviceList.add(deviceInfo);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, buildOnInputDeviceAddedDetail(deviceId, device, deviceInfo));
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "device is null");
            }
        }
    }

    /**
     * Builds one info log line; commas in the device name become underscores and a missing name is
     * shown as null.
     */
    private String buildOnInputDeviceAddedDetail(int deviceId, InputDevice device,
            OplusInputDeviceInfo deviceInfo) {
        String name = device.getName();
        String sanitizedName = name != null ? name.replace(',', '_') : "null";
        return "onInputDeviceAdded deviceId=" + deviceId
                + " name=" + sanitizedName
                + " virtual=" + device.isVirtual()
                + " external=" + device.isExternal()
                + " sources=0x" + Integer.toHexString(device.getSources())
                + " keyboardClassify=" + deviceInfo
                + " listSize=" + mInputDeviceList.size();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // Removal happens before logging, so listSize reports the size after the device is gone.
        removeDevice(deviceId);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG,
                    "onInputDeviceRemoved deviceId=" + deviceId + " listSize="
                            + mInputDeviceList.size());
        }
    }

    /**
     * Changes are ignored; each entry keeps the classification it got when it was added.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    public void registerInputDeviceListener() {
        if (mInputManager != null) {
            // With a null handler, InputManager delivers the callbacks on the calling thread's
            // Looper, so this must be called from a thread that has one.
            mInputManager.registerInputDeviceListener(this, null);
        }
    }

    public void unRegisterInputDeviceListener() {
        if (mInputManager != null) {
            mInputManager.unregisterInputDeviceListener(this);
        }
    }
}
