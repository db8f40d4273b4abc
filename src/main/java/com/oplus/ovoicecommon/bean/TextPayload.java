/*
 * Adds display text to the speech payload; its default card type is "PlanText", which
 * createTextCard relies on.
 */
package com.oplus.ovoicecommon.bean;

import androidx.appcompat.app.FivePartJoiner;

public class TextPayload extends TTSPayload {
    private String mDisplayText;

    public TextPayload() {
        super("PlanText");
    }

    /**
     * Passes a caller-chosen card type up through TTSPayload.
     */
    public TextPayload(String cardType) {
        super(cardType);
    }

    public String getDisplayText() {
        return this.mDisplayText;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    /**
     * Overrides the parent's output so that both the speech text and the display text appear.
     */
    @Override
    public String toString() {
        return FivePartJoiner.join("{\"ttsText\":\"", getTtsText(), "\", \"displayText\":\"", getDisplayText(), "\"}");
    }
}
