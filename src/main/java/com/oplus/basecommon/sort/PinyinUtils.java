/*
 * Builds a PinyinBean for a text by spelling it one UTF-16 char at a time. Han characters go
 * through an ICU transliterator to Latin and then to plain ASCII, and every other character is
 * kept and lower-cased. Each kept syllable adds its letters, its initial and its start offset.
 */
package com.oplus.basecommon.sort;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/** Spells text in pinyin: Chinese characters by their reading, any other character as itself. */
public final class PinyinUtils {
    private static Transliterator sHanToLatin;

    private PinyinUtils() {
    }

    /** The pinyin of text, lower case; null for null or empty text. */
    public static PinyinBean getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        StringBuilder whole = new StringBuilder();
        StringBuilder first = new StringBuilder();
        StringBuilder tag = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String syllable = spell(text.charAt(i));
            // Only a Han character whose transliteration trims to nothing is skipped; such a
            // character adds no syllable, no initial and no offset.
            if (syllable.isEmpty()) {
                continue;
            }
            if (tag.length() > 0) {
                tag.append(';');
            }
            // The offset is recorded before the append: "Ab" gives whole "ab", initials "ab" and
            // tag "0;1". A following Han character spelled with three letters would add ";2".
            tag.append(whole.length());
            whole.append(syllable);
            first.append(syllable.charAt(0));
        }
        PinyinBean bean = new PinyinBean();
        bean.mOriginName = text;
        bean.mWholePinyin = whole.toString();
        bean.mFirstPinyin = first.toString();
        bean.mWholePinyinTag = tag.toString();
        return bean;
    }

    /**
     * Synchronized because the transliterator is created lazily and then shared by all callers.
     */
    private static synchronized String spell(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return String.valueOf(c).toLowerCase(Locale.ROOT);
        }
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sHanToLatin.transliterate(String.valueOf(c)).trim().toLowerCase(Locale.ROOT);
    }
}
