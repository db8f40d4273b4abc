// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.heytap.browser.strategy;

public enum BrowserOverlayStrategyType {
    DEFAULT,
    KEEP_ALIVE
}
