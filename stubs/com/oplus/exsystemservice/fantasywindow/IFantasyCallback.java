// Stand-in for the phone maker's system extension service (not served): binder callback told which
// packages changed their compatibility window mode.
package com.oplus.exsystemservice.fantasywindow;

import java.util.List;

public interface IFantasyCallback {
    void onFantasyChange(@FantasyCallbackInfo.FantasyWindowType String type,
            List<FantasyCallbackInfo> callbackInfo);

    /** Base of callbacks. */
    abstract class Stub implements IFantasyCallback {
    }
}
