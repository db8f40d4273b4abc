/*
 * Resolves a chunk getter name by trying the read-and-write converters first and then the
 * read-only ones.
 */
package com.oplus.dmp.sdk.aisearch.chunk;

import com.oplus.dmp.sdk.common.exception.ParseException;

/**
 * Finds the chunk reader of a vector field config by its name.
 */
public final class ChunkGetterFactory {
    private ChunkGetterFactory() {
    }

    /**
     * @throws ParseException when no converter has that name
     */
    public static IChunkGetter create(String name) {
        IChunkGetter getter = GetterAndSetterChunkConverter.fromValue(name);
        if (getter == null) {
            getter = OnlyGetterChunkConverter.fromValue(name);
        }
        // A name that neither enum knows ends here, so callers never receive null.
        if (getter == null) {
            throw new ParseException("unknown chunk getter: " + name);
        }
        return getter;
    }
}
