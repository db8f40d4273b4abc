/*
 * Both per-batch methods are typed by the documents' identification T, matching the async add and
 * update calls of IIndexProxy.
 */
package com.oplus.dmp.sdk.index;

import java.util.List;

/**
 * Hears how the batches of an index write went: each batch succeeds or fails, then the write
 * finishes.
 *
 * @param <T> the type of the documents' identification
 */
public interface IIndexCallback<T> {
    void onSuccess(List<Document<T>> documents);

    void onFailure(IndexError.Error<Document<T>> error);

    void onFinish();
}
