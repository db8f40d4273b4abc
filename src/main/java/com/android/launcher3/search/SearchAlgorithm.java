package com.android.launcher3.search;

/** An interface for handling search: runs a query and delivers its results to the callback. */
public interface SearchAlgorithm<T> {

    /** Searches the query; the results reach the callback (possibly later). */
    void doSearch(String query, SearchCallback<T> callback);

    /** Cancels the running search; with interruptActiveRequests it stops work in progress. */
    void cancel(boolean interruptActiveRequests);

    /** Frees what the search holds. */
    default void destroy() {
    }
}
