/*
 * Returns, without logging, a new builder holding s1 v1 s2 v2 s3; a null s1 throws in the
 * StringBuilder constructor.
 */
package com.android.common.config;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class BooleanPairMessage {
    private BooleanPairMessage() {
    }

    public static StringBuilder build(String s1, Object v1, String s2, Object v2, String s3) {
        return new StringBuilder(s1).append(v1).append(s2).append(v2).append(s3);
    }
}
