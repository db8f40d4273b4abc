/*
 * Encrypts request parameters with a key obtained through CryptoHelper, after a one-time init that
 * stores the application context and an API key from a native method. init must run first: every
 * public method, and computeSign, throws IllegalStateException while appContext is null.
 * buildEncryptedParams combines encryptValues, which encrypts each value under its unchanged name,
 * with computeSign, which joins the plain values in list order, digests them and encrypts the
 * digest. buildKxParam encrypts a prefixed string under apiKey instead of the CryptoHelper key.
 */
package com.privilin.loginplugin.encrypt.util;

import android.app.Application;
import android.content.Context;

import com.privilin.loginplugin.algorithm.StringEncryptor;
import com.privilin.payPlugin.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ZHEngyptor
{
    private static String apiKey;
    private static Context appContext;

    /**
     * The native library must be loaded before init calls the native alipy method; if loading
     * fails, class initialization fails.
     */
    static
    {
        System.loadLibrary("alipy");
        appContext = null;
    }

    public static String encryptString(String value)
    {
        if (appContext == null)
            throw new IllegalStateException("can not encode string, please init PubuEngypt first!");
        CryptoHelper.getInstance();
        return StringEncryptor.encrypt(CryptoHelper.getKey(appContext), value);
    }

    /**
     * The sign is computed from the original values, not the encrypted ones. A null list makes
     * encryptValues return null, and computeSign then throws NullPointerException.
     */
    public static EncryptedParams buildEncryptedParams(List<NameValuePair> params, String valueType)
    {
        if (appContext == null)
            throw new IllegalStateException("can not encode string, please init PubuEngypt first!");

        EncryptedParams encryptedParams = new EncryptedParams();
        encryptedParams.valueType = valueType;
        encryptedParams.params = encryptValues(params);
        encryptedParams.encryptedSign = computeSign(params);
        return encryptedParams;
    }

    private static native String alipy(String input);

    public static NameValuePair buildKxParam()
    {
        if (appContext == null)
            throw new IllegalStateException("can not encode string, please init PubuEngypt first!");
        String kxValue=CryptoHelper.getInstance().getKxPrefix()+"#"+com.alipay.android.app.b.b.a(appContext);
        // Uses apiKey, which is set only in init, so this step also depends on init having run.
        String encrypted = new String(CommonUtil.encrypt(apiKey.getBytes(), kxValue.getBytes()));
        return new BasicNameValuePair("KX", encrypted);
    }

    public static List<NameValuePair> encryptValues(List<NameValuePair> params)
    {
        if (appContext == null)
            throw new IllegalStateException("can not encode string, please init PubuEngypt first!");
        // Returns null, not an empty list, when params is null; an empty list gives an empty
        // result.
        List<NameValuePair> encryptedList = null;
        if (params != null)
        {
            encryptedList = new ArrayList<NameValuePair>(params.size());
            Iterator<NameValuePair> iterator = params.iterator();
            while (iterator.hasNext())
            {
                NameValuePair pair = iterator.next();
                String name = pair.getName();
                String value = pair.getValue();
                if (appContext == null)
                    throw new IllegalStateException("can not encode string, please init PubuEngypt first!");
                CryptoHelper.getInstance();
                // Each value is encrypted on its own with the same key, and getBytes uses the
                // platform default charset. A null value fails here.
                String encryptedValue = CommonUtil.encrypt(CryptoHelper.getKey(appContext).getBytes(), value.getBytes());
                BasicNameValuePair encryptedPair = new BasicNameValuePair(name, encryptedValue);
                encryptedList.add(encryptedPair);
            }
        }
        return encryptedList;
    }

    private static String computeSign(List<NameValuePair> params)
    {
        if (appContext == null)
            throw new IllegalStateException("can not encode string, please init PubuEngypt first!");
        // Values are appended with no separator, so ["ab","c"] and ["a","bc"] both join to "abc"
        // and get the same sign; the order of the list matters.
        StringBuffer buffer = new StringBuffer();
        Iterator<NameValuePair> iterator = params.iterator();
        while (iterator.hasNext())
        {
            NameValuePair pair = iterator.next();
            buffer.append(pair.getValue());
        }
        String joined = buffer.toString();
        CryptoHelper.getInstance();
        String digest = CryptoHelper.digest(joined);
        CryptoHelper.getInstance();
        String key = CryptoHelper.getKey(appContext);
        return CommonUtil.encrypt(key.getBytes(), digest.getBytes());
    }

    public static void init(Context context)
    {
        if (context == null)
            throw new NullPointerException("can not init PubuEngypt, param context is null!");
        // Only the first call takes effect; later calls are ignored, even with a different
        // context. An Application is kept as is, and any other context is replaced by its
        // application context, so the static field holds the application-wide context.
        if (appContext == null)
        {
            if ((context instanceof Application))
                appContext = context;
            else
                appContext = context.getApplicationContext();
            apiKey = alipy("xvLasxitaAf01Z");
        }
    }
}
