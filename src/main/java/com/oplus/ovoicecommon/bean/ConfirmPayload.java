/*
 * Mutable confirm payload that is filled through setters and turned into a JSON-like object string
 * by toString. All fields start as null, so set them before calling toString.
 */
package com.oplus.ovoicecommon.bean;

/**
 * Payload for a confirm item. Its card type is fixed to "Confirm".
 */
public class ConfirmPayload extends InteractionCardPayload {
    private String mItemName;

    private String mDisplayText;

    private String mTtsText;

    private String mConfirmText;

    private String mCancelText;

    /**
     * The card type is always "Confirm", whatever the caller passes, and packageName goes to the
     * superclass.
     */
    public ConfirmPayload(String packageName) {
        super(packageName, "Confirm");
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }

    public void setConfirmText(String confirmText) {
        this.mConfirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.mCancelText = cancelText;
    }

    /**
     * Null tts and display text are written as empty strings.
     */
    @Override
    public String toString() {
        // Only the tts and display text are replaced by empty strings. A null item name, confirm
        // text or cancel text prints as the word null, so an unset item name gives
        // "itemName":"null".
        return String.format("{\"itemName\":\"%s\", \"ttsText\":\"%s\", \"displayText\":\"%s\", \"confirmText\":\"%s\", \"cancelText\":\"%s\"}",
                mItemName, mTtsText == null ? "" : mTtsText, mDisplayText == null ? "" : mDisplayText, mConfirmText, mCancelText);
    }
}
