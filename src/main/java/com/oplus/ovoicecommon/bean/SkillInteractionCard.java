/*
 * Wraps an interactive payload and exposes its card type and package name, both read from the
 * payload's fields. Its toString nests the payload's own string under a "payload" key.
 */
package com.oplus.ovoicecommon.bean;

import androidx.activity.BuilderFinisher;
import androidx.compose.ui.platform.FivePartLineAndLayoutDirection;

public class SkillInteractionCard<T extends InteractionCardPayload> implements ISkillInteractionCard {
    private T mPayload;

    /**
     * Both getters dereference the payload, so it must be set before they or toString are called.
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
     * Passes the literal fragments, card type, package name and the payload's toString result to
     * helper calls that form the JSON-style text. The payload text follows a bare colon, so it is
     * inserted as an object rather than a quoted string.
     */
    @Override
    public String toString() {
        String cardType = getCardType();
        String packageName = getPackageName();
        return BuilderFinisher.finishWith(getPayload().toString(), "}", FivePartLineAndLayoutDirection.startLineOfFive("{\"cardType\":\"", cardType, "\", \"packageName\":\"", packageName, "\",\"payload\":"));
    }
}
