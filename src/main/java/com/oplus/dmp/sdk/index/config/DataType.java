/*
 * Each field type keeps the wire name that the index service uses for it. fromValue looks a type
 * up by that wire name. Unlike IndexState.parse and Parser.fromValue, an unknown name throws
 * instead of returning null. That throw needs no throws clause here, so ParseException must be
 * unchecked.
 */
package com.oplus.dmp.sdk.index.config;

import com.oplus.dmp.sdk.common.exception.ParseException;

/**
 * The value types of an index field, sent to the index service by their names.
 */
public enum DataType {
    DATA_TYPE_BOOL("bool"),
    DATA_TYPE_BYTE("byte"),
    DATA_TYPE_SHORT("short"),
    DATA_TYPE_INT("int"),
    DATA_TYPE_LONG("long"),
    DATA_TYPE_FLOAT("float"),
    DATA_TYPE_DOUBLE("double"),
    DATA_TYPE_BYTES("bytes"),
    DATA_TYPE_STRING("string"),
    /**
     * This wire name is camelCase, so fromValue("enumString") gives DATA_TYPE_ENUM_STRING, while
     * fromValue("ENUM_STRING") throws.
     */
    DATA_TYPE_ENUM_STRING("enumString");

    private final String mName;

    DataType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The type of the given name.
     *
     * @throws ParseException when no type has that name
     */
    public static DataType fromValue(String value) {
        // The comparison is exact and case-sensitive against mName. A null value matches no type
        // and falls through to the ParseException.
        for (DataType type : values()) {
            if (type.mName.equals(value)) {
                return type;
            }
        }
        throw new ParseException("unknown data type: " + value);
    }
}
