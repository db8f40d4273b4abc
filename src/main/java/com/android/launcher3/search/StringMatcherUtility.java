package com.android.launcher3.search;

/** Utilities for matching query string to target string. */
public class StringMatcherUtility {

    private StringMatcherUtility() {
    }

    /** Performs locale sensitive string comparison using the collator. */
    public static class StringMatcher {
    }
}
