/*
 * Builds android.os.Message objects that carry a what code and a Bundle of named values, and maps
 * codes back to names for logging. Each obtain method takes a pooled message from Message.obtain,
 * sets what, fills the Bundle under the KEY_ constants with typed puts, and reattaches it with
 * setData. A receiver must read each value with the same key and type it was written with, and
 * must allow for optional entries that are left out when an argument is null.
 */
package com.oplus.uxicon.helper;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

/**
 * Tool class of handling Message.
 */
public final class MessageUtil {

    /**
     * Throwing here, not just hiding the constructor, makes even reflective instantiation fail.
     */
    private MessageUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Used only by the error log in obtainSurfacePackage.
     */
    private static final String TAG = MessageUtil.class.getSimpleName();
    // Messages are used to communicate between clients and service
    public static final int MSG_BIND_SUCCESS = 0;
    public static final int MSG_REG_CLIENT = 1;
    public static final int MSG_SEND_SURFACE_INFO = 2;
    public static final int MSG_REC_SUBPACKAGE = 3;
    public static final int MSG_APPLY_DESKTOP_ICON_STYLE = 4;
    public static final int MSG_EDIT_MAIN_SCREEN = 5;
    public static final int MSG_THEME_EDIT_SWITCH_ALPHA = 6;
    public static final int MSG_RELEASE_SURFACE_HOST = 7;
    // Keys in bundle
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_DISPLAY_ID = "display_id";
    public static final String KEY_HOST_TOKEN = "host_token";
    public static final String KEY_SURFACE_PACKAGE = "surface_package";
    public static final String KEY_DESKTOP_EDIT_WALLPAPER_BRIGHT = "key_desktop_edit_wallpaper_bright";
    public static final String KEY_HASH_CODE = "hash_code";
    public static final String KEY_CLIENT_PACKAGE = "client_package";
    public static final String KEY_DESKTOP_ICON_STYLE = "desktop_icon_style";
    public static final String KEY_DESKTOP_EDIT_MAIN_SCREEN = "key_desktop_edit_screen";
    public static final String KEY_WALLPAPER_IS_BRIGHT = "key_wallpaper_is_bright";
    public static final String KEY_THEME_EDIT_SWITCH_TO_MAIN = "key_theme_edit_switch_to_main";
    public static final String KEY_SUPPORT_MONO_ICON = "key_theme_support_mono_icon";
    public static final String KEY_EDIT_ACTIVITY_HASH = "key_wallpaper_edit_activity_hash";

    /**
     * Builds the same bundle as obtainRegClient; only what differs, 0 here against 1.
     */
    public static Message obtainBindSuccess(String clientPackage) {
        Message message = Message.obtain();
        message.what = MSG_BIND_SUCCESS;
        // Reuses the message's own bundle when getData returns one, otherwise a new one; setData
        // below attaches whichever was used.
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putString(KEY_CLIENT_PACKAGE, clientPackage);
        message.setData(bundle);
        return message;
    }

    /**
     * Both hashes are always written, while the style is added only when non-null, so a receiver
     * reading KEY_DESKTOP_ICON_STYLE gets null when none was given; putSerializable requires
     * DesktopIconStyle to be Serializable.
     */
    public static Message obtainIconStyleInfo(int hashCode, DesktopIconStyle desktopIconStyle, int activityHash) {
        Message message = Message.obtain();
        message.what = MSG_APPLY_DESKTOP_ICON_STYLE;
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putInt(KEY_HASH_CODE, hashCode);
        bundle.putInt(KEY_EDIT_ACTIVITY_HASH, activityHash);
        if (desktopIconStyle != null) {
            bundle.putSerializable(KEY_DESKTOP_ICON_STYLE, desktopIconStyle);
        }
        message.setData(bundle);
        return message;
    }

    public static Message obtainRegClient(String clientPackage) {
        Message message = Message.obtain();
        message.what = MSG_REG_CLIENT;
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putString(KEY_CLIENT_PACKAGE, clientPackage);
        message.setData(bundle);
        return message;
    }

    /**
     * Carries only the two hash values, under the same keys the other messages use.
     */
    public static Message obtainReleaseSurfaceHost(int hashCode, int activityHash) {
        Message message = Message.obtain();
        message.what = MSG_RELEASE_SURFACE_HOST;
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putInt(KEY_HASH_CODE, hashCode);
        bundle.putInt(KEY_EDIT_ACTIVITY_HASH, activityHash);
        message.setData(bundle);
        return message;
    }

    /**
     * Writes every argument under its own key, with mainScreen as an int and the two flags as
     * booleans; hostToken is stored as passed, with no null check, and the style only when
     * non-null.
     */
    public static Message obtainSurfaceInfo(Parcelable hostToken, int displayId, int width, int height,
        int hashCode, DesktopIconStyle desktopIconStyle, int mainScreen, boolean support_mono_icon,
        boolean isWallpaperBright, int activityHash) {
        Message message = Message.obtain();
        message.what = MSG_SEND_SURFACE_INFO;
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putParcelable(KEY_HOST_TOKEN, hostToken);
        bundle.putInt(KEY_DISPLAY_ID, displayId);
        bundle.putInt(KEY_WIDTH, width);
        bundle.putInt(KEY_HEIGHT, height);
        bundle.putInt(KEY_HASH_CODE, hashCode);
        bundle.putInt(KEY_DESKTOP_EDIT_MAIN_SCREEN, mainScreen);
        bundle.putBoolean(KEY_SUPPORT_MONO_ICON, support_mono_icon);
        bundle.putBoolean(KEY_WALLPAPER_IS_BRIGHT, isWallpaperBright);
        bundle.putInt(KEY_EDIT_ACTIVITY_HASH, activityHash);
        if (desktopIconStyle != null) {
            bundle.putSerializable(KEY_DESKTOP_ICON_STYLE, desktopIconStyle);
        }
        message.setData(bundle);
        return message;
    }

    /**
     * The brightness flag goes under KEY_DESKTOP_EDIT_WALLPAPER_BRIGHT, not the key
     * obtainSurfaceInfo uses.
     */
    public static Message obtainSurfaceIsMainScreen(int mainScreen, boolean isWallpaperBright, int activityHash) {
        Message message = Message.obtain();
        message.what = MSG_EDIT_MAIN_SCREEN;
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putInt(KEY_DESKTOP_EDIT_MAIN_SCREEN, mainScreen);
        bundle.putBoolean(KEY_DESKTOP_EDIT_WALLPAPER_BRIGHT, isWallpaperBright);
        bundle.putInt(KEY_EDIT_ACTIVITY_HASH, activityHash);
        message.setData(bundle);
        return message;
    }

    /**
     * With a null surfacePackage the error is logged and a message is still returned with what set
     * to MSG_REC_SUBPACKAGE but none of the four values in its bundle, so receivers should check
     * for the keys.
     */
    public static Message obtainSurfacePackage(Parcelable surfacePackage, String clientPackage, int hashCode, int activityHash) {
        Message message = Message.obtain();
        message.what = MSG_REC_SUBPACKAGE;
        if (surfacePackage != null) {
            Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
            bundle.putParcelable(KEY_SURFACE_PACKAGE, surfacePackage);
            bundle.putString(KEY_CLIENT_PACKAGE, clientPackage);
            bundle.putInt(KEY_HASH_CODE, hashCode);
            bundle.putInt(KEY_EDIT_ACTIVITY_HASH, activityHash);
            message.setData(bundle);
        } else {
            Log.e(TAG, "surface package can not be null!");
        }
        return message;
    }

    /**
     * Stores the main screen flag as a boolean, unlike the int mainScreen in the other edit
     * messages.
     */
    public static Message obtainThemeEditSwitchAlpha(boolean isMainScreen, int activityHash) {
        Message message = Message.obtain();
        message.what = MSG_THEME_EDIT_SWITCH_ALPHA;
        Bundle bundle = message.getData() != null ? message.getData() : new Bundle();
        bundle.putBoolean(KEY_THEME_EDIT_SWITCH_TO_MAIN, isMainScreen);
        bundle.putInt(KEY_EDIT_ACTIVITY_HASH, activityHash);
        message.setData(bundle);
        return message;
    }

    /**
     * For logging; codes without a case here, such as 6 and 7, and any other int return
     * UNKNOWN_MESSAGE.
     */
    public static String getMessageString(int what) {
        switch (what) {
            case MSG_BIND_SUCCESS:
                return "MSG_BIND_SUCCESS";
            case MSG_REG_CLIENT:
                return "MSG_REG_CLIENT";
            case MSG_SEND_SURFACE_INFO:
                return "MSG_SEND_SURFACE_INFO";
            case MSG_REC_SUBPACKAGE:
                return "MSG_REC_SUBPACKAGE";
            case MSG_APPLY_DESKTOP_ICON_STYLE:
                return "MSG_APPLY_DESKTOP_ICON_STYLE";
            case MSG_EDIT_MAIN_SCREEN:
                return "MSG_EDIT_MAIN_SCREEN";
            default:
                return "UNKNOWN_MESSAGE";
        }
    }

}
