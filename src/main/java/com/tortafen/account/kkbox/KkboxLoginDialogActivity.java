/*
 * Shows a progress dialog while a KKBOX login runs elsewhere, and closes it on a result or after a
 * timeout. onCreate shows the dialog, then starts a 10-second timer. The dialog is kept in a
 * static field so that other code can close it through the static dismissLoginDialog methods
 * without holding this activity. Every dismissal runs the same listener, which finishes the
 * activity and reopens the login app, whether the dialog closed on success, on an error code or on
 * the timer.
 */
package com.tortafen.account.kkbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tortafen.account.utility.DialogAgent;
import com.tortafen.accountsystem.R;
import com.tortafen.api.utility.UtilityApi;

public class KkboxLoginDialogActivity extends Activity {

    /**
     * Shared between the instance methods and the static dismiss methods. It holds the dialog from
     * the latest onCreate and stays null until the first one.
     */
    static AlertDialog mAlertDialog;

    // Login Error code
    private static final int UNKOWN_ERROR = 0;
    /**
     * Error codes count up from 0, so they are 0 to 6 in order. Code -1 is kept apart to mean "no
     * error" in dismissLoginDialog.
     */
    private static final int ID_PWD_INCORRECT = 0 + 1;
    private static final int ALREADY_IN_LOGIN_STATUS = ID_PWD_INCORRECT + 1;
    private static final int NETWORK_ERROR = ALREADY_IN_LOGIN_STATUS + 1;
    private static final int PERMISSION_DENIED = NETWORK_ERROR + 1;
    private static final int DISALLOW_AUTHORIZING = PERMISSION_DENIED + 1;
    private static final int INVALID_AUTHORIZED = DISALLOW_AUTHORIZING + 1;

    // Dialog Timeout
    private final int TIMEOUT = 10000;


    public static Intent getIntent(Context context){

        Intent intent = new Intent(context, KkboxLoginDialogActivity.class);
        // NEW_TASK lets a non-Activity context start this activity. CLEAR_TASK removes any earlier
        // activities in that task first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kkboxlogindialogactivity);

        // The dialog must exist before the timer starts, because setLoginTimer reads mAlertDialog
        // once when it schedules.
        setLoginDialog();
        setLoginTimer();
    }

    private void setLoginDialog() {
        mAlertDialog = DialogAgent.getVelveRaProgressDialog(this, "正在登入\nKKBOX樂客帳號");
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // This runs for every dismissal: the timeout, a result code, or the no-argument
                // dismiss call.
                finish();

                // 返回登入者App
                UtilityApi.openApp(KkboxLoginDialogActivity.this, "com.skysoft.kkbox.android");

            }
        });

        mAlertDialog.show();
    }

    private void setLoginTimer() {

        // The dialog is captured when the timer is scheduled. A later onCreate can replace the
        // static field, and this timer must only close the dialog it was started with.
        final AlertDialog loginDialog = mAlertDialog;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // If the dialog was already dismissed before 10000 ms passed, the timer does
                // nothing, so no failure toast appears.
                if (loginDialog != null && loginDialog.isShowing()) {
                    // 出現Dialog等待登入超過一定時間 判定為登入逾時登入失敗

                    Toast.makeText(KkboxLoginDialogActivity.this, "KKBOX登入失敗", Toast.LENGTH_SHORT).show();
                    loginDialog.dismiss();
                }

            }
        }, TIMEOUT);

    }

    public static void dismissLoginDialog(Context context, int resultCode){

        // Any code other than -1 shows a failure toast. For example, 3 (NETWORK_ERROR) adds the
        // network suffix, 0 adds nothing, and 9 also adds nothing because the switch has no
        // default.
        if(resultCode != -1){

            String errorMsg = "";

            switch (resultCode) {
                case NETWORK_ERROR:
                    errorMsg = ":網路發生錯誤";
                    break;
                case PERMISSION_DENIED:
                    errorMsg = ":權限不足";
                    break;
                case UNKOWN_ERROR:
                case ID_PWD_INCORRECT:
                case ALREADY_IN_LOGIN_STATUS:
                case DISALLOW_AUTHORIZING:
                case INVALID_AUTHORIZED:
                    break;
            }

            Toast.makeText(context, "KKBOX登入失敗" + errorMsg, Toast.LENGTH_SHORT).show();

        }

        // The null check covers a call made before any dialog has been created.
        if(mAlertDialog != null) mAlertDialog.dismiss();

    }

    /**
     * The no-error path: it closes the dialog without a toast.
     */
    public static void dismissLoginDialog(Context context) {
        dismissLoginDialog(context, -1);
    }



}
