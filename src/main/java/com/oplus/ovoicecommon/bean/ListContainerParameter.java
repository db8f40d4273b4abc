/*
 * Pairs an item name and display text with a list of nested parameters, which may themselves be
 * containers because the list is typed by the shared parameter interface.
 */
package com.oplus.ovoicecommon.bean;

import java.util.List;

/**
 * Plain holder for a list of toggle, seekbar and confirm parameters under one item.
 */
public class ListContainerParameter implements IPayloadParameter {
    private final String mItemName;

    private final String mDisplayText;

    private final List<IPayloadParameter> mList;

    public ListContainerParameter(String itemName, String displayText, List<IPayloadParameter> list) {
        this.mItemName = itemName;
        this.mDisplayText = displayText;
        // The list is kept by reference, not copied, so later changes by the caller show through
        // getList.
        this.mList = list;
    }

    public String getItemName() {
        return this.mItemName;
    }

    public String getDisplayText() {
        return this.mDisplayText;
    }

    public List<IPayloadParameter> getList() {
        return this.mList;
    }
}
