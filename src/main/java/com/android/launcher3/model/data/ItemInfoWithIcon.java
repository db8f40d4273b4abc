package com.android.launcher3.model.data;

import com.android.launcher.folder.download.bean.MarketRecommendAppInfo;
import com.android.launcher3.icons.BitmapInfo;

/**
 * Represents an ItemInfo which also holds an icon.
 */
public abstract class ItemInfoWithIcon extends ItemInfo {

    /** Whether the app was updated recently (shown with a mark until opened). */
    public boolean mIsNewUpdated;

    /**
     * Indicates that the icon is disabled due to safe mode restrictions.
     */
    public static final int FLAG_DISABLED_SAFEMODE = 1 << 0;

    /**
     * Indicates that the icon is disabled as the app is not available.
     */
    public static final int FLAG_DISABLED_NOT_AVAILABLE = 1 << 1;

    /**
     * Indicates that the icon is disabled as the app is suspended
     */
    public static final int FLAG_DISABLED_SUSPENDED = 1 << 2;

    /**
     * Indicates that the icon is disabled as the user is in quiet mode.
     */
    public static final int FLAG_DISABLED_QUIET_USER = 1 << 3;

    /**
     * Indicates that the icon is disabled as the publisher has disabled the actual shortcut.
     */
    public static final int FLAG_DISABLED_BY_PUBLISHER = 1 << 4;

    /**
     * Indicates that the icon is disabled as the user partition is currently locked.
     */
    public static final int FLAG_DISABLED_LOCKED_USER = 1 << 5;

    public static final int FLAG_DISABLED_MASK = FLAG_DISABLED_SAFEMODE
            | FLAG_DISABLED_NOT_AVAILABLE | FLAG_DISABLED_SUSPENDED
            | FLAG_DISABLED_QUIET_USER | FLAG_DISABLED_BY_PUBLISHER | FLAG_DISABLED_LOCKED_USER;

    /**
     * The bitmap for the application icon
     */
    public BitmapInfo bitmap = BitmapInfo.LOW_RES_INFO;

    /**
     * Status associated with the system state of the underlying item. This is calculated every
     * time a new info is created and not persisted on the disk.
     */
    public int runtimeStatusFlags = 0;

    /** The file of the icon an app store gave for an app it is installing (null when none). */
    public String mIconPath;

    /** The app may not start now (the system limits its start-up); its icon shows that. */
    public boolean mLimitedStart;

    /** The app store's recommendation this item stands for (null for an ordinary item). */
    public MarketRecommendAppInfo mMarketRecommendAppInfo;

    /** Install progress, 0 to 100. */
    private int mInstallProgress;

    protected ItemInfoWithIcon() {
    }

    protected ItemInfoWithIcon(ItemInfoWithIcon info) {
        super(info);
        bitmap = info.bitmap;
        runtimeStatusFlags = info.runtimeStatusFlags;
        mIconPath = info.mIconPath;
        mMarketRecommendAppInfo = info.mMarketRecommendAppInfo;
        mLimitedStart = info.mLimitedStart;
        mInstallProgress = info.mInstallProgress;
        mIsFancyIcon = info.mIsFancyIcon;
        mInstallSource = info.mInstallSource;
        mOriginShortcutBitmap = info.mOriginShortcutBitmap;
        drawableType = info.drawableType;
        mIsIconEdited = info.mIsIconEdited;
        mLayerDrawableInfo = info.mLayerDrawableInfo;
        mContainerColorPair = info.mContainerColorPair;
    }

    /** The item is an ordinary app again, no longer a recommendation. */
    public void resetMarketRecommendAppInfo() {
        mMarketRecommendAppInfo = null;
    }

    public int getInstallProgress() {
        return mInstallProgress;
    }

    public void setInstallProgress(int progress) {
        mInstallProgress = progress;
    }

    public boolean isDisabled() {
        return (runtimeStatusFlags & FLAG_DISABLED_MASK) != 0;
    }

    /**
     * Returns a copy of this item.
     */
    public abstract ItemInfoWithIcon clone();

    /** The icon is a live (fancy) drawable rather than a plain bitmap. */
    public boolean mIsFancyIcon;

    /** A shortcut's own icon, before any theme was applied (null when none). */
    public BitmapInfo mOriginShortcutBitmap;

    /** How the shortcut icon's drawable was made (ERROR until it is known). */
    public com.oplus.uxicon.ui.morphicon.ShortcutDrawable.TYPE drawableType =
            com.oplus.uxicon.ui.morphicon.ShortcutDrawable.TYPE.ERROR;

    /** The app store that installs (or installed) the app, when the launcher knows it. */
    public String mInstallSource;

    /** The user changed the icon of this item. */
    public boolean mIsIconEdited;

    /** The layers of the adaptive icon shown for the item (null until taken from the view). */
    public com.android.launcher3.icons.LayerDrawableInfo mLayerDrawableInfo;

    /** The foreground and background colors the item draws with until its icon is loaded. */
    public android.util.Pair<Integer, Integer> mContainerColorPair;

    public android.util.Pair<Integer, Integer> getContainerColorPair() {
        return mContainerColorPair;
    }

    public void setContainerColorPair(android.util.Pair<Integer, Integer> pair) {
        mContainerColorPair = pair;
    }

    /** A new drawable of the item's icon. */
    public com.android.launcher3.icons.FastBitmapDrawable newIcon(android.content.Context context) {
        return bitmap.newIcon(context);
    }

    public com.android.launcher3.icons.FastBitmapDrawable newIcon(android.content.Context context,
            int creationFlags) {
        return bitmap.newIcon(context, creationFlags);
    }

}
