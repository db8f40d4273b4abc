/*
 * Makes one call to the web service. It fills in a missing pass code, builds an item for the
 * action on the base URL from the context, and posts the request's JSON.
 */
package com.tortafen.lib.telematics.web;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * Sends a request under its action name, first giving it the device's pass code when it has
 * none. Returns the answer, or null when the request fails; the result classes take null as an
 * empty answer.
 */
public class BaseWebAgent {

    public static String getRequestResultByAction(Context ctx, BaseWebPostData request, String actionName) {
        try {
            // A pass code already set on the request is kept, and only a missing one is looked up.
            if (!request.hasPassCode()) {
                request.setPassCode(com.tortafen.account.web.WebAgent.PassCode.getPassCode(ctx));
            }
            WebItem item = new WebItem(actionName, WebService.getBaseUrl(ctx));
            return WebService.getResponseByType(item, request.getJsonResult());
        } catch (Exception e) {
            // Any failure, whether in the pass-code lookup, the URL or the post, is logged and
            // returns null.
            e.printStackTrace();
            return null;
        }
    }
}
