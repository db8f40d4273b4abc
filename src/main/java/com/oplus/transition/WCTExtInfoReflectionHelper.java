/*
 * Uses reflection to reach a hidden `mExt` object on a `WindowContainerTransaction` and the
 * extended-info object it holds, then calls either `addFlags` or `setIsEnterPIPTransition` on that
 * info object. Both public writers follow the same path. They read `mExt`, fetch its info through
 * `getWCTExtendInfo`, and create an `android.window.OplusWCTExtendInfo` and attach it with
 * `setWCTExtendInfo` when none exists. Only then do they set the value. Every reflective failure
 * is logged and swallowed, so callers get no signal that the write did not happen.
 */
package com.oplus.transition;

import android.os.SystemProperties;
import android.util.Log;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WCTExtInfoReflectionHelper {
    private static final String CLASS_WCT_EXTENDED = "android.window.OplusWCTExtendInfo";
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    private static final String EXT = "mExt";
    private static final String GET_EXTENDED_INFO = "getExtendedInfo";
    private static final String GET_WCT_EXTENDED_INFO = "getWCTExtendInfo";
    private static final String SET_ADD_EXTEND_FLAGS = "addFlags";
    private static final String SET_ENTER_PIP_TRANSITION = "setIsEnterPIPTransition";
    private static final String SET_WCT_EXTENDED_INFO = "setWCTExtendInfo";
    private static final String TAG = "WCTExtInfoReflectionHelper";

    /**
     * A null `wct` or a null `mExt` makes this a silent no-op. Otherwise `flags` is passed
     * unchanged to the info object's `addFlags`, and that method decides how the value combines
     * with flags set earlier.
     */
    public static void addFlags(WindowContainerTransaction wct, int flags) {
        Object extInfo;
        if (wct == null) {
            return;
        }
        try {
            // `getDeclaredField` searches only the runtime class itself, not its superclasses. So
            // `mExt` must be declared directly on `wct`'s concrete class, or
            // `NoSuchFieldException` lands in the catch below.
            Field extField = wct.getClass().getDeclaredField(EXT);
            extField.setAccessible(true);
            Object ext = extField.get(wct);
            if (ext != null) {
                Method getWCTExtendedInfo = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO, new Class[0]);
                getWCTExtendedInfo.setAccessible(true);
                Object extInfo2 = getWCTExtendedInfo.invoke(ext, new Object[0]);
                // Creates the info object with its no-argument constructor and hands it to `mExt`
                // through `setWCTExtendInfo` before the flag is set. The flag is therefore written
                // into the object just attached rather than into one held nowhere.
                if (extInfo2 == null) {
                    extInfo = Class.forName(CLASS_WCT_EXTENDED).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    Method setWCTExtendedInfo = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                    setWCTExtendedInfo.setAccessible(true);
                    setWCTExtendedInfo.invoke(ext, extInfo);
                } else {
                    extInfo = extInfo2;
                }
                // The lookup asks for a primitive `int` parameter, so a method declared with an
                // `Integer` parameter would not match and would end in the catch.
                Method addFlags = extInfo.getClass().getDeclaredMethod(SET_ADD_EXTEND_FLAGS, int.class);
                addFlags.setAccessible(true);
                addFlags.invoke(extInfo, Integer.valueOf(flags));
                Log.i(TAG, "addFlags flags : " + flags);
            }
        } catch (Exception e) {
            Log.i(TAG, "addFlags error : " + e.getMessage());
        }
    }

    /**
     * Copies the 256 bit from `info` onto `wct` only when `info` already carries it; null
     * arguments or a clear bit write nothing. Example: `getFlags()` of 0x101 ANDed with 256 gives
     * 256, so `addFlags(wct, 256)` runs, whereas 0x001 gives 0 and returns early.
     */
    public static void addFlagsForKeyguardHandler(WindowContainerTransaction wct, TransitionInfo info) {
        if (wct == null || info == null || (info.getFlags() & 256) == 0) {
            return;
        }
        addFlags(wct, 256);
    }

    /**
     * Takes the same lazy create-and-attach path as `addFlags` but stores a boolean through
     * `setIsEnterPIPTransition`. The local that holds that setter keeps the name `addFlags`.
     */
    public static void setEnterPipToWctExtendInfo(WindowContainerTransaction wct, boolean isEnterPIPTransition) {
        if (wct == null) {
            return;
        }
        try {
            Field extField = wct.getClass().getDeclaredField(EXT);
            extField.setAccessible(true);
            Object ext = extField.get(wct);
            if (ext != null) {
                Method getWCTExtendedInfo = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO, new Class[0]);
                getWCTExtendedInfo.setAccessible(true);
                Object extInfo = getWCTExtendedInfo.invoke(ext, new Object[0]);
                if (extInfo == null) {
                    extInfo = Class.forName(CLASS_WCT_EXTENDED).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    Method setWCTExtendedInfo = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                    setWCTExtendedInfo.setAccessible(true);
                    setWCTExtendedInfo.invoke(ext, extInfo);
                }
                // `Boolean.TYPE` is the primitive `boolean` class, so the target setter must take
                // a primitive `boolean` parameter for the lookup to succeed.
                Method addFlags = extInfo.getClass().getDeclaredMethod(SET_ENTER_PIP_TRANSITION, Boolean.TYPE);
                addFlags.setAccessible(true);
                addFlags.invoke(extInfo, Boolean.valueOf(isEnterPIPTransition));
                Log.i(TAG, "setIsEnterPip: " + isEnterPIPTransition);
            }
        } catch (Exception e) {
            Log.i(TAG, "setIsEnterPip error : " + e.getMessage());
        }
    }
}
