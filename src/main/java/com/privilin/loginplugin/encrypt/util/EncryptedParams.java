/*
 * A plain holder whose three public fields stay null until a caller sets them.
 */
package com.privilin.loginplugin.encrypt.util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Request parameters with encrypted values and their sign.
 */
public class EncryptedParams {
    public String valueType;
    public List<NameValuePair> params;
    public String encryptedSign;
}
