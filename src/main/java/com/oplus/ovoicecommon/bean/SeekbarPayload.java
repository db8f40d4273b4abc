/*
 * Carries a seekbar control inside an interaction card with card type "Seekbar", while the base
 * class holds the owning package name. Fields are filled through setters, usually from
 * OVoiceSkillCardFactory, and toString renders them as a JSON-style object.
 */
package com.oplus.ovoicecommon.bean;

public class SeekbarPayload extends InteractionCardPayload {
    private String mDisplayText;

    private String mItemName;

    private String mItemText;

    private int mItemValue;

    private int mMaxValue;

    private int mMinValue;

    /**
     * Left out of toString output; the factory sets it to "Normal".
     */
    private String mStyleType;

    private String mTtsText;

    /**
     * Uses an empty package name.
     */
    public SeekbarPayload() {
        this("");
    }

    public SeekbarPayload(String packageName) {
        super(packageName, "Seekbar");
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

    public int getItemValue() {
        return this.mItemValue;
    }

    public int getMaxValue() {
        return this.mMaxValue;
    }

    public int getMinValue() {
        return this.mMinValue;
    }

    public String getStyleType() {
        return this.mStyleType;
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

    public void setItemValue(int itemValue) {
        this.mItemValue = itemValue;
    }

    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.mMinValue = minValue;
    }

    public void setStyleType(String styleType) {
        this.mStyleType = styleType;
    }

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }

    /**
     * Built with String.format. A null speech or display text becomes "", but a null item name or
     * item text prints as "null". The style type is not included.
     */
    @Override
    public String toString() {
        return String.format("{\"itemName\":\"%s\", \"itemText\":\"%s\",  \"itemValue\":%d,\"minValue\":%d, \"maxValue\":%d,\"ttsText\":\"%s\", \"displayText\":\"%s\"}",
                getItemName(), getItemText(), getItemValue(), getMinValue(), getMaxValue(), getTtsText() == null ? "" : getTtsText(), getDisplayText() == null ? "" : getDisplayText());
    }
}
