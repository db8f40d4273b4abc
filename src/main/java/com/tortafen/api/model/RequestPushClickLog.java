/*
 * Subclass whose only constructor passes the push token to AbstractRequestPushClickLog.
 */
package com.tortafen.api.model;

public class RequestPushClickLog extends AbstractRequestPushClickLog {

	public RequestPushClickLog(String pushtoken) {
		super(pushtoken);
	}
}
