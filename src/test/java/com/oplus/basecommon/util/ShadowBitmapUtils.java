package com.oplus.basecommon.util;

import org.robolectric.annotation.Implements;

/**
 * The host's part: BitmapUtils loads the program's native image library, which the program here
 * does not hold. Robolectric makes its System.loadLibrary a no-op (as for the framework's) and calls
 * its native fill as is, which fails as on a device without the library, so the Kotlin fill the
 * code falls back on runs.
 */
@Implements(value = BitmapUtils.class, callNativeMethodsByDefault = true)
public class ShadowBitmapUtils {
}
