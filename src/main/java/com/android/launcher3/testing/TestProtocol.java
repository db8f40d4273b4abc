/*
 * Holds the shared test tracing flag and fixed integer ordinals for launcher states, plus a helper
 * that turns an ordinal into a short name for logs.
 */
package com.android.launcher3.testing;

/** Protocol for custom accessibility events for communication with UI Automation tests. */
public final class TestProtocol {

    /**
     * Public and mutable; TestLogging checks it on every call, and it stays off until something
     * sets it.
     */
    public static boolean sDebugTracing = false;

    /**
     * Ordinals run from 0 to 10 without gaps and must stay distinct, because stateOrdinalToString
     * switches on them and duplicate case labels do not compile.
     */
    public static final int NORMAL_STATE_ORDINAL = 0;
    public static final int SPRING_LOADED_STATE_ORDINAL = 1;
    public static final int OVERVIEW_STATE_ORDINAL = 2;
    public static final int OVERVIEW_MODAL_TASK_STATE_ORDINAL = 3;
    public static final int QUICK_SWITCH_STATE_ORDINAL = 4;
    public static final int ALL_APPS_STATE_ORDINAL = 5;
    public static final int BACKGROUND_APP_STATE_ORDINAL = 6;
    public static final int HINT_STATE_ORDINAL = 7;
    public static final int HINT_STATE_TWO_BUTTON_ORDINAL = 8;
    public static final int OVERVIEW_SPLIT_SELECT_ORDINAL = 9;
    public static final int EDIT_MODE_STATE_ORDINAL = 10;

    private TestProtocol() {
    }

    /**
     * For example, 5 gives "AllApps"; any value outside 0 to 10, negatives included, gives
     * "Unknown" instead of throwing.
     */
    public static String stateOrdinalToString(int ordinal) {
        switch (ordinal) {
            case NORMAL_STATE_ORDINAL:
                return "Normal";
            case SPRING_LOADED_STATE_ORDINAL:
                return "SpringLoaded";
            case OVERVIEW_STATE_ORDINAL:
                return "Overview";
            case OVERVIEW_MODAL_TASK_STATE_ORDINAL:
                return "OverviewModal";
            case QUICK_SWITCH_STATE_ORDINAL:
                return "QuickSwitch";
            case ALL_APPS_STATE_ORDINAL:
                return "AllApps";
            case BACKGROUND_APP_STATE_ORDINAL:
                return "Background";
            case HINT_STATE_ORDINAL:
                return "Hint";
            case HINT_STATE_TWO_BUTTON_ORDINAL:
                return "Hint2Button";
            case OVERVIEW_SPLIT_SELECT_ORDINAL:
                return "OverviewSplitSelect";
            case EDIT_MODE_STATE_ORDINAL:
                return "EditMode";
            default:
                return "Unknown";
        }
    }
}
