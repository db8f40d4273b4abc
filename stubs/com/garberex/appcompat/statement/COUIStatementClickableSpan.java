// Stand-in for the phone maker's UI widget library (not served): a link in statement text that
// runs the listener it is given.
package com.garberex.appcompat.statement;

import android.text.style.ClickableSpan;
import android.view.View;

public class COUIStatementClickableSpan extends ClickableSpan {
    private final View.OnClickListener mListener;

    public COUIStatementClickableSpan(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }
}
