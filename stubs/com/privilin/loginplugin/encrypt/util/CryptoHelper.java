// Stand-in for the sign-in server's request-signing keys: they are not in this program.
package com.privilin.loginplugin.encrypt.util;

import android.content.Context;

public class CryptoHelper {
    public static CryptoHelper getInstance() {
        return new CryptoHelper();
    }

    public static String getKey(Context context) {
        throw new UnsupportedOperationException("no account server key");
    }

    public static String digest(String value) {
        throw new UnsupportedOperationException("no account server key");
    }

    public String getKxPrefix() {
        throw new UnsupportedOperationException("no account server key");
    }
}
