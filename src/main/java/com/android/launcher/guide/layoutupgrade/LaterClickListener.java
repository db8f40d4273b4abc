/*
 * Dismisses the dialog whatever button index it receives; the which argument is never read.
 */
package com.android.launcher.guide.layoutupgrade;

import android.content.DialogInterface;

/** The "later" button of the layout upgrade dialog: closes the dialog and upgrades nothing. */
public class LaterClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is tolerated, and then nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
