/*
 * Holds the search request in the form SearchProxy serializes with Gson; the SerializedName
 * annotations fix the JSON keys and the enum spellings. The converting constructor copies columns,
 * filters, sorters, statistics, group-by, task and snapshot data from a SearchRequest, and fixes
 * the page number at 1 with a capped page size. It also picks the recall strategy and search
 * plugin from the full-search flag and sets the combiner. The no-argument constructor and fluent
 * setters let a caller build one directly. Both constructors start from the default plugin, an
 * empty strategy list and a default combiner with params "__unused__".
 */
package com.oplus.dmp.sdk.search.engine;

import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy;
import com.oplus.dmp.sdk.search.bean.DocCountStatistic;
import com.oplus.dmp.sdk.search.bean.Filter;
import com.oplus.dmp.sdk.search.bean.FullRecallStrategy;
import com.oplus.dmp.sdk.search.bean.RecallStrategy;
import com.oplus.dmp.sdk.search.bean.Sorter;
import com.oplus.dmp.sdk.search.bean.Statistician;
import com.oplus.dmp.sdk.search.bean.v2.Highlighter;

import java.util.ArrayList;
import java.util.List;

public class StandardSearchRequest {

    private static final int MAX_SEARCH_REQUEST_VERSION = 101;
    @SerializedName("index")
    public String mIndex;
    @SerializedName("version")
    public int mApiVersion;
    @SerializedName("columnNames")
    private List<String> mColumnNames;
    @SerializedName("filters")
    private List<Filter> mFilters;
    @SerializedName("sorters")
    private List<Sorter> mSorters;
    @SerializedName("pageNum")
    private int mPageNum;
    @SerializedName("pageSize")
    private int mPageSize;
    @SerializedName("groupBy")
    private String mGroupBy;
    @SerializedName("statistics")
    private List<Statistician> mStatisticians;
    @SerializedName("originQuery")
    private String mOriginQuery;
    @SerializedName("rewriteQuery")
    private String mRewriteQuery;
    @SerializedName("highlighters")
    private List<Highlighter> mHighlighters;
    @SerializedName("recallStrategies")
    private List<RecallStrategy> mRecallStrategies;
    @SerializedName("taskID")
    private String mTaskID;
    @SerializedName("useSnapShot")
    private boolean mUseSnapShot;
    @SerializedName("whiteListStrategy")
    private WhiteListStrategyEnum mWhiteListStrategy;
    @SerializedName("blackListStrategy")
    private BlackListStrategyEnum mBlackListStrategy;
    @SerializedName("searchPlugin")
    private SearchPlugin mSearchPlugin;
    @SerializedName("recallStrategyCombiner")
    private RecallStrategyCombiner mRecallStrategyCombiner;


    /**
     * The defaults are set first and then overwritten below, so a full search ends up with the
     * full-search plugin and the union combiner.
     */
    public StandardSearchRequest(SearchRequest request, String indexName, int apiVersion) {
        this.mSearchPlugin = SearchPlugin.DEFAULT_SEARCH_PLUGIN;
        this.mRecallStrategies = new ArrayList<>();
        this.mRecallStrategyCombiner = new RecallStrategyCombiner(
                RecallStrategyCombinerEnum.DEFAULT_COMBINER,
                "__unused__");
        this.mApiVersion = apiVersion;
        this.mIndex = indexName;
        this.mColumnNames = request.mColumnNames;
        this.mOriginQuery = "standard request";
        this.mFilters = request.mFilters;
        this.mSorters = request.mSorters;
        this.mTaskID = request.mTaskID;
        this.mGroupBy = request.mGroupBy;
        this.mUseSnapShot = request.mUseSnapShot;
        this.mPageNum = 1;
        // The page size is the limit capped at 200000: a limit of 500 gives 500, and 300000 gives
        // 200000. A negative limit passes through unchanged.
        this.mPageSize = Math.min(200000, request.mLimit);
        this.mSearchPlugin = SearchPlugin.DEFAULT_SEARCH_PLUGIN;

        RecallStrategy recallStrategy;
        // Exactly one strategy is added. A full search ignores mExpr entirely. Otherwise the
        // expression is wrapped in a DefaultRecallStrategy.
        if (request.mIsFullSearch) {
            recallStrategy = new FullRecallStrategy();
            this.mSearchPlugin = SearchPlugin.FULL_SEARCH_PLUGIN;
        } else {
            recallStrategy = new DefaultRecallStrategy(request.mExpr);
        }

        mRecallStrategies.add(recallStrategy);
        // This replaces the default combiner set at the top, with "union" as its parameter.
        this.mRecallStrategyCombiner = new RecallStrategyCombiner(
                RecallStrategyCombinerEnum.KEEP_HIGH_PRIORITY_COMBINER,
                "union");

        // The builder always supplies a non-null list, so the loop is safe from a null list. The
        // index name is written into each DocCountStatistic object itself, so the same objects
        // held by the SearchRequest change too.
        List<Statistician> rawStatisticians = request.mStatisticians;
        for (Statistician statistician : rawStatisticians) {
            if (statistician instanceof DocCountStatistic) {
                ((DocCountStatistic) statistician).setParam(this.mIndex);
            }
        }
        // The same list instance as the SearchRequest's is kept, not a copy.
        this.mStatisticians = request.mStatisticians;
    }

    /**
     * Fields other than these three keep Java defaults until a setter runs. The index and API
     * version are public and are set directly.
     */
    public StandardSearchRequest() {
        this.mSearchPlugin = SearchPlugin.DEFAULT_SEARCH_PLUGIN;
        this.mRecallStrategies = new ArrayList<>();
        this.mRecallStrategyCombiner = new RecallStrategyCombiner(
                RecallStrategyCombinerEnum.DEFAULT_COMBINER,
                "__unused__");
    }

    public List<String> getColumnNames() {
        return mColumnNames;
    }

    public StandardSearchRequest setColumnNames(List<String> columnNames) {
        this.mColumnNames = columnNames;
        return this;
    }

    public List<Filter> getFilters() {
        return mFilters;
    }

    public StandardSearchRequest setFilters(List<Filter> filters) {
        this.mFilters = filters;
        return this;
    }

    public List<Highlighter> getHighlighters() {
        return mHighlighters;
    }

    public StandardSearchRequest setHighlighters(List<Highlighter> highlighter) {
        this.mHighlighters = highlighter;
        return this;
    }

    public StandardSearchRequest setOriginQuery(String originQuery) {
        this.mOriginQuery = originQuery;
        return this;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public StandardSearchRequest setPageNum(int pageNum) {
        this.mPageNum = pageNum;
        return this;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public StandardSearchRequest setPageSize(int pageSize) {
        this.mPageSize = pageSize;
        return this;
    }

    public List<RecallStrategy> getRecallStrategies() {
        return mRecallStrategies;
    }

    /**
     * Replaces the whole list, dropping any strategy added before.
     */
    public StandardSearchRequest setRecallStrategies(List<RecallStrategy> recallStrategies) {
        this.mRecallStrategies = recallStrategies;
        return this;
    }

    /**
     * Each call builds a new combiner object and drops the previous one.
     */
    public StandardSearchRequest setRecallStrategyCombiner(RecallStrategyCombinerEnum name, String params) {
        mRecallStrategyCombiner = new RecallStrategyCombiner(name, params);
        return this;
    }


    public List<Sorter> getSorters() {
        return mSorters;
    }

    public StandardSearchRequest setSorters(List<Sorter> sorters) {
        this.mSorters = sorters;
        return this;
    }

    public List<Statistician> getStatisticians() {
        return mStatisticians;
    }

    public StandardSearchRequest setStatisticians(List<Statistician> statistician) {
        this.mStatisticians = statistician;
        return this;
    }

    public String getTaskID() {
        return mTaskID;
    }

    public StandardSearchRequest setTaskID(String taskID) {
        this.mTaskID = taskID;
        return this;
    }

    public boolean isUseSnapShot() {
        return mUseSnapShot;
    }

    public StandardSearchRequest setUseSnapShot(boolean useSnapShot) {
        this.mUseSnapShot = useSnapShot;
        return this;
    }

    /**
     * The JSON carries each constant as its SerializedName string, not its Java name.
     */
    public enum RecallStrategyCombinerEnum {
        @SerializedName("DefaultCombiner")
        DEFAULT_COMBINER,
        @SerializedName("KeepHighPriorityCombiner")
        KEEP_HIGH_PRIORITY_COMBINER,
        @SerializedName("SettingsCombiner")
        SETTINGS_COMBINER,
    }

    public enum BlackListStrategyEnum {
        @SerializedName("UseForFilter")
        USE_FOR_FILTER,
        @SerializedName("FullBlock")
        FULL_BLOCK,
        @SerializedName("UseForScore")
        USE_FOR_SCORE,
    }

    public enum WhiteListStrategyEnum {
        @SerializedName("OnlyUseWhiteList")
        ONLY_USE_WHITELIST,
        @SerializedName("ForceWhiteListFirst")
        FORCE_WHITELIST_FIRST,
        @SerializedName("UseForScore")
        USE_FOR_SCORE,
    }

    /**
     * Serialized as an object with "name" and "params" keys; the params string is given to the
     * combiner named by "name".
     */
    public static class RecallStrategyCombiner {
        @SerializedName("name")
        public RecallStrategyCombinerEnum name;
        @SerializedName("params")
        public String params;

        public RecallStrategyCombiner(RecallStrategyCombinerEnum name, String params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * The converting constructor picks FULL_SEARCH_PLUGIN for full-search requests and
     * DEFAULT_SEARCH_PLUGIN otherwise.
     */
    public enum SearchPlugin {
        @SerializedName("DefaultSearchPlugin")
        DEFAULT_SEARCH_PLUGIN,
        @SerializedName("FullSearchPlugin")
        FULL_SEARCH_PLUGIN,
    }
}
