/*
 * Splits a list of carrier widget config strings, each in the form package|widget|location, into
 * three parallel lists and lets callers find a package's position in them. Parsing runs once in
 * the constructor and only when the input list is non-null and non-empty; otherwise the three
 * lists stay empty and carrierPackageIndex returns -1.
 */
package com.android.launcher.bean;

import android.text.TextUtils;

import com.android.common.config.ConfigLogger;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OperatorsWidgetData {
    private static final String TAG = "OperatorsWidgetData";
    private static final int OPERATOR_APP_WIDGET_CONFIG_COUNT = 3;

    private List<String> mOperatorWidgets;
    /**
     * The three lists grow together, one element each per valid entry, so a single index refers to
     * the same config entry in every list.
     */
    private List<String> mOperatorPackageNames = new ArrayList<>();
    private List<String> mOperatorWidgetNames = new ArrayList<>();
    private List<String> mOperatorWidgetLocation = new ArrayList<>();

    public OperatorsWidgetData(List<String> operatorWidgets) {
        this.mOperatorWidgets = operatorWidgets;
        if (hasOperatorWidgetConfig()) {
            paresOperatorWidgets();
        }
    }

    /**
     * 解析运营商小部件配置信息（格式：包名|小部件名称|位置），分别存储到包名列表、小部件名称列表和位置列表中。
     */
    private void paresOperatorWidgets() {
        String[] split;
        for (String widgetInfo : mOperatorWidgets) {
            // The pipe is escaped because split takes a regex. For example, "com.a|Clock|top"
            // gives three parts and is kept; "com.a|Clock" gives two and is skipped, as is
            // "com.a|Clock|", since split drops trailing empty strings.
            split = widgetInfo.split("\\|");
            if (split != null && split.length == OPERATOR_APP_WIDGET_CONFIG_COUNT) {
                if (mOperatorPackageNames != null) {
                    mOperatorPackageNames.add(split[0]);
                }
                if (mOperatorWidgetNames != null) {
                    mOperatorWidgetNames.add(split[1]);
                }
                if (mOperatorWidgetLocation != null) {
                    mOperatorWidgetLocation.add(split[2]);
                }
            } else {
                // Bad entries are only logged; the loop continues, so later valid entries are
                // still parsed.
                LogUtils.i("Widget", TAG, "paresOperatorWidgets config error return");
            }
        }
    }

    /**
     * 判断运营商小部件配置信息是否已经配置
     *
     * @return 是否已配置
     */
    public boolean hasOperatorWidgetConfig() {
        return mOperatorWidgets != null && mOperatorWidgets.size() != 0;
    }

    public List<String> getOperatorPackageNames() {
        return mOperatorPackageNames;
    }

    public List<String> getOperatorWidgetNames() {
        return mOperatorWidgetNames;
    }

    public List<String> getOperatorWidgetLocation() {
        return mOperatorWidgetLocation;
    }

    public List<String> getOperatorWidgets() {
        return mOperatorWidgets;
    }

    /**
     * 根据包名查找对应的小部件索引
     *
     * @param pkgName 包名
     * @return 小部件索引，未找到时返回 -1
     */
    public int carrierPackageIndex(String pkgName) {
        if (null == pkgName || TextUtils.isEmpty(pkgName)) {
            LogUtils.i("Widget", TAG, "carrierPackageIndex packageName null return");
            return -1;
        }

        // If any of the three lists is empty the lookup fails at once, even when another list has
        // data.
        if (null == mOperatorPackageNames || mOperatorPackageNames.size() == 0) {
            LogUtils.i("Widget", TAG, "carrierPackageIndex PackageNames null return");
            return -1;
        }
        if (null == mOperatorWidgetNames || mOperatorWidgetNames.size() == 0) {
            LogUtils.i("Widget", TAG, "carrierPackageIndex WidgetNames null return");
            return -1;
        }
        if (null == mOperatorWidgetLocation || mOperatorWidgetLocation.size() == 0) {
            LogUtils.i("Widget", TAG, "carrierPackageIndex ComponentLocation null return");
            return -1;
        }

        // index starts at -1 and is raised before each comparison, so the first element is
        // position 0; with packages [a, b], looking up b returns 1. When a package appears more
        // than once, the first match wins.
        int index = -1;
        for (String packageName : mOperatorPackageNames) {
            index++;
            if (pkgName.equals(packageName)) {
                ConfigLogger.log("carrierPackageIndex return:", index, "Widget", TAG);
                return index;
            }
        }
        LogUtils.i("Widget", TAG, "carrierPackageIndex return");
        return -1;
    }
}
