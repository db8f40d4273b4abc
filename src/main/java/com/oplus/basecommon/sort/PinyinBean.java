package com.oplus.basecommon.sort;

/**
 * A name with its pinyin forms, as {@link PinyinUtils#getPinyin} makes them.
 */
public class PinyinBean {
    /** The name as given. */
    public String mOriginName;
    /** The pinyin of every syllable (and every word of other letters), joined, lower case. */
    public String mWholePinyin;
    /** The first letter of every syllable or word, joined. */
    public String mFirstPinyin;
    /** Where each syllable or word starts in mWholePinyin, separated by ";". */
    public String mWholePinyinTag;
}
