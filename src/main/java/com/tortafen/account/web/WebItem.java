/*
 * Bundles one request's action name and base address, both fixed at construction, with JSON post
 * data that is set later; WebService posts that data to the address followed by the action name.
 */
package com.tortafen.account.web;

/**
 * One request to the account web service: its action, the service address and the posted JSON.
 */
public class WebItem {
    private final String mActionName;
    private final String mRequestUrl;
    /**
     * Not final, because it is set after construction; it stays null until setPostData is called.
     */
    private String mPostData;

    public WebItem(String actionName, String requestUrl) {
        mActionName = actionName;
        mRequestUrl = requestUrl;
    }

    public String getActionName() {
        return mActionName;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public String getPostData() {
        return mPostData;
    }

    public void setPostData(String postData) {
        mPostData = postData;
    }
}
