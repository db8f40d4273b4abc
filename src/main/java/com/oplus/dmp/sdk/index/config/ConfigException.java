/*
 * A checked exception for an index config that cannot be used. It carries either a message or the
 * underlying cause, such as a JSONException.
 */
package com.oplus.dmp.sdk.index.config;

/**
 * An index configuration that is not valid.
 */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
