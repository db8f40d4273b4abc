/*
 * Search request that adds nothing to BaseSearchRequest; its JSON body and its copy behaviour both
 * come from the parent class.
 */
package com.tortafen.lib.telematics.model.web.request.search;

public class PoiSearchRequest extends BaseSearchRequest {

	public PoiSearchRequest(String Keyword, double lat, double lon) {
		super(Keyword, lat, lon);
	}
	
	public PoiSearchRequest(BaseSearchRequest request){
		super(request);
	}

}
