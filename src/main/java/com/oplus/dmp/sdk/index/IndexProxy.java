/*
 * Sends index operations for one named resource to a remote index service, wrapping each call in a
 * request Bundle that carries the resource, method and data through a shared static
 * IndexServiceProxy. Index state and config are fetched lazily and cached in fields; adds, updates
 * and deletes first call isAccessible(), which goes through getState(). Document writes run
 * through execCall, which fills config defaults, rejects missing non-nullable fields, then sends
 * the list in batches and halves a batch whenever the service reports an oversize result; id
 * deletions do the same in callServiceByIds. The async variants need setLooper first, because they
 * post execCall to that Handler. When a system property reads 1, updateDocuments also appends the
 * documents as one JSON line to a text file in the shared Documents folder, which loadDocments can
 * parse back into Documents.
 */
package com.oplus.dmp.sdk.index;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.GsonHelper;
import com.oplus.dmp.sdk.connector.IndexServiceProxy;
import com.oplus.dmp.sdk.index.config.ConfigException;
import com.oplus.dmp.sdk.index.config.FieldConfig;
import com.oplus.dmp.sdk.index.config.IndexConfig;
import com.oplus.dmp.sdk.index.utils.DataHelper;
import com.oplus.wrapper.os.SystemProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class IndexProxy implements IIndexProxy {

    private static final String TAG = "IndexProxy";

    private static final String INDEX_STATE_ERROR_MSG = "The index state is not accessible";

    /**
     * Static, so every IndexProxy instance sends through the same connector; requests are told
     * apart only by the resource name that getRequest puts in each one.
     */
    private static IndexServiceProxy sIndexConnector = new IndexServiceProxy();

    /**
     * Goes into every request bundle and is also the base of the saved file name, e.g. "notes"
     * gives "notes.txt".
     */
    private final String mResource;
    /**
     * Filled by getConfig or by a successful setConfig, and reset to null by a successful clear.
     */
    private IndexConfig mIndexConfig;
    /**
     * getState asks the service again while this is null, UNKNOWN, INDEX_NOT_READY, NO_PERMISSION
     * or CLIENT_NOT_MATCH_INDEX; any other state is kept until clear resets it.
     */
    private IndexState mIndexState;
    /**
     * Null until setLooper gets a non-null looper; callServiceAsync fails right away while it is
     * null.
     */
    private Handler mHandler;
    /**
     * Writes the whole list as one JSON array plus a newline, so each call adds exactly one line
     * that loadDocments parses on its own. Errors while creating or writing the file are only
     * logged, and the caller gets no result.
     */
    public <T> void saveDocments(List<Document<T>> documents) {
        Logger.d(TAG,mResource + "save documents: " +  documents.size());
        StringBuilder sb = new StringBuilder();
        String filename = sb.append(mResource).append(SUFFIXES_DOCMENTS).toString();
        String relativePath = Environment.DIRECTORY_DOCUMENTS;

        ContentResolver resolver = GlobalContext.getContext().getContentResolver();

        // 1. 先查询文件是否存在
        Uri fileUri = findExistingFile(resolver, filename, relativePath);

        // 2. 如果文件不存在，创建新文件
        if (fileUri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            // The trailing slash matches the path value used by the selections in findExistingFile
            // and loadDocments, so later lookups find this row.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath + "/");

            // A null Uri means the row could not be inserted, so nothing is written.
            fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            if (fileUri == null) {
                Logger.e(TAG,"Failed to create file URI");
                return;
            }
        }

        // 3. 以追加模式写入文件内容
        try (OutputStream outputStream = resolver.openOutputStream(fileUri, "wa")) {
            // With a null stream the method ends without writing anything and without logging.
            if (outputStream != null) {
                OutputStreamWriter writer = new OutputStreamWriter(outputStream);
                writer.append(GsonHelper.toJson(documents));
                writer.append("\n");
                // The writer buffers characters and is never closed itself, so without this flush
                // the text could be lost when only the underlying stream is closed.
                writer.flush();
            }
        } catch (IOException | SecurityException e) {
            Logger.e(TAG,"Error writing file: " + e.getMessage());
        }
    }

    /**
     * Returns the content Uri of the first row whose display name and relative path both match, or
     * null when there is no match or the query throws.
     */
    private Uri findExistingFile(ContentResolver resolver, String filename, String relativePath) {
        String[] projection = {MediaStore.MediaColumns._ID};
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " +
                MediaStore.MediaColumns.RELATIVE_PATH + " = ?";
        String[] selectionArgs = {filename, relativePath + "/"};

        MediaStore.getExternalVolumeNames(GlobalContext.getContext());

        try (Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, selection,
                selectionArgs, null)) {
            // If several rows match, only the first one is used.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                long id = cursor.getLong(columnIndex);
                return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
            }
        } catch (Exception e) {
            Logger.e(TAG,"File query error: " + e.getMessage());
        }
        return null;
    }
    /**
     * Each line of <resource>.txt is one JSON array written by saveDocments, and every element
     * becomes its own Document built from its mFields map. Returns null when the file is not found
     * or reading fails; otherwise returns a list, which is empty if no line held any elements.
     */
    public <T> List<Document<T>> loadDocments(Class<T> classType) {
        List<Document<T>> documentList = new ArrayList<>();
        ContentResolver resolver = GlobalContext.getContext().getContentResolver();
        String[] projection = {MediaStore.Files.FileColumns._ID};
        String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " = ? AND " + 
                           MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?";
        // The argument order, path first and then name, follows this selection, which is the
        // reverse of the order in findExistingFile.
        String[] selectionArgs = {
            new StringBuilder().append(Environment.DIRECTORY_DOCUMENTS).append("/").toString(),
            new StringBuilder().append(mResource).append(SUFFIXES_DOCMENTS).toString()
        };

        try (Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri fileUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);

                try (InputStream inputStream = resolver.openInputStream(fileUri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The cast expects each line to be a JSON array of objects; lines that
                        // parse to null or to an empty array are logged and skipped, and reading
                        // goes on.
                        List<LinkedTreeMap<String, Object>> json =
                                (List<LinkedTreeMap<String, Object>>) GsonHelper.from(line);
                        if (json != null && !json.isEmpty()) {
                            // One Document is made per array element, so each saved document is
                            // restored on its own.
                            for (int j = 0; j < json.size(); j++) {
                                Document<T> el = new Document<>();
                                LinkedTreeMap<String, Object> mFields = (LinkedTreeMap<String, Object>) json.get(j).get("mFields");
                                // schemaType and namespace are always added; if one is missing,
                                // String.valueOf turns it into the text "null".
                                el.add("schemaType", String.valueOf(mFields.get("schemaType")));
                                el.add("namespace", String.valueOf(mFields.get("namespace")));
                                // Fields that were left out when saved stay absent. Gson reads
                                // every number as a Double.
                                for (String field : TEXT_FIELDS) {
                                    Object value = mFields.get(field);
                                    if (value != null) el.add(field, String.valueOf(value));
                                }
                                for (String field : LONG_FIELDS) {
                                    Object value = mFields.get(field);
                                    if (value != null) el.add(field, ((Double) value).longValue());
                                }
                                // scores is restored as an int, so a stored 3.0 becomes 3.
                                if (mFields.get("scores") != null) el.add("scores", ((Double) mFields.get("scores")).intValue());
                                documentList.add(el);
                            }
                        } else if (json == null) {
                            Logger.e(TAG, "loadDocments fail" + line);
                        } else {
                            Logger.e(TAG, "loadDocments empty" + line);
                        }
                    }
                }
                // Returned even when no line produced a document.
                return documentList;
            } else {
                Logger.e(TAG, "File not found in MediaStore");
                return null;
            }
        } catch (IOException | SecurityException e) {
            Logger.e(TAG, "Error reading file: " + e.getMessage());
        }

        return null;
    }

    /**
     * Appended to mResource to form the name of the saved file.
     */
    private static final String SUFFIXES_DOCMENTS = ".txt";

    /** Saved document fields restored as text. */
    private static final String[] TEXT_FIELDS = {"name", "alternateNames", "description", "image",
            "url", "potentialActions", "memoryId", "titleSummary", "title", "summary", "keywords",
            "intent", "dataSource", "dataText", "appName", "screenshot", "deeplink", "dataCategory",
            "sceneName", "sceneType", "labels", "extraData", "subSceneData", "notes",
            "attachmentsPaths", "attachmentsTexts", "entitiesContents", "schedulesTimes",
            "schedulesContents", "identification"};

    /** Saved document fields restored as longs. */
    private static final String[] LONG_FIELDS = {"creationTimestampMillis", "ttlMillis",
            "createdTime", "updateTime", "recycleTime", "checksum"};

    /**
     * Name of the system property that updateDocuments reads, with default 0; the value 1 turns on
     * saving to file.
     */
    private static final String SAVE_DONATE_DOCMENTS = "dmp_donate_docments";
    /**
     * Name of the system property that execCall reads before each batch; the value 1 replaces the
     * computed batch size.
     */
    private static final String PULL_DONATE_DOCMENTS = "dmp_donate_docments_pull";
    /**
     * Batch size used in place of DataHelper's count while that property reads 1.
     */
    private static final int PULL_DONATE_DOCMENTS_NUM = 10;
    /**
     * Only stores the name; nothing is sent to the service until state or config is first needed.
     */
    public IndexProxy(String resource) {
        mResource = resource;
    }

    @Override
    public <T> IndexError<Document<T>> addDocument(Document<T> document) {
        Logger.i(TAG, "addDocument start");
        IndexError<Document<T>> indexErrors = addDocuments(Collections.singletonList(document));
        Logger.i(TAG, "addDocument end");
        return indexErrors;
    }

    @Override
    public <T> IndexError<Document<T>> addDocuments(
            List<Document<T>> documents) {
        Logger.i(TAG, "addDocuments start");
        IndexError<Document<T>> indexErrors;
        if (isAccessible()) {
            indexErrors = callService("add", documents);
            if (!indexErrors.isSuccess()) {
                Logger.e(TAG, "addDocuments failed, error: " + indexErrors.errorToString());
            }
        } else {
            indexErrors = new IndexError<>(1, INDEX_STATE_ERROR_MSG, documents);
            // This log calls getState again, which sends one more getIndexState request while the
            // state is one that is fetched again.
            Logger.e(TAG, "addDocuments failed, indexState: " + getState());
        }
        Logger.i(TAG, "addDocuments end");
        return indexErrors;
    }

    @Override
    public <T> void addDocumentsAsync(
            List<Document<T>> documents, IIndexCallback<T> callback) {
        Logger.i(TAG, "addDocumentsAsync start");
        if (isAccessible()) {
            callServiceAsync("add", documents, callback);
        } else {
            Logger.e(TAG, "addDocumentsAsync failed, indexState: " + getState());
            callback.onFailure(new IndexError.Error<>(1, INDEX_STATE_ERROR_MSG, documents));
            callback.onFinish();
            Logger.i(TAG, "addDocumentsAsync end");
        }
    }

    @Override
    public boolean clear() {
        Logger.i(TAG, "clear start");
        Bundle response = send("clear");
        if (isSuccess(response)) {
            mIndexConfig = null;
            mIndexState = null;
            Logger.i(TAG, "clear end");
            return true;
        } else {
            Logger.e(TAG, "clear failed");
            return false;
        }
    }

    @Override
    public <T> IndexError<T> deleteDocument(T id) {
        Logger.i(TAG, "deleteDocument start");
        IndexError<T> indexErrors = deleteDocuments(Collections.singletonList(id));
        Logger.i(TAG, "deleteDocument end");
        return indexErrors;
    }

    @Override
    public <T> IndexError<T> deleteDocuments(List<T> ids) {
        Logger.i(TAG, "deleteDocuments start");
        IndexError<T> indexErrors;
        if (isAccessible()) {
            indexErrors = callServiceByIds("delete", ids);
            if (!indexErrors.isSuccess()) {
                Logger.e(TAG, "deleteDocuments failed, error: " + indexErrors.errorToString());
            }
        } else {
            indexErrors = new IndexError<>(1, INDEX_STATE_ERROR_MSG, ids);
            Logger.e(TAG, "deleteDocuments failed, indexState: " + getState());
        }
        Logger.i(TAG, "deleteDocuments end");
        return indexErrors;
    }

    /**
     * Returns the cached config when it is set. Otherwise it reads the JSON under "data" in the
     * response's data bundle and builds a config from it. A ConfigException leaves the field null,
     * so null is returned and the next call fetches again.
     */
    public IndexConfig getConfig() {
        Logger.i(TAG, "getConfig");
        if (!isAccessible()) {
            Logger.e(TAG, "getConfig failed, cannot access, indexState:" + getState());
            return null;
        }
        if (mIndexConfig != null) {
            return mIndexConfig;
        }

        Bundle response = send("getConfig");
        if (!isSuccess(response)) {
            Logger.e(TAG, "getConfig failed: return error");
            return null;
        }

        String configStr = getData(response).getString("data");
        if (TextUtils.isEmpty(configStr)) {
            Logger.w(TAG, "getConfig: no config");
            return null;
        }
        try {
            mIndexConfig = new IndexConfig.Builder().setJsonConfig(configStr).build();
        } catch (ConfigException e) {
            Logger.e(TAG, "getConfig parse failed:" + Log.getStackTraceString(e));
        }
        return mIndexConfig;
    }

    @Override
    public IndexInfo getIndexInfo() {
        Logger.i(TAG, "getIndexInfo");
        if (!isAccessible()) {
            Logger.e(TAG, "getIndexInfo failed, cannot access, indexState:" + getState());
            return null;
        }
        Bundle response = send("getInfo");
        if (!isSuccess(response)) {
            Logger.e(TAG, "getIndexInfo failed: return error");
            return null;
        }
        String infoStr = getData(response).getString("data");
        IndexInfo indexInfo = IndexInfo.parse(infoStr);
        Logger.i(TAG, "getIndexInfo success:" + indexInfo);
        return indexInfo;
    }

    @Override
    public String getResource() {
        return mResource;
    }

    @Override
    public IndexState getState() {
        if (mIndexState == null || IndexState.INDEX_STATE_UNKNOWN == mIndexState
                || IndexState.INDEX_STATE_INDEX_NOT_READY == mIndexState
                || IndexState.INDEX_STATE_NO_PERMISSION == mIndexState
                || IndexState.INDEX_STATE_CLIENT_NOT_MATCH_INDEX == mIndexState) {
            Bundle response = send("getIndexState");
            if (!isSuccess(response)) {
                Logger.e(TAG, "getState failed: return error");
                return IndexState.INDEX_STATE_UNKNOWN;
            }
            String stateStr = getData(response).getString("data");
            mIndexState = IndexState.parse(stateStr);
            Logger.i(TAG, "getState:" + mIndexState);
        }
        return mIndexState;
    }

    @Override
    public boolean isAccessible() {
        IndexState indexState = getState();
        return IndexState.INDEX_STATE_OK == indexState
                || IndexState.INDEX_STATE_INDEX_CORRUPTED == indexState;
    }

    @Override
    public boolean isRebuildRequired() {
        IndexState indexState = getState();
        switch (indexState) {
            case INDEX_STATE_INDEX_CORRUPTED:
            case INDEX_STATE_CLIENT_NOT_MATCH_INDEX:
            case INDEX_STATE_INDEX_STRUCTURE_CHANGED:
                return true;
            default:
                return false;
        }
    }


    @Override
    public void setLooper(Looper looper) {
        Logger.d(TAG, "setLooper: " + looper);
        if (looper != null) {
            if (mHandler == null || looper != mHandler.getLooper()) {
                mHandler = new Handler(looper);
            }
        } else {
            mHandler = null;
        }
    }

    @Override
    public <T> IndexError<Document<T>> updateDocuments(List<Document<T>> documents) {
        Logger.i(TAG, "updateDocuments start " + mResource);
        IndexError<Document<T>> indexErrors;
        if (isAccessible()) {
            int save = SystemProperties.getInt(SAVE_DONATE_DOCMENTS, 0);
            Logger.i(TAG, "before start Document " + save);
            if(save == 1){
                saveDocments(documents);
            }
            indexErrors = callService("update", documents);
            if (!indexErrors.isSuccess()) {
                Logger.e(TAG, "updateDocuments failed, error: " + indexErrors.errorToString());
            }
        } else {
            indexErrors = new IndexError<>(1, INDEX_STATE_ERROR_MSG, documents);
            Logger.e(TAG, "updateDocuments failed, indexState: " + getState());
        }
        Logger.i(TAG, "updateDocuments end");
        return indexErrors;
    }

    @Override
    public <T> IndexError<Document<T>> updateDocument(Document<T> document) {
        Logger.i(TAG, "updateDocument start");
        IndexError<Document<T>> indexErrors = updateDocuments(Collections.singletonList(document));
        Logger.i(TAG, "updateDocument end");
        return indexErrors;
    }

    @Override
    public <T> void updateDocumentsAsync(
            List<Document<T>> documents, IIndexCallback<T> callback) {
        Logger.i(TAG, "updateDocumentsAsync start");
        if (isAccessible()) {
            callServiceAsync("update", documents, callback);
        } else {
            Logger.e(TAG, "updateDocumentsAsync failed, indexState: " + getState());
            callback.onFailure(new IndexError.Error<>(1, INDEX_STATE_ERROR_MSG, documents));
            callback.onFinish();
            Logger.i(TAG, "updateDocumentsAsync end");
        }
    }
    @Override
    public boolean tryDailyTask() {
        Logger.i(TAG, "tryDailyTask start");
        Bundle response = send("dailyTask");
        if (isSuccess(response)) {
            Logger.i(TAG, "tryDailyTask end");
            return true;
        } else {
            Logger.e(TAG, "tryDailyTask failed");
            return false;
        }
    }

    @Override
    public boolean tryRearrange() {
        Logger.i(TAG, "tryRearrange start");
        Bundle response = send("rearrange");
        if (isSuccess(response)) {
            Logger.i(TAG, "tryRearrange end");
            return true;
        } else {
            Logger.e(TAG, "tryRearrange failed");
            return false;
        }
    }
    /**
     * Sends the config as JSON under "data". The cached config is replaced by the passed object
     * only when the service reports success. A JSONException leaves configStr null, which the
     * empty check below then rejects.
     */
    public boolean setConfig(IndexConfig config) {
        String _TAG = "setConfig";
        Bundle requestBundle = new Bundle();
        Logger.i(TAG, _TAG + ":" + config);
        String configStr = null;
        if (config == null) {
            Logger.w(TAG, "null config");
            return false;
        }
        try {
            configStr = config.toJsonString();
        } catch (JSONException e) {
            Logger.e(TAG, "parse config failed:" + Log.getStackTraceString(e));
        }
        if (TextUtils.isEmpty(configStr)) {
            Logger.e(TAG, "empty config string");
            return false;
        }
        Logger.i(TAG, "configStr:" + configStr);
        requestBundle.putString("data", configStr);

        Bundle response = send(_TAG, requestBundle);
        if (isSuccess(response)) {
            this.mIndexConfig = config;
            return true;
        } else {
            Logger.e(TAG, _TAG + " failed");
            return false;
        }
    }

    /**
     * Turns execCall's callback into a return value by collecting only failures; success and
     * finish notices are ignored. Because execCall runs on this thread, the IndexError is complete
     * when it is returned.
     */
    private <T> IndexError<Document<T>> callService(
            String methodName, List<Document<T>> documents) {
        Logger.i(TAG, "callService start, method: " + methodName);
        IndexError<Document<T>> indexErrors = new IndexError<>();
        execCall(methodName, documents, new IIndexCallback<T>() {
            @Override
            public void onFailure(
                    IndexError.Error<Document<T>> error) {
                indexErrors.addError(error);
            }

            @Override
            public void onFinish() { /* do nothing */ }

            @Override
            public void onSuccess(List<Document<T>> documents) {
                // do nothing
            }
        });
        Logger.i(TAG, "callService end, method: " + methodName);
        return indexErrors;
    }

    /**
     * Batch sizes come from DataHelper.getIdCountInBatch. Each id batch is retried at half size
     * while the service reports the oversize code -2. Example: a batch of 8 that stays oversize is
     * tried at 4, 2 and then 1; at 1 the loop stops, and the -2 error is recorded for that single
     * id.
     */
    private <T> IndexError<T> callServiceByIds(String methodName, List<T> ids) {
        int total = ids.size();
        Logger.i(TAG, "callServiceByIds start, method: " + methodName + ", total: " + total);
        IndexError<T> errors = new IndexError<>();
        int offset = 0;
        try {
            while (true) {
                int expCount = DataHelper.getIdCountInBatch(ids, offset);
                int count;
                Bundle ret;
                do {
                    Bundle data = DataHelper.putIdentifications(ids, offset, expCount);
                    Logger.d(TAG, "callServiceByIds running, method: " + methodName
                            + ", total: " + total + ", offset: " + offset
                            + ", count: " + expCount);
                    ret = tryOnceExecution(data, methodName);
                } while (isBundleOverSizeError(ret) && expCount > 1 && (expCount /= 2) != 0);
                count = expCount;

                List<T> currIds = ids.subList(offset, offset + count);
                int errorCode = getErrorCode(ret);
                // Any non-zero code, including the -1 that getErrorCode returns for a missing code
                // or null bundle, marks this batch as failed; the loop then moves on to the next
                // batch.
                if (errorCode != 0) {
                    String errorMsg = getErrorMessage(ret);
                    Logger.e(TAG, "callServiceByIds failed, method: " + methodName
                            + ", offset: " + offset
                            + ", count: " + count + ", total: " + total);
                    errors.addError(errorCode, errorMsg, currIds);
                }

                offset += count;
                if (offset >= total) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "callServiceByIds failed, method: " + methodName + ", error: " + e.getMessage());
            List<T> currIds = ids.subList(offset, total);
            errors.addError(-1, e.getMessage(), currIds);
        }
        Logger.i(TAG, "callServiceByIds end, method: " + methodName);
        return errors;
    }

    /**
     * The lambda captures the list and callback and runs execCall later on the Handler's thread.
     */
    private <T> void callServiceAsync(
            String methodName, List<Document<T>> documents,
            IIndexCallback<T> callback) {
        Logger.i(TAG, "callServiceAsync start, method: " + methodName);
        if (mHandler != null) {
            mHandler.post(() -> execCallAsync(methodName, documents, callback));
        } else {
            String errMsg = "Must set looper before calling async task!";
            Logger.e(TAG, "callServiceAsync failed, error: " + errMsg);
            callback.onFailure(new IndexError.Error<>(1, errMsg, documents));
            callback.onFinish();
            Logger.i(TAG, "callServiceAsync end, method: " + methodName);
        }
    }

    /**
     * Runs on the Handler's thread; the callbacks fire there, and execCall already sends onFinish.
     */
    private <T> void execCallAsync(String methodName, List<Document<T>> documents,
                                   IIndexCallback<T> callback) {
        execCall(methodName, documents, callback);
        Logger.i(TAG, "callServiceAsync end, method: " + methodName);
    }

    /**
     * Used by both the sync and async paths. Each batch is reported to the callback through
     * onSuccess or onFailure, and each of the three exits calls onFinish once.
     */
    private <T> void execCall(String methodName, List<Document<T>> documents,
                              IIndexCallback<T> callback) {
        IndexConfig config = getConfig();
        // A null config is reported to the callback as a failure, and the call then ends.
        if (config == null) {
            Logger.e(TAG, "execCall, get null config");
            callback.onFailure(new IndexError.Error<>(-1, "get null config", documents));
            callback.onFinish();
            return;
        }
        int total = documents.size();
        Logger.i(TAG, "execCall start, method: " + methodName + ", total: " + total);

        // This check also changes the documents by adding default values. A failure rejects the
        // whole list before any batch is sent.
        IndexError.Error<Document<T>> configCheck = addAndCheckValues(config, documents);
        if (configCheck != null) {
            callback.onFailure(configCheck);
            callback.onFinish();
            return;
        }
        int offset = 0;
        try {
            while (true) {
                // The property is read again for every batch, so a change to it takes effect from
                // the next batch.
                int pullPackage = SystemProperties.getInt(PULL_DONATE_DOCMENTS, 0);
                Logger.i(TAG, "before getDocCountInBatch "+pullPackage);
                int expCount = DataHelper.getDocCountInBatch(config, documents, offset);
                if(pullPackage == 1){
                    expCount = PULL_DONATE_DOCMENTS_NUM;
                }

                int count;
                Bundle ret;
                do {
                    Bundle data = DataHelper.putDocuments(config, documents, offset, expCount);
                    Logger.d(TAG, "execCall running, method: " + methodName
                            + ", total: " + total + ", offset: " + offset
                            + ", count: " + expCount);
                    ret = tryOnceExecution(data, methodName);
                } while (isBundleOverSizeError(ret) && expCount > 1 && (expCount /= 2) != 0);
                count = expCount;

                // The slice just sent, e.g. offset 20 with count 5 covers documents 20 to 24.
                List<Document<T>> currDocs = documents.subList(offset, offset + count);

                int errorCode = getErrorCode(ret);
                if (errorCode == 0) {
                    callback.onSuccess(currDocs);
                } else {
                    String errorMsg = getErrorMessage(ret);
                    Logger.e(TAG, "execCall failed, method: " + methodName
                            + ", offset: " + offset
                            + ", count: " + count + ", total: " + total + ", error: " + errorMsg);
                    callback.onFailure(new IndexError.Error<>(errorCode, errorMsg, currDocs));
                }

                // Example: 23 documents sent in batches of 10, 10 and 3 move the offset to 10, 20
                // and 23, and the loop stops at 23.
                offset += count;
                if (offset >= total) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "execCall failed, method: " + methodName + ", error: " + e.getMessage());
            List<Document<T>> currDocs = documents.subList(offset, total);
            callback.onFailure(new IndexError.Error<>(-1, e.getMessage(), currDocs));
        }
        Logger.i(TAG, "execCall end, method: " + methodName);
        callback.onFinish();
    }

    /**
     * Gathers the non-nullable field names and the fields that have defaults from the config. For
     * each document, it fills in missing defaults before it checks the required fields, so a
     * non-nullable field that has a default never fails. On the first missing required field it
     * returns code 3003 for the full list; documents before it are already filled. A null return
     * means every document passed.
     */
    private <T> IndexError.Error<Document<T>> addAndCheckValues(IndexConfig config,
                                                                List<Document<T>> documents) {
        List<String> checkNullable = new ArrayList<>();
        List<String> checkFinalFields = new ArrayList<>();
        List<Object> checkFinalValues = new ArrayList<>();
        for (FieldConfig fieldConfig : config.getFieldConfigs()) {
            if (!fieldConfig.isNullable()) {
                checkNullable.add(fieldConfig.getName());
            }
            Object defaultValue = fieldConfig.getDefaultValue();
            if (defaultValue != null) {
                checkFinalFields.add(fieldConfig.getName());
                checkFinalValues.add(defaultValue);
            }
        }
        for (Document<T> document : documents) {
            for (int i = 0; i < checkFinalFields.size(); i++) {
                String fieldName = checkFinalFields.get(i);
                if (null == document.getObject(fieldName)) {
                    document.add(fieldName, checkFinalValues.get(i));
                }
            }
            for (int i = 0; i < checkNullable.size(); i++) {
                String fieldName = checkNullable.get(i);
                if (null == document.getObject(fieldName)) {
                    String errorMsg = "Field[" + fieldName + "] should not be null";
                    Logger.e(TAG, errorMsg);
                    return new IndexError.Error<>(3003, errorMsg, documents);
                }
            }
        }
        return null;
    }

    /**
     * Sends an empty data bundle for methods that need no arguments.
     */
    public Bundle send(String methodName) {
        return send(methodName, new Bundle());
    }

    /**
     * Returns whatever the connector returns; isSuccess treats a null result as a communication
     * failure.
     */
    public Bundle send(String methodName, Bundle data) {
        return sIndexConnector.call(getRequest(methodName, data));
    }

    /**
     * A bundle without an "errorCode" also fails, because getErrorCode gives -1 for a missing key.
     */
    public boolean isSuccess(Bundle result) {
        if (result == null) {
            Logger.e(TAG, "communication failed");
            return false;
        }
        int error = getErrorCode(result);
        if (error != 0) {
            Logger.e(TAG, "errorCode:" + error + ", fail message:"
                    + result.getString("errorMessage"));
            return false;
        }
        return true;
    }

    /**
     * Unlike send, the result tells success, oversize and other failures apart, and
     * tryOnceExecution needs that for the batch loops.
     */
    public IndexServiceProxy.StatedBundle sendWithState(String methodName, Bundle data) {
        return sIndexConnector.callWithState(getRequest(methodName, data));
    }

    /**
     * Turns a StatedBundle into the one Bundle shape that the batch loops read: the service data
     * on success, or else an error bundle with code -2 for an oversize result or 2 for any other
     * failure, holding the connector's message.
     */
    private Bundle tryOnceExecution(Bundle dataBundle, String methodName) {
        Logger.d(TAG, "tryOnceExecution running, method: " + methodName);
        Bundle errorBundle;
        IndexServiceProxy.StatedBundle result = sendWithState(methodName, dataBundle);
        if (result.isSuccess()) {
            return result.getData();
        } else {
            if (result.isBundleOverSize()) {
                errorBundle = getOverSizeResult(result.getMessage());
            } else {
                errorBundle = getErrorBundle(2, result.getMessage());
            }
        }
        return errorBundle;
    }

    private boolean isBundleOverSizeError(Bundle errorBundle) {
        // getInt gives 0 when the key is missing, so a response without an error code never counts
        // as oversize.
        return -2 == errorBundle.getInt("errorCode");
    }

    /**
     * Every request carries the resource, method and data keys, which the service uses to pick the
     * index and the operation.
     */
    private Bundle getRequest(String method, Bundle data) {
        Bundle request = new Bundle();
        request.putString("resource", mResource);
        request.putString("method", method);
        request.putBundle("data", data);
        return request;
    }

    /**
     * Code -2 is the value that isBundleOverSizeError checks, which ties this result to the
     * halving retry.
     */
    private Bundle getOverSizeResult(String errorMsg) {
        return getErrorBundle(-2, errorMsg);
    }

    /**
     * Builds the bundle with the same "errorCode" and "errorMessage" keys that getErrorCode and
     * getErrorMessage read.
     */
    private Bundle getErrorBundle(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMessage", errorMsg);
        return bundle;
    }

    private int getErrorCode(Bundle errorBundle) {
        // A null bundle or a missing key gives -1, so an absent code is always treated as a
        // failure.
        return null != errorBundle ? errorBundle.getInt("errorCode", -1) : -1;
    }

    private String getErrorMessage(Bundle errorBundle) {
        // Null for a null bundle or a missing message; callers log it or pass it on without
        // checking.
        return null != errorBundle ? errorBundle.getString("errorMessage") : null;
    }

    /**
     * Bundle.EMPTY stands in for a missing data bundle, so getString on the result gives null
     * instead of throwing; getConfig then treats that as no config.
     */
    private Bundle getData(Bundle bundle) {
        Bundle dataBundle = bundle.getBundle("data");
        return dataBundle == null ? Bundle.EMPTY : dataBundle;
    }

}
