/*
 * Builds the payload of a list card: an item name, its display text and nested interaction
 * payloads are set one by one through the setters, then toString renders them as a JSON object for
 * the given package.
 */
package com.oplus.ovoicecommon.bean;

import java.util.List;

/**
 * Payload holding a list of interaction payloads. Its card type is fixed to "ListContainer".
 */
public class ListContainerPayload extends InteractionCardPayload {
    private String mItemName;

    private String mDisplayText;

    private List<InteractionCardPayload> mList;

    public ListContainerPayload(String packageName) {
        super(packageName, "ListContainer");
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public void setList(List<InteractionCardPayload> list) {
        this.mList = list;
    }

    /**
     * The list prints as a JSON array of its payloads.
     */
    @Override
    public String toString() {
        // A null display text prints as an empty string, while a null item name prints as null in
        // quotes and a null list as a bare null; with a standard list, each element contributes
        // its own toString between brackets.
        return "{\"itemName\":\"" + mItemName + "\", \"displayText\":\"" + (mDisplayText == null ? "" : mDisplayText)
                + "\", \"list\":" + mList + "}";
    }
}
