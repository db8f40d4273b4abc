// Stand-in for the phone maker's UI widget library (not served): a popup window listing entries.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.widget.PopupWindow;

public class COUIPopupListWindow extends PopupWindow {
    public COUIPopupListWindow(Context context) {
        super(context);
    }
}
