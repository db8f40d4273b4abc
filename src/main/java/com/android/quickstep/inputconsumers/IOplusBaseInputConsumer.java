package com.android.quickstep.inputconsumers;

import android.view.InputEvent;

import com.android.quickstep.AbsSwipeUpHandler;
import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;

/**
 * Type flags are distinct single bits (1 << 19 to 1 << 29), so several can be combined in one int
 * with bitwise OR and tested with AND; a new flag must take an unused bit.
 */
public interface IOplusBaseInputConsumer {
    /** The child mode. */
    int TYPE_CHILD_MODE = 1 << 20;
    /** Input events that are not a down event. */
    int TYPE_NON_DOWN_EVENT = 1 << 19;
    /** Another activity with a three finger gesture. */
    int TYPE_OTHER_ACTIVITY_THREE_FINGER = 1 << 28;
    /** The non-gesture home navigation mode. */
    int TYPE_NON_GESTURE_HOME = 1 << 21;
    /** The super power save mode. */
    int TYPE_SUPER_POWER_SAVE_MODE = 1 << 22;
    /** The focus mode. */
    int TYPE_FOCUS_MODE = 1 << 23;
    /** The over scroll. */
    int TYPE_OVERSCROLL = 1 << 24;
    /** The study mode. */
    int TYPE_STUDY_MODE = 1 << 25;
    /** The well-being assistant mode. */
    int TYPE_WELL_BEING_ASSISTANT_MODE = 1 << 26;
    /** The Cui window. */
    int TYPE_CUI = 1 << 29;
    /** The Taskbar unstash. */
    int TYPE_TASKBAR_UNSTASH = 1 << 27;

    /**
     * Handle event ACTION_DOWN while a recents end target is pending.
     * Returns whether the event was handled; false by default.
     */
    default boolean handleActionDownInRecentEndTarget(InputConsumer inputConsumer,
                                                      GestureState gestureState, InputEvent event, Boolean verticalFling) {
        // Returning false by default leaves the ACTION_DOWN to the caller's normal handling unless
        // an implementation claims it.
        return false;
    }

    /**
     * Returns the swipe interaction handler, or null if there is none.
     */
    default AbsSwipeUpHandler<?, ?, ?> getInteractionHandler() {
        // Callers must handle null, because that is the default for implementations that have no
        // handler.
        return null;
    }

    /**
     * Called when the consumer becomes inactive; does nothing by default.
     *
     * @param inputConsumer the InputConsumer
     */
    default void onConsumerInactive(InputConsumer inputConsumer) {
    }

    /**
     * Called when the consumer has been switched; does nothing by default.
     *
     * @param newInputConsumer new InputConsumer
     */
    default void onConsumerHasBeenSwitched(InputConsumer newInputConsumer) {
    }

    /**
     * Does nothing by default; implementations that need the check override it.
     */
    default void checkPreviousSwipeFinished() {
    }

    /**
     * Does nothing by default.
     */
    default void setLayoutRotationIfNeed() {
    }
}
