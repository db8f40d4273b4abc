// Stands in for the branch search SDK's configuration listener (the SDK's core is not in the sources).
package io.branch.search;

public interface ConfigListener {
    void onConfigurationSynced(BranchConfiguration remoteConfiguration);
}
