/*
 * Contract by which every voice skill card exposes its type string.
 */
package com.oplus.ovoicecommon.bean;

/**
 * A card the voice assistant shows or speaks; its string form is the card's JSON.
 */
public interface ISkillCard {
    String getCardType();
}
