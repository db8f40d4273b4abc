/*
 * Enum of pre-processing segmenters, each tied to the string name that identifies it, with pinyin
 * variants beside the plain ones. fromValue turns a name back into a constant, and getName gives
 * the name for the other direction. The return type is the shared IRemoteTokenizer interface, so
 * callers can treat segmenters and normalizers alike.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

/**
 * 分词处理类。用于索引构建/查询分词时的预处理。
 */
public enum Segmenter implements IRemoteTokenizer {
    /**
     * 字粒度分词处理
     */
    SINGLE_CHARACTER("SingleCharacter"),

    /**
     * 子串分词处理
     */
    SUB_STRING("SubStringV1"),

    /**
     * 按照空白符分词处理
     */
    CUT_WHITESPACE("CutWhiteSpace"),

    /**
     * Jieba精确模式分词处理
     */
    CUT_EXACTLY("JiebaCutExactly"),

    /**
     * Jieba搜索引擎模式分词处理
     */
    CUT_FOR_INDEX("JiebaCutForIndex"),

    /**
     * Jieba全模式分词处理
     */
    CUT_FULL("JiebaCutFull"),

    /**
     * 拼音-字粒度分词处理
     */
    SINGLE_CHARACTER_PINYIN("SingleCharacterPinYin"),

    /**
     * 拼音-子串分词处理
     */
    SUB_STRING_PINYIN("SubStringV1PinYin"),

    /**
     * 拼音-按照空白符分词处理
     */
    CUT_WHITESPACE_PINYIN("CutWhiteSpacePinYin"),

    /**
     * 拼音-Jieba精确模式分词处理
     */
    CUT_EXACTLY_PINYIN("JiebaCutExactlyPinYin"),

    /**
     * 拼音-Jieba搜索引擎模式分词处理
     */
    CUT_FOR_INDEX_PINYIN("JiebaCutForIndexPinYin"),

    /**
     * 拼音-Jieba全模式分词处理
     */
    CUT_FULL_PINYIN("JiebaCutFullPinYin"),

    /**
     * 英文原始文本分词处理
     */
    EN_ORIGIN_WORD("EnOriginWord");

    // 分词处理类名称
    private final String mName;

    Segmenter(String name) {
        mName = name;
    }

    /**
     * 根据名称获得对应分词处理类
     *
     * @param name 类名称
     * @return 分词处理类对象 / null
     */
    public static IRemoteTokenizer fromValue(String name) {
        // values() hands back a new array on each call, so every lookup copies and scans all
        // thirteen constants in declaration order.
        for (Segmenter value : values()) {
            // The names are compared as exact strings: "SubStringV1" returns SUB_STRING, but
            // "SubString" or "substringv1" falls through to the null return below.
            if (value.getName().equals(name)) {
                return value;
            }
        }
        // 若无该分词处理类，则返回空
        return null;
    }

    @Override
    public String getName() {
        return mName;
    }
}
