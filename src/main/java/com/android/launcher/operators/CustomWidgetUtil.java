package com.android.launcher.operators;

import android.content.ComponentName;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomWidgetUtil {
    private static final String TAG = "CustomWidgetUtil";

    /**
     * Check if the widget is a special widget that already exists in the desktop
     * @param launcher Launcher
     * @param item item to check
     * @return true if widget is a special widget and already exists in the desktop, false otherwise
     */
    public static boolean addedSpecialWidget(Launcher launcher, ItemInfo item) {
        if (launcher == null || item == null) {
            LogUtils.d(TAG, "Launcher or WidgetInfo is null");
            return false;
        }
        final ArrayList<LauncherAppWidgetInfo> existAppWidgets =
                launcher.getModel().mBgDataModel.appWidgets;
        List<String> disableRemoveList = getSpecialWidgets();
        String widget = getWidgetInfo(item.getTargetComponent());
        Set<String> existAppWidgetsSet = getAppWidgetSet(existAppWidgets);
        // True only when the widget is both on the configured disable-remove list and already
        // placed on the desktop.
        return disableRemoveList.contains(widget) && existAppWidgetsSet.contains(widget);
    }

    public static boolean containsWidgetInfo(List<String> widgetInfoList, String widget) {
        return widgetInfoList.contains(widget);
    }

    private static Set<String> getAppWidgetSet(ArrayList<LauncherAppWidgetInfo> appWidgets) {
        Set<String> appWidgetsSet = new HashSet<String>();
        for (LauncherAppWidgetInfo appWidgetInfo : appWidgets) {
            // Widgets without a target component add "" to the set.
            appWidgetsSet.add(getWidgetInfo(appWidgetInfo.getTargetComponent()));
        }
        return appWidgetsSet;
    }

    public static List<String> getSpecialWidgets() {
        List<String> disableRemoveList = AppFeatureUtils.INSTANCE.getDisableRemoveWidgets();
        return disableRemoveList;
    }

    private static String getWidgetInfo(ComponentName targetInfo) {
        // The key has the form "package/class". A null component gives "", which can only match an
        // empty entry in a list.
        return targetInfo != null ? targetInfo.getPackageName() + "/" + targetInfo.getClassName() : "";
    }

    /**
     * Check if the widget is disable for remove from desk.
     *
     * @param item     item in desk.
     * @param launcher Launcher
     * @return If the widget is disable remove, return true, otherwise return false.
     */
    public static boolean isDisableRemoveWidget(Object item, Launcher launcher) {
        // Anything that is not a LauncherAppWidgetInfo, such as a shortcut or folder, can always
        // be removed.
        if (item == null || !(item instanceof LauncherAppWidgetInfo) || launcher == null) {
            LogUtils.d(TAG, "Item or Launcher is null");
            return false;
        }
        final LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) item;
        ComponentName targetComponentName = launcherAppWidgetInfo.getTargetComponent();
        // A widget without a target component is never treated as non-removable.
        if (targetComponentName == null) {
            return false;
        }
        String widget = getWidgetInfo(targetComponentName);
        List<String> disableRemoveList = getSpecialWidgets();
        return containsWidgetInfo(disableRemoveList, widget);
    }
}
