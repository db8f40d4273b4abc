/*
 * Holds the settings for one on/off control, which OVoiceSkillCardFactory copies into a
 * TogglePayload. The payload may be a single toggle card or a child of a list container. In the
 * container case only the item name, value and item text are used, and the speech and display text
 * are ignored.
 */
package com.oplus.ovoicecommon.bean;

public class ToggleParameter implements IPayloadParameter {
    private String mDisplayText;

    private String mItemName;

    private String mItemText;

    private boolean mItemValue;

    private String mTtsText;

    /**
     * The speech text defaults to an empty string rather than null.
     */
    public ToggleParameter(String itemName, String itemText, boolean itemValue, String displayText) {
        this(itemName, itemText, itemValue, displayText, "");
    }

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public ToggleParameter(String itemName, String itemText, boolean itemValue, String displayText, String ttsText) {
        this.mItemName = itemName;
        this.mDisplayText = displayText;
        this.mTtsText = ttsText;
        this.mItemValue = itemValue;
        this.mItemText = itemText;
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
}
