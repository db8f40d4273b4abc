// Stands in for the branch search SDK's displayed entity (the SDK's core is not in the sources).
package io.branch.search.ui;

public class BranchEntity {
}
