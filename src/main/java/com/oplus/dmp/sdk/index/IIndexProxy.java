/*
 * Covers one index: documents are added, updated or deleted one at a time, as lists, or
 * asynchronously; synchronous calls return an IndexError typed by document or id, and async ones
 * report through IIndexCallback.
 */
package com.oplus.dmp.sdk.index;

import android.os.Looper;

import java.util.List;

/**
 * The index of one data source in the index service: its state, and the documents written to it.
 */
public interface IIndexProxy {
    <T> IndexError<Document<T>> addDocument(Document<T> document);

    <T> IndexError<Document<T>> addDocuments(List<Document<T>> documents);

    <T> void addDocumentsAsync(List<Document<T>> documents, IIndexCallback<T> callback);

    <T> IndexError<Document<T>> updateDocument(Document<T> document);

    <T> IndexError<Document<T>> updateDocuments(List<Document<T>> documents);

    <T> void updateDocumentsAsync(List<Document<T>> documents, IIndexCallback<T> callback);

    <T> IndexError<T> deleteDocument(T id);

    <T> IndexError<T> deleteDocuments(List<T> ids);

    /**
     * Reports success as a boolean, like the try methods below.
     */
    boolean clear();

    IndexInfo getIndexInfo();

    String getResource();

    IndexState getState();

    boolean isAccessible();

    boolean isRebuildRequired();

    void setLooper(Looper looper);

    boolean tryDailyTask();

    boolean tryRearrange();
}
