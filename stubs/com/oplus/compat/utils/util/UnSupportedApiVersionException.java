// Stand-in for the phone maker's compat SDK error (com.oplus.compat.utils.util): the API does not
// exist on this system version.
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException(String message) {
        super(message);
    }
}
