/*
 * Holds a pass code and a rider URL flag for request objects; each subclass builds its own JSON
 * string in getJSONResult.
 */
package com.tortafen.api.model;

public abstract class WebPostImpl {
	protected String mPassCode = "";

	public void setPassCode(String token) {
		mPassCode = token;
	}
	
	protected boolean bUseRiderUrl = false;

	public boolean getUseRiderUrl() {
		return bUseRiderUrl;
	}

	public void setUseRiderUrl(boolean enabled) {
		bUseRiderUrl = enabled;
	}

	public boolean hasPassCode () {
		// A null or empty pass code counts as absent, since setPassCode accepts null.
		return ((mPassCode != null) && (mPassCode.length() > 0));
	}

	public abstract String getJSONResult();
}
