/*
 * Marks a parcelable request object that identifies itself by the name returned from
 * getRequestName.
 */
package com.android.launcher3.testing;

import android.os.Parcelable;

public interface TestInformationRequest extends Parcelable {
    String getRequestName();
}
