/*
 * Adapts a GetPropertyCall and SetPropertyCall pair to FloatPropertyCompat, so a spring animation
 * can read and write one named float of a MenuViewAnimatorImpl.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

class MenuViewAnimatorImplProperty extends FloatPropertyCompat {
    public final MenuViewAnimatorImpl.GetPropertyCall getCall;
    public final MenuViewAnimatorImpl.SetPropertyCall setCall;

    public MenuViewAnimatorImplProperty(String str, MenuViewAnimatorImpl.GetPropertyCall getPropertyCall, MenuViewAnimatorImpl.SetPropertyCall setPropertyCall) {
        super(str);
        this.getCall = getPropertyCall;
        this.setCall = setPropertyCall;
    }

    @Override
    public final float getValue(Object obj) {
        // The animated object is cast to MenuViewAnimatorImpl; any other type throws
        // ClassCastException.
        return this.getCall.getProperty((MenuViewAnimatorImpl) obj);
    }

    @Override
    public final void setValue(Object obj, float f) {
        this.setCall.setProperty((MenuViewAnimatorImpl) obj, f);
    }
}
