/*
 * Combines the light-or-dark bar requests of up to five UI parts into the window's system UI
 * visibility bits. Each part stores its request in mStates at its UI_STATE index. Every change
 * replays all entries from index 0 upward onto the current bits, so a later entry overrides an
 * earlier one only for the bar it names. A second, separate registry keeps RemoteAppActivity
 * objects without duplicates until cleanUpList drops them.
 */
package com.android.launcher3.util;

import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sets the light or dark status and navigation bars from what each part of the UI (the
 * workspace, all apps, an open widget sheet...) asks; the part with the highest index wins.
 */
public class SystemUiController {

    public static final int UI_STATE_BASE_WINDOW = 0;
    public static final int UI_STATE_SCRIM_VIEW = 1;
    public static final int UI_STATE_WIDGET_BOTTOM_SHEET = 2;
    public static final int UI_STATE_FULLSCREEN_TASK = 3;
    public static final int UI_STATE_ALLAPPS = 4;

    /**
     * Nav and status are decided separately. For example, a state holding FLAG_DARK_STATUS alone
     * changes the status bar and leaves the nav bar to the states below it.
     */
    public static final int FLAG_LIGHT_NAV = 1 << 0;
    public static final int FLAG_DARK_NAV = 1 << 1;
    public static final int FLAG_LIGHT_STATUS = 1 << 2;
    public static final int FLAG_DARK_STATUS = 1 << 3;

    private final Window mWindow;
    /**
     * Holds one slot for each UI_STATE index from 0 to 4, so an index outside that range throws
     * ArrayIndexOutOfBoundsException. A 0 entry asks for nothing and leaves both bars as the
     * entries before it set them.
     */
    private final int[] mStates = new int[5];

    public SystemUiController(Window window) {
        mWindow = window;
    }

    /** Sets the light (true) or dark bars that the part {@code uiState} asks for. */
    public void updateUiState(int uiState, boolean isLight) {
        updateUiState(uiState, isLight
                ? (FLAG_LIGHT_NAV | FLAG_LIGHT_STATUS) : (FLAG_DARK_NAV | FLAG_DARK_STATUS));
    }

    public void updateUiState(int uiState, int flags) {
        // An unchanged request returns here, before the window is read or written.
        if (mStates[uiState] == flags) {
            return;
        }
        mStates[uiState] = flags;

        // Starting from the window's current bits keeps every visibility flag other than the two
        // light-bar bits as the window has them.
        int oldFlags = mWindow.getDecorView().getSystemUiVisibility();
        // Apply the state flags in priority order
        int newFlags = oldFlags;
        // Example: the base window holds light nav and light status, and all apps holds
        // FLAG_DARK_STATUS only. The base pass sets both light bits, then the all apps pass clears
        // the light status bit. The result is a light nav bar and a dark status bar.
        for (int stateFlag : mStates) {
            newFlags = getSysUiVisibilityFlags(stateFlag, newFlags);
        }
        // An equal result makes no call to the decor view.
        if (newFlags != oldFlags) {
            mWindow.getDecorView().setSystemUiVisibility(newFlags);
        }
    }

    /** The flags of the first part that asks for any. */
    public int getBaseSysuiState() {
        // Index order makes this the lowest-indexed part with a request, which need not be the one
        // whose flags won in updateUiState. Returns 0 when no part asked for anything.
        return Arrays.stream(mStates).filter(flag -> flag != 0).findFirst().orElse(0);
    }

    private int getSysUiVisibilityFlags(int stateFlag, int currentVisibility) {
        // Light is tested before dark, so a value holding both the light and the dark flag of one
        // bar counts as light.
        if ((stateFlag & FLAG_LIGHT_NAV) != 0) {
            currentVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else if ((stateFlag & FLAG_DARK_NAV) != 0) {
            currentVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        if ((stateFlag & FLAG_LIGHT_STATUS) != 0) {
            currentVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if ((stateFlag & FLAG_DARK_STATUS) != 0) {
            currentVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return currentVisibility;
    }

    /**
     * An activity of another app shown through a remote animation while recents runs; its
     * recents animation flags are cleared when the transition to recents ends.
     */
    public interface RemoteAppActivity {
        void clearRecentAnimFlag1();

        void clearRecentAnimFlag2();
    }

    private final List<RemoteAppActivity> mRemoteAppActivities = new ArrayList<>();

    public void addRemoteAppActivity(RemoteAppActivity activity) {
        // Uniqueness is judged by equals, so adding the same activity twice keeps one entry.
        if (!mRemoteAppActivities.contains(activity)) {
            mRemoteAppActivities.add(activity);
        }
    }

    /** The remote app activities added and not cleaned up yet (a copy). */
    public List<RemoteAppActivity> getRemoteAppActvity() {
        return new ArrayList<>(mRemoteAppActivities);
    }

    /** Forgets the activities of {@code list}. */
    public void cleanUpList(List<? extends RemoteAppActivity> list) {
        // Removes every entry equal to one in list; entries of list that were never added are
        // ignored.
        mRemoteAppActivities.removeAll(list);
    }

    @Override
    public String toString() {
        return "mStates=" + Arrays.toString(mStates);
    }
}
