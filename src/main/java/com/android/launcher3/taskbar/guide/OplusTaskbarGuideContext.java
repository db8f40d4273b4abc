/*
 * Hosts the taskbar education panel in its own window context. It derives an overlay-window
 * context from the taskbar activity context, creates its own drag controller and drag layer, and
 * inflates FirstTaskbarEduView without attaching it. Dot info, item clicks, popup data and binding
 * state are passed through to the taskbar context, while the end of a drag closes the window
 * through FirstTaskbarEduController. The nested drag layer sends touches to that drag controller
 * and gives the top open floating view the first chance at the back key.
 */
package com.android.launcher3.taskbar.guide;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.taskbar.BaseTaskbarContext;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarDragController;
import com.android.launcher3.testing.TestLogging;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.BaseDragLayer;

public class OplusTaskbarGuideContext extends BaseTaskbarContext {
    private final TaskbarDragController mDragController;
    private final TaskbarActivityContext mTaskbarContext;
    private final FirstTaskbarEduController mWindowController;
    public FirstTaskbarEduView mEduView;
    public TaskbarGuideDragLayer mDragLayer;

    public OplusTaskbarGuideContext(TaskbarActivityContext taskbarContext,
                                    FirstTaskbarEduController controller) {
        // The base context is an overlay-type window context created from the taskbar context, so
        // views inflated here use that window's context.
        super(taskbarContext.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null));
        mTaskbarContext = taskbarContext;
        mWindowController = controller;
        // The order matters: the device profile is set first, and the drag controller must exist
        // before the drag layer, whose constructor reads mDragController through
        // recreateControllers.
        setDeviceprofile(taskbarContext.getDeviceProfile(), "AppLauncher constructor");
        mDragController = new TaskbarDragController(this);
        mDragLayer = new TaskbarGuideDragLayer(this);
        // Inflated with mDragLayer as the parent for layout params, but not attached to it.
        mEduView = (FirstTaskbarEduView) mLayoutInflater.inflate(R.layout.taskbar_guide_page_layout, mDragLayer, false);
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {
        // The end of any drag closes the whole education window.
        mWindowController.closeWindow();
    }

    @Override
    public void onPopupVisibilityChanged(boolean isVisible) {

    }

    @Override
    public DotInfo getDotInfoForItem(ItemInfo itemInfo) {
        return mTaskbarContext.getDotInfoForItem(itemInfo);
    }

    @Override
    public TaskbarDragController getDragController() {
        return mDragController;
    }

    @Override
    public BaseDragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public View.OnClickListener getItemOnClickListener() {
        return mTaskbarContext.getItemOnClickListener();
    }

    @Override
    public PopupDataProvider getPopupDataProvider() {
        return mTaskbarContext.getPopupDataProvider();
    }

    @Override
    public boolean isBindingItems() {
        return mTaskbarContext.isBindingItems();
    }

    @Override
    public void updateDeviceProfile(DeviceProfile dp) {
        setDeviceprofile(dp, "AppLauncher updateDeviceProfile");
        // Closes the other open floating views without animation before notifying listeners of the
        // new profile.
        AbstractFloatingView.closeAllOpenViewsExcept(this, false, 5087860);
        dispatchDeviceProfileChanged();
    }

    public FirstTaskbarEduView getEduView() {
        return mEduView;
    }

    public static class TaskbarGuideDragLayer extends BaseDragLayer<OplusTaskbarGuideContext> {

        public TaskbarGuideDragLayer(Context context) {
            super(context, null, 1);
            recreateControllers();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            TestLogging.recordMotionEvent(
                    "Main", "Touch event", event);
            return super.dispatchTouchEvent(event);
        }

        @Override
        public void recreateControllers() {
            // The drag controller is the only touch controller this layer consults.
            mControllers = new TouchController[]{
                    mActivity.mDragController
            };
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Handles back on key up. If the topmost open floating view consumes it, dispatch
            // stops here; other keys and unconsumed back presses go to the default dispatch, and a
            // null event returns false.
            if (event == null) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                AbstractFloatingView topOpenView = AbstractFloatingView.getTopOpenView(mActivity);
                if (topOpenView != null && topOpenView.onBackPressed()) {
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
