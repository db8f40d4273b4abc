/*
 * Lazily created singleton that adds operator widgets to the desktop. callAddWidgetToWorkspace
 * stores the widget config, bumps a package counter and registers an apps-store listener. When
 * that listener fires and the per-index pref flag is still unset, a model task sets the flag and
 * posts to the main thread a provider call that requests the widget as "package/class". A handler
 * then restarts the widget host's listening after 3 seconds. addOperatorWidget uses the stored
 * config to give the widget its span, screen and cell, and it returns early until a config has
 * been stored.
 */
package com.android.launcher.operators;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.bean.OperatorsWidgetData;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppWidgetReloadHelper {
    public static final String TAG = "AppWidgetReloadHelper";

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance
     * to another thread.
     */
    private static volatile AppWidgetReloadHelper sInstance;

    public static final int MESSAGE_START_LISTENING = 0x01;

    /**
     * 重新开始监听前的延迟（3秒）
     */
    public static final long RE_STARTLISTENING = 3000;

    /**
     * Written by each callAddWidgetToWorkspace call and read by addOperatorWidget, so the most
     * recent config wins.
     */
    private OperatorsWidgetData mOperatorsWidgetData;

    /**
     * 用来统计当前要添加去第几个包.
     * 加载完成一个widget包，需要将这个数字初始化
     */
    private int mPackageCount = 0;

    //telcel widget's mSpanY
    private static final int TELCEL_WIGET_SPANY = 4;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static AppWidgetReloadHelper getInstance() {
        if (sInstance == null) {
            synchronized (AppWidgetReloadHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppWidgetReloadHelper();
                }
            }
        }
        return sInstance;
    }

    private AppWidgetReloadHelper() {
    }

    public void addOperatorWidget(LauncherAppWidgetInfo launcherInfo, PendingAddWidgetInfo pendingInfo) {
        if (null == mOperatorsWidgetData) {
            LogUtils.w("Widget", TAG, "operatorWidgetConfig is null");
            return;
        }

        List<String> operatorWidgetLocation = mOperatorsWidgetData.getOperatorWidgetLocation();
        if (operatorWidgetLocation == null || operatorWidgetLocation.size() == 0) {
            LogUtils.w("Widget", TAG, "call, operatorWidgetLocation is null");
            return;
        }

        // This index is used directly to pick a location entry below, so the target package must
        // be in the carrier list.
        int carrierPackageIndex = mOperatorsWidgetData.carrierPackageIndex(launcherInfo.getTargetPackage());
        // Reaching the last location entry means the final operator package is being placed, so
        // the counter goes back to 0 for the next round.
        if (carrierPackageIndex == operatorWidgetLocation.size() - 1){
            LogUtils.d("Widget", TAG, "reset pkg count for widget.");
            resetPackageCount();//用于加载完代表完成此包加载
        }

        // Each entry reads "screen,cellX,cellY". For example, "2,0,1" puts the widget on screen 2
        // at cell (0, 1).
        String[] info = operatorWidgetLocation.get(carrierPackageIndex).split(",");
        // Spans come from the pending info first, so the provider-specific override below can
        // replace the Y span afterwards.
        launcherInfo.setSpanXY(pendingInfo.getSpanX(), pendingInfo.getSpanY());

        //If telcel's widget set mSpanY to 4
        if(launcherInfo.getTargetComponent() != null) {
            String className = launcherInfo.getTargetComponent().getClassName();

            // This provider class always gets a Y span of 4, whatever span the pending info asked
            // for.
            if("com.speedymovil.widget.AppWidgetMedium".equals(className)) {
                LogUtils.d("Widget", TAG, "set widget span to 4");
                launcherInfo.setSpanY(TELCEL_WIGET_SPANY);
            }
        }

        launcherInfo.minSpanX = pendingInfo.minSpanX;
        launcherInfo.minSpanY = pendingInfo.minSpanY;
        launcherInfo.user = pendingInfo.user;
        // Operator widgets are always placed on the desktop container, never in a folder or the
        // hotseat.
        launcherInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        launcherInfo.setCellXY(Integer.parseInt(info[1]), Integer.parseInt(info[2]));
        launcherInfo.screenId = Integer.parseInt(info[0]);
    }

    /**
     * Holds the launcher only weakly, so the delayed message does not keep it alive. If the
     * launcher has been collected, the message is dropped.
     */
    public class UpdateHandler extends Handler {

        private WeakReference<Launcher> mWeakReference;

        public UpdateHandler(Launcher launcher) {
            super();
            mWeakReference = new WeakReference<>(launcher);
        }

        @Override
        public void handleMessage(Message msg) {
            Launcher launcher = mWeakReference.get();
            if (launcher == null) {
                LogUtils.w("Widget", TAG, "MESSAGE_START_LISTENING launcher null.");
                return;
            }
            // Stops first if already listening, so startListening always performs a full restart
            // of the host.
            if (launcher.getAppWidgetHost().isListening()) {
                launcher.getAppWidgetHost().stopListening();
            }
            launcher.getAppWidgetHost().startListening();
        }
    }

    /**
     * widget添加需要对host进行停止再开启的操作
     */
    public void callAddWidgetToWorkspace(Context context, LauncherModel launcherModel, int index,
                                         OperatorsWidgetData operatorsWidgetData) {
        // The config is overwritten on every call and shared by all pending listeners and by
        // addOperatorWidget.
        this.mOperatorsWidgetData = operatorsWidgetData;
        mPackageCount++;
        com.android.launcher.Launcher launcher = launcherModel.getLauncher();
        // The listener can fire on every apps-store update. The per-index pref flag keeps the add
        // from running more than once for each index.
        launcher.getAppsView().getAppsStore().addUpdateListener(() -> {
            boolean widgetLoaded = LauncherSharedPrefs.getBoolean(context, "non_reboot_cota_widget_loaded"
                    + index, false);
            if (!widgetLoaded) {
                launcherModel.enqueueModelUpdateTask(new BaseModelUpdateTask() {
                    @Override
                    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                        // Checked again inside the task, so tasks queued by repeated listener
                        // calls before the flag was written find it set and do nothing.
                        boolean widgetLoadedInner = LauncherSharedPrefs.getBoolean(context, "non_reboot_cota_widget_loaded"
                                + index, false);
                        if (!widgetLoadedInner) {
                            // The flag is written before the add is posted, so later updates skip
                            // this index even if the add does not succeed.
                            LauncherSharedPrefs.putBoolean(context, "non_reboot_cota_widget_loaded" + index, true);
                            Executors.MAIN_EXECUTOR.post(() -> {
                                LogUtils.d("Widget", TAG, "packageadded broadcast received widget add loading model");
                                if (context != null) {
                                    // The package and widget class come from two parallel lists
                                    // read at the same index, so both lists must have an entry at
                                    // index.
                                    LauncherSettings.Settings.call(
                                            context.getContentResolver(),
                                            "requestAddWidget",
                                            operatorsWidgetData.getOperatorPackageNames().get(index) + "/" + operatorsWidgetData.getOperatorWidgetNames().get(index));
                                }
                                UpdateHandler updateHandler = new UpdateHandler(launcher);
                                // Host listening is restarted 3000 ms later rather than at once.
                                updateHandler.sendEmptyMessageDelayed(MESSAGE_START_LISTENING, RE_STARTLISTENING);
                            });
                        }

                    }
                });
            }
        });
    }

    /**
     * 获取添加通道数
     */
    public int getPackageCount() {
        // Number of callAddWidgetToWorkspace calls since the last reset.
        return mPackageCount;
    }

    /**
     * 重置通道数，当这一次加载完成后，需要重置此数据来满足后面加载逻辑
     */
    public void resetPackageCount() {
        // Called when the last operator package's widget is placed, so the next batch counts from
        // 0.
        mPackageCount = 0;
    }

}
