/*
 * Starts a log line around an int, and finishes a caller's line with a collection's size before
 * passing it to LogUtils.d.
 */
package androidx.appcompat.widget;

import com.oplus.basecommon.log.LogUtils;

import java.util.Collection;

/**
 * String building and debug log helpers.
 */
public class IntLineAndSizeLog {
    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder lineWithInt(int value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /**
     * Debug log of the builder's text followed by the collection's size.
     */
    public static void logSize(Collection<?> collection, StringBuilder sb, String tag) {
        // Mutates the caller's builder; a null collection throws before anything is logged.
        sb.append(collection.size());
        LogUtils.d(tag, sb.toString());
    }
}
