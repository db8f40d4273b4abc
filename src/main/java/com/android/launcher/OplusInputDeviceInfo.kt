/*
 * Wraps an InputDevice and works out, once at construction, whether it counts as a mouse or a
 * keyboard from its source bitmask. Equality and hashing use only the wrapped device, so the
 * derived flags never affect comparisons.
 */
package com.android.launcher

import android.view.InputDevice
import androidx.core.view.InputDeviceCompat

data class OplusInputDeviceInfo(val mInputDevice: InputDevice) {
    val deviceId: Int
    private val isMouse: Boolean
    private val isFullKeyboard: Boolean
    private val isGamePadOrJoystick: Boolean
    val isMouseDevice: Boolean
    val isKeyboardDevice: Boolean

    init {
        // The whole SOURCE_MOUSE mask must be present, not just its shared pointer class bit, so a
        // touchscreen does not match.
        isMouse =
            mInputDevice.sources and InputDeviceCompat.SOURCE_MOUSE == InputDeviceCompat.SOURCE_MOUSE
        isFullKeyboard = mInputDevice.isFullKeyboard
        isGamePadOrJoystick =
            (mInputDevice.sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD &&
                    (mInputDevice.sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
        // Mouse source bits are not enough: full keyboards and devices that report both gamepad
        // and joystick bits are excluded, though a gamepad without joystick bits still counts.
        isMouseDevice = isMouse && !isFullKeyboard && !isGamePadOrJoystick
        isKeyboardDevice =
            (mInputDevice.sources and InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
        deviceId = mInputDevice.id
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OplusInputDeviceInfo) return false
        if (mInputDevice != other.mInputDevice) return false
        return true
    }

    override fun hashCode(): Int {
        return mInputDevice.hashCode()
    }

    override fun toString(): String {
        return "InputDeviceInfo{" +
                "mDeviceId= " +
                deviceId +
                ", isMouseDevice= " +
                isMouseDevice +
                ", isKeyboardDevice= " +
                isKeyboardDevice +
                '}'
    }
}
