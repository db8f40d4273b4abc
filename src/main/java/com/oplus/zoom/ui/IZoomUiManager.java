/*
 * Interface through which callers on other threads drive the zoom-window UI: tips and snackbar,
 * the float handle, configuration and task-front updates, and compatibility toasts.
 * ZoomUiManager's inner implementation forwards each call to a controller.
 */
package com.oplus.zoom.ui;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;

import com.android.wm.shell.shared.annotations.ExternalThread;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.ui.floathandle.FloatHandleInfo;

@ExternalThread
public interface IZoomUiManager {

    void dismissSnackBar();

    void hideAllTipsView();

    void showTipsOnZoomWindowShow(ZoomPositionInfo zoomPositionInfo, boolean z);

    /**
     * ZoomUiManager sends this three-flag overload to the mini-window tips path instead of the
     * regular one.
     */
    void showTipsOnZoomWindowShow(ZoomPositionInfo zoomPositionInfo, boolean z, boolean showMiniWindowTips);

    void addFloatHandle(FloatHandleInfo info);

    void removeFloatHandle(int taskId);

    FloatHandleInfo getFloatHandleInfo(int taskId);

    Rect getFloatHandleRegion(Rect frameBounds, float factor);

    void onConfigChanged(Configuration config);

    void onTaskMovedToFront(ActivityManager.RunningTaskInfo info);

    void showCompatibilityToast(int textResId, int leftIconId, String leftText, String rightText, Bundle extras);
}
