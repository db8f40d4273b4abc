/*
 * Runs on the worker thread; a thrown exception is treated as a null result.
 */
package com.tortafen.api.web;

/**
 * The request a web task runs off the main thread.
 */
public interface WebAgentCallback<E> {
    E getWebAgentResult() throws Exception;
}
