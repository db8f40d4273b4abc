/*
 * Carries an on/off control inside an interaction card with card type "Toggle", filled through
 * setters, usually from OVoiceSkillCardFactory. Its toString builds a JSON-style object through
 * helper calls on one StringBuilder rather than String.format.
 */
package com.oplus.ovoicecommon.bean;

import androidx.activity.BuilderFinisher;
import androidx.compose.ui.node.BooleanAndLongLines;
import androidx.compose.ui.platform.FivePartLineAndLayoutDirection;

public class TogglePayload extends InteractionCardPayload {
    private String mDisplayText;

    private String mItemName;

    private String mItemText;

    private boolean mItemValue;

    private String mTtsText;

    /**
     * Uses an empty package name.
     */
    public TogglePayload() {
        this("");
    }

    public TogglePayload(String packageName) {
        super(packageName, "Toggle");
    }

    public String getDisplayText() {
        return this.mDisplayText;
    }

    public String getItemName() {
        return this.mItemName;
    }

    public String getItemText() {
        return this.mItemText;
    }

    public boolean getItemValue() {
        return this.mItemValue;
    }

    public String getTtsText() {
        return this.mTtsText;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setItemText(String itemText) {
        this.mItemText = itemText;
    }

    public void setItemValue(boolean itemValue) {
        this.mItemValue = itemValue;
    }

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }

    @Override
    public String toString() {
        String itemName = getItemName();
        String itemText = getItemText();
        boolean itemValue = getItemValue();
        // Null speech and display text become "" before output, while the item name and item text
        // are passed on as they are.
        String ttsText = getTtsText() == null ? "" : getTtsText();
        String displayText = getDisplayText() == null ? "" : getDisplayText();
        // The builder started here is passed on to the next two calls, so all fields end up in one
        // string.
        StringBuilder sb = FivePartLineAndLayoutDirection.startLineOfFive("{\"itemName\":\"", itemName, "\", \"itemText\":\"", itemText, "\",  \"itemValue\":");
        BooleanAndLongLines.appendBooleanAndTexts(",\"ttsText\":\"", ttsText, "\", \"displayText\":\"", sb, itemValue);
        return BuilderFinisher.finishWith(displayText, "\"}", sb);
    }
}
