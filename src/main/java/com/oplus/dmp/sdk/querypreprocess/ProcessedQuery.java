/*
 * Holds a rewritten search query, an int code for how it was produced and an optional map of extra
 * info. The codes are the constants below, and the ResultType annotation limits which ints may be
 * passed.
 */
package com.oplus.dmp.sdk.querypreprocess;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * 加工后的query, info为相关信息
 */
public class ProcessedQuery {
    /**
     * NOT_RESULT (0) is the code that the one-argument constructor sets.
     */
    public static final int NOT_RESULT = 0;
    public static final int NORMALIZE = 1;
    public static final int ERROR_CORRECT = 2;
    public static final int SYNONYM = 3;
    public static final int BLACK_LIST = 4;
    /**
     * The fields are public and also have setters, so they can be changed either way.
     */
    public String rewrittenQuery;
    public int resultType;
    public Map<String, String> info;

    public ProcessedQuery(String rewrittenQuery) {
        this.rewrittenQuery = rewrittenQuery;
        this.resultType = NOT_RESULT;
    }

    public ProcessedQuery(String rewrittenQuery, @ResultType int resultType) {
        this.rewrittenQuery = rewrittenQuery;
        this.resultType = resultType;
    }

    /**
     * Only this constructor or setInfo sets info; the other constructors leave it null.
     */
    public ProcessedQuery(String rewrittenQuery, @ResultType int resultType, Map<String, String> info) {
        this.rewrittenQuery = rewrittenQuery;
        this.resultType = resultType;
        this.info = info;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public String getRewrittenQuery() {
        return rewrittenQuery;
    }

    @ResultType
    public int getType() {
        return resultType;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    public void setRewrittenQuery(String rewrittenQuery) {
        this.rewrittenQuery = rewrittenQuery;
    }

    public void setType(@ResultType int type) {
        this.resultType = type;
    }

    @Override
    public String toString() {
        // Prints only the query and its numeric code, for example [foo, 2] for an error-corrected
        // query; info is left out.
        return "[" + rewrittenQuery + ", " + resultType + "]";
    }

    /**
     * With SOURCE retention the annotation guides lint checks only and is gone at run time, so any
     * int can still be passed.
     */
    @IntDef(value = {
            SYNONYM,
            ERROR_CORRECT,
            NORMALIZE,
            NOT_RESULT,
            BLACK_LIST
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {
    }

}
