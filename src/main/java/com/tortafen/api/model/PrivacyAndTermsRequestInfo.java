/*
 * Subclass that forwards a pass code, a log type and, in one constructor, a device id to
 * AbstractPrivacyAndTermsRequestInfo.
 */
package com.tortafen.api.model;

public class PrivacyAndTermsRequestInfo extends AbstractPrivacyAndTermsRequestInfo {

	public PrivacyAndTermsRequestInfo(String passCode , int logType ) {
		super(passCode , logType);
	}

	public PrivacyAndTermsRequestInfo(String passCode , int logType , String deviceId) {
		super(passCode , logType , deviceId);
	}
}
