// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// a settings search resource, the platform's SearchIndexableResource.
package com.oplus.settingslib.provider;

import android.provider.SearchIndexableResource;

public class OplusSearchIndexableResource extends SearchIndexableResource {
    public OplusSearchIndexableResource(int rank, int xmlResId, String className, int iconResId) {
        super(rank, xmlResId, className, iconResId);
    }
}
