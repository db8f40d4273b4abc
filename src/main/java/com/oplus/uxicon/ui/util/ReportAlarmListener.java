/*
 * Static helper with no instances; cast passes a class and an object to
 * OplusTypeCastingHelper.typeCasting and returns its result as it comes back.
 */
package com.oplus.uxicon.ui.util;

import com.oplus.util.OplusTypeCastingHelper;

/** Casts a framework object to the maker's base class that extends it. */
public final class ReportAlarmListener {
    private ReportAlarmListener() {
    }

    public static Object cast(Class<?> type, Object target) {
        return OplusTypeCastingHelper.typeCasting(type, target);
    }
}
