package com.android.launcher.rotation.load;

import android.content.Context;
import android.os.Debug;

import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.oplus.basecommon.log.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * 专门管理加载、绑定等各执行时机的相关逻辑。
 * <p>
 * Load Cell 信息 -> 判断横竖屏  -> 绑定 View -> 绑定完成监听 -> 转化为真实要显示的 Cell 信息 -> 真实信息绑定 View
 * <p>
 */
public class RotationLoadLifecycle {

    private static final String TAG = "LauncherRotation";

    /**
     * 是否采用横屏布局去加载和绑定数据。
     * 无论当前是横屏还是竖屏，都是先按照横屏布局去加载数据并绑定 View，等加载和绑定全部执行完后，
     * 适配当前 Rotation 真实的 Layout。
     */
    private volatile boolean mIsUseHorizontalLayoutToLoadData = false;

    /**
     * Holds every executor that still has to report its bind completion; the layout is converted
     * to real cells only after the last one removes itself.
     */
    private final List<Executor> mExecutorList = new CopyOnWriteArrayList<>();

    /**
     * Set when the orientation seen during binding differs from the one recorded at the start; it
     * is cleared only after a rebind has been requested.
     */
    private volatile boolean mHasOrientationChangedWhenBindItems = false;

    // 1 表示竖屏，0 表示横屏，-1 表示尚未记录
    private volatile int mOrientationWhenBindItems = -1;

    private final ScreenRotationHelper mHelper;

    public RotationLoadLifecycle(ScreenRotationHelper helper) {
        mHelper = helper;
    }

    /**
     * Static entry point for the task posted to each executor, which reports back through this
     * method once its queued bind work has run.
     */
    public static void forwardOnAllWorkspaceItemsBindCompleted(RotationLoadLifecycle rotationLoadLifecycle, Executor executor, Context context) {
        rotationLoadLifecycle.onExecutorBindCompleted(executor, context);
    }

    private void onExecutorBindCompleted(Executor executor, Context context) {
        mExecutorList.remove(executor);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationLoadLifecycle#onAllWorkspaceItemsBindCompleted remove execute=" + executor
                    + ", mExecutorList.size=" + mExecutorList.size());
        }

        // Only the last executor to finish triggers the conversion, so with several executors the
        // real CellXY is written exactly once per load.
        if (mExecutorList.isEmpty()) {
            // Cleared only once every executor has run its queued bind work, so pending binds
            // still see the horizontal layout and the conversion below sees the real one.
            mIsUseHorizontalLayoutToLoadData = false;
            LogUtils.toFile(TAG, "RotationLoadLifecycle#onAllWorkspaceItemsBindCompleted resetAllHorizontalVerticalCellXY.");
            // 转化为真实的 CellXY 和 vCellXY
            mHelper.getLoadConverter().resetAllHorizontalVerticalCellXY(context);

            // Runs after the conversion so that a rebind picks up the real cells rather than the
            // horizontal load layout.
            rebindCallbacksWhenRotationChanged(context);
        }
    }

    private void rebindCallbacksWhenRotationChanged(Context context) {
        // 当绑定数据期间旋转屏幕，会导致绑定的数据出现异常，
        // 这里进行重新绑定，转化为 Rotation 实际的 Cell 信息，避免出现 UI 异常。
        if (mHasOrientationChangedWhenBindItems) {
            // Cleared before the rebind so that one rotation causes exactly one rebind, even if
            // the model turns out to be null.
            mHasOrientationChangedWhenBindItems = false;
            LauncherModel model = LauncherAppState.getInstance(context).getModel();
            if (model != null) {
                LogUtils.toFile(TAG, "RotationLoadLifecycle#rebindCallbacksWhenRotationChanged.");
                model.rebindCallbacks();
            }
        }
    }

    public void addBindItemsExecutor(Executor executor) {
        mExecutorList.add(executor);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationLoadLifecycle#addBindItemsExecutor executor=" + executor
                    + ", caller=" + Debug.getCallers(10));
        }
    }

    public boolean hasOrientationChangedWhenBindItems() {
        return mHasOrientationChangedWhenBindItems;
    }

    public boolean isUseHorizontalLayoutToLoadData() {
        return mIsUseHorizontalLayoutToLoadData;
    }

    /**
     * 全部的 Workspace 和 Hotseat 都绑定完成后的回调
     */
    public void onAllWorkspaceItemsBindCompleted(Context context) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            return;
        }

        // With no executor to wait for, the flag is cleared here; otherwise the last completion
        // task clears it after the queued bind work has run.
        if (mExecutorList.isEmpty()) {
            mIsUseHorizontalLayoutToLoadData = false;
        }

        Iterator<Executor> iterator = mExecutorList.iterator();
        LogUtils.toFile(TAG, "RotationLoadLifecycle#onAllWorkspaceItemsBindCompleted mExecutorList.size=" + mExecutorList.size());
        while (iterator.hasNext()) {
            Executor executor = iterator.next();
            // Each executor gets a task queued behind its pending bind work; that task calls back
            // to remove the executor from the list, so the conversion waits for all of them.
            executor.execute(() -> forwardOnAllWorkspaceItemsBindCompleted(this, executor, context));
        }
    }


    /**
     * 初次加载 Workspace 数据，开始绑定的回调。
     */
    public void preLoadAndBindWorkspace(Context context) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        // Must be set before the conversion below so that loading and binding use the horizontal
        // layout whatever the current rotation.
        mIsUseHorizontalLayoutToLoadData = true;

        // 防止在加载过程中是横屏，但是加载完成进行适配时又是竖屏，所以在加载时候就找出对应的横屏 CellXY，
        // 一直携带到适配布局时再转化为真实的 CellXY
        mHelper.getLoadConverter().resetAllHorizontalVerticalCellXY(context);

        // Executors left over from an earlier load are dropped, so only executors added for this
        // load delay the completion.
        mExecutorList.clear();

        // Recorded once at load start; setOrientationWhenBindItems compares against it later.
        mOrientationWhenBindItems = !mHelper.isHorizontalScreen() ? 1 : 0;
        mHasOrientationChangedWhenBindItems = false;
    }

    /**
     * 如果当前横竖屏与开始绑定时记录的不一致，则标记为绑定期间横竖屏发生了变化。
     */
    public void setOrientationWhenBindItems() {
        boolean isCurrentPortrait = !mHelper.isHorizontalScreen();
        if ((isCurrentPortrait ? 1 : 0) != mOrientationWhenBindItems) {
            mHasOrientationChangedWhenBindItems = true;
        }
    }
}
