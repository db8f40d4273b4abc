/*
 * Converts a string to pinyin using the token list from the HanziToPinyin singleton. Tokens of
 * type 2 contribute their target text, and every other token contributes its source text
 * unchanged; getPinYinList keeps one entry per token, while getPinYinTwo joins the entries into
 * one string.
 */
package com.cyrolor.hanzi.two;

import java.util.ArrayList;
import java.util.List;

public class HanziToPinyinUtil {

    /**
     * Only converted tokens are lowercased here, so a source token such as "ABC" keeps its case in
     * the list.
     */
    public static List<String> getPinYinList(String hanzi) {
        ArrayList<HanziToPinyin.Token> list = HanziToPinyin.getInstance()
                .getTokens(hanzi);
        List<String> pinList = new ArrayList<String>();
        // A null or empty token list gives an empty list, and the matching check below gives an
        // empty string.
        if (list != null && list.size() > 0) {
            for (HanziToPinyin.Token token : list) {
                // type 2 marks a token converted to pinyin
                if (2 == token.type) {
                    pinList.add(token.target.toLowerCase());
                } else {
                    pinList.add(token.source);
                }
            }
        }
        return pinList;
    }

    public static String getPinYinTwo(String hanzi) {
        ArrayList<HanziToPinyin.Token> list = HanziToPinyin.getInstance()
                .getTokens(hanzi);
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (HanziToPinyin.Token token : list) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Lowercasing the joined string also lowercases unconverted source text, unlike
        // getPinYinList.
        return sb.toString().toLowerCase();
    }
}
