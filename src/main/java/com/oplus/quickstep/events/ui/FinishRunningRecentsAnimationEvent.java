/*
 * Immutable event that carries two flags read through getters: whether the finished recents
 * animation goes to home, and whether to cancel even without a controller.
 */
package com.oplus.quickstep.events.ui;

import com.oplus.quickstep.events.EventBus;

public class FinishRunningRecentsAnimationEvent extends EventBus.Event {
    private final boolean cancelAnimationEvenIfWithoutController;
    private final boolean toHome;

    /**
     * The arguments come toHome first, which is the reverse of the field order.
     */
    public FinishRunningRecentsAnimationEvent(boolean toHome, boolean cancelAnimationEvenIfWithoutController) {
        this.toHome = toHome;
        this.cancelAnimationEvenIfWithoutController = cancelAnimationEvenIfWithoutController;
    }

    public boolean isCancelAnimationEvenIfWithoutController() {
        return this.cancelAnimationEvenIfWithoutController;
    }

    public boolean isToHome() {
        return this.toHome;
    }
}
