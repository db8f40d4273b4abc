// Stand-in for the phone maker's backup SDK plugin base
// (com.oplus.backup.sdk.component.plugin.AbstractPlugin). Without the backup app to hand out file
// descriptors, the plugin opens its files itself.
package com.oplus.backup.sdk.component.plugin;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public abstract class AbstractPlugin {
    /** A descriptor for reading and writing the file, which is made when missing. */
    public FileDescriptor getFileDescriptor(String path) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(path),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE).getFileDescriptor();
    }
}
