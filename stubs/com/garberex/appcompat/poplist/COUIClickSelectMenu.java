// Stand-in for the phone maker's UI widget library (not served): the popup menu a menu preference
// shows for picking one of its entries.
package com.garberex.appcompat.poplist;

import android.content.Context;

public class COUIClickSelectMenu {
    /** The popup window listing the entries. */
    public final COUIPopupListWindow a;

    public COUIClickSelectMenu(Context context) {
        a = new COUIPopupListWindow(context);
    }
}
