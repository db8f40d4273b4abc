/*
 * Compares labels in two tiers: first whether each starts with a letter or digit, then by the
 * default-locale Collator captured when the comparator is built.
 */
package com.android.launcher3.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders labels the way a user expects: letters before other characters, then by the
 * locale's collation.
 */
public class LabelComparator implements Comparator<String> {

    private final Collator mCollator = Collator.getInstance();

    @Override
    public int compare(String titleA, String titleB) {
        // Ensure that we de-prioritize any titles that don't start with a
        // linguistic letter or digit
        boolean aStartsWithLetter = (titleA.length() > 0)
                && Character.isLetterOrDigit(titleA.codePointAt(0));
        boolean bStartsWithLetter = (titleB.length() > 0)
                && Character.isLetterOrDigit(titleB.codePointAt(0));
        if (aStartsWithLetter && !bStartsWithLetter) {
            return -1;
        } else if (!aStartsWithLetter && bStartsWithLetter) {
            return 1;
        }

        // Order by the title in the current locale
        return mCollator.compare(titleA, titleB);
    }
}
