/*
 * Extension hooks that a BubbleTextView host calls. The host hands over its view, context and
 * activity context through init, exchanges the Launcher and an icon display value through paired
 * getters and setters, and sends events through sendHandlerMsg overloads. Each overload takes a
 * different mix of item info, context, device profile, motion event or activity context. The
 * select-state and animation hooks have default bodies, so an implementation only overrides the
 * ones it supports.
 */
package com.android.launcher3.oplusinterface.launcher3;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher.Launcher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;
import com.android.launcher3.views.ActivityContext;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface IBubbleTextViewExt extends IOplusCommonInterface {
    Launcher getLauncher();

    int getIconDisplay();

    void setIconDisplay(int iconDisplay);

    void setLauncher(Launcher launcher);

    boolean isInState(LauncherState launcherState);

    /**
     * Receives the host view together with both contexts, so later calls that are not given them
     * can still reach them.
     */
    void init(ActivityContext activityContext, BubbleTextView bubbleTextView, Context context);

    void applyFromPackageItemInfo(BubbleTextView bubbleTextView, PackageItemInfo packageItemInfo);

    /**
     * Each sendHandlerMsg overload is chosen by its argument types; this one returns a boolean and
     * the one taking a context and device profile returns an int, so callers can use the result.
     */
    boolean sendHandlerMsg(ItemInfo itemInfo, Context context);

    void sendHandlerMsg(int iconDisplay);

    void sendHandlerMsg(Context context, BubbleTextView bubbleTextView,
                        DeviceProfile deviceProfile, ActivityContext activityContext);

    void sendHandlerMsg(BubbleTextView bubbleTextView, DeviceProfile deviceProfile);

    void sendHandlerMsg(BubbleTextView bubbleTextView, MotionEvent motionEvent);

    void sendHandlerMsg(BubbleTextView bubbleTextView, MotionEvent motionEvent, int i);

    void sendHandlerMsg(BubbleTextView bubbleTextView, ActivityContext activityContext);

    int sendHandlerMsg(BubbleTextView bubbleTextView, Context context, DeviceProfile deviceProfile);

    void updateTextSize(float f, boolean z);

    /**
     * Takes x and y as ints, so callers pass the touch position in whole pixels.
     */
    boolean isUpInViewArea(BubbleTextView bubbleTextView, int x, int y);

    /**
     * Stores a Runnable that getCallBackForDotScale returns, so the two form a pair.
     */
    void setCallBackForDotScale(Runnable runnable);

    Runnable getCallBackForDotScale();

    void systemServicesReady();

    /**
     * Takes an int and a long that go with dump, which uses the same FileDescriptor, PrintWriter
     * and String array parameters as the standard Android dump.
     */
    void setDumpParam(int i, long j);

    /**
     * Uses the standard Android dump signature. args may be empty.
     */
    void dump(FileDescriptor fd, PrintWriter writer, String[] args);

    /** Select-state and animation hooks; the defaults do nothing for hosts without them. */
    default void applySelectedState(boolean needAnimation, int selectIconDragState, boolean setSelected) {
    }

    default void cancelTextAlphaAnimator() {
    }

    default void forceHideDot(boolean forceHideDot, boolean animation) {
    }

    /**
     * Returns false by default, so a host without a select icon reports it as not visible.
     */
    default boolean isSelectIconVisible() {
        return false;
    }

    default void reapplySelectState() {
    }

    default void resetPressAnimStateForLongClick() {
    }

    default void setSelectedWithAnim(boolean needAnim) {
    }
}
