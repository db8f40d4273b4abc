/*
 * Holds fixed string names as public static constants, so other classes can refer to each by field
 * rather than repeating the literal text.
 */
package com.android.launcher3.util;

public class LogConfig {

    public static final String STATSLOG = "StatsLog";
    public static final String DOODLE_LOGGING = "DoodleLogging";
    public static final String USEREVENT = "UserEvent";
    public static final String SEARCH_LOGGING = "SearchLogging";
    public static final String KEEP_ALL_ICONS = "KeepAllIcons";
    public static final String MEMORY_ONLY_ICON_CACHE = "MemoryOnlyIconCache";

}
