/*
 * Decides which deep shortcuts a launcher popup should hide. It matches a shortcut's activity
 * class name against a component list and its short label against a label list. The label list
 * comes from a string-array resource, read whenever loadAndParserRusConfigData gets a non-null
 * context, before it hands off to the base class loader. The component list is rebuilt in
 * updateCustomConfigData from parsed remote-update XML config. filterShortcuts and the matching
 * checks read both lists through one shared instance from getInstance.
 */
package com.android.launcher3.popup.deepshortcutfilter;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.text.TextUtils;

import com.android.common.util.ExceptionLogger;
import com.android.launcher3.R;
import com.android.rusconfig.RusBaseXmlType1ConfigManager;
import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForbiddenDeepShortcutLabelManager extends RusBaseXmlType1ConfigManager {
    private static final String LOCAL_FILE_NAME = "launcher_list_for_forbidden_deep_shortcut_label_local";
    private static final String RUS_ROM_NAME = "launcher_list_for_forbidden_deep_shortcut";
    private static final String STRING_ARRAY_NAME_COMPONENT_NAME = "component_name";
    private static final String STRING_TAG_COMPONENT_INFO = "ComponentInfo";
    private static final String TAG = "ForbiddenDeepShortcutLabelManager";
    private static volatile ForbiddenDeepShortcutLabelManager sInstance;
    /**
     * Label entries from resources. This stays null until loadAndParserRusConfigData runs with a
     * context, and while it is null both label checks return false.
     */
    private List<String> mForbiddenLabel;
    /**
     * Component entries from the parsed config, cleared and refilled on each update. Being a
     * CopyOnWriteArrayList, each loop over it works on a snapshot that a concurrent clear or add
     * does not disturb.
     */
    private final List<String> mForbiddenList = new CopyOnWriteArrayList();

    /**
     * Double-checked locking on the volatile field creates the instance once, and takes the lock
     * only while it is still null.
     */
    public static ForbiddenDeepShortcutLabelManager getInstance() {
        if (sInstance == null) {
            synchronized (ForbiddenDeepShortcutLabelManager.class) {
                if (sInstance == null) {
                    sInstance = new ForbiddenDeepShortcutLabelManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Mutates and returns the passed list, and a null list comes back as null. Example: for
     * shortcuts [A, B, C] where B and C both match, only B is removed and [A, C] is returned.
     */
    public List<ShortcutInfo> filterShortcuts(List<ShortcutInfo> infos) {
        Iterator<ShortcutInfo> it;
        if (infos != null) {
            it = infos.iterator();
        } else {
            it = null;
        }
        if (it != null) {
            // Removes the first shortcut that should be forbidden
            do {
                if (!it.hasNext()) {
                    return infos;
                }
            } while (!isShortcutShouldForbidByLabel(it.next()));
            // Iterator.remove drops the element last returned by next(), which is the match that
            // ended the loop.
            it.remove();
        }
        return infos;
    }

    public List getForbiddenList() {
        return this.mForbiddenList;
    }

    @Override
    public String getLocalFileConfigName() {
        return LOCAL_FILE_NAME;
    }

    @Override
    public String getRusRomConfigName() {
        return RUS_ROM_NAME;
    }

    /**
     * Matches when the shortcut's short label is a substring of any label entry, ignoring the
     * component list; a shortcut with no activity never matches. Example: entry "Remove widgets"
     * matches short label "Remove".
     */
    public boolean isForbiddenLabel(ShortcutInfo info) {
        List<String> forbiddenLabels = this.mForbiddenLabel;
        if (forbiddenLabels == null || forbiddenLabels.isEmpty() || info == null || info.getActivity() == null) {
            return false;
        }
        for (String forbiddenLabel : this.mForbiddenLabel) {
            if (forbiddenLabel.contains(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when the class name is a substring of a non-empty entry, so an entry holding a
     * longer string that embeds the class name still matches.
     */
    public boolean isInForbiddenComponentList(ComponentName componentName) {
        if (this.mForbiddenList.isEmpty() || componentName == null) {
            return false;
        }
        for (String forbiddenComponent : this.mForbiddenList) {
            if (!TextUtils.isEmpty(forbiddenComponent) && forbiddenComponent.contains(componentName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both conditions must hold at once: the activity class name appears inside some component
     * entry, and the short label appears inside some label entry. Any null piece or empty list
     * gives false. Example: entries ["com.foo/com.foo.Main"] and ["Share"] forbid a com.foo.Main
     * shortcut labelled "Share" but not one labelled "Open".
     */
    public boolean isShortcutShouldForbidByLabel(ShortcutInfo info) {
        if (info != null && info.getActivity() != null && info.getActivity().getClassName() != null && info.getShortLabel() != null && !this.mForbiddenList.isEmpty()) {
            List<String> forbiddenLabels = this.mForbiddenLabel;
            if (forbiddenLabels != null && !forbiddenLabels.isEmpty()) {
                boolean isInForbiddenList = false;
                // Both loops scan every entry instead of stopping at the first hit; the outcome is
                // the same.
                for (String forbiddenComponent : this.mForbiddenList) {
                    if (!TextUtils.isEmpty(forbiddenComponent) && forbiddenComponent.contains(info.getActivity().getClassName())) {
                        isInForbiddenList = true;
                    }
                }
                boolean hasForbiddenLabel = false;
                for (String forbiddenLabelName : this.mForbiddenLabel) {
                    if (!TextUtils.isEmpty(forbiddenLabelName) && forbiddenLabelName.contains(info.getShortLabel())) {
                        hasForbiddenLabel = true;
                    }
                }
                if (hasForbiddenLabel && isInForbiddenList) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean loadAndParserRusConfigData(Context context) {
        // Labels are refreshed only when a context is given; otherwise the previous labels stay
        // and the base loader still runs.
        if (context != null) {
            this.mForbiddenLabel = Arrays.asList(context.getResources().getStringArray(R.array.forbidden_deep_short_cut_label));
        }
        return super.loadAndParserRusConfigData(context);
    }

    @Override
    public boolean supportRus() {
        return true;
    }

    @Override
    public void updateCustomConfigData(Context context, Integer errorCode, RusBaseXmlType1ConfigManager.RusXmlConfig parsedRusConfig) {
        // Cleared first, so a null config, or one with no component_name array, leaves an empty
        // list that disables every component-based match.
        this.mForbiddenList.clear();
        if (parsedRusConfig == null) {
            LogUtils.d(TAG, "updateCustomConfigData, parsedRusConfig == null, return");
            return;
        }
        // Only the first array named component_name is used, since the method returns after it,
        // and items with any other tag are skipped.
        for (RusBaseXmlType1ConfigManager.ItemArray itemArray : parsedRusConfig.getItemArrays()) {
            if (itemArray.getName().equals(STRING_ARRAY_NAME_COMPONENT_NAME)) {
                for (RusBaseXmlType1ConfigManager.Item item : itemArray.getList()) {
                    if (item.getTag().equals(STRING_TAG_COMPONENT_INFO)) {
                        // A failing add is logged and the remaining items are still read.
                        try {
                            this.mForbiddenList.add(item.getValue());
                        } catch (Exception e) {
                            ExceptionLogger.log(e, new StringBuilder("updateCustomConfigData component info e:"), TAG);
                        }
                    }
                }
                LogUtils.d(TAG, "updateCustomConfigData forbiddenList:" + this.mForbiddenList);
                return;
            }
        }
        LogUtils.d(TAG, "updateCustomConfigData forbiddenList:" + this.mForbiddenList);
    }
}
