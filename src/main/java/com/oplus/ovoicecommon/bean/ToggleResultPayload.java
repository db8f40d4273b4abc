/*
 * Reports the on/off state a toggle ended at, as card type "ToggleResult", under the item name it
 * belongs to.
 */
package com.oplus.ovoicecommon.bean;

public class ToggleResultPayload extends InteractionResultCardPayload {
    private String mItemName;

    private boolean mItemValue;

    public ToggleResultPayload(String packageName) {
        super(packageName, "ToggleResult");
    }

    public String getItemName() {
        return this.mItemName;
    }

    public boolean getItemValue() {
        return this.mItemValue;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setItemValue(boolean itemValue) {
        this.mItemValue = itemValue;
    }

    /**
     * Uses plain concatenation, so the boolean prints as true or false without quotes, and a null
     * item name prints as "null".
     */
    @Override
    public String toString() {
        return "{\"itemName\":\"" + getItemName() + "\", \"itemValue\": " + getItemValue() + "}";
    }
}
