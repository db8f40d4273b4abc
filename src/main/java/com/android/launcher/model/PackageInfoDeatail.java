/*
 * Extends Android's PackageInfo with an app title, activity class name and icon, plus its own
 * packageName field. Values are set through the four-argument constructor or the setters.
 */
package com.android.launcher.model;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PackageInfoDeatail extends PackageInfo {
    private String apptitle;
    private String className;
    private Drawable appicon;
    /**
     * This private field hides the packageName field declared by PackageInfo, and the accessors
     * below use only this one, so the two fields can hold different values.
     */
    private String packageName;

    /**
     * The argument order is title, class name, package name, icon, and each argument is stored
     * without any check.
     */
    public PackageInfoDeatail(String apptitle, String className, String packageName, Drawable appicon) {
        super();
        this.apptitle = apptitle;
        this.className = className;
        this.appicon = appicon;
        this.packageName = packageName;
    }

    public PackageInfoDeatail() {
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
