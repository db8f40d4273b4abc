package com.privilin.loginplugin;

/**
 * Receives the SDK's messages.
 */
public interface MessageListener {
}
