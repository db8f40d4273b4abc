/*
 * Base payload that holds only a card type, set once in the constructor.
 */
package com.oplus.ovoicecommon.bean;

/**
 * Content of a card, of one card type.
 */
public class CardPayload {
    final String mCardType;

    public CardPayload(String cardType) {
        mCardType = cardType;
    }
}
