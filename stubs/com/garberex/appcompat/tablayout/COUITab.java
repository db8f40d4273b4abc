// Stand-in for the phone maker's UI widget library (not served): one tab of a COUITabLayout. The
// library's shrunk member names are kept: d is the tab's text, b() shows it.
package com.garberex.appcompat.tablayout;

import android.widget.TextView;

public class COUITab {
    public CharSequence d;
    final TextView mView;

    COUITab(TextView view) {
        mView = view;
    }

    /** Shows the current text on the tab. */
    public void b() {
        mView.setText(d);
    }
}
