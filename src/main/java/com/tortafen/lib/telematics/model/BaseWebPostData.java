/*
 * Abstract base for request payloads that carry an optional pass code and produce their JSON body
 * through getJsonResult, which each subclass supplies.
 */
package com.tortafen.lib.telematics.model;

public abstract class BaseWebPostData {
	static final String TAG = "BaseWebPostData";
    protected String mPassCode = "";
    public void setPassCode(String passCode){
    	mPassCode = passCode;
    }
    public String getPassCode(){
    	return mPassCode;
    }
    /**
     * A null pass code and an empty one both count as absent, since setPassCode accepts either.
     */
    public boolean hasPassCode(){
    	return mPassCode!=null && mPassCode.length() > 0;
    }
    
    public abstract String getJsonResult();
    
}
