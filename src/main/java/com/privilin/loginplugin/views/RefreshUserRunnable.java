/*
 * Fetches the protocol from the SDK singleton on every run and, when one is set, starts it with
 * the SDK's current user info; otherwise the run does nothing.
 */
package com.privilin.loginplugin.views;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.protocols.UserInfoProtocol;

/**
 * After a bind, asks the account server for the user again (secure level, names).
 */
final class RefreshUserRunnable implements Runnable {
	@Override
	public void run() {
		UserInfoProtocol protocol = ZHLoginSDK.getInstance().getUserInfoProtocol();
		if (protocol != null) {
			protocol.start(ZHLoginSDK.getInstance().getUserInfo());
		}
	}
}
