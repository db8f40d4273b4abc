// Stands in for the branch search SDK's configuration (the SDK's core is not in the sources).
package io.branch.search;

public class BranchConfiguration {
    public enum BranchTrackingStatus { OPTED_IN, OPTED_OUT }

    private BranchTrackingStatus mTrackingStatus = BranchTrackingStatus.OPTED_OUT;
    private boolean mPrivacyModeEnabled;

    public BranchTrackingStatus getTrackingStatus() {
        return mTrackingStatus;
    }

    public void setTrackingStatus(BranchTrackingStatus status) {
        mTrackingStatus = status;
    }

    public boolean isOptedOut() {
        return mTrackingStatus == BranchTrackingStatus.OPTED_OUT;
    }

    public boolean isPrivacyModeEnabled() {
        return mPrivacyModeEnabled;
    }
}
