// Stand-in for the phone maker framework's extra configuration values.
package oplus.content.res;

public class OplusExtraConfiguration {
    public int mFlipFont;
    public int mThemeChanged;
    public long mThemeChangedFlags;
    public long mMaterialColor;
    public long mUxIconConfig;
    public String mIconPackName;
    public float mDarkModeBackgroundMaxL;
    /** Window flags of the configuration (an app rotating by itself and the like). */
    public int mFlag;

    public int getFlag() {
        return mFlag;
    }
}
