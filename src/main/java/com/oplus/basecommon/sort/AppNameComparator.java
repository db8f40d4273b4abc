/*
 * Sorting rules for app entries described by IAppOrderInfo. COMPLEX_COMPARATOR orders by alphabet
 * bucket, then initial, then title, then the package-and-user string, and CATEGORY_COMPARATOR puts
 * category ahead of all of these. Text comparison goes through one shared Collator.
 * getFirstSpellForSearchBar picks the scroller letter and asks ComplexSortUtils for a bucket label
 * when a title does not start with a Latin letter or a digit.
 */
package com.oplus.basecommon.sort;

import android.os.UserHandle;

import java.text.Collator;
import java.util.Comparator;

/** Orders apps by name the way the launcher lists show them. */
public final class AppNameComparator {

    /** Letter types of {@link #getLetterType(char)}. */
    public static final int LETTER_TYPE_LATIN = 0;
    public static final int LETTER_TYPE_DIGIT = 1;
    public static final int LETTER_TYPE_OTHER = 2;

    /** What an entry tells the comparators about itself. */
    public interface IAppOrderInfo {
        /** Alphabet bucket of the title. */
        int getAlphabeticIndex();

        /** Category the entry belongs to (category pages group by it first). */
        int getEnumCategoryType();

        /** The title (or its sort key). */
        String getOrderInfo();

        /** Tie breaker after the title: package and user. */
        String getOrderInfo2();

        char getInitialChar();

        UserHandle getUser();
    }

    /**
     * Created once for the default locale when the class loads, so a later locale change does not
     * alter text order; compareText locks it so concurrent sorts never use it at the same time.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    /** The ids of the users that run cloned apps, kept by the multi-app manager. */
    public static final java.util.Set<Integer> MULTI_USERSET =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Bucket, then initial, then title, then package and user. */
    public static final Comparator<IAppOrderInfo> COMPLEX_COMPARATOR = (a, b) -> {
        int result = Integer.compare(a.getAlphabeticIndex(), b.getAlphabeticIndex());
        if (result == 0) {
            // Initials compare as UTF-16 code units, so within one bucket 'B' (66) sorts before
            // 'b' (98) before any collation is reached.
            result = Character.compare(a.getInitialChar(), b.getInitialChar());
        }
        if (result == 0) {
            result = compareText(a.getOrderInfo(), b.getOrderInfo());
        }
        if (result == 0) {
            result = compareText(a.getOrderInfo2(), b.getOrderInfo2());
        }
        return result;
    };

    /** Category first, then as {@link #COMPLEX_COMPARATOR}. */
    public static final Comparator<IAppOrderInfo> CATEGORY_COMPARATOR = (a, b) -> {
        int result = Integer.compare(a.getEnumCategoryType(), b.getEnumCategoryType());
        return result != 0 ? result : COMPLEX_COMPARATOR.compare(a, b);
    };

    private AppNameComparator() {
    }

    private static int compareText(String a, String b) {
        if (a == null || b == null) {
            // A null string sorts before any non-null one and two nulls are equal, so missing
            // titles never make the comparison throw.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        synchronized (COLLATOR) {
            return COLLATOR.compare(a, b);
        }
    }

    /** The letter the fast scroller shows for a title (its sort key's first letter). */
    public static char getFirstSpellForSearchBar(String orderInfo, boolean isExp) {
        if (orderInfo == null) {
            return '#';
        }
        String trimmed = orderInfo.trim();
        if (trimmed.isEmpty()) {
            return '#';
        }
        char first = trimmed.charAt(0);
        // A Latin letter or digit is returned as it is, with its case kept: "  maps" trims to
        // "maps" and gives 'm'. Null or blank titles give '#'.
        if (getLetterType(first) != LETTER_TYPE_OTHER) {
            return first;
        }
        // Any other first character takes the first character of the title's bucket label, and
        // that label is '#' when the index has none.
        return ComplexSortUtils.getInstance().getBucketLabel(trimmed, isExp).charAt(0);
    }

    public static int getLetterType(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return LETTER_TYPE_LATIN;
        }
        if (c >= '0' && c <= '9') {
            return LETTER_TYPE_DIGIT;
        }
        return LETTER_TYPE_OTHER;
    }
}
