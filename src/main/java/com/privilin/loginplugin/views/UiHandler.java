/*
 * A Handler on the given looper with no handleMessage of its own. Posted Runnables run on that
 * looper's thread.
 */
package com.privilin.loginplugin.views;

import android.os.Handler;
import android.os.Looper;

/**
 * The bind page's main-thread handler; its message 0 says the stored balance was refreshed, which
 * the pages read again when shown.
 */
final class UiHandler extends Handler {
	UiHandler(Looper looper) {
		super(looper);
	}
}
