/*
 * Describes a card waiting to be added, built from a CardConfigInfo. The constructor copies the
 * config's spans, minimum sizes, type, provider, service id and category into widget-info fields,
 * and the object keeps the config and a loading drawable.
 */
package com.android.launcher3.card;

import android.graphics.drawable.Drawable;

import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.oplus.card.config.domain.model.CardConfigInfo;

public class PendingAddCardInfo extends PendingAddWidgetInfo {
    private CardConfigInfo mCardConfigInfo;
    public boolean mFromDrop;
    public int mCardId = -1;
    public int mCategory = -1;
    public String mServiceId = "";
    public int minHeight = -1;
    public int minWidth = -1;
    private Drawable mLoadingDrawable;

    public PendingAddCardInfo(CardConfigInfo cardConfigInfo, int cardType) {
        super(null, cardType);
        // With a null config the card fields keep their defaults: -1 for the ids and sizes, an
        // empty service id and no config.
        if (cardConfigInfo == null) {
            return;
        }
        this.itemType = 100;
        setSpanXY(cardConfigInfo.getSpanX(), cardConfigInfo.getSpanY());
        // Minimum spans are set equal to the configured spans.
        this.minSpanX = getSpanX();
        this.minSpanY = getSpanY();
        this.minWidth = cardConfigInfo.getMinWidth();
        this.minHeight = cardConfigInfo.getMinHeight();
        this.mCardConfigInfo = cardConfigInfo;
        int type = this.mCardConfigInfo.getType();
        // mCardType takes the config's type, whatever cardType was passed to super.
        this.mCardType = type;
        this.componentName = this.mCardConfigInfo.getProvider();
        this.mServiceId = cardConfigInfo.getServiceId();
        this.mCategory = cardConfigInfo.getCategory();
    }

    private int[] getCardSizeByConfig(int type) {
        // Maps a type to {spanX, spanY}: 1 gives 2×2, 2 gives 4×2, 3 gives 4×4, and any other
        // value gives 2×2.
        switch (type) {
            case 1:
                return new int[]{2, 2};
            case 2:
                return new int[]{4, 2};
            case 3:
                return new int[]{4, 4};
            default:
                return new int[]{2, 2};
        }
    }

    public CardConfigInfo getCardConfigInfo() {
        return this.mCardConfigInfo;
    }

    public Drawable getLoadingDrawable() {
        return this.mLoadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.mLoadingDrawable = loadingDrawable;
    }
}
