// Stands in for a list helper of the branch search SDK (the SDK's core is not in the sources).
package io.branch.search;

import java.util.List;

public final class u_2 {
    private u_2() {
    }

    /** The first element of the list; an empty list is an IllegalStateException. */
    public static <T> T a(List<T> list) {
        if (list == null || list.isEmpty()) {
            throw new IllegalStateException("List is empty.");
        }
        return list.get(0);
    }
}
