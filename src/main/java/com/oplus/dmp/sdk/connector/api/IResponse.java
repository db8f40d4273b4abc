/*
 * A response holds a code, a message and a body; IWrapper builds one from a body, from a code, or
 * from a code with its exception.
 */
package com.oplus.dmp.sdk.connector.api;

/**
 * The response of a remote api call: a result code, a message and the body.
 *
 * @param <T> the body type
 */
public interface IResponse<T> {

    int getCode();

    String getMessage();

    T getBody();

    /**
     * Builds the responses of one body type from a result, a failure code or an exception.
     */
    interface IWrapper<T> {

        IResponse<T> wrap(T data);

        IResponse<T> error(int code);

        IResponse<T> exception(int code, Exception exception);
    }
}
