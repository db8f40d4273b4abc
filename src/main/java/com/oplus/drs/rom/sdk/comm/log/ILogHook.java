/*
 * Receives each TrackLogger level's tag, message, optional throwable and argument array.
 */
package com.oplus.drs.rom.sdk.comm.log;

/**
 * Takes over the TrackLogger output; each method returns true when it consumed the message.
 */
public interface ILogHook {
    boolean v(String tag, String msg, Throwable tr, Object[] args);

    boolean d(String tag, String msg, Throwable tr, Object[] args);

    boolean i(String tag, String msg, Throwable tr, Object[] args);

    boolean w(String tag, String msg, Throwable tr, Object[] args);

    boolean e(String tag, String msg, Throwable tr, Object[] args);
}
