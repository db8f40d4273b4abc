package com.oplus.basecommon.sort;

/** A text with its pinyin spelling, as {@link PinyinUtils#getPinyin(String)} builds it. */
public class PinyinBean {
    /** The text itself. */
    public String mOriginName;
    /** The pinyin of every character, joined. */
    public String mWholePinyin;
    /** The first letter of every character's pinyin, joined. */
    public String mFirstPinyin;
    /** The offsets in mWholePinyin where each character's pinyin starts, separated by ";". */
    public String mWholePinyinTag;
}
