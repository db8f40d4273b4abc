/*
 * Texts exist for codes 1 to 3 only; CODE_SWITCH_ACCOUNT and the pay codes have none here.
 */
package com.privilin.loginplugin.constants;

/**
 * Descriptions of the ErrorCodes.
 */
public class ErrorMessages {
	public static final String LOGIN_NOT_INIT_DESC = "SDK not initialized";
	public static final String LOGIN_ALREADY_LOGGED_DESC = "already logged in";
	public static final String LOGIN_IN_PROGRESS_DESC = "login in progress";
}
