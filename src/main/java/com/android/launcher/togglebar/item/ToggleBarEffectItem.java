package com.android.launcher.togglebar.item;

/**
 * The class of effect entry item in toggle bar.
 */
public class ToggleBarEffectItem extends ToggleBarItem {
    //class name
    private String mClassName;
    //whether the effect is selected
    private boolean mSelected;

    /**
     * Return the class name of item.
     */
    public String getClassName() {
        // Null until setClassName is called; nothing in this class assigns a default.
        return mClassName;
    }

    /**
     * Return the status of the item that is whether selected.
     */
    public boolean isSelected() {
        // Kept separately from the inherited view-selected flag, so the two can disagree.
        return mSelected;
    }

    /**
     * Set the className of item.
     */
    public void setClassName(String className) {
        mClassName = className;
    }

    /**
     * Set the status of the item that is whether selected.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
