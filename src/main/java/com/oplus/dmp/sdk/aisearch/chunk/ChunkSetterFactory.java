/*
 * Resolves a chunk setter name against the read-and-write converters alone.
 */
package com.oplus.dmp.sdk.aisearch.chunk;

import com.oplus.dmp.sdk.common.exception.ParseException;

/**
 * Finds the chunk writer of a vector field config by its name.
 */
public final class ChunkSetterFactory {
    private ChunkSetterFactory() {
    }

    /**
     * @throws ParseException when no converter that writes chunks has that name
     */
    public static IChunkSetter create(String name) {
        IChunkSetter setter = GetterAndSetterChunkConverter.fromValue(name);
        // Read-only names such as MetaInfoConverter throw here even though ChunkGetterFactory
        // accepts them, so one name can resolve as a getter yet fail as a setter.
        if (setter == null) {
            throw new ParseException("unknown chunk setter: " + name);
        }
        return setter;
    }
}
