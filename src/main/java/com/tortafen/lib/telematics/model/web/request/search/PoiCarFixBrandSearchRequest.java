/*
 * Search request that adds nothing to BaseSearchRequest; its JSON body and copy behaviour come
 * entirely from the parent class.
 */
package com.tortafen.lib.telematics.model.web.request.search;

public class PoiCarFixBrandSearchRequest extends BaseSearchRequest {

	public PoiCarFixBrandSearchRequest(String Keyword, double lat, double lon) {
		super(Keyword, lat, lon);
	}
	
	public PoiCarFixBrandSearchRequest(BaseSearchRequest request) {
		super(request);
	}

}
