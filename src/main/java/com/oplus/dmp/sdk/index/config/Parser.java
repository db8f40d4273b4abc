/*
 * The enum declares no constants, so values() is empty. As a result, fromValue returns null for
 * every input, null included. The name field and constructor would only come into play through
 * constants.
 */
package com.oplus.dmp.sdk.index.config;

/**
 * The parsers the index service may run over a tokenized field, sent by their names. This client
 * knows none by name: a parser named in a config reads as null.
 */
public enum Parser {
    ;

    private final String mName;

    Parser(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The parser of the given name, null when none has it.
     */
    public static Parser fromValue(String value) {
        // With no constants this loop never runs, so mName.equals is never reached for any value.
        for (Parser parser : values()) {
            if (parser.mName.equals(value)) {
                return parser;
            }
        }
        return null;
    }
}
