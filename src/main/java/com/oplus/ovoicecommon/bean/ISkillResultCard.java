/*
 * Contract giving a result card's type and its package.
 */
package com.oplus.ovoicecommon.bean;

/**
 * A card that reports the result of an interaction in the given package.
 */
public interface ISkillResultCard {
    String getCardType();

    String getPackageName();
}
