/*
 * Forwards to the account module's web service, so both modules share one base URL setting and one
 * way of posting.
 */
package com.tortafen.lib.telematics.web;

import android.content.Context;

import java.io.IOException;

/**
 * Posts to the same web service as the account module, at the address its setting names.
 */
public class WebService {

    public static String getBaseUrl(Context context) {
        return com.tortafen.account.web.WebService.getBaseUrl(context);
    }

    public static String getResponseByType(WebItem item, String requestJSONData) throws IOException {
        // The item is changed: it carries this body after the call returns.
        item.setPostData(requestJSONData);
        return com.tortafen.account.web.WebService.getResponseByType(item);
    }
}
