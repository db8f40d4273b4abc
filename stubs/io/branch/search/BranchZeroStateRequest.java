// Stands in for the branch search SDK's BranchZeroStateRequest (the SDK's core is not in the sources).
package io.branch.search;

public class BranchZeroStateRequest {
}
