// Stand-in for the phone maker's callback com.oplus.foldswitch.OplusFoldSwitchStateObserver, which
// the window manager service tells of folding switch state changes.
package com.oplus.foldswitch;

import android.os.Bundle;

public abstract class OplusFoldSwitchStateObserver {
    public void onFoldingSwitchStateChanged(Bundle bundle) {
    }
}
