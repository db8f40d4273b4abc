package com.privilin.loginplugin.constants;

/**
 * Error codes handed to OnLoginListener.onLoginFailed and in result intents.
 */
public class ErrorCodes {
	public static final int LOGIN_NOT_INIT = 1;
	public static final int LOGIN_ALREADY_LOGGED = 2;
	public static final int LOGIN_IN_PROGRESS = 3;
	public static final int CODE_SWITCH_ACCOUNT = 4;
}
