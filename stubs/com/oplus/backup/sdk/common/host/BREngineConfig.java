// Stand-in for the phone maker's backup SDK: where the backup engine keeps the files of a backup
// and reads them on restore.
package com.oplus.backup.sdk.common.host;

public class BREngineConfig {
    private String mBackupRootPath;
    private String mRestoreRootPath;

    public String getBackupRootPath() {
        return mBackupRootPath;
    }

    public void setBackupRootPath(String path) {
        mBackupRootPath = path;
    }

    public String getRestoreRootPath() {
        return mRestoreRootPath;
    }

    public void setRestoreRootPath(String path) {
        mRestoreRootPath = path;
    }
}
