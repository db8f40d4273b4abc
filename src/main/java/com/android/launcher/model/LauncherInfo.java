/*
 * A launcher app entry of AppInfo type 0, adding a title, class name, icon, download URL and a
 * picture string with Lombok accessors.
 */
package com.android.launcher.model;

import android.graphics.drawable.Drawable;

public class LauncherInfo extends AppInfo {

    private String apptitle;

    private String className;

    private Drawable appicon;
    private String downLaodUrl;

    private @lombok.Getter
    @lombok.Setter
    String appPic;

    /**
     * The accessor names keep the field's spelling, downLaodUrl.
     */
    public String getDownLaodUrl() {
        return downLaodUrl;
    }

    public void setDownLaodUrl(String downLaodUrl) {
        this.downLaodUrl = downLaodUrl;
    }

    public LauncherInfo() {
        super();
        // Runs after super(), so type 0 replaces any type the AppInfo constructor may have set.
        setType(0);
    }

    public String getApptitle() {
        return apptitle;
    }

    public void setApptitle(String apptitle) {
        this.apptitle = apptitle;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Drawable getAppicon() {
        return appicon;
    }

    public void setAppicon(Drawable appicon) {
        this.appicon = appicon;
    }

}
