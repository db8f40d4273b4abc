package com.android.launcher.bottomsearch

// The BottomSearchLogger interface itself is Java (BottomSearchLogger.java), so implementers can
// override getLogTag() while callers read logTag and unifiedTag as properties.
