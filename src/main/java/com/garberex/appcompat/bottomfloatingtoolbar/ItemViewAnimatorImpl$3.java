/*
 * Fixed Map.Entry whose key and value both read as null; setValue casts its argument to View and
 * then always throws UnsupportedOperationException.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.view.View;

import java.util.Map;

class ItemViewAnimatorImpl$3 implements Map.Entry {
    @Override
    public final Object getKey() {
        return null;
    }

    @Override
    public final Object getValue() {
        return null;
    }

    @Override
    public final Object setValue(Object value) {
        View view = (View) value;
        throw new UnsupportedOperationException("This entry is immutable");
    }
}
