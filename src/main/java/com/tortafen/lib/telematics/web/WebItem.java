/*
 * Passes the action name and URL to the account module's WebItem and adds nothing of its own.
 */
package com.tortafen.lib.telematics.web;

/**
 * One request to the web service; the same request shape as the account module's.
 */
public class WebItem extends com.tortafen.account.web.WebItem {

    public WebItem(String actionName, String requestUrl) {
        super(actionName, requestUrl);
    }
}
