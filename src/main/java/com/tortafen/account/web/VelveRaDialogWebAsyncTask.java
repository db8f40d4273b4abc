/*
 * Extends WebAsyncTask to show a progress dialog while a request runs, and a network-unavailable
 * dialog or a toast when the network fails. The constructor creates the dialog on the UI thread
 * when the context is an Activity, then installs a progress callback whose show and dismiss drive
 * that dialog. The dialog field can still be null for a non-Activity context or before the posted
 * runnable runs; show and dismiss then do nothing.
 */
package com.tortafen.account.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.tortafen.account.utility.DialogAgent;
import com.tortafen.accountsystem.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebAsyncTask;
import com.tortafen.api.web.WebNetworkCallback;
import com.tortafen.api.web.WebTaskDialogCallback;

public class VelveRaDialogWebAsyncTask<E> extends WebAsyncTask<E> {

    /**
     * Stays null for a non-Activity context and until the UI-thread runnable has run.
     */
    AlertDialog mProgressDialog;

    public VelveRaDialogWebAsyncTask(Context context, WebAgentCallback<E> webAgentCallback) {
        super(context, webAgentCallback);
        setupVelveRaProgressDialog(context);
        setProgressDialog(false, mContext.getString(R.string.loading_more));
    }

    private void setupVelveRaProgressDialog(Context context) {
        try {
            if (context instanceof Activity){
                final Activity activity = (Activity) context;
                // runOnUiThread runs at once when already on the UI thread and otherwise posts the
                // runnable, so the dialog may not exist when the constructor returns.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog = DialogAgent.getVelveRaProgressDialog(activity);
                    }
                });
            }
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public WebAsyncTask<E> setNetworkHandler(final boolean isCancelable) {
        return setWebNetworkCallback(new WebNetworkCallback() {
            @Override
            public void onNetworkFail() {
                try {
                    if (mContext instanceof Activity){
                        Activity activity = (Activity) mContext;
                        if (activity != null && !activity.isFinishing()){
                            Dialog networkUnavaliableDialog = DialogAgent.getNetworkUnavaliableDialog((Activity) mContext);
                            networkUnavaliableDialog.setCancelable(isCancelable);
                            networkUnavaliableDialog.show();

                        } else {
                            UtilityApi.showToast(mContext, R.string.network_connect_error);
                        }
                    } else {
                        UtilityApi.showToast(mContext, R.string.network_connect_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public VelveRaDialogWebAsyncTask<E> setProgressDialog(boolean isCancelable, String loadingStr) {
        super.setWebTaskDialogCallback(new WebTaskDialogCallback() {
            @Override
            public void show() {
                try {

                    // The dialog is shown only while the Activity is not finishing; any other
                    // non-null context shows it without that check.
                    if (mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        if (activity!=null && !activity.isFinishing()) {
                            showProgressDialog();
                        }
                    } else if (mContext != null) {
                        showProgressDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dismiss() {
                dismissProgressDialog();
            }
        });

        return this;
    }

    private void showProgressDialog(){
        if (mProgressDialog != null) {
            try {
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissProgressDialog(){
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the same network error toast that onNetworkFail uses, for callers outside the task.
     */
    public static void showNetworkFailToast(Context mContext) {
        UtilityApi.showToast(mContext, R.string.network_connect_error);
    }
}
