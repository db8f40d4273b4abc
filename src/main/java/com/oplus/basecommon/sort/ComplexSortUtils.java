/*
 * Keeps one ICU AlphabeticIndex, built lazily for the default locale, or for English when isExp is
 * set, and rebuilt whenever the requested locale differs from the cached one. The two lookups are
 * synchronized, so the cached index and locale are only read and replaced under the instance lock.
 */
package com.oplus.basecommon.sort;

import android.icu.text.AlphabeticIndex;

import java.util.Locale;

/**
 * Sections of app names for the all-apps lists: the alphabet bucket of a name in the current
 * locale (ICU's alphabetic index, which also places Chinese names by their reading).
 */
public class ComplexSortUtils {
    private static final ComplexSortUtils INSTANCE = new ComplexSortUtils();

    private Locale mLocale;
    private AlphabeticIndex.ImmutableIndex<?> mIndex;

    public static ComplexSortUtils getInstance() {
        return INSTANCE;
    }

    public boolean isLocaleZhOrEn() {
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language) || "en".equals(language);
    }

    /**
     * Bucket of the name in the current locale; with isExp (export builds) the buckets are the
     * plain Latin alphabet.
     */
    public synchronized int getBucketIndex(String name, boolean isExp) {
        return index(isExp).getBucketIndex(name);
    }

    /** Label of the name's bucket ("A".."Z", or another script's label), "#" for none. */
    public synchronized String getBucketLabel(String name, boolean isExp) {
        AlphabeticIndex.ImmutableIndex<?> index = index(isExp);
        String label = index.getBucket(index.getBucketIndex(name)).getLabel();
        // A null or empty label becomes "#", so a caller can always take charAt(0).
        return label == null || label.isEmpty() ? "#" : label;
    }

    /**
     * Sort key of a name with a polyphonic first character read as in a surname; without a
     * surname reading table the key stays as it is.
     */
    public String replacePolyphonicPrefix(String orderInfo) {
        return orderInfo;
    }

    private AlphabeticIndex.ImmutableIndex<?> index(boolean isExp) {
        Locale locale = isExp ? Locale.ENGLISH : Locale.getDefault();
        // Calling with isExp true and then false on a non-English device rebuilds the index each
        // time, because every switch changes the locale.
        if (mIndex == null || !locale.equals(mLocale)) {
            mLocale = locale;
            // English labels are always added, so Latin names get A to Z buckets in any locale.
            mIndex = new AlphabeticIndex<>(locale).addLabels(Locale.ENGLISH)
                    .buildImmutableIndex();
        }
        return mIndex;
    }
}
