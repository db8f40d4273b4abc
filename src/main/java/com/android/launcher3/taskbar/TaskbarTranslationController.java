/*
 * Passes a swipe that starts on the taskbar to whatever transition callback the stash controller
 * exposes, so the stash controller decides how the bar follows the finger. The controller is built
 * with its activity context, and init later stores the shared controllers. Until init runs,
 * getTransitionCallback returns null. The callback receives the down, move, pause and end steps of
 * the swipe, or a cancel that settles the bar stashed or unstashed.
 */
package com.android.launcher3.taskbar;

/**
 * Moves the taskbar with the user's finger while a swipe starts on it: the gesture is handed to
 * the {@link ITransitionCallback} of the stash controller.
 */
public class TaskbarTranslationController {

    /** Receives the taskbar swipe as it happens. */
    public interface ITransitionCallback {
        /** Whether a swipe may move the taskbar now. */
        boolean canResponseTransition();

        void onActionDown();

        void onActionMove(float dY);

        void onMotionPauseDetected();

        void onActionEnd(float velocityYPxPerMs);

        /** Gives the swipe up and settles the taskbar stashed or unstashed. */
        void cancelActionToStashAnimated(boolean toStashed, boolean isImmediately);
    }

    private final TaskbarActivityContext mContext;
    private TaskbarControllers mControllers;

    public TaskbarTranslationController(TaskbarActivityContext context) {
        mContext = context;
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
    }

    /** The callback the swipe goes to, null before init. */
    public ITransitionCallback getTransitionCallback() {
        // Callers must cope with null, which comes back whenever init has not yet stored the
        // controllers.
        return mControllers == null ? null : mControllers.taskbarStashController.getTransitionCallback();
    }
}
