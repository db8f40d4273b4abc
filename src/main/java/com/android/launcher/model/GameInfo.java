/*
 * A game entry shown in the launcher's list, adding a name, size, download path, icon URL and
 * position to AppInfo.
 */
package com.android.launcher.model;

public class GameInfo extends AppInfo {

    private @lombok.Getter
    @lombok.Setter
    String GameName;
    private @lombok.Getter
    @lombok.Setter
    String GameSize;
    private @lombok.Getter
    @lombok.Setter
    String DownPath;
    private @lombok.Getter
    @lombok.Setter
    String iconUrl;

    private @lombok.Getter
    @lombok.Setter
    int index;

    public GameInfo() {
        // Type 1 marks a GameInfo, while LauncherInfo sets type 0.
        setType(1);
    }
}
