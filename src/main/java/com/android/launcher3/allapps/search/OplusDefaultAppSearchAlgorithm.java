/*
 * Builds the ranked list of installed apps that match a search query. When DMP search is enabled,
 * DMP matches are turned into app items first, and a fuzzy pass then adds matches found by
 * checking the query against each lowercase app title, letter by letter or by pinyin, plus one
 * alias hit. mFuzzyMatchDmpIndex links the two passes: it marks where alias and fuzzy items are
 * inserted among the DMP items and where their duplicates are removed, and the fuzzy pass clears
 * it. doSearch loads the alias map before the parent search runs.
 */
package com.android.launcher3.allapps.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.android.allapps.AppInfoInstallTimeComparator;
import com.android.allapps.AppUseFrequencyComparator;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher3.R;
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.search.SearchCallback;
import com.android.launcher3.search.StringMatcherUtility;
import com.android.launcher3.search.StringMatcherUtility.StringMatcher;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.sort.PinyinBean;
import com.oplus.basecommon.sort.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import textutil.LevelMessageBuilder;

public class OplusDefaultAppSearchAlgorithm extends DefaultAppSearchAlgorithm {
    public final String TAG = "DefaultAppSearchAlgorithm";
    /**
     * Maps an exact query text to the lowercase app title it stands for. It is filled once from a
     * string array resource whose entries have the form "key,value".
     */
    private final Map<String, String> mSysAppAliasMap = new HashMap<>();
    private final Context mContext;

    /**
     * Position in the result list of the first DMP item flagged as a fuzzy match, or -1. It is set
     * by the DMP pass, moved forward by an alias insert, and reset to -1 at the end of the fuzzy
     * pass.
     */
    private int mFuzzyMatchDmpIndex = -1;

    public OplusDefaultAppSearchAlgorithm(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * An app becomes an item once for each DMP pair whose package and activity class equal its
     * own, and the pair's strings become its highlight content. Items keep the order of
     * dmpItemList. The fuzzy pass always runs afterwards on the same apps and result list.
     */
    private ArrayList<AdapterItem> getDMPSearchResult(List<AppInfo> inApps, String query, ArrayList<AdapterItem> result, StringMatcher matcher, int appNumber, List<Pair<DmpItemInfo, List<String>>> dmpItemList) {
        // The query's pinyin is only checked for null here; a null bean returns result without DMP
        // or fuzzy items.
        PinyinBean queryPYBean = PinyinUtils.getPinyin(query);
        if (queryPYBean == null) {
            LogUtils.i("AllApps", TAG, "getDMPSearchResult queryPYBean == null return");
            return result;
        }

        ArrayList<AdapterItem> dmpConvertResult = new ArrayList<>();
        if  ((dmpItemList == null) || (dmpItemList.isEmpty())) {
            // With no DMP pairs the loop does nothing, so only fuzzy matches are added.
            dmpItemList = Collections.emptyList();
        }

        int index = 0;
        for (Pair<DmpItemInfo, List<String>> dmpItem:dmpItemList) {
            for (int i = 0; i < appNumber; i++) {
                AppInfo info = inApps.get(i);
                if (DeepProtectedAppsManager.getInstance(mContext).isAppHiddenEntryAndSupportPrivacyLock(info)) {
                    continue;
                }
                String itemTargetPackage = info.getTargetPackage();
                if (MultiAppManager.getInstance().isMultiAppUserId(info.user.getIdentifier())) {
                    // A clone under a multi-app user has its user id appended, so package "a.b"
                    // for user 999 matches only a DMP package name of "a.b999".
                    itemTargetPackage = info.getTargetPackage() + info.user.getIdentifier();
                }
                if (dmpItem.first.columnPkgName.equals(itemTargetPackage) && (dmpItem.first.columnActivityName.equals(info.componentName.getClassName()))) {
                    AdapterItem appItem = AdapterItem.asApp(index++, "", info);
                    appItem.searchHighlightContent = dmpItem.second;
                    dmpConvertResult.add(appItem);
                    // Only the first fuzzy-flagged hit is recorded. Its index in dmpConvertResult
                    // equals its index in result because getTitleMatchResult passes an empty
                    // result.
                    if (mFuzzyMatchDmpIndex == -1 && dmpItem.first.isFuzzyMatch) {
                        mFuzzyMatchDmpIndex = dmpConvertResult.size() - 1;
                    }
                }
            }
        }

        if (!dmpConvertResult.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("AllApps", TAG, " dmpItemList: matchCompleted size = " + dmpConvertResult.size());
            }
            result.addAll(dmpConvertResult);
        }
        return getFuzzySearchResult(inApps, query, result, matcher, appNumber);
    }

    /**
     * Returns the smaller non-negative index, or -1 when both are negative; (3, -1) gives 3 and
     * (2, 5) gives 2.
     */
    private int getMinIndex(int first, int second) {
        if (first > -1 && second > -1) {
            return Math.min(first, second);
        }

        if (first > -1 && second <= -1) {
            return first;
        }

        if (first <= -1 && second > -1) {
            return second;
        }
        return -1;
    }

    /**
     * Orders the fuzzy match items and unwraps their adapter items, each highlighted with the
     * whole query.
     */
    private List<AdapterItem> getSortedResult(List<AppSortItem> appSortItems, String queryText) {
        ArrayList<AdapterItem> result = new ArrayList<>();
        if (appSortItems == null || appSortItems.size() == 0) {
            LogUtils.i("AllApps", TAG, "sortItemList is empty, return");
            return result;
        }
        int defaultAppSortRule = LauncherSharedPrefs.getInt(mContext, "draw_app_sort_rule_key", 0);
        Comparator comparator = null;
        // 0: by name, 2: by install time, 1: by usage frequency
        if (defaultAppSortRule == 0) {
            comparator = AppNameComparator.COMPLEX_COMPARATOR;
        } else if (defaultAppSortRule == 2) {
            comparator = new AppInfoInstallTimeComparator(mContext);
        } else if (defaultAppSortRule == 1){
            comparator = new AppUseFrequencyComparator(mContext);
        }

        // If sorting throws, the error is logged and the items keep the order in which they
        // matched.
        try {
            sortAppItems(appSortItems, comparator);
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("sortItemList sort failed, e = "), TAG);
        }

        for (AppSortItem appItem : appSortItems) {
            appItem.adapterItem.searchHighlightContent = Collections.singletonList(queryText);
            result.add(appItem.adapterItem);
        }
        return result;
    }

    /**
     * The map is only loaded while it is empty, so repeated searches reuse it. Each entry is
     * trimmed and split at commas, and its first two fields become key and value.
     */
    private void initSysAppMap() {
        if (!mSysAppAliasMap.isEmpty()) {
            return;
        }
        String[] appAliasList = mContext.getResources().getStringArray(R.array.app_alias_list);
        for (String appAlias : appAliasList) {
            String[] splitStr = appAlias.trim().split(",");
            mSysAppAliasMap.put(splitStr[0], splitStr[1]);
        }
    }

    /**
     * Compares component name and user, so the same app installed for two users counts as two
     * entries.
     */
    private Boolean isInSearchResult(AppInfo searchAppInfo,List<AdapterItem> appList) {
        if (appList == null || appList.isEmpty()) {
            return false;
        }
        for (AdapterItem item:appList) {
            if (Objects.equals(item.itemInfo.componentName,searchAppInfo.componentName) && Objects.equals(item.itemInfo.user,searchAppInfo.user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When only the whole-pinyin match hit, the match index must appear in the app name's
     * semicolon-separated mWholePinyinTag; tag "0;2;5" accepts index 2 but rejects 3. Otherwise
     * the query's first initial must occur in the app's initials and at least one of the two
     * indexes must be non-negative.
     */
    private boolean isPinYinMatch(PinyinBean filter, PinyinBean match, int pinyinMatchIndex, int initialsMatchIndex) {
        if (pinyinMatchIndex > -1 && initialsMatchIndex == -1) {
            String pinyinTag = match.mWholePinyinTag;
            if (TextUtils.isEmpty(pinyinTag)) {
                return false;
            }
            return Arrays.stream(pinyinTag.split(";")).anyMatch(String.valueOf(pinyinMatchIndex)::equals);
        }
        return match.mFirstPinyin.contains(filter.mFirstPinyin.substring(0, 1)) && (pinyinMatchIndex > -1 || initialsMatchIndex > -1);
    }

    private int matchForMultiLang(ArrayList<AppSortItem> sortList, StringMatcher matcher, int startIndex,
                                  PinyinBean filter, AppInfo appInfo, String query) {
        PinyinBean matchBean = PinyinUtils.getPinyin(query);
        if (matchBean.mOriginName.startsWith(filter.mOriginName)) {
            AppSortItem appSortItem = new AppSortItem();
            appSortItem.appNameLength = query.length();
            appSortItem.adapterItem = AdapterItem.asApp(startIndex, "", appInfo);
            sortList.add(appSortItem);
            startIndex++;
        }
        return startIndex;
    }

    /**
     * Despite the names, pinyinFilter holds the query and query holds the lowercase app title.
     * Query characters of letter type 2 must appear in the title at strictly increasing positions.
     * The first character of any other type passes the rest of the query, and the title from the
     * last hit onward, to the pinyin check, which decides the result. For query "ml", title "mail"
     * matches with sortIndex 0 and title "html" matches with sortIndex 2.
     */
    private int matchForNormal(ArrayList<AppSortItem> sortList, StringMatcher matcher, int startIndex,
                               PinyinBean pinyinFilter, AppInfo appInfo, String query, ArrayList<AdapterItem> finalResult) {
        boolean isMatch = false;
        char[] matchChars = pinyinFilter.mOriginName.toCharArray();
        AppSortItem appSortItem = new AppSortItem();
        appSortItem.appNameLength = query.length();
        int preIndex = -1;
        for (int i = 0; i < matchChars.length; i++) {
            char matchChar = matchChars[i];
            // letter type 2 is matched character by character, anything else by pinyin
            if (AppNameComparator.getLetterType(matchChar) != 2) {
                PinyinBean filterPYBean = PinyinUtils.getPinyin(pinyinFilter.mOriginName.substring(i));
                // The title substring starts at the last matched character, or at 0 if no
                // character has matched yet.
                PinyinBean matchPYBean = PinyinUtils.getPinyin(query.substring(Math.max(preIndex, 0)));
                if (filterPYBean == null || matchPYBean == null) {
                    isMatch = false;
                    break;
                }

                int pinyinMatchIndex = StringMatcherUtility.getMatchIndex(filterPYBean.mWholePinyin, matchPYBean.mWholePinyin, matcher);
                int initialsMatchIndex = StringMatcherUtility.getMatchIndex(filterPYBean.mWholePinyin, matchPYBean.mFirstPinyin, matcher);
                if (isPinYinMatch(filterPYBean, matchPYBean, pinyinMatchIndex, initialsMatchIndex)) {
                    isMatch = true;
                    // A pure pinyin match takes the smaller match index as sortIndex. A match that
                    // follows earlier letter hits gets -1, which sorts ahead of every non-negative
                    // index.
                    if (appSortItem.sortIndex == -1) {
                        appSortItem.sortIndex = getMinIndex(pinyinMatchIndex, initialsMatchIndex);
                    } else {
                        appSortItem.sortIndex = -1;
                    }
                } else {
                    isMatch = false;
                }
                break;
            } else {
                // Searching just past the previous hit makes each query character use a later
                // title character.
                int startSearchIndex = preIndex >= 0 ? preIndex + 1 : 0;
                int matchIndex = query.indexOf(matchChar, startSearchIndex);
                if (matchIndex == -1 || matchIndex < preIndex) {
                    isMatch = false;
                    break;
                }
                if (appSortItem.sortIndex == -1) {
                    appSortItem.sortIndex = matchIndex;
                }
                // Only a hit on the last character marks a match. An empty query skips the loop,
                // so no app is added.
                if (i == matchChars.length - 1) {
                    isMatch = true;
                }
                preIndex = matchIndex;
            }
        }
        if (isMatch) {
            // A DMP copy of the same app at or after the fuzzy marker is removed, so this fuzzy
            // entry takes its place.
            removeDuplicateFromDmpIndex(appInfo, finalResult);
            appSortItem.adapterItem = AdapterItem.asApp(startIndex, "", appInfo);
            sortList.add(appSortItem);
            startIndex++;
        }
        return startIndex;
    }

    /**
     * duplication if query will match same appinfo from dmp and a fuzzy search
     * match when multi-lang app query, so need remove appinfo from dmp
     */
    private void removeDuplicateFromDmpIndex(AppInfo appInfo, List<AdapterItem> finalResult) {
        // Nothing is removed when no marker is set or the marker is past the end of the list.
        if (finalResult.isEmpty() || mFuzzyMatchDmpIndex < 0 || mFuzzyMatchDmpIndex > finalResult.size() - 1) {
            return ;
        }
        // Removing through the subList iterator also removes the item from finalResult. Only the
        // first matching item is removed, and items before the marker are never touched.
        Iterator<AdapterItem> itemIterator = finalResult.subList(mFuzzyMatchDmpIndex, finalResult.size()).iterator();
        while (itemIterator.hasNext()) {
            AdapterItem item = itemIterator.next();
            if (item != null && item.itemInfo != null && Objects.equals(item.itemInfo.componentName, appInfo.componentName) && Objects.equals(item.itemInfo.user, appInfo.user)) {
                itemIterator.remove();
                break;
            }
        }
    }

    private void sortAppItems(List<AppSortItem> appSortItems, Comparator defaultAppComparator) {
        // Reads the first item in match order, so the list must not be empty; getSortedResult
        // ensures this. If that item has sortIndex -1, every pair is compared only by the
        // preference comparator.
        boolean hasDefaultResult = appSortItems.get(0).sortIndex == -1;//only for sort
        appSortItems.sort(new Comparator<AppSortItem>() {
            @Override
            public int compare(AppSortItem o1, AppSortItem o2) {
                if (hasDefaultResult) {
                    return defaultAppComparator.compare(o1.adapterItem.itemInfo, o2.adapterItem.itemInfo);
                }
                // Otherwise an earlier first hit ranks higher, then a shorter title, then the
                // preference order. For "ml", "mail" (index 0) comes before "html" (index 2).
                if (o1.sortIndex < o2.sortIndex) {
                    return -1;
                } else if (o1.sortIndex > o2.sortIndex) {
                    return 1;
                }
                if (o1.appNameLength < o2.appNameLength) {
                    return -1;
                } else if (o1.appNameLength > o2.appNameLength) {
                    return 1;
                }
                return defaultAppComparator.compare(o1.adapterItem.itemInfo, o2.adapterItem.itemInfo);
            }
        });
    }

    @Override
    public void doSearch(String query, final SearchCallback<AdapterItem> callback) {
        // The alias map is filled before the parent search so that the fuzzy pass can look up
        // aliases.
        initSysAppMap();
        super.doSearch(query, callback);
    }

    /**
     * Holds ranking data for one fuzzy match: sortIndex is where the first hit falls in the title,
     * or -1, and appNameLength is the title length.
     */
    public static class AppSortItem {
        public AdapterItem adapterItem;
        public int sortIndex = -1;
        public int appNameLength = -1;

        @Override
        public String toString() {
            return  "appSortItem" +
                    " sortIndex: " + sortIndex +
                    " appNameLength: " + appNameLength +
                    " adapterItem: " + adapterItem;
        }
    }

    @Override
    public ArrayList<AdapterItem> getTitleMatchResult(List<AppInfo> apps, String query) {
        // Works on a copy, so appNumber and the indexes stay valid for this search.
        List<AppInfo> inApps = new ArrayList<>(apps);
        String queryLower = query.toLowerCase();
        ArrayList<AdapterItem> result = new ArrayList<>();
        StringMatcher matcher = StringMatcher.getInstance();
        int appNumber = inApps.size();
        if (LauncherDmpManager.getInstance().isDmpSearchEnable()) {
            // The DMP manager gets the query as typed, while both matching passes use its
            // lowercase form.
            List<Pair<DmpItemInfo, List<String>>> dmpItemList = LauncherDmpManager.getInstance().getDmpLauncherSearchResult(query);
            return getDMPSearchResult(inApps, queryLower, result, matcher, appNumber, dmpItemList);
        } else {
            return getFuzzySearchResult(inApps, queryLower, result, matcher, appNumber);
        }
    }

    /**
     * Apps already in the result before the fuzzy marker are skipped. At most one app, the first
     * whose title equals the query's alias, is inserted at the marker or appended. The remaining
     * matches from matchForNormal are sorted and added after it.
     */
    private ArrayList<AdapterItem> getFuzzySearchResult(List<AppInfo> inApps, String query, ArrayList<AdapterItem> result, StringMatcher matcher, int appNumber) {
        PinyinBean queryPYBean = PinyinUtils.getPinyin(query);
        if (queryPYBean == null) {
            LogUtils.i("AllApps", TAG, "getFuzzySearchResult queryPYBean == null return");
            return result;
        }

        ArrayList<AppSortItem> sortList = new ArrayList<>();
        String aliasStr = mSysAppAliasMap.containsKey(query) ? mSysAppAliasMap.get(query) : null;
        ArrayList<AdapterItem> finalResult = result;
        if (mFuzzyMatchDmpIndex != -1 && !result.isEmpty() && mFuzzyMatchDmpIndex < result.size()) {
            // Only the part before the marker is used to skip apps, so a DMP item from the marker
            // onward can be replaced by its fuzzy match.
            finalResult = new ArrayList<>(result.subList(0, mFuzzyMatchDmpIndex));
        }
        int index = 0;
        for (int i = 0; i < appNumber; i++) {
            AppInfo info = inApps.get(i);
            String appOriginName = info.title.toString().toLowerCase();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("AllApps", TAG, TAG, LevelMessageBuilder.build("getFuzzySearchResult: appOriginName:", appOriginName, " queryTextLower= ", query));
            }
            if (DeepProtectedAppsManager.getInstance(mContext).isAppHiddenEntryAndSupportPrivacyLock(info) || isInSearchResult(info, finalResult)) {
                continue;
            }
            if (!TextUtils.isEmpty(aliasStr) && appOriginName.equals(aliasStr)) {//alias app search
                AdapterItem finalItem = AdapterItem.asApp(index++, "", info);
                finalItem.searchHighlightContent = Collections.singletonList(query);
                if (mFuzzyMatchDmpIndex != -1) {
                    //remove duplicate appInfo before exists fuzzy results which from dmp
                    removeDuplicateFromDmpIndex(info, result);
                    // Inserting at the marker and then advancing it places the sorted fuzzy items
                    // after the alias item; with marker 2, the alias item goes to 2 and the fuzzy
                    // items start at 3.
                    result.add(mFuzzyMatchDmpIndex,finalItem);
                    mFuzzyMatchDmpIndex++;
                } else {
                    result.add(finalItem);
                }
                // Clearing aliasStr stops a second app with the same title from also matching the
                // alias.
                aliasStr = null;//reset alias app search
            } else {
                index = matchForNormal(sortList, matcher, index, queryPYBean, info, appOriginName, result);
            }
        }

        List<AdapterItem> appItems = getSortedResult(sortList, query);
        if (mFuzzyMatchDmpIndex != -1) {
            result.addAll(mFuzzyMatchDmpIndex,appItems);
            // Clearing the marker means the next search starts with no DMP position set.
            mFuzzyMatchDmpIndex = -1;
        }else {
            result.addAll(appItems);
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("DefaultAppSearchAlgorithm","getFuzzySearchResult result:" +result);
        }
        return result;
    }

}
