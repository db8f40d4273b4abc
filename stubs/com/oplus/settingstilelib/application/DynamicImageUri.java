// Stand-in for the phone maker's settings tile library (not served): a tile controller that can hand
// the settings app an image file for its dynamic icon.
package com.oplus.settingstilelib.application;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

public interface DynamicImageUri {
    ParcelFileDescriptor openImageFile(Uri uri, String action);
}
