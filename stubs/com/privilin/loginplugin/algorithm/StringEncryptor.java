// Stand-in for the sign-in server's request cipher: its key is not in this program.
package com.privilin.loginplugin.algorithm;

public class StringEncryptor {
    public static String encrypt(String key, String value) {
        throw new UnsupportedOperationException("no account server cipher");
    }
}
