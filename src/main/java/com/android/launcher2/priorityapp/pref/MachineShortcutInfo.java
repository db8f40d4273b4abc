/*
 * Immutable holder for one shortcut's display name, launch intent, icon and name identifier, built
 * by the receiver and kept in the manager's list, which tells entries apart only by the intent's
 * icon_code and info_0 extras.
 */
package com.android.launcher2.priorityapp.pref;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class MachineShortcutInfo {
    private String name = null;
    private Intent intent = null;
    private Drawable icon = null;
    private String nameId = null;

    public MachineShortcutInfo(String name, Intent intent, Drawable icon,
            String nameId) {
        super();
        this.name = name;
        this.intent = intent;
        this.icon = icon;
        this.nameId = nameId;
    }
    public String getName() {
        return name;
    }
    public Intent getIntent() {
        return intent;
    }
    public Drawable getIcon() {
        return icon;
    }
    public String getNameID() {
        return nameId;
    }
    @Override
    public String toString() {
        // The intent is rendered as a URI string for logging, and a null intent prints as null.
        String strIntent = null;
        if(intent != null){
            strIntent = intent.toURI();
        }
        String strRet = MachineShortcutInfo.class.getSimpleName()
                        + "{" + "name:" + name + ", intent:" + strIntent
                        + ", icon" + icon + ", nameId:" + nameId
                        + "}";
        return strRet;
    }
}
