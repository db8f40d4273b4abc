/*
 * Defines five fixed states, each an ordinal plus a flag bitmask, and answers every query by
 * testing bits with hasFlag. Every state uses DEFAULT as its history, takes a 250 ms transition
 * and reports a vertical progress of 1. overviewUi is worked out once from the flags in the
 * constructor.
 */
package com.android.quickstep.fallback;

import android.content.Context;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.statemanager.BaseState;

/**
 * The states of the fallback recents activity.
 */
public class RecentsState extends com.android.launcher3.states.OPlusBaseState
        implements BaseState<RecentsState> {

    /**
     * Bits 0 to 5 come from BaseState.getFlag. FLAG_NON_INTERACTIVE, used below, comes from a
     * supertype.
     */
    private static final int FLAG_MODAL = BaseState.getFlag(0);
    private static final int FLAG_CLEAR_ALL_BUTTON = BaseState.getFlag(1);
    private static final int FLAG_FULL_SCREEN = BaseState.getFlag(2);
    private static final int FLAG_OVERVIEW_UI = BaseState.getFlag(3);
    private static final int FLAG_LIVE_TILE = BaseState.getFlag(4);
    private static final int FLAG_RECENTS_VIEW_VISIBLE = BaseState.getFlag(5);

    /**
     * DEFAULT and MODAL_TASK differ only in the clear-all flag versus the modal flag.
     * BACKGROUND_APP lacks the overview flag, so its overviewUi is false.
     */
    public static final RecentsState DEFAULT = new RecentsState(0,
            FLAG_CLEAR_ALL_BUTTON | FLAG_OVERVIEW_UI | FLAG_RECENTS_VIEW_VISIBLE | FLAG_LIVE_TILE);
    public static final RecentsState MODAL_TASK = new RecentsState(1,
            FLAG_MODAL | FLAG_OVERVIEW_UI | FLAG_RECENTS_VIEW_VISIBLE | FLAG_LIVE_TILE);
    public static final RecentsState BACKGROUND_APP = new RecentsState(2,
            FLAG_FULL_SCREEN | FLAG_NON_INTERACTIVE | FLAG_RECENTS_VIEW_VISIBLE);
    /**
     * HOME and BG_LAUNCHER carry no flags: the recents view is hidden, with no overview and no
     * live tile. They differ only by ordinal.
     */
    public static final RecentsState HOME = new RecentsState(3, 0);
    public static final RecentsState BG_LAUNCHER = new RecentsState(4, 0);

    public final int ordinal;
    private final int mFlags;
    /** Whether overview shows in this state. */
    public final boolean overviewUi;

    public RecentsState(int id, int flags) {
        this.ordinal = id;
        this.mFlags = flags;
        this.overviewUi = (flags & FLAG_OVERVIEW_UI) != 0;
    }

    @Override
    public boolean getOverviewUi() {
        return overviewUi;
    }

    /** The fallback recents activity has no all apps panel: it stays fully hidden. */
    @Override
    public float getVerticalProgress(com.android.launcher3.Launcher launcher) {
        return 1f;
    }

    @Override
    public String toString() {
        // Prints only the ordinal, e.g. Ordinal-2 for BACKGROUND_APP.
        return "Ordinal-" + ordinal;
    }

    @Override
    public final boolean hasFlag(int mask) {
        return (mFlags & mask) != 0;
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
            int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // The same 250 for every state, going to it or from it. The context is not consulted.
        return 250;
    }

    @Override
    public RecentsState getHistoryForState(RecentsState previousState) {
        // Every state goes back to DEFAULT, whatever came before it.
        return DEFAULT;
    }

    /** Whether the clear-all button shows. */
    public boolean hasClearAllButton() {
        return hasFlag(FLAG_CLEAR_ALL_BUTTON);
    }

    /** Whether the task views take the full screen. */
    public boolean isFullScreen() {
        return hasFlag(FLAG_FULL_SCREEN);
    }

    /** Whether the running task shows live. */
    public boolean hasLiveTile() {
        return hasFlag(FLAG_LIVE_TILE);
    }

    /** Whether the recents view is visible. */
    public boolean isRecentsViewVisible() {
        return hasFlag(FLAG_RECENTS_VIEW_VISIBLE);
    }

    /** How modal the focused task is: 1 in the modal state. */
    public float getOverviewModalness() {
        // Always 0 or 1, never a partial value.
        return hasFlag(FLAG_MODAL) ? 1 : 0;
    }

    /** The fallback recents shows no launcher icons, so none can be selected. */
    @Override
    public boolean supportIconSelected(com.android.launcher3.Launcher launcher) {
        return false;
    }
}
