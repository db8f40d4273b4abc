/*
 * Implements an Android bound-service base class that takes cloud-sync requests as Messenger
 * messages, runs them on worker threads and calls abstract hooks that a subclass implements.
 * onCreate starts three HandlerThreads, and initHandler builds a main-looper MessengerHandler plus
 * one CallHandler per thread; the MessengerHandler is wrapped in the Messenger whose binder onBind
 * returns. MessengerHandler checks the sender and forwards a copy of each message to the
 * CallHandler chosen by arg1. The CallHandler switches on what, calls the matching hook and, for
 * sync types, replies through returnMsg. Bulk data arrives as URIs inside the Bundle: the
 * Bundle-level methods check digests, read JSON objects in batches and pass JsonArrays to the
 * hooks, and for recovery they write the hook output to new files whose URIs and digests are sent
 * back.
 */
package com.heytap.cloud.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.compose.ui.platform.CloudSyncFiles;
import androidx.compose.ui.platform.UriDigest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.cloud.sdk.account.Account;
import com.heytap.cloud.sdk.base.CloudLog;
import com.heytap.cloud.sdk.order.Operation;

import java.util.ArrayList;

import util.BreenoEntryRunnable;
import util.DomesticMarketSupportRunnable;
import util.LogBooleanHelper;
import util.StatusBarBitmapLogRunnable;

/**
 * Subclasses implement the abstract hooks, and onCreate sets the protected handler and thread
 * fields. Any hook may be entered from any of the three worker threads, so state that a subclass
 * shares between hooks is reached from more than one thread.
 */
public abstract class AgentService extends Service {
    private static final String TAG = "AgentService";

    /**
     * Default number of JSON objects per batch handed to a hook. It is read only through
     * getJsonParseBatchSize, so overriding that method replaces it.
     */
    private static final int DEFAULT_JSON_PARSE_BATCH_SIZE = 500;
    /**
     * Holds the MessengerHandler built by initHandler; onCreate wraps it in mMessenger only when
     * it is non-null.
     */
    protected Handler mHandler;
    /**
     * Worker thread for messages whose arg1 is 2. It is created and started in onCreate before
     * initHandler takes its looper, and onDestroy stops it.
     */
    protected HandlerThread mSyncNotFileThread;
    /**
     * Worker thread for messages whose arg1 is 1, set up and stopped the same way as the other
     * two.
     */
    protected HandlerThread mSyncFileThread;
    /**
     * Worker thread for messages whose arg1 is 0; replies are never sent for work done here.
     */
    protected HandlerThread mAsyncThread;
    /**
     * Binder taken from mMessenger on the first onBind and returned again on every later bind.
     */
    private IBinder mBinder;
    /**
     * Wraps mHandler, so every message a client sends through the returned binder lands on
     * MessengerHandler first.
     */
    private Messenger mMessenger;

    /**
     * Each instance runs on one worker looper, and initHandler makes three of them. The message's
     * what picks the hook, its data Bundle carries the arguments and the ht_account parcel, and
     * replyTo receives the answer. Messages on one instance run one after another, while the three
     * instances run in parallel.
     */
    public static final class CallHandler extends BreenoEntryRunnable {
        public CallHandler(Service appService, Looper looper) {
            super(appService, looper);
        }

        /**
         * Casts reference to AgentService. Any exception from the cast or a hook is caught at the
         * end and logged, so a failing call sends no reply.
         */
        @Override
        public final void onHandleMessage(Message msg, Object reference) {
            Account account;
            AgentService agentService = (AgentService) reference;
            try {
                Messenger messenger = msg.replyTo;
                Bundle bundle = msg.getData();
                // The class loader is set before reading ht_account so that the Account parcel can
                // be unmarshalled with this SDK's classes; without it getParcelable may not find
                // the class.
                bundle.setClassLoader(CallHandler.class.getClassLoader());
                Parcelable htAccountParcel = bundle.getParcelable("ht_account");
                // method_key is read up front and copied into the reply so that the caller can
                // pair the answer with its request.
                String keyMethod = bundle.getString("method_key");
                CloudLog.log(2, AgentService.TAG, "KEY_METHOD_TIME_STAMP1 = " + keyMethod);
                // A missing ht_account gives a null account, which is passed unchanged to every
                // hook.
                if (htAccountParcel != null) {
                    account = (Account) htAccountParcel;
                } else {
                    account = null;
                }
                Bundle returnArg = new Bundle();
                CloudLog.log(2, AgentService.TAG, "handleMessage() msg id = " + msg.what + ", msgType = " + msg.arg1);
                // Codes 0 to 18, 25 to 30 and 39 to 43 reach hooks. Any other code calls nothing
                // but, when arg1 is 1 or more, still gets a reply holding only method_key.
                // Example: what=2, arg1=1 calls hasDirtyData and replies with has_dirty_data plus
                // method_key, using what 2 and arg1 1.
                switch (msg.what) {
                    case 0:
                        agentService.onMetaDataBackupStart(bundle, account);
                        break;
                    case 1:
                        returnArg.clear();
                        returnArg = agentService.getAllData(account);
                        break;
                    case 2:
                        boolean hasDirtyData = agentService.hasDirtyData(account);
                        CloudLog.log(2, AgentService.TAG, "hasDirtyData = " + hasDirtyData);
                        returnArg.clear();
                        returnArg.putBoolean("has_dirty_data", hasDirtyData);
                        break;
                    case 3:
                        returnArg.clear();
                        returnArg = agentService.getDirtyData(account);
                        break;
                    case 4:
                        // This overload does the digest check and walks each operation URI in the
                        // bundle.
                        agentService.processBackupResultFromServer(bundle, account);
                        break;
                    case 5:
                        agentService.onMetaDataBackupEnd(bundle, account);
                        break;
                    case 6:
                        agentService.onMetaDataRecoveryStart(bundle, account);
                        break;
                    case 7:
                        returnArg.clear();
                        // This can return null when nothing was produced; the null is replaced
                        // with an empty Bundle before replying.
                        returnArg = agentService.processRecoveryDataFromServer(bundle, account);
                        break;
                    case 8:
                        boolean isEnd = agentService.onMetaDataRecoveryEnd(bundle, account);
                        returnArg.clear();
                        returnArg.putBoolean("handle_msg_result", isEnd);
                        break;
                    case 9:
                        agentService.onAccountLogin(account);
                        break;
                    case 10:
                        // need_delete_data defaults to false when the caller omits it.
                        agentService.onAccountLogout(bundle.getBoolean("need_delete_data", false), account);
                        break;
                    case 11:
                        agentService.onSmallBinaryFilesSyncStart(account);
                        break;
                    case 12:
                        returnArg.clear();
                        returnArg = agentService.getSmallBinaryFilesUploadData(account);
                        break;
                    case 13:
                        agentService.processSmallBinaryFilesUploadResult(bundle, account);
                        break;
                    case 14:
                        returnArg.clear();
                        returnArg = agentService.getSmallBinaryFilesDownloadRequestData(account);
                        break;
                    case 15:
                        agentService.processSmallBinaryFilesDownloadResult(bundle, account);
                        break;
                    case 16:
                        agentService.onSmallBinaryFilesSyncEnd(account);
                        break;
                    case 17:
                        returnArg.clear();
                        returnArg = agentService.getModuleMetaDataCount(account);
                        break;
                    case 18:
                        returnArg.clear();
                        returnArg = agentService.getModuleMetaDataVersion(account);
                        break;
                    default:
                        switch (msg.what) {
                            case 25:
                                agentService.cancel(account);
                                break;
                            case 26:
                                returnArg = agentService.getModuleNotSyncMetaDataCount(account);
                                break;
                            case 27:
                                returnArg.clear();
                                // This hook takes no account.
                                returnArg.putBoolean("is_local_data_clear", agentService.isLocalDataClear());
                                break;
                            case 28:
                                returnArg.clear();
                                agentService.onSyncSwitchStatusChange(bundle, account);
                                break;
                            case 29:
                                returnArg.clear();
                                returnArg.putBoolean("key_boolean", agentService.getAppAuthorizationStatus(bundle, account));
                                break;
                            case 30:
                                returnArg.clear();
                                // Fills returnArg in place under key_int instead of returning a
                                // new Bundle.
                                agentService.isCanCloseSyncSwitch(returnArg, account);
                                break;
                            default:
                                switch (msg.what) {
                                    case 39:
                                        returnArg.clear();
                                        returnArg = agentService.getUrlAndVersion(account, bundle);
                                        break;
                                    case 40:
                                        returnArg.clear();
                                        // A missing key_config becomes an empty string, not null.
                                        String configInfo = bundle.getString("key_config", "");
                                        boolean isOnConfigInfo = agentService.onConfigInfo(account, configInfo);
                                        returnArg.putBoolean("handle_msg_result", isOnConfigInfo);
                                        break;
                                    case 41:
                                        returnArg.clear();
                                        String moduleName = bundle.getString("sync_module_name", "");
                                        int syncType = bundle.getInt("key_sync_type", 0);
                                        ArrayList<Operation> sqenceLists = agentService.onGetSqence(account, moduleName, syncType);
                                        // handle_msg_result is set to true whatever onGetSqence
                                        // returns, and the list, even a null one, goes under
                                        // sync_sequence.
                                        returnArg.putBoolean("handle_msg_result", true);
                                        returnArg.putParcelableArrayList("sync_sequence", sqenceLists);
                                        break;
                                    case 42:
                                        returnArg.clear();
                                        returnArg = agentService.getSupportModule();
                                        break;
                                    case 43:
                                        returnArg.clear();
                                        // A missing sync_module_name reaches getManifestConfig as
                                        // an empty string.
                                        String syncName = bundle.getString("sync_module_name", "");
                                        returnArg = agentService.getManifestConfig(syncName);
                                        break;
                                }
                        }
                }
                // MessengerHandler forwards only arg1 values 0, 1 and 2, so in practice only the
                // two sync threads (1 and 2) reply. Async calls with arg1 0 get no answer even
                // when the hook returns a Bundle.
                if (msg.what < 50 && msg.arg1 >= 1) {
                    CloudLog.log(2, AgentService.TAG, "KEY_METHOD_TIME_STAMP2 = " + keyMethod);
                    // Hooks such as getAllData can return null, so an empty Bundle is substituted;
                    // this lets method_key be attached and gives returnMsg a non-null bundle.
                    if (returnArg == null) {
                        CloudLog.log(5, AgentService.TAG, "returnAgr = null");
                        returnArg = new Bundle();
                    }
                    returnArg.putString("method_key", keyMethod);
                    // The reply reuses the request's what and arg1.
                    agentService.returnMsg(messenger, msg.what, returnArg, msg.arg1);
                }
            } catch (Exception e) {
                // Whatever fails above ends here, including the Bundle reads and the Account cast,
                // so no reply is sent for this message.
                Log.d("Cloud.AgentService", "handleMessage", new Exception("handleMessage Exception"));
            }
        }
    }

    /**
     * Runs on the main looper and only routes messages: it checks the sender, then posts a copy of
     * each accepted message to the worker CallHandler chosen by arg1. initHandler sets the three
     * fields below before the Messenger exists, and they must be set before any message arrives.
     */
    public static final class MessengerHandler extends BreenoEntryRunnable {
        /**
         * Takes arg1 0 messages; CallHandler never replies to these.
         */
        public CallHandler asyncHandler;
        /**
         * Takes arg1 1 messages, which are answered.
         */
        public CallHandler syncFileHandler;
        /**
         * Takes arg1 2 messages, which are answered.
         */
        public CallHandler syncNotFileHandler;

        public MessengerHandler(Service service, Looper looper) {
            super(service, looper);
        }

        @Override
        public final void onHandleMessage(Message msg, Object reference) {
            AgentService agentService = (AgentService) reference;
            CloudLog.log(2, AgentService.TAG, "MessengerHandler handleMessage " + msg.what + ", msg.arg1:" + msg.arg1);
            // A sendingUid of -1 means no sender uid was recorded on the message. Such messages
            // are accepted, as are those for which isCloudServiceCall returns true; all others are
            // logged and dropped.
            int sendingUid = msg.sendingUid;
            if (sendingUid == -1 || DomesticMarketSupportRunnable.isCloudServiceCall(agentService, sendingUid)) {
                CloudLog.log(5, AgentService.TAG, "cloudServiceCall: true");
                // arg1 selects the worker thread: 0 async, 1 file sync, 2 non-file sync
                int msgType = msg.arg1;
                if (msgType != 0) {
                    if (msgType != 1) {
                        if (msgType == 2) {
                            // A Message that is still in use cannot be enqueued again, so
                            // Message.obtain(msg) makes a copy with the same what, arg1, data and
                            // replyTo for the worker.
                            this.syncNotFileHandler.sendMessage(Message.obtain(msg));
                            return;
                        }
                        // An arg1 outside 0 to 2 is dropped without a log line.
                        return;
                    }
                    this.syncFileHandler.sendMessage(Message.obtain(msg));
                    return;
                }
                this.asyncHandler.sendMessage(Message.obtain(msg));
                return;
            }
            CloudLog.log(5, AgentService.TAG, "cloudServiceCall: false");
        }
    }

    public abstract void cancel(Account account);

    public abstract Bundle getAllData(Account account);

    /**
     * Receives key_boolean from the request (false when absent); case 29 replies with the result
     * under key_boolean.
     */
    public abstract boolean getAppAuthorizationStatus(boolean z);

    public abstract Bundle getDirtyData(Account account);

    public abstract Bundle getManifestConfig(String str);

    /**
     * The returned string is sent back under meta_data_count.
     */
    public abstract String getMetaDataCount(Account account);

    /**
     * The returned string is sent back under module_meta_data_version.
     */
    public abstract String getMetaDataVersion(Account account);

    /**
     * Names the module part of each recovery result file URI built in
     * processRecoveryDataFromServer.
     */
    public abstract String getModuleName();

    /**
     * The returned count is sent back under not_sync_meta_data_count.
     */
    public abstract int getNotSyncMetaDataCount(Account account);

    public abstract Bundle getSupportModule();

    public abstract Bundle getUrlAndVersion(Account account, Bundle bundle);

    public abstract boolean hasDirtyData(Account account);

    /**
     * The returned status is sent back under key_int.
     */
    public abstract int isCanCloseSyncSwitch(Account account);

    public abstract boolean isLocalDataClear();

    public abstract void onAccountLogin(Account account);

    public abstract void onAccountLogout(boolean z, Account account);

    public abstract boolean onConfigInfo(Account account, String str);

    /**
     * Receives sync_module_name and key_sync_type, which default to an empty string and 0.
     */
    public abstract ArrayList<Operation> onGetSqence(Account account, String str, int i);

    public abstract void onMetaDataBackupEnd(Bundle bundle, Account account);

    public abstract void onMetaDataBackupStart(Bundle bundle, Account account);

    public abstract boolean onMetaDataRecoveryEnd(Bundle bundle, Account account);

    public abstract void onMetaDataRecoveryStart(Bundle bundle, Account account);

    /**
     * Receives key_boolean from the request and is called only when the request bundle is
     * non-null.
     */
    public abstract void onSyncSwitchStatusChange(boolean z);

    /**
     * Called with op type add, update, delete or syncdelete and one batch of at most
     * getJsonParseBatchSize() plus one objects, possibly several times for each type.
     */
    public abstract void processBackupResultFromServer(String str, JsonArray jsonArray, Account account);

    /**
     * Uses the same batching; a non-empty returned array is appended to that op type's recovery
     * result file, while null or empty output is skipped.
     */
    public abstract JsonArray processRecoveryDataFromServer(String str, JsonArray jsonArray, Account account);

    /**
     * With a null bundle the hook is not called and true is returned, because authorized starts as
     * true. The account is not used.
     */
    private boolean getAppAuthorizationStatus(Bundle data, Account account) {
        boolean authorized = true;
        CloudLog.log(3, TAG, "getAppAuthorizationStatus#");
        if (data != null) {
            boolean needShowDialog = data.getBoolean("key_boolean", false);
            CloudLog.log(3, TAG, "getAppAuthorizationStatus# needShowGrantDialog = " + needShowDialog);
            boolean status = getAppAuthorizationStatus(needShowDialog);
            authorized = status;
        } else {
            CloudLog.log(3, TAG, "getAppAuthorizationStatus# bundle is null.");
        }
        return authorized;
    }

    /**
     * With a null bundle the hook is not called; the account is not used.
     */
    private void onSyncSwitchStatusChange(Bundle data, Account account) {
        boolean isOpen = false;
        CloudLog.log(3, TAG, "onSyncSwitchStatusChange#");
        if (data != null) {
            isOpen = data.getBoolean("key_boolean", false);
            CloudLog.log(3, TAG, "onSyncSwitchStatusChange# isOpen = " + isOpen);
            onSyncSwitchStatusChange(isOpen);
        }
    }

    private Bundle getModuleMetaDataCount(Account account) {
        Bundle args = new Bundle();
        String count = getMetaDataCount(account);
        args.putString("meta_data_count", count);
        return args;
    }

    private Bundle getModuleMetaDataVersion(Account account) {
        Bundle args = new Bundle();
        String count = getMetaDataVersion(account);
        args.putString("module_meta_data_version", count);
        return args;
    }

    /**
     * Writes into the caller's bundle rather than returning one, which is why case 30 clears
     * returnArg first.
     */
    private void isCanCloseSyncSwitch(Bundle data, Account account) {
        int status = isCanCloseSyncSwitch(account);
        data.putInt("key_int", status);
    }

    private Bundle getModuleNotSyncMetaDataCount(Account account) {
        Bundle args = new Bundle();
        int count = getNotSyncMetaDataCount(account);
        args.putInt("not_sync_meta_data_count", count);
        return args;
    }

    /**
     * The default returns an empty Bundle, which becomes a reply that carries only method_key.
     */
    public Bundle getSmallBinaryFilesUploadData(Account account) {
        return new Bundle();
    }

    /**
     * Batch hook for upload-result objects; the default ignores them. The Bundle overload discards
     * its return value.
     */
    public JsonArray processSmallBinaryFilesUploadResult(JsonArray result, Account account) {
        return null;
    }

    /**
     * When CloudSyncFiles.digestsMatch returns false, nothing is processed. Otherwise each
     * non-empty URI key is handled in a fixed order: add, update, delete, then syncdelete, with
     * each file read completely before the next.
     */
    public void processBackupResultFromServer(Bundle bundle, Account account) {
        CloudLog.log(2, TAG, "processBackupResultFromServer bundle = " + bundle.toString());
        if (!CloudSyncFiles.digestsMatch(this, bundle)) {
            CloudLog.log(4, TAG, "processBackupResultFromServer checkDataMD5 failed");
            return;
        }
        String addMetadataUriStr = bundle.getString("add_metadata_uri");
        if (!TextUtils.isEmpty(addMetadataUriStr)) {
            Uri addMetadataUri = Uri.parse(addMetadataUriStr);
            processBackupResultFromServer("add", addMetadataUri, account);
        }
        String updateMetadataUriStr = bundle.getString("update_metadata_uri");
        if (!TextUtils.isEmpty(updateMetadataUriStr)) {
            Uri updateMetadataUri = Uri.parse(updateMetadataUriStr);
            processBackupResultFromServer("update", updateMetadataUri, account);
        }
        String deleteMetadataUriStr = bundle.getString("delete_metadata_uri");
        if (!TextUtils.isEmpty(deleteMetadataUriStr)) {
            Uri deleteMetadataUri = Uri.parse(deleteMetadataUriStr);
            processBackupResultFromServer("delete", deleteMetadataUri, account);
        }
        String syncDeleteMetadataUriStr = bundle.getString("syncdelete_metadata_uri");
        if (!TextUtils.isEmpty(syncDeleteMetadataUriStr)) {
            Uri uri = Uri.parse(syncDeleteMetadataUriStr);
            processBackupResultFromServer("syncdelete", uri, account);
        }
    }

    /**
     * Mirrors the backup path, but each op type yields a result file. Under the same key names as
     * the input, the output holds the result URI and, under the matching _md5 key, its digest. An
     * op type is left out when it produced no file or an empty digest; if none remain, null is
     * returned and CallHandler turns it into an empty reply.
     */
    public Bundle processRecoveryDataFromServer(Bundle bundle, Account account) {
        if (bundle == null) {
            return null;
        }
        CloudLog.log(2, TAG, "processRecoveryDataFromServer(Bundle bundle, Account account) bundle = " + bundle.toString());
        if (!CloudSyncFiles.digestsMatch(this, bundle)) {
            CloudLog.log(4, TAG, "processRecoveryDataFromServer checkDataMD5 failed");
            return null;
        }
        Bundle result = new Bundle();
        String addMetadataUriStr = bundle.getString("add_metadata_uri");
        if (!TextUtils.isEmpty(addMetadataUriStr)) {
            Uri addResultDataUri = processRecoveryDataFromServer("add", Uri.parse(addMetadataUriStr), account);
            if (addResultDataUri != null) {
                // The digest is taken from the written result file, not from the input file.
                String addMd5 = UriDigest.md5Of(this, addResultDataUri);
                if (!TextUtils.isEmpty(addMd5)) {
                    result.putString("add_metadata_uri", addResultDataUri.toString());
                    result.putString("add_metadata_md5", addMd5);
                }
            }
        }
        String updateMetadataUriStr = bundle.getString("update_metadata_uri");
        if (!TextUtils.isEmpty(updateMetadataUriStr)) {
            Uri updateResultDataUri = processRecoveryDataFromServer("update", Uri.parse(updateMetadataUriStr), account);
            if (updateResultDataUri != null) {
                String updateMd5 = UriDigest.md5Of(this, updateResultDataUri);
                if (!TextUtils.isEmpty(updateMd5)) {
                    result.putString("update_metadata_uri", updateResultDataUri.toString());
                    result.putString("update_metadata_md5", updateMd5);
                }
            }
        }
        String deleteMetadataUriStr = bundle.getString("delete_metadata_uri");
        if (!TextUtils.isEmpty(deleteMetadataUriStr)) {
            Uri deleteResultDataUri = processRecoveryDataFromServer("delete", Uri.parse(deleteMetadataUriStr), account);
            if (deleteResultDataUri != null) {
                String deleteMd5 = UriDigest.md5Of(this, deleteResultDataUri);
                if (!TextUtils.isEmpty(deleteMd5)) {
                    result.putString("delete_metadata_uri", deleteResultDataUri.toString());
                    result.putString("delete_metadata_md5", deleteMd5);
                }
            }
        }
        String syncDeleteMetadataUriStr = bundle.getString("syncdelete_metadata_uri");
        if (!TextUtils.isEmpty(syncDeleteMetadataUriStr)) {
            Uri syncDeleteResultDataUri = processRecoveryDataFromServer("syncdelete", Uri.parse(syncDeleteMetadataUriStr), account);
            if (syncDeleteResultDataUri != null) {
                String syncDeleteMd5 = UriDigest.md5Of(this, syncDeleteResultDataUri);
                if (!TextUtils.isEmpty(syncDeleteMd5)) {
                    result.putString("syncdelete_metadata_uri", syncDeleteResultDataUri.toString());
                    result.putString("syncdelete_metadata_md5", syncDeleteMd5);
                }
            }
        }
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * The default does nothing.
     */
    public void onSmallBinaryFilesSyncEnd(Account account) {
    }

    public Bundle getSmallBinaryFilesDownloadRequestData(Account account) {
        return new Bundle();
    }

    public void onSmallBinaryFilesSyncStart(Account account) {
        CloudLog.log(3, TAG, "onSmallBinaryFilesSyncStart call.");
    }

    /**
     * Batch hook for downloaded objects; the default ignores them.
     */
    public void processSmallBinaryFilesDownloadResult(JsonArray result, Account account) {
    }

    /**
     * An empty bundle returns before the digest check. Unlike the backup and recovery loops, which
     * stop at the first null object, null objects from the reader are skipped here and reading
     * continues.
     */
    public void processSmallBinaryFilesDownloadResult(Bundle bundle, Account account) {
        CloudLog.log(2, TAG, "processSmallBinaryFilesDownloadResult bundle = " + bundle.toString());
        if (bundle.isEmpty()) {
            return;
        }
        if (!CloudSyncFiles.digestsMatch(this, bundle)) {
            CloudLog.log(5, TAG, "processSmallBinaryFilesDownloadResult checkDataMD5 failed");
            return;
        }
        String uriStr = bundle.getString("download_small_binary_file_uri");
        if (TextUtils.isEmpty(uriStr)) {
            CloudLog.log(5, TAG, "processSmallBinaryFilesDownloadResult uriStr is empty");
            return;
        }
        Uri dataUri = Uri.parse(uriStr);
        if (dataUri == null) {
            return;
        }
        StatusBarBitmapLogRunnable jsonReader = new StatusBarBitmapLogRunnable(this);
        // If open fails, no batch is handed on, but close below still runs.
        if (jsonReader.open(dataUri)) {
            JsonArray jsonArray = new JsonArray();
            while (jsonReader.hasNext()) {
                JsonObject jsonObject = jsonReader.next();
                if (jsonObject != null) {
                    jsonArray.add(jsonObject);
                }
                // A batch is flushed once it holds more than the batch size. With 500 and 1203
                // objects, the hook gets 501, then 501, then the last 201 after the loop.
                if (jsonArray.size() > getJsonParseBatchSize()) {
                    processSmallBinaryFilesDownloadResult(jsonArray, account);
                    jsonArray = new JsonArray();
                }
            }
            if (jsonArray.size() > 0) {
                processSmallBinaryFilesDownloadResult(jsonArray, account);
            }
        }
        // Called whether or not open succeeded.
        jsonReader.close();
    }

    /**
     * Overridable. Batches flush once they hold more than this value, so every full batch is one
     * object larger than the value.
     */
    public int getJsonParseBatchSize() {
        return DEFAULT_JSON_PARSE_BATCH_SIZE;
    }

    /**
     * Same flow as the download path, reading the URI under upload_small_binary_file_uri; the
     * values the batch hook returns are discarded.
     */
    public void processSmallBinaryFilesUploadResult(Bundle bundle, Account account) {
        CloudLog.log(2, TAG, "processSmallBinaryFilesUploadResult bundle = " + bundle.toString());
        if (bundle.isEmpty()) {
            return;
        }
        if (!CloudSyncFiles.digestsMatch(this, bundle)) {
            CloudLog.log(5, TAG, "processSmallBinaryFilesUploadResult checkDataMD5 failed");
            return;
        }
        String uriStr = bundle.getString("upload_small_binary_file_uri");
        if (TextUtils.isEmpty(uriStr)) {
            CloudLog.log(5, TAG, "processSmallBinaryFilesUploadResult uriStr is empty");
            return;
        }
        Uri dataUri = Uri.parse(uriStr);
        if (dataUri == null) {
            return;
        }
        StatusBarBitmapLogRunnable jsonReader = new StatusBarBitmapLogRunnable(this);
        if (jsonReader.open(dataUri)) {
            JsonArray jsonArray = new JsonArray();
            while (jsonReader.hasNext()) {
                JsonObject jsonObject = jsonReader.next();
                if (jsonObject != null) {
                    jsonArray.add(jsonObject);
                }
                if (jsonArray.size() > getJsonParseBatchSize()) {
                    processSmallBinaryFilesUploadResult(jsonArray, account);
                    jsonArray = new JsonArray();
                }
            }
            if (jsonArray.size() > 0) {
                processSmallBinaryFilesUploadResult(jsonArray, account);
            }
        }
        jsonReader.close();
    }

    /**
     * Builds a fresh Message with what=key, arg1=msgType and arg2=0 that carries the bundle. A
     * null messenger only logs. The bundle must be non-null, which CallHandler ensures before
     * calling.
     */
    public void returnMsg(Messenger messenger, int key, Bundle bundle, int msgType) {
        if (messenger == null) {
            CloudLog.log(5, TAG, "returnMsg messenger is null, cloud app send message must has some problem!");
            return;
        }
        Message msg = Message.obtain(null, key, msgType, 0);
        bundle.setClassLoader(getClassLoader());
        bundle.putInt("aaaaa", 1);
        msg.setData(bundle);
        try {
            // A RemoteException is logged and the reply is lost, with no retry.
            messenger.send(msg);
        } catch (RemoteException e) {
            CloudLog.log(5, TAG, "returnMsg messenger.send get exception: " + e.getMessage());
        }
    }

    /**
     * Reading stops at the first null object, but the objects already collected still reach the
     * hook in a final batch. A null dataUri does nothing.
     */
    public void processBackupResultFromServer(String opType, Uri dataUri, Account account) {
        if (dataUri == null) {
            return;
        }
        StatusBarBitmapLogRunnable jsonReader = new StatusBarBitmapLogRunnable(this);
        if (jsonReader.open(dataUri)) {
            JsonArray jsonArray = new JsonArray();
            while (jsonReader.hasNext()) {
                JsonObject jsonObject = jsonReader.next();
                if (jsonObject == null) {
                    CloudLog.log(5, TAG, "processBackupResultFromServer error");
                    break;
                }
                jsonArray.add(jsonObject);
                if (jsonArray.size() > getJsonParseBatchSize()) {
                    processBackupResultFromServer(opType, jsonArray, account);
                    jsonArray = new JsonArray();
                }
            }
            if (jsonArray.size() > 0) {
                processBackupResultFromServer(opType, jsonArray, account);
            }
        }
        jsonReader.close();
    }

    /**
     * Returns the URI of a file holding all hook output for opType. It returns null when dataUri
     * is null, opType is empty, the reader cannot open, no result URI can be made or the writer
     * cannot open. The reader is closed on every path after the open attempt.
     */
    public Uri processRecoveryDataFromServer(String opType, Uri dataUri, Account account) {
        if (dataUri == null) {
            return null;
        }
        if (TextUtils.isEmpty(opType)) {
            return null;
        }
        StatusBarBitmapLogRunnable statusBarBitmapLogRunnable = new StatusBarBitmapLogRunnable(this);
        if (statusBarBitmapLogRunnable.open(dataUri)) {
            LogBooleanHelper jsonWriter = new LogBooleanHelper(this);
            String moduleName = getModuleName();
            // The result location comes from the module name, the fixed recovery label, opType and
            // true.
            Uri resultUri = CloudSyncFiles.dataFileUri(moduleName, "recovery", opType, true);
            CloudLog.log(5, TAG, "processRecoveryDataFromServer resultUri = " + resultUri);
            if (resultUri != null) {
                if (jsonWriter.open(resultUri)) {
                    JsonArray jsonWriteArray = new JsonArray();
                    while (true) {
                        if (!statusBarBitmapLogRunnable.hasNext()) {
                            break;
                        }
                        JsonObject jsonObject = statusBarBitmapLogRunnable.next();
                        // A null object ends the read, but the collected objects still pass
                        // through the hook, and the file is finished and its URI returned.
                        if (jsonObject == null) {
                            CloudLog.log(5, TAG, "processRecoveryDataFromServer error");
                            break;
                        }
                        jsonWriteArray.add(jsonObject);
                        CloudLog.log(5, TAG, "processRecoveryDataFromServer size = " + jsonWriteArray.size() + "  opType=" + opType);
                        if (jsonWriteArray.size() > getJsonParseBatchSize()) {
                            // The batch array is replaced before the output is written, so the
                            // next batch starts empty.
                            JsonArray jsonReadArray = processRecoveryDataFromServer(opType, jsonWriteArray, account);
                            jsonWriteArray = new JsonArray();
                            if (jsonReadArray != null && jsonReadArray.size() > 0) {
                                jsonWriter.write(jsonReadArray);
                            }
                        }
                    }
                    CloudLog.log(5, TAG, "processRecoveryDataFromServer jsonArray.size() === " + jsonWriteArray.size());
                    if (jsonWriteArray.size() > 0) {
                        JsonArray jsonReadArray2 = processRecoveryDataFromServer(opType, jsonWriteArray, account);
                        if (jsonReadArray2 != null && jsonReadArray2.size() > 0) {
                            jsonWriter.write(jsonReadArray2);
                        }
                    }
                    // finish runs only on this success path, before the URI is handed back.
                    jsonWriter.finish();
                    statusBarBitmapLogRunnable.close();
                    return resultUri;
                }
                CloudLog.log(5, TAG, "processRecoveryDataFromServer open uri failed, resultUri = " + resultUri);
                statusBarBitmapLogRunnable.close();
                return null;
            }
            CloudLog.log(5, TAG, "processRecoveryDataFromServer makeRecoveryResultDataUri failed, dataUri = " + dataUri);
            statusBarBitmapLogRunnable.close();
            return null;
        }
        statusBarBitmapLogRunnable.close();
        return null;
    }

    /**
     * Must run after the three threads are started, because HandlerThread.getLooper returns null
     * for a thread that is not alive. The router runs on the main looper so that hook work happens
     * only on the workers.
     */
    public void initHandler() {
        CallHandler asyncHandler = new CallHandler(this, this.mAsyncThread.getLooper());
        CallHandler syncFileHandler = new CallHandler(this, this.mSyncFileThread.getLooper());
        CallHandler syncNotFileHandler = new CallHandler(this, this.mSyncNotFileThread.getLooper());
        MessengerHandler messengerHandler = new MessengerHandler(this, getMainLooper());
        messengerHandler.asyncHandler = asyncHandler;
        messengerHandler.syncFileHandler = syncFileHandler;
        messengerHandler.syncNotFileHandler = syncNotFileHandler;
        this.mHandler = messengerHandler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // When isSupported returns false, binding yields null and clients cannot connect; the same
        // check makes onCreate skip all setup.
        if (!DomesticMarketSupportRunnable.isSupported(this)) {
            return null;
        }
        if (this.mBinder == null) {
            CloudLog.log(3, TAG, "onBind");
            this.mBinder = this.mMessenger.getBinder();
        }
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When unsupported, no threads or handlers are created and mMessenger stays null.
        if (!DomesticMarketSupportRunnable.isSupported(this)) {
            return;
        }
        CloudLog.log(2, TAG, "onCreate");
        // The threads are started before initHandler because it needs their loopers.
        HandlerThread handlerThread = new HandlerThread("cloud_sync_file_thread");
        this.mSyncFileThread = handlerThread;
        handlerThread.start();
        HandlerThread handlerThread2 = new HandlerThread("cloud_async_thread");
        this.mAsyncThread = handlerThread2;
        handlerThread2.start();
        HandlerThread handlerThread3 = new HandlerThread("cloud_sync_not_file_thread");
        this.mSyncNotFileThread = handlerThread3;
        handlerThread3.start();
        initHandler();
        Handler handler = this.mHandler;
        if (handler != null) {
            this.mMessenger = new Messenger(handler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DomesticMarketSupportRunnable.isSupported(this)) {
            return;
        }
        CloudLog.log(3, TAG, "onDestroy");
        // quitSafely lets messages that are already due finish and drops later-scheduled ones; the
        // fields keep their thread objects.
        HandlerThread handlerThread = this.mSyncFileThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        HandlerThread handlerThread2 = this.mAsyncThread;
        if (handlerThread2 != null) {
            handlerThread2.quitSafely();
        }
        HandlerThread handlerThread3 = this.mSyncNotFileThread;
        if (handlerThread3 != null) {
            handlerThread3.quitSafely();
        }
    }
}
