/*
 * Subclasses BRPluginService with no members of its own, so it inherits all behavior.
 */
package com.android.launcher.backup;

import com.oplus.backup.sdk.component.BRPluginService;

public class LauncherBRPluginService extends BRPluginService {

}
