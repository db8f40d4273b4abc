// Stands in for the branch search SDK's configuration observer (the SDK's core is not in the sources): a synced configuration runs the
// callback it was given.
package callbacks;

import io.branch.search.BranchConfiguration;
import io.branch.search.ConfigListener;

public class ConfigObserver implements ConfigListener {
    private final Runnable mCallback;

    public ConfigObserver(Runnable callback) {
        mCallback = callback;
    }

    @Override
    public void onConfigurationSynced(BranchConfiguration remoteConfiguration) {
        mCallback.run();
    }
}
