/*
 * Owns two animated alphas whose product sets the drag layer's background alpha; any change to
 * either recomputes the product. init attaches a callbacks object to the layer, through which a
 * size change of the layer makes the insets controller report the taskbar height again.
 */
package com.android.launcher3.taskbar;

import com.android.quickstep.AnimatedFloat;

import java.io.PrintWriter;

/**
 * Drives the taskbar drag layer: its background alpha (the taskbar's own alpha times the custom
 * override) and the callbacks the layer reports back with.
 */
public class TaskbarDragLayerController implements TaskbarControllers.LoggableTaskbarController {

    protected final TaskbarActivityContext mActivity;
    protected final TaskbarDragLayer mTaskbarDragLayer;

    /** Alpha of the background the taskbar itself asks for. */
    private final AnimatedFloat mTaskbarBackgroundAlpha =
            new AnimatedFloat(this::updateBackgroundAlpha);
    /** Alpha a caller forces on the background (dimmed while something covers the taskbar). */
    protected final AnimatedFloat mBgOverrideCustom = new AnimatedFloat(this::updateBackgroundAlpha);

    protected TaskbarControllers mControllers;

    public TaskbarDragLayerController(TaskbarActivityContext activity,
            TaskbarDragLayer taskbarDragLayer) {
        mActivity = activity;
        mTaskbarDragLayer = taskbarDragLayer;
        // Both start at 1, so the background is fully opaque until one is lowered.
        mTaskbarBackgroundAlpha.value = 1f;
        mBgOverrideCustom.value = 1f;
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
        mTaskbarDragLayer.init(new TaskbarDragLayerCallbacks());
        // Pushes the product to the layer now, since assigning value in the constructor does not
        // run the update callback.
        updateBackgroundAlpha();
    }

    public void onConfigurationChanged(int configChanges) {
        mTaskbarDragLayer.invalidate();
    }

    public void onDestroy() {
        mTaskbarDragLayer.onDestroy();
    }

    /**
     * Whether the taskbar background shows by default: a taskbar pinned to the bottom has one, the
     * floating (transient) taskbar draws its own.
     */
    public boolean isDefaultShowTaskbarBg() {
        return !mActivity.isTransientTaskbar();
    }

    public AnimatedFloat getTaskbarBackgroundAlpha() {
        return mTaskbarBackgroundAlpha;
    }

    private void updateBackgroundAlpha() {
        // Example: taskbar alpha 1 and override 0.4 give 0.4, which the layer turns into 102 of
        // 255.
        float alpha = mTaskbarBackgroundAlpha.value * mBgOverrideCustom.value;
        mTaskbarDragLayer.setTaskbarBackgroundAlpha(alpha);
    }

    @Override
    public void dumpLogs(String prefix, PrintWriter pw) {
        pw.println(prefix + "TaskbarDragLayerController:");
        pw.println(prefix + "\tmTaskbarBackgroundAlpha=" + mTaskbarBackgroundAlpha.value);
    }

    /** What the drag layer tells its controller. */
    public class TaskbarDragLayerCallbacks {
        /** The layer's size changed: the insets the taskbar reports may have changed too. */
        public void onDragLayerSizeChanged() {
            // Skipped while no controllers holder is set, that is before init.
            if (mControllers != null) {
                mControllers.taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged();
            }
        }
    }
}
