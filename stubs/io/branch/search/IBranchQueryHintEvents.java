// Stands in for the branch search SDK's IBranchQueryHintEvents callback (the SDK's core is not in the sources).
package io.branch.search;

public interface IBranchQueryHintEvents {
}
