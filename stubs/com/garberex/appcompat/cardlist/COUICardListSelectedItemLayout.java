// Stand-in for the phone maker's UI widget library (not served): a list row drawn as part of a
// card.
package com.garberex.appcompat.cardlist;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.ListSelectedItemLayout;

public class COUICardListSelectedItemLayout extends ListSelectedItemLayout {
    public COUICardListSelectedItemLayout(Context context) {
        super(context);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
