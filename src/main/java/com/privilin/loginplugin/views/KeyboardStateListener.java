/*
 * A one-method callback that is given the new state as an int.
 */
package com.privilin.loginplugin.views;

/**
 * Told when the soft keyboard's state changes, with the state's code.
 */
public interface KeyboardStateListener {
	void onStateChanged(int state);
}
