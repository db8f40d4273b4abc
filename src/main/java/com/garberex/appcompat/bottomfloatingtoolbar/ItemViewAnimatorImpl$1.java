/*
 * Adapter that lets an androidx dynamic animation read and write a float on an
 * ItemViewAnimatorImpl through FloatPropertyCompat's getValue and setValue.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

class ItemViewAnimatorImpl$1 extends FloatPropertyCompat<ItemViewAnimatorImpl> {
    @Override
    public final float getValue(ItemViewAnimatorImpl animator) {
        throw null;
    }

    @Override
    public final void setValue(ItemViewAnimatorImpl animator, float offset) {
        throw null;
    }

    protected ItemViewAnimatorImpl$1() {
        super(null);
    }
}
