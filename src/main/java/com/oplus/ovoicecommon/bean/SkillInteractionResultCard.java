/*
 * Wraps a result payload, reporting a settled value, and exposes its card type and package name
 * from the payload's fields. Its toString nests the payload's own string under a "payload" key.
 */
package com.oplus.ovoicecommon.bean;

import androidx.activity.BuilderFinisher;
import androidx.compose.ui.platform.FivePartLineAndLayoutDirection;

public class SkillInteractionResultCard<T extends InteractionResultCardPayload> implements ISkillResultCard {
    private T mPayload;

    /**
     * Dereferences the payload, as getPackageName and toString do, so setPayload must come first
     * or a NullPointerException follows.
     */
    @Override
    public String getCardType() {
        return this.mPayload.mCardType;
    }

    @Override
    public String getPackageName() {
        return this.mPayload.mPackageName;
    }

    public T getPayload() {
        return this.mPayload;
    }

    public void setPayload(T payload) {
        this.mPayload = payload;
    }

    /**
     * Uses the same fragments as SkillInteractionCard, so interaction and result cards share one
     * outer layout and differ only in card type and payload.
     */
    @Override
    public String toString() {
        String cardType = getCardType();
        String packageName = getPackageName();
        return BuilderFinisher.finishWith(getPayload().toString(), "}", FivePartLineAndLayoutDirection.startLineOfFive("{\"cardType\":\"", cardType, "\", \"packageName\":\"", packageName, "\",\"payload\":"));
    }
}
