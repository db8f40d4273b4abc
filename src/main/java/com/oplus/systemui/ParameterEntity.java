/*
 * Mutable holder for a request id, config, exposure timing, package names, two int fields and
 * three status flags. It posts itself to a Handler as a Message's obj, and toString renders all
 * eleven fields.
 */
package com.oplus.systemui;

import android.os.Handler;
import android.os.Message;

import com.oplus.systemui.parcel.SystemUiConfig;

import java.util.Arrays;

public final class ParameterEntity {

    public String requestId;
    public SystemUiConfig config;

    public long exposeStartTime;
    public int exposeDuration;

    public int p1;

    public int p2;

    public String[] pkgs;
    public String pkg;

    public boolean hasService;
    public boolean isInitSuccess;
    public boolean saOpened;

    /**
     * The same instance, not a copy, becomes message.obj, so fields changed after sending are seen
     * by the handler when the message runs.
     */
    public void sendMsg(Handler handler, int what) {
        Message message = handler.obtainMessage(what);
        message.obj = this;
        handler.sendMessage(message);
    }

    @Override
    public String toString() {
        // exposeStartTime is printed under the label exposeTime.
        return "ParameterEntity{"
                + "pkgs=" + Arrays.toString(pkgs)
                + ", p1=" + p1
                + ", p2=" + p2
                + ", saOpened=" + saOpened
                + ", requestId='" + requestId + '\''
                + ", pkg='" + pkg + '\''
                + ", exposeTime=" + exposeStartTime
                + ", exposeDuration=" + exposeDuration
                + ", config=" + config
                + ", hasService=" + hasService
                + ", isInitSuccess=" + isInitSuccess
                + '}';
    }
}
