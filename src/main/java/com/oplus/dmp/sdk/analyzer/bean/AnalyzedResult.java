/*
 * Holds the result of analyzing a query: an original and a rewritten AnalyzedQuery. Each one pairs
 * the query text with its ordered terms and its detected time entities. Both slots are plain
 * mutable fields that can be set through a constructor or a setter, and a slot never set stays
 * null.
 */
package com.oplus.dmp.sdk.analyzer.bean;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeEntity;

import java.util.List;

public class AnalyzedResult {
    private AnalyzedQuery originalAnalyzedQuery;
    private AnalyzedQuery rewriteAnalyzedQuery;

    public AnalyzedResult() {}

    public AnalyzedQuery getOriginalQueryAnalyzeResult() {
        return originalAnalyzedQuery;
    }

    /**
     * Returns null unless a rewrite was set; DefaultAnalyzer sets only the original.
     */
    public AnalyzedQuery getRewriteQueryAnalyzeResult() {
        return rewriteAnalyzedQuery;
    }

    public void setOriginalQueryAnalyzeResult(AnalyzedQuery analyzedQuery) {
        originalAnalyzedQuery = analyzedQuery;
    }

    public void setRewriteQueryAnalyzeResult(AnalyzedQuery analyzedQuery) {
        rewriteAnalyzedQuery = analyzedQuery;
    }

    public AnalyzedResult(AnalyzedQuery originalAnalyzedQuery, AnalyzedQuery rewriteAnalyzedQuery) {
        this.originalAnalyzedQuery = originalAnalyzedQuery;
        this.rewriteAnalyzedQuery = rewriteAnalyzedQuery;
    }

    /**
     * One analyzed query. The lists are stored by reference, so later changes to them by the
     * caller show up here.
     */
    public static class AnalyzedQuery {
        private String query;
        private List<AnalyzedTerm> analyzedTerms;
        private List<TimeEntity> timeNerInfos;

        public AnalyzedQuery() {}

        public List<AnalyzedTerm> getAnalyzedTerms() {
            return analyzedTerms;
        }

        public String getQuery() {
            return query;
        }

        public List<TimeEntity> getTimeNerInfos() {
            return timeNerInfos;
        }

        public void setAnalyzedTerms(List<AnalyzedTerm> analyzedTerms) {
            this.analyzedTerms = analyzedTerms;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public void setTimeNerInfos(List<TimeEntity> timeNerInfos) {
            this.timeNerInfos = timeNerInfos;
        }

        public AnalyzedQuery(String query,
                             List<AnalyzedTerm> analyzedTerms,
                             List<TimeEntity> timeNerInfos) {
            this.query = query;
            this.analyzedTerms = analyzedTerms;
            this.timeNerInfos = timeNerInfos;
        }
    }
}
