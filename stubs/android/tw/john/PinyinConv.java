// Stand-in for the car head unit's vendor framework: Chinese names spelled in pinyin, here by the
// platform's transliterator.
package android.tw.john;

import android.icu.text.Transliterator;

public class PinyinConv {
    private static final Transliterator HAN_LATIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static String cn2py(String text) {
        return text == null ? null : HAN_LATIN.transliterate(text);
    }
}
