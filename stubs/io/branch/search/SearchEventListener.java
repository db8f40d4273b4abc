// Stands in for the branch search SDK's event listener (the SDK's core is not in the sources):
// uploads are allowed while the user has opted in to tracking.
package io.branch.search;

public class SearchEventListener {
    private final SearchProvider mBranch;

    public SearchEventListener(SearchProvider branch) {
        mBranch = branch;
    }

    public boolean isUploadAllowed() {
        return mBranch.getTrackingStatus() == BranchConfiguration.BranchTrackingStatus.OPTED_IN;
    }

    /** The app went to the background: nothing of the SDK's core runs then here. */
    public void onBackground() {
    }
}
