/*
 * Serializes a road-assistance query that carries one type string inside input_datas, preceded by
 * the inherited pass code under input_code.
 */
package com.tortafen.lib.telematics.model.web.request.rescue;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class RoadAssistanceRequest extends BaseWebPostData {
    /**
     * Known type values; the constructor does not check its argument against them, so any string,
     * including null, is sent as given.
     */
    public final static String RoadAssistanceTypeOriginalCar = "OriginalCar";
    public final static String RoadAssistanceTypeCredit = "Credit";
    public final static String RoadAssistanceTypeCompany = "Company";
    String mType;

    public RoadAssistanceRequest(String type) {
        this.mType = type;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        JSONStringer jsonText;

        try {
            jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas");

            jsonText.array();



            jsonText.object();

            // A null type is written as JSON null, giving [{"type":null}].
            jsonText.key("type").value(mType);

            jsonText.endObject();
            jsonText.endArray();
            jsonText.endObject();

            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null if building the JSON failed.
        return result;
    }
}
