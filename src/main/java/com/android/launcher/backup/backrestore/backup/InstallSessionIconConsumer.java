package com.android.launcher.backup.backrestore.backup;

public class InstallSessionIconConsumer {
    public InstallSessionIconConsumer(Object p0, int p1) {
    }

}
