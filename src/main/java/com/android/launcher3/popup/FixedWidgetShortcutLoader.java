/*
 * Caches one fixed popup shortcut per widget provider, read from an XML resource that the
 * provider's package names in its receiver meta-data. Requests from item info first pass
 * supportFixedShortcut, then queue a background parse only when nothing is cached for that
 * component. The parse resolves the resource id, walks the XML for a system_shortcut element
 * holding an intent and the common_settings style, and stores the result in a static map.
 * invalidCache drops a package's entries and schedules reloads for them.
 */
package com.android.launcher3.popup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.launcher3.model.FixedPopupWidgetShortcutInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FixedWidgetShortcutLoader {
    public static final String COMMON_SETTING_STYLE = "common_settings";
    private static final String INTENT_TAG_NAME = "intent";
    private static final String TAG = "FixedWidgetShortcutLoader";
    private static final String XML_FILE_NAME = "oplus.appwidget.shortcuts";
    private static final String XML_TAG_STYLE_ID_NAME = "id";
    private static final String XML_TAG_STYLE_NAME = "style";
    private static final String XML_TAG_SYSTEM_SHORTCUT_NAME = "system_shortcut";
    private static final String BROWSER_WIDGET_PROVIDER = "com.android.browser.widget.DefaultSearchWidgetProvider";
    private static final String QUICKSEARCHBOX_WIDGET_PROVIDER = "com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";
    /**
     * Keyed by the widget provider component, and every access here synchronizes on the map
     * because parses run on Executors.THREAD_POOL_EXECUTOR.
     */
    private static final HashMap<ComponentName, FixedPopupWidgetShortcutInfo> sFixedPopupWidgetShortcutInfoMap = new HashMap<>();

    /**
     * Parses synchronously on the calling thread, and loadFixedShortcutInfo calls it from the
     * thread pool.
     */
    public static void loadShortcutInfo(Context context, ComponentName receiverComponentName) {
        parseShortcutInfo(context, receiverComponentName);
    }

    public static FixedPopupWidgetShortcutInfo getFixedPopupWidgetShortcutInfo(ComponentName componentName) {
        FixedPopupWidgetShortcutInfo fixedPopupWidgetShortcutInfo;
        HashMap<ComponentName, FixedPopupWidgetShortcutInfo> hashMap = sFixedPopupWidgetShortcutInfoMap;
        synchronized (hashMap) {
            fixedPopupWidgetShortcutInfo = hashMap.get(componentName);
        }
        return fixedPopupWidgetShortcutInfo;
    }

    public static void invalidCache(final String packageName) {
        HashMap<ComponentName, FixedPopupWidgetShortcutInfo> hashMap = sFixedPopupWidgetShortcutInfoMap;
        synchronized (hashMap) {
            // Matching keys are collected into a separate set first, so removal does not change
            // the key set while it is being iterated.
            Set<ComponentName> componentNames = hashMap.keySet();
            HashSet<ComponentName> removeComponentNames = new HashSet<>();
            for (ComponentName componentName : componentNames) {
                if (TextUtils.equals(componentName.getPackageName(), packageName)) {
                    removeComponentNames.add(componentName);
                }
            }
            for (ComponentName componentName : removeComponentNames) {
                LogUtils.d(TAG, "clear cache: " + componentName);
                sFixedPopupWidgetShortcutInfoMap.remove(componentName);
                // The entry was just removed, so this lookup finds nothing and posts a fresh
                // background parse for the same component.
                loadFixedShortcutInfo(LauncherApplication.getAppContext(), componentName);
            }
        }
    }

    private static void parseShortcutInfo(Context appContext, ComponentName componentName) {
        try {
            long startTime = System.currentTimeMillis();
            PackageManager packageManager = appContext.getPackageManager();
            // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled.
            // Missing meta-data, or a missing or non-positive id under oplus.appwidget.shortcuts,
            // leaves the cache unchanged.
            ActivityInfo activityInfo = packageManager.getReceiverInfo(componentName, 128);
            Bundle meta = activityInfo.metaData;
            if (meta == null) {
                return;
            }
            int resId = meta.getInt(XML_FILE_NAME, -1);
            if (resId <= 0) {
                return;
            }
            loadXmlData(appContext, resId, componentName);
            long endTime = System.currentTimeMillis();
            LogUtils.d(TAG, "time cost: " + (endTime - startTime));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "File not found causing system exception.");
        }
    }

    private static void loadFixedShortcutInfo(final Context context, final ComponentName componentName) {
        FixedPopupWidgetShortcutInfo fixedPopupWidgetShortcutInfo = getFixedPopupWidgetShortcutInfo(componentName);
        // A cached entry means no parse is scheduled; otherwise the parse runs on the pool so the
        // caller does not block on loading another package's resources.
        if (fixedPopupWidgetShortcutInfo != null) {
            LogUtils.i(TAG, "loadFixedShortcutInfo shortcutInfo is null.");
        } else {
            LogUtils.d(TAG, "Start getting and parsing the data in MetaData.");
            Executors.THREAD_POOL_EXECUTOR.execute(() -> loadShortcutInfo(context, componentName));
        }
    }

    public static void loadShortcutsFromMetaData(ItemInfo entry) {
        if (!supportFixedShortcut(entry)) {
            LogUtils.d(TAG, "The set shortcut menu data cannot be loaded from MetaData configured by other applications.");
        } else {
            loadFixedShortcutInfo(LauncherApplication.getAppContext(), entry.getTargetComponent());
        }
    }

    /**
     * True only outside isExp and isSellMode, for an entry with a target component, itemType 5,
     * and a class that is exactly one of the two search widget providers.
     */
    private static boolean supportFixedShortcut(ItemInfo entry) {
        if (FeatureOption.isExp || FeatureOption.isSellMode) {
            return false;
        }
        if (entry == null || entry.getTargetComponent() == null) {
            return false;
        }
        if (entry.itemType != 5) {
            return false;
        }
        ComponentName componentName = entry.getTargetComponent();
        String className = componentName.getClassName();
        return BROWSER_WIDGET_PROVIDER.equals(className) || QUICKSEARCHBOX_WIDGET_PROVIDER.equals(className);
    }

    private static void loadXmlData(Context appContext, int resId, ComponentName componentName) {
        XmlResourceParser parser = null;
        try {
            String packageName = componentName.getPackageName();
            PackageManager pm = appContext.getPackageManager();
            // resId belongs to the provider's package, so the XML is read from that package's
            // resources rather than the launcher's.
            Resources res = pm.getResourcesForApplication(packageName);
            parser = res.getXml(resId);
            // The starting depth bounds the outer loop, which ends at an END_TAG (3) at or above
            // this depth or at END_DOCUMENT (1).
            int depth = parser.getDepth();
            AttributeSet attrs = Xml.asAttributeSet(parser);
            while (true) {
                int event = parser.next();
                if ((event == 3 && parser.getDepth() <= depth) || event == 1) {
                    break;
                }
                // On a START_TAG (2) named system_shortcut, the inner loop scans that element
                // until its own end tag.
                if (event == 2 && XML_TAG_SYSTEM_SHORTCUT_NAME.equals(parser.getName())) {
                    int innerDepth = parser.getDepth();
                    Intent intent = null;
                    String styleId = null;
                    while (true) {
                        int innerEvent = parser.next();
                        if ((innerEvent == 3 && parser.getDepth() <= innerDepth) || innerEvent == 1) {
                            // Only the first system_shortcut holding both an intent and the
                            // common_settings style is stored, and then the method returns. An
                            // element missing either one is skipped and the outer scan moves on.
                            if (intent != null && COMMON_SETTING_STYLE.equals(styleId)) {
                                FixedPopupWidgetShortcutInfo fixedPopupWidgetShortcutInfo = new FixedPopupWidgetShortcutInfo();
                                fixedPopupWidgetShortcutInfo.setIntent(intent);
                                fixedPopupWidgetShortcutInfo.setStyleId(styleId);
                                fixedPopupWidgetShortcutInfo.setHostComponent(componentName);
                                HashMap<ComponentName, FixedPopupWidgetShortcutInfo> hashMap = sFixedPopupWidgetShortcutInfoMap;
                                synchronized (hashMap) {
                                    // Re-parsing a component replaces its earlier entry, since the
                                    // map key is the host component.
                                    hashMap.put(fixedPopupWidgetShortcutInfo.getHostComponent(), fixedPopupWidgetShortcutInfo);
                                }
                                LogUtils.d(TAG, "loadXmlData: " + fixedPopupWidgetShortcutInfo);
                                return;
                            }
                            break;
                        }
                        String name = parser.getName();
                        // Only a style start tag sets styleId, and a later style tag in the same
                        // element overwrites it.
                        if (innerEvent == 2 && XML_TAG_STYLE_NAME.equals(name)) {
                            styleId = parser.getAttributeValue(null, XML_TAG_STYLE_ID_NAME);
                        }
                        if (INTENT_TAG_NAME.equals(name)) {
                            // A later intent tag in the same element replaces the earlier intent.
                            intent = Intent.parseIntent(res, parser, attrs);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing package or malformed XML, is logged and leaves the
            // map as it was, while the finally block always closes the parser.
            LogUtils.e(TAG, "loadXmlData error, " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
