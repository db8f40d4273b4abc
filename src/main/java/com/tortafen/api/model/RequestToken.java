/*
 * Subclass whose only constructor passes the token to AbstractRequestToken.
 */
package com.tortafen.api.model;

public class RequestToken extends AbstractRequestToken {

	public RequestToken(String token) {
		super(token);
	}
}
