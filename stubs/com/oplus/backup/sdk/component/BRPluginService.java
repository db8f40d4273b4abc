// Stand-in for the phone maker's backup and restore SDK (com.oplus.backup.sdk): the service that
// the backup app binds to reach an app's backup and restore plugins. The app names its plugin
// classes in the service's manifest entry (meta-data BACKUP_PLUGIN and RESTORE_PLUGIN). The backup
// app sends one transaction a run, TRANSACTION_BACKUP or TRANSACTION_RESTORE with the folder of
// the backup (a string); the service takes the plugin through onCreate, onPrepare, onBackup or
// onRestore and onDestroy, and replies with the result bundle of onDestroy.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;

public class BRPluginService extends Service {
    public static final int TRANSACTION_BACKUP = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_RESTORE = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final String BACKUP_PLUGIN = "com.oplus.backup.sdk.BACKUP_PLUGIN";
    public static final String RESTORE_PLUGIN = "com.oplus.backup.sdk.RESTORE_PLUGIN";

    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_BACKUP && code != TRANSACTION_RESTORE) {
                return super.onTransact(code, data, reply, flags);
            }
            Bundle result = run(code == TRANSACTION_RESTORE, data.readString());
            if (reply != null) {
                reply.writeBundle(result);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Bundle run(boolean restore, String folder) {
        AbstractPlugin plugin;
        try {
            String name = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA).metaData.getString(restore ? RESTORE_PLUGIN : BACKUP_PLUGIN);
            plugin = (AbstractPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | RuntimeException e) {
            throw new IllegalStateException("no " + (restore ? "restore" : "backup") + " plugin declared", e);
        }
        BREngineConfig config = new BREngineConfig();
        if (restore) {
            config.setRestoreRootPath(folder);
        } else {
            config.setBackupRootPath(folder);
        }
        plugin.onCreate(this, new BRPluginHandler(), config);
        Bundle args = new Bundle();
        plugin.onPrepare(args);
        if (restore) {
            plugin.onRestore(args);
        } else {
            plugin.onBackup(args);
        }
        return plugin.onDestroy(args);
    }
}
