/*
 * Picks the ZHBindView flow: phone binding, email binding or password recovery.
 */
package com.privilin.loginplugin.views;

public enum ZHBindView$BindViewType {
	bindPhone,
	bindEmail,
	ForgotPwd
}
