package androidx.recyclerview.widget;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of the builder's text followed by the value.
 */
public class m_2 {
    public static void a(String tag, StringBuilder sb, boolean value) {
        sb.append(value);
        LogUtils.d(tag, sb.toString());
    }
}
