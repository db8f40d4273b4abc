/*
 * Holds the names reserved for result columns so that index configs can be checked against them;
 * the set is unmodifiable, so add or remove throws UnsupportedOperationException, and the vector
 * set is the same object, so the two lists never differ.
 */
package com.oplus.dmp.sdk.index;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names the index service keeps for itself.
 */
public final class IndexProtocol {
    /**
     * The columns the service adds to every search result (CustomCursor reads them), so no field
     * of an index config may take these names.
     */
    public static final Set<String> CONFIG_RESERVED_FIELDS = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("hitTerms", "score", "recallType", "recallTypeStr", "extends", "highlight")));

    /** A vector field's name may not stand for a result column either. */
    public static final Set<String> CONFIG_RESERVED_VECTOR_FIELDS = CONFIG_RESERVED_FIELDS;

    private IndexProtocol() {
    }
}
