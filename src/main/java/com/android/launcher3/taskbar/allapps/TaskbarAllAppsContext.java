/*
 * Builds the all-apps window of a taskbar: at construction it creates the drag controller, the
 * drag layer, the sheet view and the sheet's view controller. Questions about items (clicks, dots
 * and popups) are forwarded to the opening context, and each answer is null when that context is
 * absent. The window controller passed in is kept so the sheet can report back to it. The device
 * profile starts as the opener's, and later profile changes are pushed into this context and out
 * to its listeners.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;
import android.view.View;

import com.android.launcher.badge.BadgeDataProviderCompat;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.taskbar.BaseTaskbarContext;
import com.android.launcher3.taskbar.TaskbarDragController;
import com.android.launcher3.taskbar.TaskbarStashController;
import com.android.launcher3.views.ActivityContext;

/**
 * The window context of the taskbar's all-apps window: it builds the window's drag layer and
 * panel, and answers item questions (clicks, dots, popups) through the taskbar (or launcher)
 * context that opened it.
 */
public class TaskbarAllAppsContext extends BaseTaskbarContext {

    protected ActivityContext mTaskbarContext;
    protected final TaskbarAllAppsController<?> mWindowController;
    protected TaskbarDragController mDragController;
    protected TaskbarAllAppsDragLayer mDragLayer;
    protected OplusTaskbarAllAppsViewController mAllAppsViewController;
    private final TaskbarAllAppsSlideInView mSlideInView;

    public TaskbarAllAppsContext(ActivityContext taskbarContext,
            TaskbarAllAppsController<?> windowController,
            TaskbarStashController taskbarStashController) {
        // The opening context must also be a Context, otherwise this cast throws.
        super((Context) taskbarContext);
        mTaskbarContext = taskbarContext;
        mWindowController = windowController;
        // Starts with the opener's profile; updateDeviceProfile replaces it later.
        mDeviceProfile = taskbarContext.getDeviceProfile();
        mDragController = new TaskbarDragController(this);
        // The drag layer is built before its controllers are recreated, because
        // recreateControllers works on the layer that already exists.
        mDragLayer = new OplusTaskbarAllAppsContext.OplusTaskbarAllAppsDragLayer(this);
        mDragLayer.recreateControllers();
        // The drag layer is passed as parent only for layout params; the sheet is not attached
        // here.
        mSlideInView = (TaskbarAllAppsSlideInView) mLayoutInflater.inflate(
                R.layout.taskbar_all_apps_sheet, mDragLayer, false);
        // Built last, since it needs the inflated sheet together with the window and stash
        // controllers.
        mAllAppsViewController = new OplusTaskbarAllAppsViewController(this, mSlideInView,
                windowController, taskbarStashController);
    }

    /** The controller of the all-apps window this context belongs to. */
    public TaskbarAllAppsController<?> getmWindowController() {
        return mWindowController;
    }

    public TaskbarAllAppsDragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public TaskbarDragController getDragController() {
        return mDragController;
    }

    public OplusTaskbarAllAppsViewController getAllAppsViewController() {
        return mAllAppsViewController;
    }

    public TaskbarAllAppsContainerView getAppsView() {
        return mSlideInView.getAppsView();
    }

    /** The badge data of the opening context; this base has none of its own. */
    public BadgeDataProviderCompat getPopupDataProviderInjector() {
        return null;
    }

    @Override
    public void updateDeviceProfile(DeviceProfile dp) {
        // The new profile is stored before listeners are told, so they read the new value when
        // notified.
        mDeviceProfile = dp;
        dispatchDeviceProfileChanged();
    }

    @Override
    public DotInfo getDotInfoForItem(ItemInfo info) {
        // A null opening context gives a null dot, listener or popup provider.
        return mTaskbarContext == null ? null : mTaskbarContext.getDotInfoForItem(info);
    }

    @Override
    public View.OnClickListener getItemOnClickListener() {
        return mTaskbarContext == null ? null : mTaskbarContext.getItemOnClickListener();
    }

    @Override
    public PopupDataProvider getPopupDataProvider() {
        return mTaskbarContext == null ? null : mTaskbarContext.getPopupDataProvider();
    }

    @Override
    public boolean isBindingItems() {
        // Always false: this window never reports itself as binding items.
        return false;
    }

    @Override
    public void onDragStart() {
    }

    /** A drag that leaves the panel ends with the panel closed. */
    @Override
    public void onDragEnd() {
        // Closes the panel without the animation that hide() requests. The null check covers an
        // end that arrives before the view controller exists.
        if (mAllAppsViewController != null) {
            mAllAppsViewController.close(false);
        }
    }

    @Override
    public void onPopupVisibilityChanged(boolean isVisible) {
    }
}
