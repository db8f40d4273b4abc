/*
 * Called on the main thread, and only when set before the task runs; a null result means fail.
 */
package com.tortafen.api.web;

/**
 * The outcome of a web task on the main thread: succeed with a result, or fail; final comes last.
 */
public interface WebCallback<E> {
    void onPreExecute();

    void onResultSucceed(E result);

    void onResultFail();

    void onResultFinal();
}
