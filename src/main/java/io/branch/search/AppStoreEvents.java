package io.branch.search;

/**
 * Callback for the result of an app store search.
 */
public interface AppStoreEvents {

    /**
     * Called when an app store search completes.
     *
     * @param results the result set.
     * @param error the error.
     */
    void onAppStoreSearchComplete(BranchAppStoreSearchResult results,
                                  BranchError error);
}
