// Stand-in for the phone maker's UI widget library (not served): a preference that may be drawn
// as part of a card.
package com.garberex.appcompat.preference;

public interface COUICardSupportInterface {
    boolean isSupportCardUse();
}
