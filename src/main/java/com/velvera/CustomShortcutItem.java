/*
 * Holds a shortcut's package, class, title and icon resource id as public fields.
 */
package com.velvera;

public class CustomShortcutItem 
{
	/**
	 * An icon id of zero marks a shortcut with no icon assigned.
	 */
	public static final int UNSET_ICON = 0;
    public String mTitle;
    public String mPackageName;
    public String mClassName;
    public int mIconId;
	
    public CustomShortcutItem(String packageName, String className, String title, int iconId) {
    	this.mPackageName = packageName;
    	this.mClassName = className;
        this.mTitle = title;
        this.mIconId = iconId;
    }
    
}
