// Stand-in for the phone maker's UI widget library (not served): a text view of its alert dialog,
// here the appcompat text view.
package com.garberex.appcompat.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class COUIAlertDialogMessageView extends AppCompatTextView {
    public COUIAlertDialogMessageView(Context context) {
        super(context);
    }

    public COUIAlertDialogMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIAlertDialogMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
