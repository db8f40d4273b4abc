/*
 * Builds the app's network-related alert dialogs and a reusable listener that dismisses a dialog.
 * Both builders are returned without being shown, so the caller must create or show them.
 * setCancelable(false) means the user can leave only by pressing a button.
 */
package com.tortafen.ads.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.ads.R;

public class DialogAgent {

    public static AlertDialog.Builder getNetworkUnavaliableDialog(Context context, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.no_network_title);
        dialog.setMessage(R.string.no_network_content);
        dialog.setPositiveButton(R.string.confirm, confirm);
        // Cancel is placed in the neutral slot, not the negative one, so it appears in the neutral
        // button position.
        dialog.setNeutralButton(R.string.cancel, cancel);
        dialog.setCancelable(false);

        return dialog;
    }

    public static AlertDialog.Builder getNetworkUnstableDialog(Context context, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.network_unstable_title);
        dialog.setMessage(R.string.network_unstable_content);
        // A single close button. Passing getDismissClick() as onClick makes it simply close the
        // dialog.
        dialog.setPositiveButton(R.string.close, onClick);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Returns a new listener on each call. Whichever button it is attached to just dismisses the
     * dialog.
     */
    public static DialogInterface.OnClickListener getDismissClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }
}
