/*
 * Makes a basic overlay for each thumbnail view. The overlay only records how far the task has
 * gone towards full screen and returns to 0 when reset.
 */
package com.android.quickstep;

import com.android.quickstep.views.TaskThumbnailView;

/**
 * Makes the overlay drawn over a task's thumbnail in overview.
 */
public class TaskOverlayFactory {

    /** Creates the overlay of the thumbnail view. */
    public TaskOverlay<?> createOverlay(TaskThumbnailView thumbnailView) {
        return new TaskOverlay<>(thumbnailView);
    }

    /**
     * The overlay over one thumbnail; it follows how far the task is in full screen.
     */
    public static class TaskOverlay<T> {

        protected final TaskThumbnailView mThumbnailView;
        /**
         * Starts at 0 and goes back to 0 in reset.
         */
        private float mFullscreenProgress;

        public TaskOverlay(TaskThumbnailView thumbnailView) {
            mThumbnailView = thumbnailView;
        }

        public float getFullscreenProgress() {
            return mFullscreenProgress;
        }

        /** Takes how far (0 to 1) the task is towards full screen. */
        public void setFullscreenProgress(float progress) {
            mFullscreenProgress = progress;
        }

        /** Puts the overlay back in its initial state, as when the task view is recycled. */
        public void reset() {
            mFullscreenProgress = 0;
        }
    }
}
