/*
 * Checks and requests runtime permissions and reports the outcome through OnPermissionResult. The
 * shared instance needs init before use, because permission checks, the package name and the
 * dialog strings come from that context. requestPermission stores the Activity and listener, and
 * the host Activity must pass its permission callback on to onRequestPermissionResult. A denial
 * then shows a non-cancelable dialog that offers the app's settings page, or a cancel that reports
 * permissionDenied. Below Android M no request is made and permissionAllowed fires at once.
 */
package com.android.launcher2.utils;

import XTLibrary.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * permission util
 */
public class PermissionUtil {

    /**
     * Built on the first denial and reused by later denials until the cancel button drops it.
     */
    private AlertDialog mPermissionDialog;
    private Context mContext;
    /**
     * Replaced on each requestPermission call, so the settings button starts from the most recent
     * requesting Activity.
     */
    private Activity mActivity;
    /**
     * Also replaced on each request, so only the latest listener hears allowed or denied.
     */
    private OnPermissionResult mOnPermissionResult;

    /**
     * static inner class single instance
     * Holder
     *
     * @return PermissionUtil
     */
    public static PermissionUtil getInstance() {
        return PermissionUtilHolder.PERMISSION_UTIL;
    }


    /**
     * init
     *
     * @param context APP's Context
     */
    public void init(Context context) {
        this.mContext = context;
    }


    /**
     * check has permission
     * <p>
     * ActivityCompat.checkSelfPermission
     *
     * @param params requestPermission
     * @return Boolean
     */
    public boolean checkHasPermission(String[] params) {
        // Null or empty input counts as not granted. Below Android M every check is skipped, so
        // any non-empty array returns true; otherwise the first permission not granted returns
        // false.
        if (params == null || params.length == 0) {
            return false;
        }
        for (String param : params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(mContext, param) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * request permissions
     * <p>
     * ActivityCompat.requestPermissions
     *
     * @param activity         Activity
     * @param permissions      permissions
     * @param permissionResult OnPermissionResult
     */
    public void requestPermission(Activity activity, String[] permissions, OnPermissionResult permissionResult) {
        List<String> mPermissionList = new ArrayList<>();
        this.mOnPermissionResult = permissionResult;
        this.mActivity = activity;
        // Below Android M permissions are granted at install, so success is reported synchronously
        // before this method returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mOnPermissionResult.permissionAllowed();
        } else {
            // Each pass checks the whole array, so the list ends up holding either every
            // permission or none; only whether it is empty is used below.
            for (int i = 0; i < permissions.length; i++) {
                if (!checkHasPermission(permissions)) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.size() > 0) {
                // Request code 100 must match the check in onRequestPermissionResult. The full
                // array is requested, and the system's answer arrives later through the Activity
                // callback.
                ActivityCompat.requestPermissions(activity, permissions, 100);
            } else {
                mOnPermissionResult.permissionAllowed();
            }
        }
    }

    /**
     * Must be forwarded from the Activity's result callback. Any single denial shows the dialog.
     * An empty grantResults array, as after a cancelled request, counts as denied.
     */
    public void onRequestPermissionResult(int requestCode,
                                          String[] permissions, int[] grantResults) {
        int i;
        if (100 == requestCode) {
            // Example: grantResults {GRANTED, DENIED} sets the flag at index 1 and shows the
            // dialog, while {GRANTED, GRANTED} leaves it false and calls permissionAllowed.
            // Results carrying any other request code are ignored.
            boolean hasPermissionDenied = grantResults.length == 0;
            for (i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDenied = true;
                }
            }
            if (!hasPermissionDenied) {
                mOnPermissionResult.permissionAllowed();
            } else {
                showPermissionDialog("Please grant permission to the app!");
            }
        }
    }

    private void showPermissionDialog(String msg) {
        // Read once and captured by the settings button, whose package: URI opens this app's
        // details page.
        final String mPackageName = mContext.getPackageName();
        // A cached dialog is shown again as first built, keeping its first message.
        // setCancelable(false) stops the back key or an outside touch from closing it, so the user
        // must pick a button.
        if (mPermissionDialog == null) {
            // Built with the requesting Activity, as AlertDialog needs an Activity context to show
            // its window.
            mPermissionDialog = new AlertDialog.Builder(mActivity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.settings),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri packageURI = Uri.parse("package:" + mPackageName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            packageURI);
                                    // This button neither clears the cached dialog nor calls the
                                    // listener, so returning from settings reports nothing; a new
                                    // request is needed to learn the outcome.
                                    mActivity.startActivity(intent);

                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.permission_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the cache first means the next denial builds a
                                    // fresh dialog with the current Activity; the listener then
                                    // hears the denial.
                                    cancelPermissionDialog();
                                    mOnPermissionResult.permissionDenied();

                                }
                            })
                    .create();
        }

        mPermissionDialog.show();
    }

    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            // Cancel closes the window, and setting null makes the next showPermissionDialog
            // rebuild it.
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }

    /**
     * permission result listener
     */
    public interface OnPermissionResult {
        /**
         * permission allowed
         */
        void permissionAllowed();

        /**
         * permission denied
         */
        void permissionDenied();
    }

    /**
     * static inner class single instance
     */
    private static class PermissionUtilHolder {
        /**
         * Created when the holder class first loads on the first getInstance call, so all callers
         * share this one instance and its stored Activity and listener.
         */
        private final static PermissionUtil PERMISSION_UTIL = new PermissionUtil();
    }
}
