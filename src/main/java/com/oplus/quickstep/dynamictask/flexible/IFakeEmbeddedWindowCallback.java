/*
 * Three notifications: a drag starting, a task going full screen by id, and a canvas moving.
 */
package com.oplus.quickstep.dynamictask.flexible;

public interface IFakeEmbeddedWindowCallback {
    void notifyDragStart();

    void notifyTaskToFullScreen(int taskId);

    void onCanvasPositionChanged();
}
