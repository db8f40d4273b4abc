/*
 * Maps application package names to repository path strings through a fixed table of enum
 * constants, each holding one package and one path. getRepo compares each constant's package by
 * exact match and returns its path, or an empty string for a null or unknown package. The table
 * lists some paths under several packages and one package under two constants; lookups resolve the
 * latter by taking the last match.
 */
package com.oplus.autotest.coverageLib.utils;

import android.util.Log;

import com.oplus.autotest.coverageLib.CoverageService;

/**
 * 包名和仓库名对应.
 *
 */
public enum Repos {
    /**
     * Each constant takes the package name first and the repository path second; the constant name
     * itself plays no part in lookups.
     */
    Launcher("com.android.launcher", "oppo/app/OppoLauncher"),
    SystemUi("com.android.systemui", "oppo/app/SystemUi"),
    Settings("com.android.settings", "oppo/app/Settings"),
    EyeProtect("com.oplus.eyeprotect", "oppo/app/ColorEyeProtect"),
    GestureUi("com.oplus.gesture", "oppo/app/OppoGestureUI"),
    UxDesign("com.oplus.uxdesign", "oppo/app/UXDesign"),
    GuardElf("com.oplus.battery", "oppo/app/OppoGuardElf"),
    Notification("com.oplus.notificationmanager", "oppo/app/Notification_Center"),
    OKiller("com.oplus.athena", "oppo/app/OKiller"),
    Ota("com.oplus.ota", "oppo/app/Ota"),
    SAU("com.oplus.sau", "oppo/app/SystemAppUpdateService"),
    ExServiceUi("com.valberen.exserviceui", "oppo/app/OppoExServiceUI"),
    OplusExSystemService("com.oplus.exsystemservice", "oppo/app/OppoExSystemService"),
    SecurityPermission("com.oplus.securitypermission", "oppo/app/SecurityPermission"),
    MultiApp("com.oplus.multiapp", "oppo/app/oppoMultiApp"),
    PermissionController("com.android.permissioncontroller", "oppo/app/PermissionController"),
    SafeCenter("com.oplus.safecenter", "oppo/app/SafeCenter"),
    WallpaperChooser("com.android.wallpaper.livepicker", "oppo/app/WallpaperChooser"),
    Wallpapers("com.oplus.wallpapers", "oppo/app/Wallpapers"),
    Aod("com.oplus.aod", "oppo/app/Aod"),
    PackageInstaller("com.android.packageinstaller", "oppo/app/PackageInstaller"),
    /**
     * Paths in this form are stored already percent-encoded and are returned exactly as written,
     * with no decoding in this class.
     */
    RomUpdate("com.oplus.romupdate", "OPPO/%E5%8D%87%E7%BA%A7%E8%83%BD%E5%8A%9B/_git/RomUpdate"),
    NOTES("com.coloros.note", "OPPO/%E5%88%9B%E4%BD%9C%E5%B7%A5%E5%85%B7FT/_git/Notes"),
    Clock("com.oplus.clock", "OPPO/%E5%88%9B%E4%BD%9C%E5%B7%A5%E5%85%B7FT/_git/Clock"),
    /**
     * Shares its repository path with Clock, so both packages resolve to the same repository.
     */
    ClockNew("com.coloros.alarmclock", "OPPO/%E5%88%9B%E4%BD%9C%E5%B7%A5%E5%85%B7FT/_git/Clock"),
    OppoGallery3D("com.coloros.gallery3d", "OPPO/OppoGallery3D/_git/OppoGallery3D"),
    InCallUI("com.android.incallui", "OPPO/Phone%20FT/_git/InCallUI"),
    Contacts("com.android.contacts", "OPPO/Contacts%20FT/_git/Contacts"),
    Telecomm("com.android.server.telecom", "OPPO/Phone%20FT/_git/Telecomm"),
    TeleService("com.android.phone.shell", "OPPO/Phone%20FT/_git/TeleService"),
    Mms("com.android.mms", "OPPO/sms%20FT/_git/Mms"),
    AssistantScreen("com.coloros.assistantscreen", "OPPO/AssistantScreen%20FT/_git/AssistantScreen"),
    Notes("com.oplus.note", "OPPO/%E5%88%9B%E4%BD%9C%E5%B7%A5%E5%85%B7FT/_git/Notes"),
    PhoneManager("com.coloros.phonemanager", "OPPO/Security_Team/_git/PhoneManager"),
    Camera("com.oplus.camera", "OPPO/%E5%BD%B1%E5%83%8F%E4%BA%A4%E4%BB%98%E5%8C%BA/_git/OppoCamera"),
    CameraSdk("com.cameraunit.app", "OPPO/%E5%BD%B1%E5%83%8F%E4%BA%A4%E4%BB%98%E5%8C%BA/_git/CameraUnit"),
    Omoji("com.oplus.omoji", "OPPO/%E5%A4%9A%E5%AA%92%E4%BD%93%E5%9B%BE%E5%BD%A2/_git/Omoji"),
    Heycast("com.oplus.cast", "OPPO/%E5%A4%9A%E5%AA%92%E4%BD%93%E8%BF%9E%E6%8E%A5/_git/HeyCast"),
    AudioEffectCenter("com.oplus.audio.effectcenter", "OPPO/%E5%A4%9A%E5%AA%92%E4%BD%93%E9%9F%B3%E9%A2%91/_git/"
            + "AudioEffectCenter"),
    localTest("com.autotest.coverage", "OPPO/%E5%A4%9A%E5%AA%92%E4%BD%93%E9%9F%B3%E9%A2%91/_git/oplus-covergae-aidl"),
    OAF("com.heytap.accessory", "OPPO/OPPO%20Accessory%20Framework/_git/OppoAccessoryFramework"),
    ONET("com.oplus.onet", "OPPO/%E4%BA%92%E8%81%94%E4%BA%A7%E5%93%81%E9%83%A8%E8%90%BD/_git/Onet"),
    METIS("com.oplus.metis", "OPPO/%E4%BA%92%E8%81%94%E4%BA%A7%E5%93%81%E9%83%A8%E8%90%BD/_git/Metis"),
    /**
     * Uses the same package name as SYNERGY below; since getRepo keeps the last match, looking up
     * this package returns SYNERGY's path, never this one.
     */
    SYSNERGYCORE("com.oplus.synergy", "OPPO/%E4%BA%92%E8%81%94%E4%BA%A7%E5%93%81%E9%83%A8%E8%90%BD/_git/HeySynergy"),
    LINKER("com.oplus.linker", "OPPO/TV%E6%89%8B%E6%9C%BA%E4%BA%92%E8%81%94/_git/OPSynergy"),
    SYNERGY("com.oplus.synergy", "OPPO/%E4%BA%92%E8%81%94%E4%BA%A7%E5%93%81%E9%83%A8%E8%90%BD/_git/SynergyService"),

    /**
     * The lone semicolon ends the constant list after the trailing comma, so new constants can be
     * added just above it.
     */
    ;

    /**
     * 应用包名
     */
    private final String packageName;

    /**
     * 应用对应的 Repos
     */
    private final String repo;

    Repos(String packageName, String repo) {
        this.packageName = packageName;
        this.repo = repo;
    }

    /**
     * 根据包名获取 Repos.
     *
     * @param packageName packageName
     * @return String
     */
    public static String getRepo(String packageName) {
        // Logs go under CoverageService.TAG rather than a tag of this enum.
        Log.d(CoverageService.TAG, "original packageName: " + packageName);
        // Empty-string default returned for a null or unmatched package, so callers never receive
        // null from this method.
        String repo = "";
        if (packageName == null) {
            return repo;
        }
        // The loop does not stop at the first match, so every constant is checked and a later
        // match overwrites an earlier one, e.g. com.oplus.synergy ends on SYNERGY's path.
        for (Repos repos : Repos.values()) {
            if (packageName.equals(repos.getPackageName())) {
                repo = repos.getRepo();
            }
        }
        Log.d(CoverageService.TAG, "getRepo: " + repo);
        return repo;
    }

    /**
     * 获取应用包名.
     *
     * @return String
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取 Repos.
     *
     * @return String
     */
    public String getRepo() {
        return repo;
    }
}
