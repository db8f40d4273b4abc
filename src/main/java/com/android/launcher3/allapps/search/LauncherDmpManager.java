/*
 * Wraps a search SDK client to find installed apps by name for the launcher search list.
 * getInstance hands out one lazily created instance, and doInit(Context) stores the application
 * context, checks that DMP_PKG is installed, then runs the private doInit on a pool thread to
 * obtain the search proxy, analyzer and index proxy. getDmpLauncherSearchResult builds a request
 * with buildRequest, runs it, and turns cursor rows into DmpItemInfo pairs with highlighted
 * substrings from getHighlightContent. buildRequest rewrites mRecallStrategyList and the strategy
 * fields on every query, and the result loop reads them to flag fuzzy matches, so the two calls
 * share that state. isDmpSearchEnable decides whether the search may be used, and reset destroys
 * the SDK and runs initialization again.
 */
package com.android.launcher3.allapps.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.PackageUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.thread.Executors;
import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.InitConfig;
import com.oplus.dmp.sdk.SearchManager;
import com.oplus.dmp.sdk.analyzer.IAnalyzer;
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedTerm;
import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.exception.ParseException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.ByteUtils;
import com.oplus.dmp.sdk.index.IndexProxyV4;
import com.oplus.dmp.sdk.index.IndexState;
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy;
import com.oplus.dmp.sdk.search.bean.RecallStrategy;
import com.oplus.dmp.sdk.search.bean.RecallStrategyScoreSorter;
import com.oplus.dmp.sdk.search.bean.RecallTypeGroupSorter;
import com.oplus.dmp.sdk.search.bean.RecallTypeSorter;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.SearchTerm;
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategy;
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategyParam;
import com.oplus.dmp.sdk.search.bean.v2.LocalAppHighlighter;
import com.oplus.dmp.sdk.search.engine.CustomCursor;
import com.oplus.dmp.sdk.search.engine.SearchProxyV4;
import com.oplus.dmp.sdk.search.engine.StandardSearchRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherDmpManager {
    private static final String APP_NAME_SEARCH = "app_name_search";
    private static final String COLUMN_ACTION_NAME = "action_name";
    private static final String COLUMN_ACTIVITY_NAME = "activity_name";
    private static final String COLUMN_APP_NAME = "app_name";
    private static final String COLUMN_APP_NAME_INITIALS_INDEX = "app_name_initials_index";
    private static final String COLUMN_CN_SIMPLIFIED_APP_NAME = "cn_simplified_app_name";
    private static final String COLUMN_DEFAULT_INDEX = "default_index";
    private static final String COLUMN_DEFAULT_SEARCH = "default_search";
    private static final String COLUMN_ENGLISH_INDEX = "english_index";
    private static final String COLUMN_ENG_INITIALS_INDEX = "eng_initials_index";
    private static final String COLUMN_HIGHLIGHT = "highlight";
    private static final String COLUMN_OTHER_NAME_INDEX = "other_name_index";
    private static final String COLUMN_PKG_NAME = "pkg_name";
    private static final String COLUMN_RECALL_TYPE = "recallType";
    private static final String COLUMN_SYNONYMS_APP_NAME_INDEX = "synonyms_app_name_index";
    private static final String COLUMN_WHOLE_PINYIN_TAG_INDEX = "whole_pinyin_tag_index";
    private static final String COLUMN_ZH_HK_INDEX = "zh_hk_index";
    private static final String COLUMN_ZH_TW_INDEX = "zh_tw_index";
    private static final String DMP_KEY_SETTINGS = "localApp";
    public static final String DMP_PKG = "com.oplus.dmp";
    private static final String TAG = "LauncherDmpManager";
    private static final int PAGE_NUM = 1;
    /**
     * Only page 1 is ever requested, so at most 2000 matching rows are read for one query and any
     * further hits are dropped.
     */
    private static final int PAGE_SIZE = 2000;
    private static final String OTHER_NAME_SEARCH = "other_name_search";
    /**
     * volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile LauncherDmpManager sInstance;
    /**
     * Set by doInit(Context) even when initialization is already done; getDmpLauncherSearchResult
     * treats null as "never initialized".
     */
    private Context mAappContext;
    private IAnalyzer mAnalyzer;
    private SubstringMatchRecallStrategy mAppNameFullMatchStrategy;
    private SubstringMatchRecallStrategy mAppNamePrefixMatchStrategy;
    private SubstringMatchRecallStrategy mAppNameRecallStrategy;
    private SubstringMatchRecallStrategy mAppNameSuffixMatchStrategy;
    private SubstringMatchRecallStrategy mAppOtherNameFullMatchStrategy;
    private SubstringMatchRecallStrategy mAppOtherNameRecallStrategy;
    private SubstringMatchRecallStrategy mAppOtherPrefixMatchStrategy;
    private SubstringMatchRecallStrategy mAppOtherSuffixMatchStrategy;
    private IndexProxyV4 mIndexProxyV4;
    private SubstringMatchRecallStrategy mInitialsEngRecallStrategy;
    private volatile boolean mIsDMPInstalled;
    /**
     * Set to true before the background setup starts and cleared only by reset or when that setup
     * throws, so later doInit(Context) calls return early while it is true.
     */
    private volatile boolean mIsInited;
    private SubstringMatchRecallStrategy mOtherRecallStrategy;
    /**
     * Replaced on every buildRequest call; getDmpLauncherSearchResult looks up the position of
     * mOtherRecallStrategy in it to split exact from fuzzy hits.
     */
    private List<RecallStrategy> mRecallStrategyList;
    private SearchProxyV4 mSearchProxyV4;
    private SubstringMatchRecallStrategy mSynonymsAppNameRecallStrategy;

    /**
     * Runs on a pool thread. The logger and global context are set up before SearchManager is
     * initialized, and the client is fetched for key "localApp" from DMP_PKG. When the client is
     * null the proxies and analyzer stay null, so a later search throws inside
     * getDmpLauncherSearchResult and its catch returns null.
     */
    private void doInit() {
        try {
            Logger.init(true);
            GlobalContext.setContext(this.mAappContext);
            SearchManager.getInstance().init(this.mAappContext, new InitConfig(new int[]{4}));
            SearchClient client = SearchManager.getInstance().getClient(DMP_KEY_SETTINGS, DMP_PKG);
            if (client == null) {
                LogUtils.i(TAG, "doInit, SearchClient is null!");
                return;
            }
            // A proxy of another type makes these casts throw; the catch below then clears
            // mIsInited so the next doInit(Context) can retry.
            this.mSearchProxyV4 = (SearchProxyV4) client.getSearchProxy();
            this.mAnalyzer = SearchManager.getInstance().getAnalyzer();
            this.mIndexProxyV4 = (IndexProxyV4) client.getIndexProxy();
            // The state is only logged here; isDmpSearchEnable reads it again on each call.
            IndexState indexState = this.mIndexProxyV4.getState();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "doInit, state " + indexState + " mAnalyzer=" + this.mAnalyzer);
            }
        } catch (Exception e) {
            this.mIsInited = false;
            LogUtils.e(TAG, "doInit error " + e);
        }
    }

    /**
     * Expects JSON with optional "app_name" and "other_name_index" objects, each holding "content"
     * and "position". The other-name entry wins when both are usable, and null comes back when
     * neither has both strings non-empty. Malformed JSON throws, which makes the caller drop the
     * whole result list. Example: {"app_name":{"content":"Camera","position":"0 3"}} gives
     * ["Cam"].
     */
    private List<String> getHighlightContent(String highlight) throws JSONException {
        JSONObject json = new JSONObject(highlight);
        JSONObject appNameObject = json.optJSONObject("app_name");
        JSONObject otherNameObject = json.optJSONObject("other_name_index");
        String appNameContent = appNameObject != null ? appNameObject.optString("content") : "";
        String otherNameContent = otherNameObject != null ? otherNameObject.optString("content") : "";
        String appNamePosition = appNameObject != null ? appNameObject.optString("position") : "";
        String otherNamePosition = otherNameObject != null ? otherNameObject.optString("position") : "";
        if (!TextUtils.isEmpty(otherNamePosition) && !TextUtils.isEmpty(otherNameContent)) {
            return getHighlightList(otherNamePosition, otherNameContent);
        }
        if (!TextUtils.isEmpty(appNamePosition) && !TextUtils.isEmpty(appNameContent)) {
            return getHighlightList(appNamePosition, appNameContent);
        }
        return null;
    }

    // positions holds space-separated start/end pairs into content
    private List<String> getHighlightList(String positions, String content) {
        ArrayList<String> highlights = new ArrayList<>();
        String[] bounds = positions.split(" ");
        int i = 0;
        // Positions are read as substring start (inclusive) and end (exclusive). An odd token
        // count, a non-numeric token or an index outside content throws to the caller. Example: "0
        // 2 4 6" over "WeChat Pay" gives ["We", "at"].
        while (i < bounds.length) {
            highlights.add(content.substring(Integer.parseInt(bounds[i]), Integer.parseInt(bounds[i + 1])));
            i += 2;
        }
        return highlights;
    }

    public static LauncherDmpManager getInstance() {
        if (sInstance == null) {
            synchronized (LauncherDmpManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherDmpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The listed columns are joined with OR, so a row is recalled when any one of them matches the
     * keyword under the given pattern.
     */
    private SubstringMatchRecallStrategy getMatchStrategy(String keyword, SearchTerm.MatchPattern mMathPattern, String... query) {
        return new SubstringMatchRecallStrategy(new SubstringMatchRecallStrategyParam(keyword, mMathPattern, SubstringMatchRecallStrategyParam.FieldRelation.OR, false, query));
    }

    /**
     * Same as getMatchStrategy but always with the SUBSTRING pattern.
     */
    private SubstringMatchRecallStrategy getSubMatchStrategy(String keyword, String... columnName) {
        return new SubstringMatchRecallStrategy(new SubstringMatchRecallStrategyParam(keyword, SearchTerm.MatchPattern.SUBSTRING, SubstringMatchRecallStrategyParam.FieldRelation.OR, false, columnName));
    }

    /**
     * Compares only the language code, so any English region, such as en_GB or en_US, counts.
     */
    private boolean isEnglish() {
        return "en".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    /**
     * True only when the package is installed, SearchListUtils.canUseByTemperature allows it, the
     * service is available and the index state is OK. Any SDK exception yields false. The index
     * proxy is copied to a local so that the null check and getState use the same reference.
     */
    public boolean isDmpSearchEnable() {
        boolean canUseByTemperature = SearchListUtils.canUseByTemperature();
        boolean isInstalled = this.mIsDMPInstalled;
        if (isInstalled && canUseByTemperature) {
            try {
                boolean isServiceAvailable = SearchManager.getInstance().isServiceAvailable();
                IndexProxyV4 indexProxyV4 = this.mIndexProxyV4;
                boolean isIndexOk = indexProxyV4 != null && indexProxyV4.getState() == IndexState.INDEX_STATE_OK;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "isDmpSearchEnable isServiceAvailable:" + isServiceAvailable + " isDmpSearchEnable isIndexProxyV2StateOk:" + isIndexOk);
                }
                return isServiceAvailable && isIndexOk;
            } catch (Exception e) {
                LogUtils.e(TAG, "isDmpSearchEnable error " + e);
                return false;
            }
        } else {
            LogUtils.i(TAG, "isDmpSearchEnable DMP not support, installed " + this.mIsDMPInstalled + " canUse " + canUseByTemperature);
            return false;
        }
    }

    /**
     * Clearing mIsInited first stops doInit(Context) from returning early. Setup then runs again
     * in the background, and the install check is repeated.
     */
    public void reset(Context context) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "dmp reset");
        }
        SearchManager.getInstance().destroy();
        this.mIsInited = false;
        doInit(context);
    }

    /**
     * Runs the query on the caller's thread. It returns null for a missing context, an empty
     * query, a null cursor or any exception, and otherwise a list that may be empty. Rows with
     * neither an action name nor an activity name are skipped.
     */
    public List<Pair<DmpItemInfo, List<String>>> getDmpLauncherSearchResult(String query) {
        // A non-null context only shows that doInit(Context) was called, not that the background
        // setup has finished.
        if (this.mAappContext == null || TextUtils.isEmpty(query)) {
            LogUtils.i(TAG, "getDmpSettingSearchResult failed, dmp unavailable");
            return null;
        }
        CustomCursor cursor = null;
        try {
            // buildRequest has to run before the strategy index below is read, because it rebuilds
            // mRecallStrategyList and mOtherRecallStrategy.
            cursor = this.mSearchProxyV4.search(buildRequest(query));
            if (cursor == null) {
                LogUtils.i(TAG, "cursor is null");
                return null;
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "size = " + cursor.getCount() + " cursor=" + cursor);
            }
            ArrayList<Pair<DmpItemInfo, List<String>>> results = new ArrayList<>();
            int pkgNameColumn = cursor.getColumnIndex(COLUMN_PKG_NAME);
            int actionNameColumn = cursor.getColumnIndex(COLUMN_ACTION_NAME);
            int appNameColumn = cursor.getColumnIndex("app_name");
            int otherNameIndexColumn = cursor.getColumnIndex(COLUMN_OTHER_NAME_INDEX);
            int activityNameColumn = cursor.getColumnIndex(COLUMN_ACTIVITY_NAME);
            int highlightColumn = cursor.getColumnIndex(COLUMN_HIGHLIGHT);
            int recallTypeColumn = cursor.getColumnIndex(COLUMN_RECALL_TYPE);
            // buildRequest adds mOtherRecallStrategy as the tenth entry, so this is normally 9.
            int otherStrategyIndex = (mRecallStrategyList == null || mOtherRecallStrategy == null) ? -1 : mRecallStrategyList.indexOf(mOtherRecallStrategy);
            while (cursor.moveToNext()) {
                String columnPkgName = cursor.getString(pkgNameColumn);
                String columnActionName = cursor.getString(actionNameColumn);
                String columnAppName = cursor.getString(appNameColumn);
                String columnOtherNameIndex = cursor.getString(otherNameIndexColumn);
                String columnActivityName = cursor.getString(activityNameColumn);
                String columnHighlight = cursor.getString(highlightColumn);
                // An empty array makes recallTypes[0] throw, which the catch turns into a null
                // result for the whole query.
                int[] recallTypes = ByteUtils.toIntArray(cursor.getBlob(recallTypeColumn));
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, " columnAppName=" + columnAppName + " packageName=" + columnPkgName + " columnHighlight=" + columnHighlight + " columnActionName=" + columnActionName + " columnOtherNameIndex= " + columnOtherNameIndex + " recallTypes=" + Arrays.toString(recallTypes));
                }
                if (!TextUtils.isEmpty(columnActionName) || !TextUtils.isEmpty(columnActivityName)) {
                    // hits from the other-name strategy onwards count as fuzzy matches
                    boolean isFuzzyMatch = false;
                    // With otherStrategyIndex at -1, every row counts as fuzzy.
                    if (recallTypes[0] >= otherStrategyIndex) {
                        isFuzzyMatch = true;
                    }
                    // With otherStrategyIndex at 9, a first recall type of 4 (app-name substring)
                    // is not fuzzy and 10 (initials) is fuzzy. The highlight list may be null.
                    results.add(new Pair<>(new DmpItemInfo(columnPkgName, columnActivityName, isFuzzyMatch), getHighlightContent(columnHighlight)));
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "pkgResults list:" + results);
            }
            return results;
        } catch (Exception e) {
            LogUtils.e(TAG, "getDmpLauncherSearchResult failed  " + e);
            return null;
        } finally {
            // Closes the cursor on every path after the search returns one, including the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null context is ignored. The flag is set before the install check, so when the package is
     * missing, later calls return early until reset clears the flag. The SDK fields are filled in
     * later on a pool thread.
     */
    public void doInit(Context context) {
        if (context == null) {
            return;
        }
        this.mAappContext = context.getApplicationContext();
        if (this.mIsInited) {
            LogUtils.i(TAG, "isInited true");
            return;
        }
        this.mIsInited = true;
        this.mIsDMPInstalled = PackageUtils.isPackageInstalled(context, DMP_PKG);
        if (!mIsDMPInstalled) {
            LogUtils.i(TAG, "no need to execute doInit");
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(() -> doInit());
    }

    private StandardSearchRequest buildRequest(String query) {
        List<String> terms = new ArrayList<>();
        StandardSearchRequest standardSearchRequest = new StandardSearchRequest();
        standardSearchRequest.setOriginQuery(query);
        try {
            // A null analyzer throws here; a ParseException is rethrown unchecked, and
            // getDmpLauncherSearchResult's catch turns either case into a null result.
            for (AnalyzedTerm term : this.mAnalyzer.analyze(query).getOriginalQueryAnalyzeResult().getAnalyzedTerms()) {
                terms.add(term.getWord());
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "terms = " + terms);
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        SearchExpr.Builder builder = new SearchExpr.Builder();
        Iterator<String> it = terms.iterator();
        while (it.hasNext()) {
            String word = it.next();
            // For the default CN build or an English locale, each term is searched in both the
            // app-name and other-name search fields; otherwise it is searched only in
            // default_search.
            if (AppFeatureUtils.INSTANCE.isDefaultCNVersion() || isEnglish()) {
                // single characters of a multi-term query are only searched when their letter type is 2
                if (terms.size() <= 1 || word.length() != 1 || AppNameComparator.getLetterType(word.charAt(0)) == 2) {
                    // Example: a one-term query "q" is always searched, while in a two-term query
                    // a one-character term is kept only when getLetterType returns 2.
                    builder.orHave(new SearchTerm(word, APP_NAME_SEARCH));
                    builder.orHave(new SearchTerm(word, OTHER_NAME_SEARCH));
                }
            } else {
                builder.orHave(new SearchTerm(word, COLUMN_DEFAULT_SEARCH));
            }
        }
        // When every term was filtered out or the analyzer returned none, an empty-string term on
        // default_search keeps the default strategy from having an empty expression.
        if (builder.isExprEmpty()) {
            builder.orHave(new SearchTerm("", COLUMN_DEFAULT_SEARCH));
        }
        DefaultRecallStrategy defaultRecallStrategy = new DefaultRecallStrategy(builder.build());
        // The same list object serves as a sorter group and as the map key below, so the score
        // sorter is bound to exactly this group.
        List<RecallStrategy> mine = List.of(defaultRecallStrategy);
        mRecallStrategyList = new ArrayList<>();
        mAppNameFullMatchStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.TOTAL_HIT, "app_name");
        mAppOtherNameFullMatchStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.TOTAL_HIT, COLUMN_OTHER_NAME_INDEX);
        mAppNamePrefixMatchStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.PREFIX, "app_name");
        mAppOtherPrefixMatchStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.PREFIX, COLUMN_OTHER_NAME_INDEX);
        mAppNameRecallStrategy = getSubMatchStrategy(query, "app_name");
        mAppOtherNameRecallStrategy = getSubMatchStrategy(query, COLUMN_OTHER_NAME_INDEX);
        // Because this is a substring match on ";" plus the query, a hit needs a semicolon
        // directly before the query text in the synonyms column.
        mSynonymsAppNameRecallStrategy = getSubMatchStrategy(";" + query, COLUMN_SYNONYMS_APP_NAME_INDEX);
        mAppNameSuffixMatchStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.SUFFIX, "app_name");
        mAppOtherSuffixMatchStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.SUFFIX, COLUMN_OTHER_NAME_INDEX);
        // The CN build searches default_index and eng_initials_index; other builds search the
        // simplified-Chinese name column and app_name_initials_index instead.
        if (AppFeatureUtils.INSTANCE.isDefaultCNVersion()) {
            mOtherRecallStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.PREFIX, COLUMN_DEFAULT_INDEX, COLUMN_ENGLISH_INDEX, COLUMN_ZH_HK_INDEX, COLUMN_ZH_TW_INDEX);
            mInitialsEngRecallStrategy = getSubMatchStrategy(query, COLUMN_ENG_INITIALS_INDEX);
        } else {
            mOtherRecallStrategy = getMatchStrategy(query, SearchTerm.MatchPattern.PREFIX, COLUMN_CN_SIMPLIFIED_APP_NAME, COLUMN_ENGLISH_INDEX, COLUMN_ZH_HK_INDEX, COLUMN_ZH_TW_INDEX);
            mInitialsEngRecallStrategy = getSubMatchStrategy(query, COLUMN_APP_NAME_INITIALS_INDEX);
        }
        // The order goes from full match to prefix, substring, suffix, default, other, initials
        // and synonyms. The fuzzy cutoff in getDmpLauncherSearchResult is the position of
        // mOtherRecallStrategy here, so reordering changes which hits count as fuzzy.
        mRecallStrategyList.add(mAppNameFullMatchStrategy);
        mRecallStrategyList.add(mAppOtherNameFullMatchStrategy);
        mRecallStrategyList.add(mAppNamePrefixMatchStrategy);
        mRecallStrategyList.add(mAppOtherPrefixMatchStrategy);
        mRecallStrategyList.add(mAppNameRecallStrategy);
        mRecallStrategyList.add(mAppOtherNameRecallStrategy);
        mRecallStrategyList.add(mAppNameSuffixMatchStrategy);
        mRecallStrategyList.add(mAppOtherSuffixMatchStrategy);
        mRecallStrategyList.add(defaultRecallStrategy);
        mRecallStrategyList.add(mOtherRecallStrategy);
        mRecallStrategyList.add(mInitialsEngRecallStrategy);
        mRecallStrategyList.add(mSynonymsAppNameRecallStrategy);
        standardSearchRequest.setRecallStrategies(mRecallStrategyList);
        // The group sorter receives twelve groups in the same order as the strategy list, one
        // strategy each, except that the default group is the mine list. The map gives a
        // score-based sorter only to that default group.
        standardSearchRequest.setSorters(List.of(new RecallTypeGroupSorter(new RecallTypeSorter(mRecallStrategyList, List.of(List.of(mAppNameFullMatchStrategy), List.of(mAppOtherNameFullMatchStrategy), List.of(mAppNamePrefixMatchStrategy), List.of(mAppOtherPrefixMatchStrategy), List.of(mAppNameRecallStrategy), List.of(mAppOtherNameRecallStrategy), List.of(mAppNameSuffixMatchStrategy), List.of(mAppOtherSuffixMatchStrategy), mine, List.of(mOtherRecallStrategy), List.of(mInitialsEngRecallStrategy), List.of(mSynonymsAppNameRecallStrategy))), mRecallStrategyList, Map.of(mine, new RecallStrategyScoreSorter(defaultRecallStrategy, mRecallStrategyList)))));
        standardSearchRequest.setColumnNames(List.of(COLUMN_PKG_NAME, COLUMN_ACTION_NAME, "app_name", COLUMN_ACTIVITY_NAME, COLUMN_OTHER_NAME_INDEX, COLUMN_WHOLE_PINYIN_TAG_INDEX, COLUMN_RECALL_TYPE));
        // Highlights come from the app_name and other_name_index columns, the two keys that
        // getHighlightContent reads.
        standardSearchRequest.setHighlighters(List.of(new LocalAppHighlighter("app_name"), new LocalAppHighlighter(COLUMN_OTHER_NAME_INDEX)));
        standardSearchRequest.setPageNum(1);
        standardSearchRequest.setPageSize(PAGE_SIZE);
        return standardSearchRequest;
    }

    /**
     * Private, so instances come only from getInstance; all SDK fields stay null until the
     * background setup fills them.
     */
    private LauncherDmpManager() {
    }
}
