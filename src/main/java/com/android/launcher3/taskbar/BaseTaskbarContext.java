/*
 * Base context for a taskbar window, wrapping the window context with the activity theme resolved
 * from it. It holds the current device profile and a live list of profile change listeners, which
 * subclasses notify from updateDeviceProfile; setDeviceprofile only swaps the profile. Subclasses
 * supply item dots, click handling, popups, the binding state, and the drag and popup callbacks.
 */
package com.android.launcher3.taskbar;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.logging.StatsLogManager;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.AppLauncher;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A window context (not an activity) that hosts taskbar UI: it keeps the window's device profile,
 * tells the registered listeners when that profile changes, and has its own layout inflater.
 */
public abstract class BaseTaskbarContext extends ContextThemeWrapper
        implements AppLauncher, DeviceProfile.DeviceProfileListenable {

    private static final String TAG = "BaseTaskbarContext";

    protected final LayoutInflater mLayoutInflater;
    /**
     * Null until it is set through setDeviceprofile or by a subclass.
     */
    protected DeviceProfile mDeviceProfile;
    private final List<DeviceProfile.OnDeviceProfileChangeListener> mDPChangeListeners =
            new ArrayList<>();

    public BaseTaskbarContext(Context windowContext) {
        super(windowContext, Themes.getActivityThemeRes(windowContext));
        // Cloned in this context, so inflated views get this wrapper and its theme rather than the
        // bare window context.
        mLayoutInflater = LayoutInflater.from(this).cloneInContext(this);
    }

    public final LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    /** Takes a new device profile without telling the listeners; the reason is logged. */
    public void setDeviceprofile(DeviceProfile dp, String reason) {
        LogUtils.d(TAG, "setDeviceprofile: " + reason);
        mDeviceProfile = dp;
    }

    /** Takes a new device profile and tells the listeners. */
    public abstract void updateDeviceProfile(DeviceProfile dp);

    @Override
    public List<DeviceProfile.OnDeviceProfileChangeListener> getOnDeviceProfileChangeListeners() {
        // The list itself, not a copy: listeners are added and removed through it directly.
        return mDPChangeListeners;
    }

    public abstract DotInfo getDotInfoForItem(ItemInfo info);

    public abstract View.OnClickListener getItemOnClickListener();

    public abstract PopupDataProvider getPopupDataProvider();

    public abstract boolean isBindingItems();

    /** A drag started from this window. */
    public abstract void onDragStart();

    /** The drag from this window ended. */
    public abstract void onDragEnd();

    /** A popup of this window was shown or hidden. */
    public abstract void onPopupVisibilityChanged(boolean isVisible);

    /** Logger of launcher events for this window. */
    public StatsLogManager getStatsLogManager() {
        // A new logger, bound to this context, is made on every call.
        return StatsLogManager.newInstance(this);
    }
}
