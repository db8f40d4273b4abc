/*
 * Immutable value object that carries the five strings a confirm prompt needs. Every field is
 * final and set only by the constructor, and each getter returns its field unchanged.
 */
package com.oplus.ovoicecommon.bean;

/**
 * Plain holder for confirm input: the item, its texts and the two button labels.
 */
public class ConfirmParameter implements IPayloadParameter {
    private final String mItemName;

    private final String mDisplayText;

    private final String mTtsText;

    private final String mConfirmText;

    private final String mCancelText;

    /**
     * No argument is checked, so a null passed here comes back unchanged from the matching getter.
     */
    public ConfirmParameter(String itemName, String displayText, String ttsText, String confirmText, String cancelText) {
        this.mItemName = itemName;
        this.mDisplayText = displayText;
        this.mTtsText = ttsText;
        this.mConfirmText = confirmText;
        this.mCancelText = cancelText;
    }

    public String getItemName() {
        return this.mItemName;
    }

    public String getDisplayText() {
        return this.mDisplayText;
    }

    public String getTtsText() {
        return this.mTtsText;
    }

    public String getConfirmText() {
        return this.mConfirmText;
    }

    public String getCancelText() {
        return this.mCancelText;
    }
}
