/*
 * Wraps the result of a privacy-and-terms agreement call. parsingData ignores the result array, so
 * the object holds nothing beyond what the base class keeps.
 */
package com.tortafen.lib.telematics.model.web.reponse.privacyandterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class PrivacyAndTermsAgreeResult extends BaseWebResponseData {
    public PrivacyAndTermsAgreeResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {

    }
}
