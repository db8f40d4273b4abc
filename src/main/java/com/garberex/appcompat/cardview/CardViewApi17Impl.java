/*
 * Reuses every CardViewBaseImpl behaviour unchanged and only adds a public constructor.
 */
package com.garberex.appcompat.cardview;

class CardViewApi17Impl extends CardViewBaseImpl {
    public CardViewApi17Impl() {
    }
}
