// Stands in for the branch search SDK's BranchQueryHintRequest (the SDK's core is not in the sources).
package io.branch.search;

public class BranchQueryHintRequest {
}
