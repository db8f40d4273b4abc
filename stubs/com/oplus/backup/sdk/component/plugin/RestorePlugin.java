// Stand-in for the phone maker's backup SDK: base of a plugin that restores its app's data.
package com.oplus.backup.sdk.component.plugin;

public abstract class RestorePlugin extends AbstractPlugin {
}
