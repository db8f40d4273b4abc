/*
 * Contract giving an interaction card's type and its package.
 */
package com.oplus.ovoicecommon.bean;

/**
 * A card that asks the user to act on an item of the given package.
 */
public interface ISkillInteractionCard {
    String getCardType();

    String getPackageName();
}
