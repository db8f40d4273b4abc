/*
 * Holds the settings for one seekbar control, which OVoiceSkillCardFactory copies into a
 * SeekbarPayload. The shorter constructors chain into the seven-argument one and fill in defaults:
 * 0 for the minimum, 100 for the maximum and an empty string for the speech text. No constructor
 * or setter checks that the value lies in range or that the minimum is below the maximum.
 */
package com.oplus.ovoicecommon.bean;

public class SeekbarParameter implements IPayloadParameter {
    private String mDisplayText;

    private String mItemName;

    private String mItemText;

    private int mItemValue;

    private int mMaxValue;

    private int mMinValue;

    private String mTtsText;

    /**
     * Here the fourth argument is the maximum; the minimum defaults to 0.
     */
    public SeekbarParameter(String itemName, String itemText, int itemValue, int maxValue, String displayText) {
        this(itemName, itemText, itemValue, 0, maxValue, displayText);
    }

    /**
     * Here the fourth argument is the minimum, told apart from the five-argument form by the extra
     * int; the speech text defaults to "".
     */
    public SeekbarParameter(String itemName, String itemText, int itemValue, int minValue, int maxValue, String displayText) {
        this(itemName, itemText, itemValue, minValue, maxValue, displayText, "");
    }

    /**
     * As in the five-argument form, the fourth argument is the maximum and the minimum defaults to
     * 0, but the speech text is given.
     */
    public SeekbarParameter(String itemName, String itemText, int itemValue, int maxValue, String displayText, String ttsText) {
        this(itemName, itemText, itemValue, 0, maxValue, displayText, ttsText);
    }

    /**
     * Every other constructor ends here. Example: new SeekbarParameter("v", "Volume", 30, "Set
     * volume") passes through the five- and six-argument forms and ends with value 30, min 0, max
     * 100 and ttsText "".
     */
    public SeekbarParameter(String itemName, String itemText, int itemValue, int minValue, int maxValue, String displayText, String ttsText) {
        this.mItemName = itemName;
        this.mDisplayText = displayText;
        this.mTtsText = ttsText;
        this.mItemValue = itemValue;
        this.mItemText = itemText;
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
    }

    /**
     * The maximum defaults to 100 through the five-argument constructor, which then defaults the
     * minimum to 0.
     */
    public SeekbarParameter(String itemName, String itemText, int itemValue, String displayText) {
        this(itemName, itemText, itemValue, 100, displayText);
    }

    public SeekbarParameter(String itemName, String itemText, int itemValue, String displayText, String ttsText) {
        this(itemName, itemText, itemValue, 100, displayText, ttsText);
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

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }
}
