/*
 * Login results use the positive codes 1 to 4 and pay results the negative codes -1 to -5, so the
 * two sets never overlap.
 */
package com.privilin.loginplugin.constants;

/**
 * Error codes handed to OnLoginListener.onLoginFailed and in result intents.
 */
public class ErrorCodes {
	public static final int LOGIN_NOT_INIT = 1;
	public static final int LOGIN_ALREADY_LOGGED = 2;
	public static final int LOGIN_IN_PROGRESS = 3;
	public static final int CODE_SWITCH_ACCOUNT = 4;
	/** The pay SDK's codes: cancelled, no network, the server refused, keep the card page, show the server text alone. */
	public static final int CANCEL = -1;
	public static final int CODE_NO_NETWORK = -2;
	public static final int CODE_SERVER_ERROR = -3;
	public static final int ERROR_KEEP_VIEW = -4;
	public static final int ERROR_SHOW_DESC_ONLY = -5;
}
