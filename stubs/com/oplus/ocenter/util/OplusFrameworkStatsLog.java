// Stand-in for the phone maker's framework statistics logger com.oplus.ocenter.util.OplusFrameworkStatsLog:
// writes one event record (atom id, app id, log tag, event id, time) to the system statistics. No
// statistics service exists here; records are dropped.
package com.oplus.ocenter.util;

public class OplusFrameworkStatsLog {
    public static void write(int code, int appId, String logTag, String eventId, long timeMillis) {
    }
}
