/*
 * Shows the two download warnings the launcher can raise for an app install: a mobile-network data
 * warning and a low-storage warning. showDownloadAppWarningDialog is the entry point; it checks
 * that the launcher exists and is not paused and that the install info is present, then routes by
 * warningId to a private show method. Each show method keeps at most one dialog of its kind on
 * screen through a field on the manager. On a click, the inner dialog classes start download or
 * storage-cleanup calls to DownloadAppsManager on the AsyncTask thread pool, then clear that
 * field. The storage title and button strings come from the application context, while the dialogs
 * themselves are built on the Launcher.
 */
package com.android.launcher.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.GenericUtils;
import com.android.launcher.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter;
import com.oplus.basecommon.log.LogUtils;

public class DownloadAppDialogManager {
    /**
     * Mode values handed to DownloadAppsManager.downloadNowOrByAppointment: 1 for the download-now
     * row, 2 for the appointment row.
     */
    private static final int DOWNLOAD_BY_APPOINTMENT = 2;
    private static final int DOWNLOAD_DIRECTLY = 1;
    public static final String TAG = "DownloadAppDialogManager";
    /**
     * Current dialog of each kind, or null. The show methods read it to refuse a second dialog
     * while one is showing, and the dismiss and clear methods reset it.
     */
    private AlertDialog mMobileNetworkAlertDialog = null;
    private AlertDialog mStorageSpaceAlertDialog = null;
    private Context mContext;

    public DownloadAppDialogManager(Context context) {
        // Stores the application context rather than the given one; it supplies strings and is
        // passed to the background DownloadAppsManager calls.
        mContext = context.getApplicationContext();
    }

    private void showMobileNetworkAlertDialog(String flowSize, final OplusPackageInstallInfo oplusPackageInstallInfo, final Launcher launcher) {
        if (oplusPackageInstallInfo == null) {
            LogUtils.i("InstallApp", TAG, "showMobileNetworkAlertDialog. The appInfo is null!");
            return;
        }
        // The isShowing test matters as well as the null test: a dialog closed by back or an
        // outside touch leaves the field set, and it must not block a new dialog.
        AlertDialog localAlertDialog = this.mMobileNetworkAlertDialog;
        if ((localAlertDialog != null) && (localAlertDialog.isShowing())) {
            LogUtils.i("InstallApp", TAG, "showMobileNetworkAlertDialog - dialog already showing, don't show another!");
            return;
        }
        // An empty or null flowSize selects the generic title/message dialog; otherwise flowSize is
        // formatted into the title string.
        if (TextUtils.isEmpty(flowSize)) {
            this.mMobileNetworkAlertDialog = new MobileNetworkAlertDialog().createNetworkAlertDialog(launcher, oplusPackageInstallInfo);
        } else {
            this.mMobileNetworkAlertDialog = new MobileNetworkAlertDialog().createListDialog(launcher, flowSize, oplusPackageInstallInfo);
        }
        this.mMobileNetworkAlertDialog.show();
    }

    private void showSpaceAlertDialog(OplusPackageInstallInfo oplusPackageInstallInfo, Launcher launcher) {
        if (oplusPackageInstallInfo == null) {
            LogUtils.i("InstallApp", TAG, "showSpaceAlertDialog. The appInfo is null!");
            return;
        }
        AlertDialog localDialog = this.mStorageSpaceAlertDialog;
        if ((localDialog != null) && (localDialog.isShowing())) {
            LogUtils.i("InstallApp", TAG, "showSpaceAlertDialog - dialog already showing, don't show another!");
            return;
        }
        // createDialog cannot return null here, because appInfo was checked above.
        this.mStorageSpaceAlertDialog = new StorageSpaceAlertDialog().createDialog(oplusPackageInstallInfo, launcher);
        // The title is read from the application context, with a separate string on tablets.
        if (AppFeatureUtils.isTablet()) {
            this.mStorageSpaceAlertDialog.setTitle(mContext.getString(R.string.storage_space_alert_message_tablet));
        } else {
            this.mStorageSpaceAlertDialog.setTitle(mContext.getString(R.string.storage_space_alert_message));
        }
        this.mStorageSpaceAlertDialog.show();
    }

    public void showDownloadAppWarningDialog(int warningId, String flowSize, OplusPackageInstallInfo oplusPackageInstallInfo) {
        LogUtils.d("InstallApp", TAG, "showDownloadAppWarningDialog -- warningId = " + warningId);
        // getInstanceNoCreate yields null when the app state has not been created yet, and in that
        // case nothing is shown rather than creating the state here.
        LauncherAppState localLauncherAppState = LauncherAppState.getInstanceNoCreate();
        if (localLauncherAppState == null) {
            LogUtils.i(TAG, "showDownloadAppWarningDialog --- LauncherAppState is null, return");
            return;
        }
        Launcher launcher = localLauncherAppState.getModel().getLauncher();
        if (launcher == null) {
            LogUtils.i("InstallApp", TAG, "showDownloadAppWarningDialog -- launcher is null, return");
            return;
        }
        // While the launcher is paused the request is dropped, not queued.
        if (launcher.isPaused()) {
            LogUtils.i("InstallApp", TAG, "showDownloadAppWarningDialog -- launcher is paused, return");
            return;
        }
        if (oplusPackageInstallInfo == null) {
            LogUtils.i("InstallApp", TAG, "showDownloadAppWarningDialog -- appInfo is null, return!");
            return;
        }
        // warningId 2 selects the mobile-network dialog and 1 the storage dialog. For example, (2,
        // "", info) leads to the dialog with the fixed title and message, while (1, anything,
        // info) ignores flowSize. Any other id is only logged.
        if (warningId == 2) {
            showMobileNetworkAlertDialog(flowSize, oplusPackageInstallInfo, launcher);
        } else if (warningId == 1) {
            showSpaceAlertDialog(oplusPackageInstallInfo, launcher);
        } else {
            LogUtils.d("InstallApp", TAG, "showDownloadAppWarningDialog warningId = " + warningId + " is illegal!");
        }
    }

    public static void setDialogIgnoreHomeKey(Dialog dialog) {
        if (dialog == null) {
            LogUtils.w("UnInstallApp", TAG, "setDialogNotHome. The dialog is null!");
            return;
        }
        // Without a window there is nothing to flag, so the dialog is left unchanged and only
        // logged.
        Window window = dialog.getWindow();
        if (window != null) {
            GenericUtils.setHomeAndMenuKeyStateFlag(window, window.getAttributes(), DOWNLOAD_BY_APPOINTMENT);
        } else {
            LogUtils.i("UnInstallApp", TAG, "The window of dialog is null!");
        }
    }

    /**
     * Does nothing when no dialog is stored. Both list click handlers call this after acting on a
     * row.
     */
    public void dismissMobileNetworkDialog() {
        AlertDialog mobileNetworkAlertDialog = this.mMobileNetworkAlertDialog;
        if (mobileNetworkAlertDialog != null) {
            mobileNetworkAlertDialog.dismiss();
            this.mMobileNetworkAlertDialog = null;
        }
    }

    /**
     * Dismisses and forgets the storage dialog; the positive button calls it once the cleanup is
     * queued.
     */
    public void dismissStorageSpaceDialog() {
        AlertDialog storageDialog = this.mStorageSpaceAlertDialog;
        if (storageDialog != null) {
            storageDialog.dismiss();
            this.mStorageSpaceAlertDialog = null;
        }
    }

    /**
     * Both list dialogs use the same button array and map its positions to the same actions; see
     * the two click handlers.
     */
    public class MobileNetworkAlertDialog {

        /**
         * Builds the list dialog whose title embeds flowSize through a format string, for example
         * flowSize "12 MB" becomes the format argument. The rows come from
         * mobile_network_alert_btn_v2, with the three bold styles passed alongside, and clicks go
         * to handleFlowListDialogClick.
         */
        private AlertDialog createListDialog(Launcher launcher, String flowSize, final OplusPackageInstallInfo oplusPackageInstallInfo) {
            int[] arrayOfInt = {R.style.boldTextStyle, R.style.boldTextStyle, R.style.boldTextStyle};
            COUIAlertDialogBuilder localCOUIAlertDialogBuilder = new COUIAlertDialogBuilder(launcher, R.style.COUIAlertDialog_List);
            localCOUIAlertDialogBuilder.setTitle(launcher.getResources().getString(R.string.mobile_network_flow_alert_message, flowSize)).setAdapter(new COUIListDialogAdapter(launcher, launcher.getResources().getStringArray(R.array.mobile_network_alert_btn_v2), arrayOfInt), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    handleFlowListDialogClick(oplusPackageInstallInfo, paramDialogInterface, paramInt);
                }
            });
            return localCOUIAlertDialogBuilder.create();
        }

        /**
         * Runs the download-now request on the AsyncTask thread pool so the click handler returns
         * at once. It reads mInstallSource and mPackageName from the captured info.
         */
        private void continueDownload(final OplusPackageInstallInfo downloadAppInfo) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    DownloadAppsManager.downloadNowOrByAppointment(mContext, downloadAppInfo.mInstallSource, downloadAppInfo.mPackageName, DOWNLOAD_DIRECTLY);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        }

        /**
         * Same as continueDownload but with mode 2, so the request asks for an appointment
         * download.
         */
        private void downloadByAppointment(final OplusPackageInstallInfo downloadAppInfo) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    DownloadAppsManager.downloadNowOrByAppointment(mContext, downloadAppInfo.mInstallSource, downloadAppInfo.mPackageName, DOWNLOAD_BY_APPOINTMENT);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        }

        /**
         * Overload without flowSize: a fixed title plus a message, the same rows and styles, and
         * clicks routed to handleListDialogClick.
         */
        private AlertDialog createListDialog(Launcher launcher, final OplusPackageInstallInfo appInfo) {
            int[] arrayOfInt = {R.style.boldTextStyle, R.style.boldTextStyle, R.style.boldTextStyle};
            COUIAlertDialogBuilder localCOUIAlertDialogBuilder = new COUIAlertDialogBuilder(launcher, R.style.COUIAlertDialog_List);
            localCOUIAlertDialogBuilder.setTitle(launcher.getString(R.string.mobile_network_alert_title)).setMessage(launcher.getString(R.string.mobile_network_alert_message)).setAdapter(new COUIListDialogAdapter(launcher, launcher.getResources().getStringArray(R.array.mobile_network_alert_btn_v2), arrayOfInt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    handleListDialogClick(appInfo, paramDialogInterface, paramInt);
                }
            });
            return localCOUIAlertDialogBuilder.create();
        }

        /**
         * For the titled-with-flowSize dialog, row 0 downloads now and row 1 by appointment; any other
         * row only dismisses.
         */
        private void handleFlowListDialogClick(OplusPackageInstallInfo oplusPackageInstallInfo, DialogInterface dialogInterface, int selection) {
            if (selection == 0) {
                continueDownload(oplusPackageInstallInfo);
            } else if (selection == 1) {
                downloadByAppointment(oplusPackageInstallInfo);
            }
            // Dismissal runs for every row, including rows with no action. It nulls the manager's
            // field, so the next request builds a fresh dialog.
            dismissMobileNetworkDialog();
        }

        /**
         * Row order here is the same as in handleFlowListDialogClick: row 0 downloads now, row 1
         * by appointment.
         */
        private void handleListDialogClick(OplusPackageInstallInfo oplusPackageInstallInfo, DialogInterface dialogInterface, int selection) {
            if (selection == 0) {
                continueDownload(oplusPackageInstallInfo);
            } else if (selection == 1) {
                downloadByAppointment(oplusPackageInstallInfo);
            }
            dismissMobileNetworkDialog();
        }

        /**
         * Only delegates to the two-argument createListDialog; showMobileNetworkAlertDialog uses
         * it when flowSize is empty.
         */
        private AlertDialog createNetworkAlertDialog(Launcher launcher, OplusPackageInstallInfo appInfo) {
            return createListDialog(launcher, appInfo);
        }
    }

    public class StorageSpaceAlertDialog {
        /**
         * Returns null for null appInfo. Otherwise builds a centred dialog with a clean-storage
         * positive button and a cancel negative button, whose texts come from the manager's
         * application context.
         */
        public AlertDialog createDialog(final OplusPackageInstallInfo appInfo, Launcher launcher) {
            if (appInfo == null) {
                LogUtils.i("InstallApp", TAG, "StorageSpaceAlertDialog -- createDialog, appInfo is null!");
                return null;
            }
            COUIAlertDialogBuilder localCOUIAlertDialogBuilder = new COUIAlertDialogBuilder(launcher, R.style.COUIAlertDialog_Center);
            localCOUIAlertDialogBuilder.setPositiveButton(getContext(DownloadAppDialogManager.this).getString(R.string.clean_storage_space), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // The cleanup call runs on the thread pool, and the dialog is dismissed right
                    // after the call is queued, without waiting for it to finish.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... params) {
                            DownloadAppsManager.cleanStorageSpace(getContext(DownloadAppDialogManager.this), appInfo.mInstallSource);
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                    dismissStorageSpaceDialog();
                }
            });
            localCOUIAlertDialogBuilder.setNegativeButton(getContext(DownloadAppDialogManager.this).getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Only nulls the manager's field; this call itself does not dismiss the
                    // dialog.
                    clearStorageSpaceDialog(DownloadAppDialogManager.this);
                }
            });
            // Cancelable, so back can close it. The field then stays set, but isShowing is false,
            // which lets the next request replace it.
            localCOUIAlertDialogBuilder.setCancelable(true);
            AlertDialog localAlertDialog = localCOUIAlertDialogBuilder.create();
            // Only the storage dialog gets the key flags here; the mobile-network dialogs are
            // returned without them.
            setDialogIgnoreHomeKey(localAlertDialog);
            return localAlertDialog;
        }
    }

    /**
     * Static helper the cancel button uses to clear the storage field without dismissing anything.
     */
    public static void clearStorageSpaceDialog(DownloadAppDialogManager localDownloadAppDialogManager) {
        localDownloadAppDialogManager.mStorageSpaceAlertDialog = null;
    }

    /**
     * Static accessor that StorageSpaceAlertDialog uses to reach the manager's application
     * context.
     */
    public static Context getContext(DownloadAppDialogManager localDownloadAppDialogManager) {
        return localDownloadAppDialogManager.mContext;
    }
}
