// Stand-in for the phone maker framework's cast helper (com.oplus.util.OplusTypeCastingHelper):
// gives the object as the asked type when it is one, else null.
package com.oplus.util;

public class OplusTypeCastingHelper {
    public static <T> T typeCasting(Class<T> type, Object object) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
