// Stand-in for the phone maker's performance service SDK: a notification to the service.
package com.oplus.osense.info;

public class OsenseNotifyRequest {
    public final int msgSrc;
    public final int param1;
    public final int param2;
    public final int param3;
    public final int param4;
    public final String info;

    public OsenseNotifyRequest(int msgSrc, int param1, int param2, int param3, int param4, String info) {
        this.msgSrc = msgSrc;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.info = info;
    }
}
