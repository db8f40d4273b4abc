// Stands in for the branch search SDK's initialization exception (the SDK's core is not in the sources).
package io.branch.search;

public class BranchException extends Exception {
    public BranchException(String message) {
        super(message);
    }
}
