/*
 * Collects the results of a list card, an item name plus the result payloads of its entries, and
 * renders them as JSON for the given package.
 */
package com.oplus.ovoicecommon.bean;

import java.util.List;

/**
 * Result of a list container interaction, with card type "ListContainerResult".
 */
public class ListContainerResultPayload extends InteractionResultCardPayload {
    private String mItemName;

    private List<InteractionResultCardPayload> mList;

    public ListContainerResultPayload(String packageName) {
        super(packageName, "ListContainerResult");
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setList(List<InteractionResultCardPayload> list) {
        this.mList = list;
    }

    /**
     * The list prints as a JSON array of its payloads.
     */
    @Override
    public String toString() {
        // Unlike the list payload, no display text is written; a null name prints as null inside
        // the quotes.
        return "{\"itemName\":\"" + mItemName + "\", \"list\":" + mList + "}";
    }
}
