/*
 * Describes a search: which columns to return, filters, sorters, statistics, a group-by field, a
 * row limit, and either a search expression or a full-search flag. It can only be made through the
 * nested Builder. The private constructor reads the builder's state through its static accessors
 * and rejects a request that has no expression unless full search is set. The SerializedName keys
 * name the fields in JSON. SearchProxy converts a built request into a StandardSearchRequest
 * before sending it.
 */
package com.oplus.dmp.sdk.search.engine;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.search.bean.CommonTermOperand;
import com.oplus.dmp.sdk.search.bean.Filter;
import com.oplus.dmp.sdk.search.bean.NearOperand;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.SearchTerm;
import com.oplus.dmp.sdk.search.bean.Sorter;
import com.oplus.dmp.sdk.search.bean.Statistician;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
    @SerializedName("columnNames")
    public List<String> mColumnNames;
    @SerializedName("filters")
    public List<Filter> mFilters;
    @SerializedName("sorters")
    public List<Sorter> mSorters;
    @SerializedName("statistics")
    public List<Statistician> mStatisticians;
    @SerializedName("groupBy")
    public String mGroupBy;
    @SerializedName("limit")
    public int mLimit;
    @SerializedName("searchExpr")
    public SearchExpr mExpr;
    @SerializedName("isFullSearch")
    public boolean mIsFullSearch;
    /**
     * These two fields have no SerializedName, so Gson would use the field names. They reach the
     * service by being copied into StandardSearchRequest.
     */
    public String mTaskID;
    public boolean mUseSnapShot;

    /**
     * The check runs before any field is copied, and it throws with code 15.
     */
    private SearchRequest(Builder builder) {
        boolean isFullSearch = Builder.isFullSearch(builder);
        if (!isFullSearch && Builder.getSearchExpr(builder) == null) {
            throw new IllegalArgumentException("searchExpr is empty when not isFullSearch", 15);
        }
        // The builder's lists are assigned by reference, not copied, so later changes to the
        // builder's lists show up in the built request.
        mFilters = Builder.getFilters(builder);
        mSorters = Builder.getSorters(builder);
        mLimit = Builder.getLimit(builder);
        mColumnNames = Builder.getColumnNames(builder);
        mExpr = Builder.getSearchExpr(builder);
        mTaskID = Builder.getTaskID(builder);
        mUseSnapShot = Builder.isUseSnapShot(builder);
        mIsFullSearch = isFullSearch;
        mGroupBy = Builder.getGroupBy(builder);
        mStatisticians = Builder.getStatisticians(builder);
    }

    /**
     * For full search an empty list is returned without touching mExpr, which may be null.
     * Otherwise the list holds each CommonTermOperand's term and each NearOperand's terms in
     * expression order. Unlike the JSON serializer, FullSearchOperand and operators add nothing
     * here.
     */
    public List<SearchTerm> getSearchTermList() {
        ArrayList<SearchTerm> result = new ArrayList<>();
        if (mIsFullSearch) {
            return result;
        }
        for (Object symbol : mExpr.getExpr()) {
            if (symbol instanceof CommonTermOperand) {
                CommonTermOperand commonTermOperand = (CommonTermOperand) symbol;
                result.add(commonTermOperand.getSearchTerm());
            } else if (symbol instanceof NearOperand) {
                NearOperand nearOperand = (NearOperand) symbol;
                result.addAll(nearOperand.getSearchTerms());
            }
        }
        return result;
    }

    /**
     * Defaults are a limit of 200000, no snapshot and not full search. The list fields start
     * empty, not null.
     */
    public static class Builder {
        private final List<Filter> mFilters = new ArrayList<>();
        private final List<Sorter> mSorters = new ArrayList<>();
        private final List<Statistician> mStatisticians = new ArrayList<>();
        private String mGroupBy;
        private SearchExpr mSearchExpr;
        private String mTaskID;
        private List<String> mColumnNames = new ArrayList<>();
        private boolean mUseSnapShot = false;
        private boolean mIsFullSearch = false;
        private int mLimit = 200000;

        /**
         * Starting from a filter turns full search on, so build() needs no expression.
         */
        public Builder(Filter filter) {
            mFilters.add(filter);
            setFullSearch(true);
        }

        /**
         * A null expression makes build() throw unless setFullSearch(true) is called first.
         */
        public Builder(SearchExpr searchExpr) {
            mSearchExpr = searchExpr;
        }

        public Builder() {
            // do nothing
        }

        /**
         * The static accessors return raw List types, which the request's constructor assigns to
         * its typed fields.
         */
        public static List getColumnNames(Builder builder) {
            return builder.mColumnNames;
        }

        public static List getFilters(Builder builder) {
            return builder.mFilters;
        }

        public static String getGroupBy(Builder builder) {
            return builder.mGroupBy;
        }

        public static boolean isFullSearch(Builder builder) {
            return builder.mIsFullSearch;
        }

        public static int getLimit(Builder builder) {
            return builder.mLimit;
        }

        public static SearchExpr getSearchExpr(Builder builder) {
            return builder.mSearchExpr;
        }

        public static List getSorters(Builder builder) {
            return builder.mSorters;
        }

        public static List getStatisticians(Builder builder) {
            return builder.mStatisticians;
        }

        public static String getTaskID(Builder builder) {
            return builder.mTaskID;
        }

        public static boolean isUseSnapShot(Builder builder) {
            return builder.mUseSnapShot;
        }

        /**
         * Replaces the current column list rather than adding to it.
         */
        public Builder addColumnNames(List<String> columnNames) {
            mColumnNames = columnNames;
            return this;
        }

        public Builder addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        /**
         * Only one group-by field is kept, and each call overwrites the last one.
         */
        public Builder addGroupBy(String field) {
            mGroupBy = field;
            return this;
        }

        /**
         * StandardSearchRequest later caps this value at 200000 when it sets the page size.
         */
        public Builder addLimit(int limit) {
            this.mLimit = limit;
            return this;
        }

        public Builder addSorter(Sorter sorter) {
            mSorters.add(sorter);
            return this;
        }

        public Builder addSorters(List<Sorter> sorters) {
            mSorters.addAll(sorters);
            return this;
        }

        public Builder addStatistic(Statistician statistician) {
            mStatisticians.add(statistician);
            return this;
        }

        /**
         * A null or empty id throws with code 16. A valid id also turns snapshot use on, and no
         * other builder method sets that flag.
         */
        public Builder addTaskID(String taskID) {
            if (TextUtils.isEmpty(taskID)) {
                throw new IllegalArgumentException("task id should not be empty or null!", 16);
            }
            mTaskID = taskID;
            mUseSnapShot = true;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(this);
        }

        /**
         * Calling setFullSearch(false) after the filter constructor means build() then requires an
         * expression.
         */
        public Builder setFullSearch(boolean isFullSearch) {
            mIsFullSearch = isFullSearch;
            return this;
        }

        public Builder setSearchExpr(SearchExpr expr) {
            mSearchExpr = expr;
            return this;
        }
    }
}
