/*
 * Maps the state names that the index service reports onto constants. The parse method matches the
 * exact constant name, and the match is case-sensitive. An unknown or null name comes back as null
 * rather than throwing, so callers must check for null.
 */
package com.oplus.dmp.sdk.index;

/**
 * The states of an index, as the index service names them.
 */
public enum IndexState {
    INDEX_STATE_UNKNOWN,
    INDEX_STATE_OK,
    INDEX_STATE_INDEX_NOT_READY,
    INDEX_STATE_NO_PERMISSION,
    INDEX_STATE_CLIENT_NOT_MATCH_INDEX,
    INDEX_STATE_INDEX_CORRUPTED,
    INDEX_STATE_INDEX_STRUCTURE_CHANGED;

    /**
     * The state the service named, null when no state has that name.
     */
    public static IndexState parse(String state) {
        // The loop compares against name() and not toString(). Passing null reaches equals(null),
        // which is false for every constant, so the loop ends at the null return.
        for (IndexState value : values()) {
            if (value.name().equals(state)) {
                return value;
            }
        }
        return null;
    }
}
