/*
 * A single callback per tap, which carries the event as a string code.
 */
package com.privilin.loginplugin.views;

/**
 * Told of the float window's taps ("104": the user centre panel).
 */
public interface FloateListener {
	void onFloateEvent(String event);
}
