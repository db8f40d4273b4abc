/*
 * Subclasses the api library's result type under the same name and passes both constructors' JSON
 * and array flag straight through.
 */
package com.tortafen.account.web;

import org.json.JSONObject;

/**
 * The account module's name for the api library's web result.
 */
public abstract class WebResultAbstract extends com.tortafen.api.model.WebResultAbstract {

    public WebResultAbstract(String jsonData, boolean isArray) {
        super(jsonData, isArray);
    }

    public WebResultAbstract(JSONObject jsonData, boolean isArray) {
        super(jsonData, isArray);
    }
}
