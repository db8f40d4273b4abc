// Stand-in for the phone maker's backup SDK plugin base
// (com.oplus.backup.sdk.component.plugin.AbstractPlugin). Without the backup app to hand out file
// descriptors, the plugin opens its files itself. The backup engine calls the lifecycle methods
// in order: onCreate, onPrepare, onBackup or onRestore, onDestroy.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin {
    private Context mContext;
    private BRPluginHandler mPluginHandler;
    private BREngineConfig mBREngineConfig;

    /** The files this plugin opened: kept, so that their descriptors stay open while it runs. */
    private final List<ParcelFileDescriptor> mOpened = new ArrayList<>();

    /**
     * A descriptor for reading and writing the file, which is made (with its folders) when
     * missing; null when it cannot be opened.
     */
    public FileDescriptor getFileDescriptor(String path) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            ParcelFileDescriptor opened = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            mOpened.add(opened);
            return opened.getFileDescriptor();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        mContext = context;
        mPluginHandler = pluginHandler;
        mBREngineConfig = config;
    }

    public Bundle onPrepare(Bundle bundle) {
        return new Bundle();
    }

    public Bundle onPreview(Bundle bundle) {
        return new Bundle();
    }

    public void onBackup(Bundle bundle) {
    }

    public void onRestore(Bundle bundle) {
    }

    public void onPause(Bundle bundle) {
    }

    public void onContinue(Bundle bundle) {
    }

    public void onCancel(Bundle bundle) {
    }

    public Bundle onDestroy(Bundle bundle) {
        return new Bundle();
    }

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mPluginHandler;
    }

    public BREngineConfig getBREngineConfig() {
        return mBREngineConfig;
    }
}
