/*
 * Identifies a fancy icon by the item's target component, its user and the place it is shown, so
 * one app can have separate keys for the drawer, its prediction, search and recent-add areas.
 * equals and hashCode compare the same four fields, which makes the key usable in hash-based maps.
 */
package com.android.launcher;

public class FancyIconKey {

    private final String mPackageName;
    private final String mClassName;
    private final android.os.UserHandle mUser;
    private final AppLocationType mLocationType;

    /** The key of an item's fancy icon: its component and user where it is shown. */
    public FancyIconKey(com.android.launcher3.model.data.ItemInfo info) {
        // Items without a target component get null package and class names. Two such items with
        // the same user and location type therefore produce equal keys.
        android.content.ComponentName component = info.getTargetComponent();
        mPackageName = component == null ? null : component.getPackageName();
        mClassName = component == null ? null : component.getClassName();
        mUser = info.user;
        mLocationType = info.getAppLocationType();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also handles a null argument, which makes equals return false.
        if (!(o instanceof FancyIconKey)) {
            return false;
        }
        FancyIconKey other = (FancyIconKey) o;
        // Objects.equals treats two null names as equal. The enum field is compared by identity
        // because each constant exists once.
        return java.util.Objects.equals(mPackageName, other.mPackageName)
                && java.util.Objects.equals(mClassName, other.mClassName)
                && java.util.Objects.equals(mUser, other.mUser)
                && mLocationType == other.mLocationType;
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, so keys that are equal always share
        // a hash code.
        return java.util.Objects.hash(mPackageName, mClassName, mUser, mLocationType);
    }

    /**
     * app引用场景
     */
    public enum AppLocationType {
        /** 桌面app列表 */
        DRAWER,
        /** 桌面app列表-app推荐区域 */
        DRAWER_PREDICTION,
        /** 桌面app列表-搜索结果区域 */
        DRAWER_SEARCH,
        /** 桌面app列表-最近添加区域 */
        DRAWER_RECENT_ADD
    }

}
