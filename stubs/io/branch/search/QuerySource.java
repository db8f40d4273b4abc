// Stands in for the branch search SDK's query source (the SDK's core is not in the sources).
package io.branch.search;

public enum QuerySource {
    UNSPECIFIED
}
