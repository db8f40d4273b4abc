package com.oplus.dmp.sdk.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 错误数据的持有类，包含当前错误的信息
 */
public class IndexError<T> {

  /**
   * An empty list means success; isSuccess depends on nothing else.
   */
  private final List<Error<T>> mErrors = new ArrayList<>();

  /**
   * construct, create an index error with errorCode errorMessage and error data
   *
   * @param errorCode error code
   * @param errorMessage error message
   * @param errorData error data
   */
  public IndexError(int errorCode, String errorMessage, List<T> errorData) {
    addError(new Error<>(errorCode, errorMessage, errorData));
  }

  /**
   * construct empty IndexError
   */
  public IndexError() {}

  /**
   * add error with errorCode errorMessage and error data
   *
   * @param errorCode error code
   * @param errorMessage error message
   * @param errorData error data
   */
  public void addError(int errorCode, String errorMessage, List<T> errorData) {
    // The error data list is kept by reference, not copied.
    addError(new Error<>(errorCode, errorMessage, errorData));
  }

  /**
   * add error object
   *
   * @param error error object
   */
  public void addError(Error<T> error) {
    mErrors.add(error);
  }

  /**
   * get all of error
   *
   * @return aggregate of error
   */
  public List<Error<T>> getErrors() {
    // The returned list is the internal one, so adding to it changes isSuccess.
    return mErrors;
  }

  /**
   * get all of error message
   *
   * @return all of error message
   */
  public String errorToString() {
    // Uses Error.toString, which leaves the error data out of the text.
    return Arrays.toString(mErrors.toArray());
  }

  /**
   * get all of error data
   *
   * @return all of error data
   */
  public List<T> getFailedData() {
    // Flattens the data of all errors in insertion order; duplicates across errors are kept, and
    // an error with a null data list makes this throw NullPointerException.
    return mErrors.stream()
        .map(Error::getErrorData)
        .flatMap(List::stream)
        .collect(Collectors.toList());
  }

  /**
   * judgment whether success or not
   *
   * @return true: success, false: failed
   */
  public boolean isSuccess() {
    return mErrors.isEmpty();
  }

  /**
   * 单个错误，包含错误码、错误信息和错误数据
   */
  public static class Error<T> {

    private final int mErrorCode;

    private final String mErrorMessage;

    private final List<T> mErrorData;

    /**
     * construct, create an error with errorCode errorMessage and error data
     *
     * @param errorCode error code
     * @param errorMessage error message
     * @param errorData error data
     */
    public Error(int errorCode, String errorMessage, List<T> errorData) {
      this.mErrorCode = errorCode;
      this.mErrorMessage = errorMessage;
      this.mErrorData = errorData;
    }

    /**
     * get err code
     *
     * @return err code
     */
    public int getErrorCode() {
      return mErrorCode;
    }

    /**
     * get data of error
     *
     * @return error data
     */
    public List<T> getErrorData() {
      return mErrorData;
    }

    /**
     * get message of error
     *
     * @return error message
     */
    public String getErrorMessage() {
      return mErrorMessage;
    }

    @Override
    public String toString() {
      return "Error{"
          + "mErrorCode="
          + mErrorCode
          + ", mErrorMessage="
          + mErrorMessage
          + '}';
    }
  }
}
