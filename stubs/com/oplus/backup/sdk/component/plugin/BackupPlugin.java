// Stand-in for the phone maker's backup SDK: base of a plugin that backs its app's data up.
package com.oplus.backup.sdk.component.plugin;

public abstract class BackupPlugin extends AbstractPlugin {
}
