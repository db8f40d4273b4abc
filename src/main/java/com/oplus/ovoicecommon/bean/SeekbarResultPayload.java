/*
 * Reports the value a seekbar ended at, as card type "SeekbarResult", under the item name it
 * belongs to.
 */
package com.oplus.ovoicecommon.bean;

public class SeekbarResultPayload extends InteractionResultCardPayload {
    private String mItemName;

    private int mItemValue;

    public SeekbarResultPayload(String packageName) {
        super(packageName, "SeekbarResult");
    }

    public String getItemName() {
        return this.mItemName;
    }

    public int getItemValue() {
        return this.mItemValue;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setItemValue(int itemValue) {
        this.mItemValue = itemValue;
    }

    /**
     * The value prints as a bare number, and a null item name prints as "null" through
     * String.format.
     */
    @Override
    public String toString() {
        return String.format("{\"itemName\":\"%s\", \"itemValue\": %d}", getItemName(), getItemValue());
    }
}
