// Stand-in for the system UI shared library's QuickStepContract: the system UI state flags the
// launcher receives, and display values of the gesture navigation.
package com.android.systemui.shared.system;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds system UI state bit flags and gesture display values. getSystemUiStateString names each
 * set bit by its index into NAMES and skips bits with no name, so flags 0b1001 give
 * "screen_pinned|bouncer_visible" and a set bit 9 adds nothing.
 */
public class QuickStepContract {
    public static final long SYSUI_STATE_SCREEN_PINNING = 1L << 0;
    public static final long SYSUI_STATE_NAV_BAR_HIDDEN = 1L << 1;
    public static final long SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED = 1L << 2;
    public static final long SYSUI_STATE_BOUNCER_SHOWING = 1L << 3;
    public static final long SYSUI_STATE_A11Y_BUTTON_CLICKABLE = 1L << 4;
    public static final long SYSUI_STATE_A11Y_BUTTON_LONG_CLICKABLE = 1L << 5;
    public static final long SYSUI_STATE_STATUS_BAR_KEYGUARD_SHOWING = 1L << 6;
    public static final long SYSUI_STATE_OVERVIEW_DISABLED = 1L << 7;
    public static final long SYSUI_STATE_HOME_DISABLED = 1L << 8;
    public static final long SYSUI_STATE_SEARCH_DISABLED = 1L << 10;
    public static final long SYSUI_STATE_QUICK_SETTINGS_EXPANDED = 1L << 11;
    public static final long SYSUI_STATE_ONE_HANDED_ACTIVE = 1L << 16;
    public static final long SYSUI_STATE_IME_SHOWING = 1L << 18;

    /** The key of system UI's proxy binder in the bundle the service is initialized with. */
    public static final String KEY_EXTRA_SYSUI_PROXY = "extra_sysui_proxy";

    private static final String[] NAMES = {
            "screen_pinned", "navbar_hidden", "notif_expanded", "bouncer_visible",
            "a11y_click", "a11y_long_click", "keyguard_showing", "overview_disabled",
            "home_disabled", "", "search_disabled", "qs_visible", "", "", "", "",
            "one_handed_active", "", "ime_visible"};

    /** The names of the flags set in [flags], for logs. */
    public static String getSystemUiStateString(long flags) {
        List<String> set = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            if ((flags & (1L << i)) != 0 && !NAMES[i].isEmpty()) {
                set.add(NAMES[i]);
            }
        }
        return String.join("|", set);
    }

    /** The assistant gesture is off while the bouncer, the keyguard or the shade covers home. */
    public static boolean isAssistantGestureDisabled(long sysuiStateFlags) {
        long disableFlags = SYSUI_STATE_SCREEN_PINNING | SYSUI_STATE_BOUNCER_SHOWING
                | SYSUI_STATE_QUICK_SETTINGS_EXPANDED | SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED
                | SYSUI_STATE_STATUS_BAR_KEYGUARD_SHOWING;
        return (sysuiStateFlags & disableFlags) != 0;
    }

    /** How far a finger must move, in px, before a quick step drag starts: 10dp. */
    public static float getQuickStepDragSlopPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                Resources.getSystem().getDisplayMetrics());
    }

    /** The corner radius of app windows on this display, 0 when it has square corners. */
    public static float getWindowCornerRadius(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("rounded_corner_radius", "dimen", "android");
        return id == 0 ? 0f : res.getDimension(id);
    }
}
