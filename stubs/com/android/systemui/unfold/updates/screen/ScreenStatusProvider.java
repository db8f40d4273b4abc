// Stand-in for the system UI unfold library's screen status provider: tells listeners when the
// screen turns on or off.
package com.android.systemui.unfold.updates.screen;

public interface ScreenStatusProvider {

    void addCallback(ScreenListener listener);

    void removeCallback(ScreenListener listener);

    interface ScreenListener {
        void onScreenTurnedOn();

        default void onScreenTurningOff() {
        }

        default void onScreenTurningOn() {
        }
    }
}
