// Stands in for the branch search SDK's query normalizer (the SDK's core is not in the sources).
package io.branch.search;

import java.util.Locale;

final class QueryNormalizer {
    private QueryNormalizer() {
    }

    /** The query in lower case, with surrounding blanks removed when trim is set. */
    static String normalize(String query, boolean trim) {
        String normalized = query.toLowerCase(Locale.ROOT);
        return trim ? normalized.trim() : normalized;
    }
}
