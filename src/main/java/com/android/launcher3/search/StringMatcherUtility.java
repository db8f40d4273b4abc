/*
 * Finds where a query occurs in a target by sliding a window of the query's length along the
 * target. Each window is compared with a Collator-backed matcher, so matches ignore case and
 * accents. Null input or an empty query gives -1.
 */
package com.android.launcher3.search;

import java.text.Collator;

/** Utilities for matching query string to target string. */
public class StringMatcherUtility {

    private StringMatcherUtility() {
    }

    /**
     * Where query first matches a run of target's characters (compared by the matcher), or -1
     * when it matches nowhere. The query comes first, as the search algorithm passes it.
     */
    public static int getMatchIndex(String query, String target, StringMatcher matcher) {
        if (target == null || query == null || query.isEmpty()) {
            return -1;
        }
        int length = query.length();
        // Every window has exactly the query's length, so a target shorter than the query gives
        // -1. For query "ab" and target "xAb" the windows are "xA" and "Ab", and the second
        // matches at index 1.
        for (int i = 0; i + length <= target.length(); i++) {
            if (matcher.matches(query, target.substring(i, i + length))) {
                return i;
            }
        }
        return -1;
    }

    /** Performs locale sensitive string comparison using the collator. */
    public static class StringMatcher {
        private final Collator mCollator;

        StringMatcher() {
            // Primary strength: case and accents do not tell strings apart.
            mCollator = Collator.getInstance();
            mCollator.setStrength(Collator.PRIMARY);
            // Canonical decomposition lets a precomposed accented letter compare equal to its base
            // letter plus a combining mark.
            mCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }

        /** Whether query and target are equal for the collator. */
        public boolean matches(String query, String target) {
            return mCollator.compare(query, target) == 0;
        }

        public static StringMatcher getInstance() {
            // Each call builds a new matcher with a fresh collator for the current default locale.
            return new StringMatcher();
        }
    }
}
