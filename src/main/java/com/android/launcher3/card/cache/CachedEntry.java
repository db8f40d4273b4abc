/*
 * Holds one cached card result keyed by card id and type, carrying either parsed UI data or an
 * instant-card URL, depending on which constructor built it.
 */
package com.android.launcher3.card.cache;

import garsatia.app.bean.GarsatiaUIData;

public final class CachedEntry {
    private int mCardId;
    private int mCardType;
    private String mInstantCardUrl;
    private GarsatiaUIData mUIData;

    public CachedEntry(int cardId, int cardType, GarsatiaUIData uiData) {
        this.mCardId = cardId;
        this.mCardType = cardType;
        this.mUIData = uiData;
    }

    public int getCardId() {
        return this.mCardId;
    }

    public String getInstantCardUrl() {
        return this.mInstantCardUrl;
    }

    public GarsatiaUIData getUIData() {
        return this.mUIData;
    }

    /**
     * Entries built here have null UI data; entries from the first constructor have a null URL.
     */
    public CachedEntry(int cardId, int cardType, String instantCardUrl) {
        this.mCardId = cardId;
        this.mCardType = cardType;
        this.mInstantCardUrl = instantCardUrl;
    }
}
