/*
 * Maps each constant to a fixed processor name and resolves a name back to its constant. The same
 * name string is what the implemented setter and getter interfaces read through getName.
 */
package com.oplus.dmp.sdk.aisearch.chunk;

/**
 * @Description: processor方式
 */
public enum GetterAndSetterChunkConverter implements IChunkSetter, IChunkGetter {

    /**
     * 默认方式
     */
    DEFAULT("DefaultProcessor"),
    /**
     * chunk方式
     */
    CHUNK("ChunkConverter"),
    SETTINGS_ENHANCED("SettingsEnhancedConverter");

    private final String mName;

    GetterAndSetterChunkConverter(String name) {
        mName = name;
    }

    /**
     * Scans the constants in declaration order and compares names exactly, case included. An
     * unknown or null value returns null rather than throwing.
     */
    public static GetterAndSetterChunkConverter fromValue(String value) {
        for (GetterAndSetterChunkConverter iter : values()) {
            if (iter.getName().equals(value)) {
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
