// Stands in for the branch search SDK's UnifiedEntity (the SDK's core is not in the sources).
package io.branch.search;

public class UnifiedEntity {
}
