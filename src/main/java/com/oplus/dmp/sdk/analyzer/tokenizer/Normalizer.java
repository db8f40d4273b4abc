/*
 * Enum of post-processing normalizers, each holding the string name that identifies it; fromValue
 * maps such a name back to its constant by a linear scan over values(), and returns null when
 * nothing matches.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

/**
 * 归一化处理类。用于索引构建/查询分词时的后处理。
 */
public enum Normalizer implements IRemoteTokenizer {
    /**
     * 转小写处理
     */
    TO_LOWER("ToLower"),
    /**
     * 转换繁体为简体处理
     */
    TO_SIMPLIFIED_CHINESE("ToSimplifiedChinese"),
    /**
     * 转半角字符处理，包括将全角字符转半角等
     */
    TO_HALF_WIDTH("ToHalfWidth"),
    ;

    // 归一化处理类名称
    private final String mName;

    Normalizer(String name) {
        mName = name;
    }

    /**
     * 根据名称获得对应归一化类
     *
     * @param name 类名称
     * @return 归一化类对象 / null
     */
    public static IRemoteTokenizer fromValue(String name) {
        for (Normalizer value : values()) {
            // The match is exact and case-sensitive, so "tolower" finds nothing, and a null name
            // yields null rather than an exception.
            if (value.getName().equals(name)) {
                return value;
            }
        }
        // 若无该归一化类，则返回空
        return null;
    }

    @Override
    public String getName() {
        return mName;
    }
}
