/*
 * Lists the read-only chunk converters, each bound to the exact name the service knows it by.
 */
package com.oplus.dmp.sdk.aisearch.chunk;

/**
 * Chunk processors that only read chunks of a field (for search), never write them.
 */
public enum OnlyGetterChunkConverter implements IChunkGetter {
    /**
     * The field's text is read whole, as the document's meta information.
     */
    META_INFO("MetaInfoConverter");

    /**
     * Compared case-sensitively in fromValue and returned by getName.
     */
    private final String mName;

    OnlyGetterChunkConverter(String name) {
        mName = name;
    }

    /**
     * The converter of the given name, null when none has it.
     */
    public static OnlyGetterChunkConverter fromValue(String value) {
        // A linear scan over the constants; a null value matches nothing and gives null.
        for (OnlyGetterChunkConverter iter : values()) {
            if (iter.mName.equals(value)) {
                return iter;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return mName;
    }
}
