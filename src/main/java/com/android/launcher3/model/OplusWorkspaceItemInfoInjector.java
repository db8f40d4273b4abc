/*
 * Builds a pseudo ComponentName for a shortcut intent whose extras describe a split-screen
 * combination of packages. Its package field holds the package names joined by "|", and its class
 * is ".". It reads either a pkgName1/pkgName2 pair or a JSON array under "pkgNames", each gated by
 * its own boolean extra. Returns null when neither form applies.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Intent;
import android.os.BaseBundle;

import com.oplus.basecommon.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class OplusWorkspaceItemInfoInjector {
    private static String TAG = "OplusWorkspaceItemInfoInjector";

    public static ComponentName injectGetTargetComponent(Intent intent) {
        ComponentName componentName = null;
        BaseBundle data = intent != null ? intent.getExtras() : null;
        String pkgName1 = null;
        String pkgName2 = null;
        boolean isSplitScreenCombination = false;
        String[] pkgNames = null;
        boolean isPsSplitScreenCombination = false;
        if (data != null) {
            pkgName1 = data.getString("pkgName1");
            pkgName2 = data.getString("pkgName2");
            String names = data.getString("pkgNames");
            if (names != null) {
                try {
                    // Any malformed JSON makes pkgNames null, which turns off the array form
                    // below.
                    JSONArray jsonArray = new JSONArray(names);
                    pkgNames = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pkgNames[i] = jsonArray.get(i).toString();
                        LogUtils.d(TAG, "string [" + i + "] = " + pkgNames[i]);
                    }
                } catch (JSONException e) {
                    LogUtils.d(TAG, "Parser ERROR!");
                    pkgNames = null;
                }
            }

            isSplitScreenCombination = data.getBoolean("isSplitScreenCombination", false);
            isPsSplitScreenCombination = data.getBoolean("isPsSplitScreenCombination", false);
        }
        String flatten = null;
        // The pair form needs both names and the isSplitScreenCombination flag. For example, "a"
        // and "b" give "a|b".
        if ((pkgName1 != null) && (pkgName2 != null)) {
            if (isSplitScreenCombination) {
                flatten = pkgName1 + "|" + pkgName2;
            }
        }
        // When it applies, the array form overrides the pair form. Only arrays of 2 or 3 names are
        // accepted: ["a","b","c"] gives "a|b|c", while an array of any other length leaves the
        // pair result, or null, as it was.
        if ((pkgNames != null) && isPsSplitScreenCombination) {
            if (pkgNames.length == 2) {
                flatten = pkgNames[0] + "|" + pkgNames[1];
            } else if (pkgNames.length == 3) {
                flatten = pkgNames[0] + "|" + pkgNames[1] + "|" + pkgNames[2];
            }
        }

        if (flatten != null) {
            componentName = new ComponentName(flatten, ".");
        }
        return componentName;
    }
}
