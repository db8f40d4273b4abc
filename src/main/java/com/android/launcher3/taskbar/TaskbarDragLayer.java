/*
 * Builds the background renderer at construction and paints its band under the children on every
 * dispatchDraw. init stores the controller callbacks and makes the drag controller the only touch
 * controller. The alpha arrives from the layer controller through setTaskbarBackgroundAlpha, and
 * the height passes through getBackgroundHeight so subclasses can change it per frame.
 */
package com.android.launcher3.taskbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.BaseDragLayer;

/** Root view of the taskbar window: draws the taskbar background and routes drags. */
public class TaskbarDragLayer extends BaseDragLayer<TaskbarActivityContext> {

    /**
     * Created in the constructor, so drawing works before init.
     */
    protected final TaskbarBackgroundRenderer mBackgroundRenderer;
    protected TaskbarDragLayerController.TaskbarDragLayerCallbacks mControllerCallbacks;

    public TaskbarDragLayer(Context context) {
        this(context, null);
    }

    public TaskbarDragLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskbarDragLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 1 /* alphaChannelCount */);
        mBackgroundRenderer = new TaskbarBackgroundRenderer(context);
        setWillNotDraw(false);
    }

    public void init(TaskbarDragLayerController.TaskbarDragLayerCallbacks callbacks) {
        mControllerCallbacks = callbacks;
        recreateControllers();
    }

    public void recreateControllers() {
        // Rebuilt from the activity's current drag controller on each call.
        mControllers = new TouchController[] {mActivity.getDragController()};
    }

    /** The height the background is drawn with; subclasses may animate it. */
    public float getBackgroundHeight(float srcBackgroundHeight) {
        return srcBackgroundHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so the icons paint over the band.
        float height = getBackgroundHeight(mBackgroundRenderer.getBackgroundHeight());
        mBackgroundRenderer.draw(canvas, getWidth(), getHeight(), height);
        super.dispatchDraw(canvas);
    }

    /** Sets the background alpha (0 to 1) and redraws. */
    protected void setTaskbarBackgroundAlpha(float alpha) {
        // Maps 0 to 1 onto 0 to 255: 0.5 gives 127.5, rounded to 128.
        mBackgroundRenderer.getPaint().setAlpha(Math.round(alpha * 255));
        invalidate();
    }

    public void onDestroy() {
        // Drops the callbacks so the layer holds no reference to its controller after destroy.
        mControllerCallbacks = null;
    }
}
