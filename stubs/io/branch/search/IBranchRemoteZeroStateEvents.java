// Stands in for the branch search SDK's IBranchRemoteZeroStateEvents callback (the SDK's core is not in the sources).
package io.branch.search;

public interface IBranchRemoteZeroStateEvents {
}
