package io.branch.search;

/**
 * A closable object.
 */
public interface IBranchClosableObject {
    /**
     * The single abstract method, so a lambda can implement this interface.
     */
    void close();
}
