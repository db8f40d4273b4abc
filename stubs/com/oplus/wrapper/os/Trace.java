// Stand-in for the phone maker's framework wrapper of android.os.Trace.
package com.oplus.wrapper.os;

public class Trace {
    public static final long TRACE_TAG_VIEW = android.os.Trace.TRACE_TAG_VIEW;

    public static void traceBegin(long tag, String name) {
        android.os.Trace.traceBegin(tag, name);
    }

    public static void traceEnd(long tag) {
        android.os.Trace.traceEnd(tag);
    }

    public static void asyncTraceBegin(long tag, String name, int cookie) {
        android.os.Trace.asyncTraceBegin(tag, name, cookie);
    }

    public static void asyncTraceEnd(long tag, String name, int cookie) {
        android.os.Trace.asyncTraceEnd(tag, name, cookie);
    }
}
