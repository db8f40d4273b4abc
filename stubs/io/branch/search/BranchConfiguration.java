// Stands in for the branch search SDK's configuration (the SDK's core is not in the sources).
package io.branch.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BranchConfiguration {
    public enum BranchTrackingStatus { OPTED_IN, OPTED_OUT }

    private BranchTrackingStatus mTrackingStatus = BranchTrackingStatus.OPTED_OUT;
    private boolean mPrivacyModeEnabled;
    private final List<ConfigListener> mListeners = new ArrayList<ConfigListener>();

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

    /** Never: the stand-in has no remote switch to turn the SDK off. */
    public boolean isDisabled() {
        return false;
    }

    /** The advertising id: none, without the SDK's lookup of it. */
    public String getGaid() {
        return null;
    }

    /**
     * The id of the remote configuration; none is synced here, so it is the SDK's no-value mark,
     * on which analytics send nothing.
     */
    public String getIdentifier() {
        return "GLOBAL_GARBAGE_STRING_VAL";
    }

    /** The analytics key of the remote configuration: none is synced here. */
    public String getAnalyticsKey() {
        return "";
    }

    public void addListener(ConfigListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        mListeners.remove(listener);
    }

    /** Re-reads the device's settings: the listeners hear of the synced configuration. */
    public void update(Context context) {
        for (ConfigListener listener : new ArrayList<ConfigListener>(mListeners)) {
            listener.onConfigurationSynced(this);
        }
    }
}
