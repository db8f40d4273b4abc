/*
 * Holds a provider's authority and path and builds a content URI from them for each method.
 */
package com.oplus.dmp.sdk.connector.impl.provider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The authority and relative path of a remote content provider.
 */
public class ProviderSite {

    private final String mAuthority;
    private final String mPath;

    public ProviderSite(String authority, String path) {
        mAuthority = authority;
        mPath = path;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * content://authority/path/method, the method left out when empty.
     */
    public Uri buildUri(String method) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(mAuthority).appendPath(mPath);
        if (!TextUtils.isEmpty(method)) {
            // appendPath encodes the segment, so a slash inside a method stays part of one segment
            // instead of adding a level.
            builder.appendPath(method);
        }
        return builder.build();
    }
}
