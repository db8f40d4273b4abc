/*
 * Holds a confirm result, a named item with a yes or no value, and renders it as a small JSON
 * object for the result card of the given package.
 */
package com.oplus.ovoicecommon.bean;

/**
 * Result of a confirm interaction, with card type "ConfirmResult".
 */
public class ConfirmResultPayload extends InteractionResultCardPayload {
    private String mItemName;

    private boolean mItemValue;

    public ConfirmResultPayload(String packageName) {
        super(packageName, "ConfirmResult");
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setItemValue(boolean itemValue) {
        this.mItemValue = itemValue;
    }

    /**
     * itemValue prints as a bare true or false.
     */
    @Override
    public String toString() {
        // A null item name prints as null inside the quotes, and an unset value prints false, the
        // boolean default.
        return "{\"itemName\":\"" + mItemName + "\", \"itemValue\": " + mItemValue + "}";
    }
}
