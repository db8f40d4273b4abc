package com.oplus.basecommon.sort;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Pinyin forms of names, so that Chinese app names can be searched by their pinyin or its
 * initials. Chinese characters are spelled by the platform's Han to Latin transliteration.
 */
public final class PinyinUtils {

    private static final String HAN_TO_LATIN = "Han-Latin; Latin-ASCII; Lower";

    private static Transliterator sHanToLatin;

    private PinyinUtils() {
    }

    private static synchronized Transliterator hanToLatin() {
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance(HAN_TO_LATIN);
        }
        return sHanToLatin;
    }

    private static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    /**
     * Each Chinese character gives one syllable, each run of other letters or digits one lower
     * case word; spaces and signs give nothing. Null when the text gives neither.
     */
    public static PinyinBean getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        StringBuilder whole = new StringBuilder();
        StringBuilder first = new StringBuilder();
        StringBuilder tag = new StringBuilder();
        int length = text.length();
        int i = 0;
        while (i < length) {
            int codePoint = text.codePointAt(i);
            String unit;
            if (isHan(codePoint)) {
                int end = i + Character.charCount(codePoint);
                unit = hanToLatin().transliterate(text.substring(i, end)).trim();
                i = end;
            } else if (Character.isLetterOrDigit(codePoint)) {
                int end = i;
                while (end < length) {
                    int c = text.codePointAt(end);
                    if (!Character.isLetterOrDigit(c) || isHan(c)) {
                        break;
                    }
                    end += Character.charCount(c);
                }
                unit = text.substring(i, end).toLowerCase();
                i = end;
            } else {
                i += Character.charCount(codePoint);
                continue;
            }
            if (unit.isEmpty()) {
                continue;
            }
            if (tag.length() > 0) {
                tag.append(';');
            }
            tag.append(whole.length());
            whole.append(unit);
            first.append(unit.charAt(0));
        }
        if (whole.length() == 0) {
            return null;
        }
        PinyinBean bean = new PinyinBean();
        bean.mOriginName = text;
        bean.mWholePinyin = whole.toString();
        bean.mFirstPinyin = first.toString();
        bean.mWholePinyinTag = tag.toString();
        return bean;
    }
}
