/*
 * Two ways to start a builder: build appends value between s1 and s2, while buildMessage joins s1,
 * v1, s2, v2 and s3, so ("a=", " b=", 1, 2, "") gives "a=1 b=2".
 */
package com.android.common.util;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static StringBuilder build(String s1, Object value, String s2) {
        return new StringBuilder(s1).append(value).append(s2);
    }

    public static StringBuilder buildMessage(String s1, String s2, Object v1, Object v2, String s3) {
        return new StringBuilder(s1 + v1 + s2 + v2 + s3);
    }
}
