// Stands in for the branch search SDK's IBranchZeroStateEvents callback (the SDK's core is not in the sources).
package io.branch.search;

public interface IBranchZeroStateEvents {
}
