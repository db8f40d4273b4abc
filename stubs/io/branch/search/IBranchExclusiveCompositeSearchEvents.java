// Stands in for the branch search SDK's IBranchExclusiveCompositeSearchEvents callback (the SDK's core is not in the sources).
package io.branch.search;

public interface IBranchExclusiveCompositeSearchEvents {
}
