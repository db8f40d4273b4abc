/*
 * Gathers the ids of split-screen combination shortcuts that name any package in a given set, so
 * the caller can remove them. injectExcute scans the data model under its lock and considers
 * WorkspaceItemInfo items of the given user, or of a matching multi-app user when the caller is
 * not a secure-folder user and the default flag is set. Package names come from the shortcut
 * intent's extras, either as two fields or as a JSON array. The only output is ids added to
 * removedIds; no item is changed.
 */
package com.android.launcher3.model;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.UserHandle;

import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.SplitScreenUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntSet;
import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class OplusPackageUpdatedTaskInjector {

    private static String TAG = "OplusPackageUpdatedTaskHelper";

    /**
     * removedIds is the caller's set and is only added to; pkgNames holds the packages being
     * changed.
     */
    public static void injectExcute(IntSet removedIds, BgDataModel dataModel, UserHandle user, boolean isSecureFolderUser, boolean workOrSecureFolderByDefault, HashSet<String> pkgNames) {
        synchronized (dataModel) {
            for (ItemInfo itemInfo : dataModel.itemsIdMap) {
                if ((itemInfo instanceof WorkspaceItemInfo) && (
                        user.equals(itemInfo.user) ||
                                (!isSecureFolderUser && workOrSecureFolderByDefault
                                        && MultiAppManager.getInstance().isMultiAppUserEquals(itemInfo.user)))) {
                    WorkspaceItemInfo wi = (WorkspaceItemInfo) itemInfo;
                    if (SplitScreenUtils.isCombination(wi)) {
                        final Intent intent = wi.getIntent();
                        if (intent == null) continue;
                        final BaseBundle extras = intent.getExtras();
                        if (extras == null) continue;
                        String pkgName1 = extras.getString("pkgName1");
                        String pkgName2 = extras.getString("pkgName2");
                        String pkgNamesJson = extras.getString("pkgNames");
                        String[] pkgNamesArray = null;
                        // The array extra is parsed as JSON, each element taken by toString; a
                        // parse error discards the whole array, so only the two-field form can
                        // still match.
                        if (pkgNamesJson != null) {
                            try {
                                JSONArray jArray = new JSONArray(pkgNamesJson);
                                pkgNamesArray = new String[jArray.length()];
                                for (int m = 0; m < jArray.length(); m++) {
                                    pkgNamesArray[m] = jArray.get(m).toString();
                                }
                            } catch (JSONException e) {
                                LogUtils.d(TAG, "Parser ERROR!!!");
                                pkgNamesArray = null;
                            }
                        }
                        boolean isSplitScreenCombination = extras.getBoolean("isSplitScreenCombination", false);
                        boolean isPSSplitScreenCombination = extras.getBoolean("isPsSplitScreenCombination", false);
                        // The two-field form needs both names present and matches when either is
                        // in pkgNames.
                        if (isSplitScreenCombination && pkgName1 != null && pkgName2 != null &&
                                (pkgNames.contains(pkgName1) || pkgNames.contains(pkgName2))) {
                            LogUtils.d(TAG, "removescreencombination:info:" + wi + ",pkgName1:" + pkgName1 + ",,pkgName2:" + pkgName2);
                            removedIds.add(wi.id);
                        }
                        // The array form handles exactly two or three names: with pkgNames {b} and
                        // array [a, b, c] the length is 3, b matches and the id is added; any
                        // other length, a null array or a missing flag reaches the log line
                        // instead.
                        if (isPSSplitScreenCombination && pkgNamesArray != null && pkgNamesArray.length == 2) {
                            LogUtils.d(TAG, "removescreencombination:info:" + wi + ",pkgNames:" + Arrays.toString(pkgNamesArray));
                            if (pkgNames.contains(pkgNamesArray[0]) || pkgNames.contains(pkgNamesArray[1])) {
                                removedIds.add(wi.id);
                            }
                        } else if (isPSSplitScreenCombination && pkgNamesArray != null && pkgNamesArray.length == 3) {
                            LogUtils.d(TAG, "removescreencombination:info:" + wi + ",pkgNames:" + Arrays.toString(pkgNamesArray));
                            if (pkgNames.contains(pkgNamesArray[0]) || pkgNames.contains(pkgNamesArray[1]) || pkgNames.contains(pkgNamesArray[2])) {
                                removedIds.add(wi.id);
                            }
                        } else {
                            LogUtils.d(TAG, "no option here!");
                        }
                    }
                }
            }
        }
    }
}
