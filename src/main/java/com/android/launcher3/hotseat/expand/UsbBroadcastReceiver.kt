/*
 * Tracks USB devices plugged into the device and passes attach and detach events to
 * FileManagerContentProvider on the docker task executor. The events come from USB broadcasts and
 * from a startup scan. onReceive and checkConnectedUsbDevices both stop early unless
 * FeatureOption.sIsSupportDockerExpandDevice is set. An attach adds the device to the shared list
 * before queueing a "deviceAttach" call. A detach queues a "deviceDetach" call and then empties
 * the whole list. The startup scan rebuilds the list from UsbManager.deviceList and queues an
 * attach call for each device, and any provider failure is caught and only logged.
 */
package com.android.launcher3.hotseat.expand

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import com.android.common.config.FeatureOption
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.util.concurrent.CopyOnWriteArrayList

/**
 * USB broadcast receiver.
 */
class UsbBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            LogUtils.e(TAG, "Docker expand not supported, ignore USB broadcast")
            return
        }

        val action = intent.action
        val usbDevice: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)

        // A broadcast that lacks either the action or the device extra is logged and dropped
        // before any state changes.
        if (action == null) {
            LogUtils.e(TAG, "action is null")
            return
        }
        if (usbDevice == null) {
            LogUtils.e(TAG, "usbDevice is null")
            return
        }

        LogUtils.toFile(TAG, "USB device action: $action, device: $usbDevice")

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
            mConnectedDevices.add(usbDevice)
            handleDeviceAttached(usbDevice)
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
            handleDeviceDetached(usbDevice)
            // This runs right after the detach task is queued, not after it finishes, and it
            // removes every tracked device, not only the detached one.
            mConnectedDevices.clear()
        }
    }

    private fun handleDeviceDetached(device: UsbDevice) {
        // Work runs on the executor, so onReceive returns before the provider call happens;
        // exceptions inside are caught by runCatching and logged.
        OplusExecutors.DOCKER_TASK_EXECUTOR.execute {
            runCatching {
                val fileManagerContentProvider = FileManagerContentProvider()
                val bundle = Bundle()
                bundle.putInt("deviceType", 0)
                bundle.putParcelable("device", device)
                fileManagerContentProvider.call("deviceDetach", null, bundle)
            }.onFailure { e ->
                LogUtils.e("Hotseat_expand", TAG, "Error handling device detached", e)
            }
        }
    }

    companion object {
        private const val TAG = "UsbBroadcastReceiver"
        /**
         * Shared device list, filled by onReceive and by the startup scan and emptied on detach;
         * the copy-on-write list lets readers iterate while it changes.
         */
        val mConnectedDevices = CopyOnWriteArrayList<UsbDevice>()

        /**
         * Kept in the companion so both the receiver instance and the static startup scan can use
         * it; unlike detach, its bundle also carries category_type 1007.
         */
        private fun handleDeviceAttached(device: UsbDevice) {
            OplusExecutors.DOCKER_TASK_EXECUTOR.execute {
                runCatching {
                    val fileManagerContentProvider = FileManagerContentProvider()
                    val bundle = Bundle()
                    bundle.putInt("deviceType", 0)
                    bundle.putParcelable("device", device)
                    bundle.putInt("category_type", 1007)
                    fileManagerContentProvider.call("deviceAttach", null, bundle)
                    LogUtils.d(TAG, "Handled connected USB device on startup: $device")
                }.onFailure { e ->
                    LogUtils.e("Hotseat_expand", TAG, "Error handling device attached", e)
                }
            }
        }

        /**
         * Check connected USB devices.
         */
        @JvmStatic
        fun checkConnectedUsbDevices(context: Context) {
            if (!FeatureOption.sIsSupportDockerExpandDevice) {
                LogUtils.d(TAG, "Docker expand not supported, skip checking USB devices")
                return
            }

            runCatching {
                // runCatching is inline, so this return leaves checkConnectedUsbDevices itself,
                // not just the lambda.
                val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: run {
                    LogUtils.e(TAG, "UsbManager is null")
                    return
                }

                val deviceList = usbManager.deviceList
                // With no devices attached, the existing list is left as it is rather than
                // cleared.
                if (deviceList.isEmpty()) {
                    LogUtils.d(TAG, "No USB devices connected")
                    return
                }

                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "checkConnectedUsbDevices Found ${deviceList.size} connected USB device(s) on startup")
                }

                // Clearing before refilling keeps a repeated scan from adding the same device
                // twice.
                mConnectedDevices.clear()
                deviceList.values.forEach { device ->
                    mConnectedDevices.add(device)
                    handleDeviceAttached(device)
                }
            }.onFailure { e ->
                LogUtils.e("Hotseat_expand", TAG, "Error checking connected USB devices", e)
            }
        }
    }
}
