/*
 * Base interface for extension objects, whose getDefault returns a fallback implementation;
 * DefaultImpls supplies a static body that returns null.
 */
package com.android.launcher3.oplusinterface.common;

import kotlin.jvm.internal.Intrinsics;

public interface IOplusCommonInterface {
    IOplusCommonInterface getDefault();

    public final class DefaultImpls {
        public static IOplusCommonInterface getDefault(IOplusCommonInterface iOplusCommonInterface) {
            // Throws if the receiver passed in is null, before the null result is returned.
            Intrinsics.checkNotNullParameter(iOplusCommonInterface, "this");
            return null;
        }
    }
}
