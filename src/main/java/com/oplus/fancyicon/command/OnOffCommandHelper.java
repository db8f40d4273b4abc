/*
 * Parses "on", "off" or "toggle", ignoring case, into two flags. Any other text, null included,
 * leaves both flags false, which callers read as "off".
 */
package com.oplus.fancyicon.command;

public class OnOffCommandHelper {
    private static final String OFF = "off";
    private static final String ON = "on";
    private static final String TOGGLE = "toggle";
    protected boolean mIsOn;
    protected boolean mIsToggle;

    public OnOffCommandHelper(String command) {
        if (TOGGLE.equalsIgnoreCase(command)) {
            this.mIsToggle = true;
        } else if (ON.equalsIgnoreCase(command)) {
            this.mIsOn = true;
        } else if (OFF.equalsIgnoreCase(command)) {
            this.mIsOn = false;
        }
    }
}
