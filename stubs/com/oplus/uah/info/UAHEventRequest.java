// Stand-in for the phone maker's GPU/graphics boost SDK: an event request.
package com.oplus.uah.info;

import android.os.Bundle;

public class UAHEventRequest {
    public final int eventId;
    public final String packageName;
    public final int timeout;
    public final Bundle extras;

    public UAHEventRequest(int eventId, String packageName, int timeout, Bundle extras) {
        this.eventId = eventId;
        this.packageName = packageName;
        this.timeout = timeout;
        this.extras = extras;
    }
}
