/*
 * Holds icon settings as one mutable object: an IconConfig, an icon pack name, a separate icon
 * pack string, a font size, a support flag, a themed icon size and a MonoIconColorHelper. Each
 * value is stored and returned by plain assignment with no checks, so nulls and any int pass
 * straight through. The six-argument constructor and setConfigBean write the same six fields,
 * while mIconPack is written only by setIconPack.
 */
package com.oplus.uxicon.ui;

import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.util.MonoIconColorHelper;

public class UxInteractConfigBean {

    private IconConfig mIconConfig;
    private String mIconPackName;
    /**
     * Starts null and is not touched by the constructor or setConfigBean, so a bean built from six
     * arguments still returns null from getIconPack until setIconPack is called.
     */
    private String mIconPack = null;
    private int mFontSize;
    private boolean mIsSupportUxIcon;
    private int mThemedIconSize;
    private MonoIconColorHelper mMonoIconColorHelper;

    /**
     * Leaves every field at its default (null references, zero sizes, a false support flag) until
     * setters or setConfigBean fill it.
     */
    public UxInteractConfigBean() {
    }

    public UxInteractConfigBean(IconConfig iconConfig, String iconPackName, int fontSize,
                                boolean isSupportUxIcon, int themedIconSize, MonoIconColorHelper monoIconColorHelper) {
        this.mIconConfig = iconConfig;
        this.mIconPackName = iconPackName;
        this.mFontSize = fontSize;
        this.mIsSupportUxIcon = isSupportUxIcon;
        this.mThemedIconSize = themedIconSize;
        this.mMonoIconColorHelper = monoIconColorHelper;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public String getIconPack() {
        return mIconPack;
    }

    public String getIconPackName() {
        return mIconPackName;
    }

    public MonoIconColorHelper getMonoIconColorHelper() {
        return mMonoIconColorHelper;
    }

    public int getThemedIconSize() {
        return mThemedIconSize;
    }

    public IconConfig getmIconConfig() {
        return mIconConfig;
    }

    public boolean isSupportUxIcon() {
        return mIsSupportUxIcon;
    }

    /**
     * Writes the same six fields as the full constructor so one instance can be refilled in a
     * single call; mIconPack keeps whatever value it already had.
     */
    public void setConfigBean(IconConfig iconConfig, String iconPackName, int fontSize,
                              boolean isSupportUxIcon, int themedIconSize, MonoIconColorHelper monoIconColorHelper) {
        this.mIconConfig = iconConfig;
        this.mIconPackName = iconPackName;
        this.mFontSize = fontSize;
        this.mIsSupportUxIcon = isSupportUxIcon;
        this.mThemedIconSize = themedIconSize;
        this.mMonoIconColorHelper = monoIconColorHelper;
    }

    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
    }

    public void setIconConfig(IconConfig iconConfig) {
        this.mIconConfig = iconConfig;
    }

    public void setIconPack(String iconPack) {
        this.mIconPack = iconPack;
    }

    public void setIconPackName(String iconPackName) {
        this.mIconPackName = iconPackName;
    }

    public void setMonoIconColorHelper(MonoIconColorHelper monoIconColorHelper) {
        this.mMonoIconColorHelper = monoIconColorHelper;
    }

    public void setSupportUxIcon(boolean supportUxIcon) {
        this.mIsSupportUxIcon = supportUxIcon;
    }

    public void setThemedIconSize(int themedIconSize) {
        this.mThemedIconSize = themedIconSize;
    }
}
