/*
 * One launchable app, holding its title, activity class name, package name and icon Drawable, set
 * through the constructor or the setters.
 */
package com.android.launcher.model;

import android.graphics.drawable.Drawable;

public class LauncherApp {

    private String packageName;
    private String apptitle;

    private String className;

    private Drawable appicon;

    /**
     * The parameter order is title, class name, package name, icon, so callers must pass the
     * package name third even though it is stored last.
     */
    public LauncherApp(String apptitle, String className, String packageName, Drawable appicon) {
        super();
        this.apptitle = apptitle;
        this.className = className;
        this.appicon = appicon;
        this.packageName = packageName;

    }

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public LauncherApp() {
        super();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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
