/*
 * Walks a string one code point at a time, buffering non-Han characters and emitting one token per
 * Han character through a single shared ICU transliterator. The buffer is flushed as one token
 * before each Han character and once at the end, so tokens keep the input's order. A lazily
 * created singleton owns the transliterator.
 */
package com.cyrolor.hanzi.two;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes a pinyin token (its reading in capitals,
 * without tone marks), and each run of other characters one token that keeps its text.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    /**
     * The chain runs in order: Han to Latin pinyin, accents stripped to ASCII, then upper case.
     */
    private final Transliterator mToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");

    /**
     * type is PINYIN for a Han character, LATIN for an all-ASCII run and UNKNOWN for a run with
     * any char at or above 128; target is the reading, or the run's own text.
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    /**
     * synchronized so that two first callers can't each build an instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> getTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        // null and empty input both give an empty list.
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        // Steps by code point, not by char, so a Han character outside the BMP (a surrogate pair)
        // is tested and transliterated whole.
        for (int i = 0; i < input.length(); ) {
            int c = input.codePointAt(i);
            String ch = new String(Character.toChars(c));
            i += Character.charCount(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // For "ab中" the loop buffers "ab", then on 中 flushes a LATIN token "ab" ahead of
                // the PINYIN token.
                addOther(tokens, other);
                tokens.add(new Token(Token.PINYIN, ch, mToLatin.transliterate(ch)));
            } else {
                other.append(ch);
            }
        }
        addOther(tokens, other);
        return tokens;
    }

    private static void addOther(ArrayList<Token> tokens, StringBuilder other) {
        if (other.length() > 0) {
            String text = other.toString();
            // Tests UTF-16 units, so any non-ASCII char, including a surrogate half, makes the
            // whole run UNKNOWN.
            boolean latin = text.chars().allMatch(ch -> ch < 128);
            tokens.add(new Token(latin ? Token.LATIN : Token.UNKNOWN, text, text));
            // Clearing lets the same builder gather the next run.
            other.setLength(0);
        }
    }
}
