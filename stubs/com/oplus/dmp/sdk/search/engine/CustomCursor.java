// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// a search result, a wrapper of the service's cursor.
package com.oplus.dmp.sdk.search.engine;

import android.database.Cursor;
import android.database.CursorWrapper;

public class CustomCursor extends CursorWrapper {
    public CustomCursor(Cursor cursor) {
        super(cursor);
    }
}
