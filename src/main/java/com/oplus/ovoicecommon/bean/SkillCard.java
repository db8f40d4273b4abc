/*
 * Generic card wrapper for payloads without a package name, such as TTS and text; its card type
 * comes from the payload.
 */
package com.oplus.ovoicecommon.bean;

import androidx.appcompat.app.FivePartJoiner;

public class SkillCard<T extends CardPayload> implements ISkillCard {
    private T mPayload;

    /**
     * Reads the payload directly, so setPayload must be called first, or this and toString throw
     * NullPointerException.
     */
    @Override
    public String getCardType() {
        return this.mPayload.mCardType;
    }

    public T getPayload() {
        return this.mPayload;
    }

    public void setPayload(T payload) {
        this.mPayload = payload;
    }

    @Override
    public String toString() {
        return FivePartJoiner.join("{\"cardType\":\"", getCardType(), "\", \"payload\":", getPayload().toString(), "}");
    }
}
