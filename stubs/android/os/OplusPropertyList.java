// Stand-in for the phone maker's framework list of build properties (outside code).
package android.os;

/** Build properties as read from the system properties when the class loads; "" when unset. */
public class OplusPropertyList {
    public static final String SEPARATE_SOFT = SystemProperties.get("ro.separate.soft");
    public static final String OPLUS_EUEX_COUNTRY = SystemProperties.get("ro.euex.country");
    public static final String RC_SIZE = SystemProperties.get("ro.rc.size");
    public static final String OPLUS_OPERATOR = SystemProperties.get("ro.operator");
    public static final String OPLUS_REGIONMARK = SystemProperties.get("ro.regionmark");
}
