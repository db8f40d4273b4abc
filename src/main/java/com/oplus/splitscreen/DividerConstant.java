/*
 * Holds shared split-screen constants: bundle keys, window layer values, recents transition and
 * drag-mode codes, start and exit reason codes, and record flags. It also has helpers that turn
 * reason codes into names for logs. The helpers are pure switches over ints, and any unmatched
 * code returns a string carrying the raw number rather than failing. Several code families reuse
 * the same small integers: 1 is START_FROM_SERVICE, EXIT_FROM_SERVICE,
 * EXIT_MINIMIZED_FROM_APP_FINISHED and LEGACY_SWITCH_FOR_ENTER_FROM_RECENT. A code therefore means
 * something only together with the field or helper that reads it.
 */
package com.oplus.splitscreen;

public class DividerConstant {
    public static final String KEY_TYPE_DRAG = "TYPE_DRAG";
    public static final String KEY_TYPE_ENTER_NIMIMIZED = "TYPE_ENTER_NIMIMIZED";
    public static final String KEY_SPLIT_SCREEN_TRANSITION_NONE = "SPLIT_SCREEN_TRANSITION_NONE";
    public static final String START_WITH_TASK_FROM = "startWithTaskFrom";
    public static final String KEY_EXTRA_BUNDLE = "androidx.activity.extra";

    public static final int DRAG_IN_MIRAGE = 1;
    /**
     * 2147483647 is Integer.MAX_VALUE. The layers below use it and the two values under it, with
     * pairs sharing a value: the screenshot and overlay-icon layers are both MAX_VALUE, the
     * overlay-background and animation layers are both MAX_VALUE minus 1, and the control bar is
     * MAX_VALUE minus 2.
     */
    public static final int SPLIT_TWO_FINGER_SCREENSHOT_LAYER = 2147483647;
    public static final int SPLIT_CONTROL_BAR_LAYER = 2147483645;
    public static final int SPLIT_MINIMAL_TASK_OVERLAY_BACKGROUND_LAYER = 2147483646;
    public static final int SPLIT_ANIMATION_LAYER = 2147483646;
    public static final int SPLIT_MINIMAL_TASK_OVERLAY_ICON_LAYER = 2147483647;
    public static final int ALWAYS_ON_TOP_BASE_LAYER = 30000;

    public static final int TRANSIT_ZOOM_EXIT = 1105;

    public static final int BLOCK_RECENTS_TRANSITION = 1;
    public static final int UNBLOCK_RECENTS_TRANSITION = 0;
    public static final int CANCEL_RECENTS_TRANSITION = 2;

    public static final int FOCUS_ON_UP_WINDOW = 0;
    public static final int FOCUS_ON_DOWN_WINDOW = 64;

    public static final int LEGACY_SWITCH_FOR_ENTER_FROM_RECENT = 1;
    public static final int LEGACY_SWITCH_FOR_EXIT_BY_APP_FINISH = 2;
    public static final int LEGACY_SWITCH_FOR_ENTER_FROM_PAIR_INTENT = 3;
    public static final int LEGACY_SWITCH_FOR_EXIT_BY_APP_REQUEST = 4;

    /**
     * Drag modes use -1 for none and count up from 0, so a negative mode means no drag.
     */
    public static final int DRAG_MODE_NONE = -1;
    public static final int DRAG_MODE_RECENTS = 0;
    public static final int DRAG_MODE_DIVIDER = 1;
    public static final int DRAG_MODE_NOTIFICATION = 2;

    public static final int START_TASKS = 1;

    /**
     * The start codes 0x00 to 0x08 are exactly the values that enterMinimizedTypeToString names.
     */
    public static final int START_FROM_NONE = 0x00;
    public static final int START_FROM_SERVICE = 0x01;
    public static final int START_FROM_MENU = 0x02;
    public static final int START_FROM_RECENT = 0x03;
    public static final int START_FROM_NOTIFICATION = 0x04;
    public static final int START_FROM_EDGE = 0x05;
    public static final int START_FROM_THREE_FINGER_GESTURE = 0x06;
    public static final int START_FROM_CONTROL_SPLIT_BAR_MENU = 0x07;
    public static final int START_FROM_CONTROL_SPLIT_BAR_MENU_BOTTMO_OR_RIGHT = 0x08;

    /**
     * Each record flag is a single distinct high bit (bits 28, 29 and 30), declared out of numeric
     * order, so combining them with OR keeps every flag separately testable.
     */
    public static final int FLAG_RECORD_SPLIT = 0x10000000;
    public static final int FLAG_RECORD_REMOVE_ANIMATION = 0x40000000;
    public static final int FLAG_RECORD_ZOOM = 0x20000000;

    /**
     * The exit codes skip 0x07 and jump to 0x64 (100) for the enterprise case, and
     * exitTypeToString names these values and no others.
     */
    public static final int EXIT_FROM_UNKNOWN = 0x00;
    // exit reason when start in minimal
    public static final int EXIT_FROM_SERVICE = 0x01;
    public static final int EXIT_FROM_MENU = 0x02;
    public static final int EXIT_FROM_PANEL_BUTTON = 0x03;
    public static final int EXIT_FROM_BACK = 0x04;
    public static final int EXIT_FROM_DRAG = 0x05;
    public static final int EXIT_FROM_STATUSBAR = 0x06;

    public static final int EXIT_FROM_FULLSCREEN_APP = 0x08;
    public static final int EXIT_FROM_SWITCH_OFF = 0x09;
    public static final int EXIT_FROM_SUPER_POWER = 0x0a;
    public static final int EXIT_FROM_BREENO = 0x0b;
    public static final int EXIT_FROM_ENTERPRISE_DISABLE = 0x64;

    // minimized exit
    public static final int EXIT_MINIMIZED_FROM_APP_FINISHED = 0x01;
    public static final int EXIT_MINIMIZED_FROM_HOME_KEY = 0x02;
    public static final int EXIT_MINIMIZED_FROM_BACK_KEY = 0x03;
    public static final int EXIT_MINIMIZED_FROM_TOUCH_INPUT_INTERCEPTOR = 0x04;


    // normal exit
    public static final int EXIT_NORMAL_FROM_APP_REQUEST = 0x06;
    public static final int EXIT_NORMAL_FROM_FULLSCREENAPP = 0x07;
    public static final int EXIT_NORMAL_FROM_RETURN_HOME = 0x05;

    //normal enter
    public static final int ENTER_NORMAL_FROM_DRAG_DIRECTLY = 0x09;
    public static final int ENTER_NORMAL_FROM_ZOOM_DRAG_DIRECTLY = 0x0A;
    public static final int ENTER_NORMAL_FROM_SPLIT_PAIR = 0x0B;
    public static final int REPLACE_BY_ZOOM_DRAG_FROM_MAIN = 0x0C;
    public static final int REPLACE_BY_ZOOM_DRAG_FROM_SIDE = 0x0D;
    public static final int ENTER_NORMAL_FROM_RECENT = 0x0E;
    public static final int REPLACE_BY_EDGE_OR_ZOOM_DRAG = 0x0F;
    public static final int ENTER_NORMAL_FROM_SAFECONTROLAPP = 0x10;

    /**
     * The literal cases 0 to 7 equal the START_FROM_ constants of the same names, and 8 is matched
     * through its constant. For example, 3 returns START_FROM_RECENT, and 9 returns "unknown
     * reason, type int = 9".
     */
    public static String enterMinimizedTypeToString(int type) {
        switch (type) {
            case 0:
                return "START_FROM_NONE";
            case 1:
                return "START_FROM_SERVICE";
            case 2:
                return "START_FROM_MENU";
            case 3:
                return "START_FROM_RECENT";
            case 4:
                return "START_FROM_NOTIFICATION";
            case 5:
                return "START_FROM_EDGE";
            case 6:
                return "START_FROM_THREE_FINGER_GESTURE";
            case 7:
                return "START_FROM_CONTROL_SPLIT_BAR_MENU";
            case START_FROM_CONTROL_SPLIT_BAR_MENU_BOTTMO_OR_RIGHT:
                return "START_FROM_CONTROL_SPLIT_BAR_MENU_BOTTMO_OR_RIGHT";
            default:
                return "unknown reason, type int = " + type;
        }
    }

    /**
     * The literal cases equal the EXIT_FROM_ values, with 10 and 100 being 0x0a and 0x64. For
     * example, 100 returns EXIT_FROM_ENTERPRISE_DISABLE, while 7, which no exit constant uses,
     * returns the unknown string.
     */
    public static String exitTypeToString(int type) {
        switch(type) {
            case 0:
                return "EXIT_FROM_UNKNOWN";
            case 1:
                return "EXIT_FROM_SERVICE";
            case 2:
                return "EXIT_FROM_MENU";
            case 3:
                return "EXIT_FROM_PANEL_BUTTON";
            case 4:
                return "EXIT_FROM_BACK";
            case 5:
                return "EXIT_FROM_DRAG";
            case 6:
                return "EXIT_FROM_STATUSBAR";
            case 8:
                return "EXIT_FROM_FULLSCREEN_APP";
            case 9:
                return "EXIT_FROM_SWITCH_OFF";
            case 10:
                return "EXIT_FROM_SUPER_POWER";
            case 11:
                return "EXIT_FROM_BREENO";
            case 100:
                return "EXIT_FROM_ENTERPRISE_DISABLE";
            default:
                return "unknown reason, type int = " + type;
        }
    }

    /**
     * Names codes 1 to 3. Any other value, including LEGACY_SWITCH_FOR_EXIT_BY_APP_REQUEST (4),
     * returns the unknown string with the number.
     */
    public static String legacySwitchReason(int type) {
        switch (type) {
            case LEGACY_SWITCH_FOR_ENTER_FROM_RECENT:
                return "LEGACY_SWITCH_FOR_ENTER_FROM_RECENT";
            case LEGACY_SWITCH_FOR_EXIT_BY_APP_FINISH:
                return "LEGACY_SWITCH_FOR_EXIT_BY_APP_FINISH";
            case LEGACY_SWITCH_FOR_ENTER_FROM_PAIR_INTENT:
                return "LEGACY_SWITCH_FOR_ENTER_FROM_PAIR_INTENT";
            default:
                return "unknown reason, type int = " + type;
        }
    }

    /**
     * The test is by value alone: 1 to 4 return true and anything else returns false.
     * EXIT_NORMAL_FROM_RETURN_HOME (5) gives false, but a code from another family that equals 1
     * to 4, such as EXIT_FROM_BACK (4), gives true.
     */
    public static boolean isExitSplitFromMinimized(int reason) {
        if (reason == EXIT_MINIMIZED_FROM_APP_FINISHED
                || reason == EXIT_MINIMIZED_FROM_HOME_KEY
                || reason == EXIT_MINIMIZED_FROM_BACK_KEY
                || reason == EXIT_MINIMIZED_FROM_TOUCH_INPUT_INTERCEPTOR) {
            return true;
        }

        return false;
    }

    /**
     * These exit reasons start at 200, above every other code in this class (the highest is 100),
     * so they cannot equal any of them.
     */
    public static final int FIRST_OPLUS_EXIT_REASON_CODE = 200;
    public static final int OPLUS_EXIT_REASON_APP_REQUEST = 200;
    public static final int OPLUS_EXIT_REASON_CONTROL_BAR_MENU_MAXIMIZE = 201;
}
