/*
 * Adds icon state to a launcher item: the current BitmapInfo, runtime disable bits, install
 * progress, app-store recommendation and shortcut and edit metadata. Next to the main bitmap it
 * keeps three thread-safe caches of icons drawn for other spans. All three are keyed by
 * IconUtils.switchInfo2IconSpe(spanX, spanY), so one key computation feeds every load, update and
 * clear method. Fancy drawables in their cache are live objects: replacing, switching or clearing
 * them goes through a callback or IconUtils.updateFancyIconState. Copies come from the copy
 * constructor, which leaves the caches empty, and from copyIconCache, which merges them in from
 * another item.
 */
package com.android.launcher3.model.data;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.android.common.util.IconUtils;
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo;
import com.android.launcher3.icons.BitmapInfo;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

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

    /**
     * Union of the six disable bits (1 through 32), which gives 63; isDisabled tests all of them
     * with one AND.
     */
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


    /** The app store's recommendation this item stands for (null for an ordinary item). */
    public MarketRecommendAppInfo mMarketRecommendAppInfo;

    /** Install progress, 0 to 100. */
    private int mInstallProgress;

    /** Whether starting the app is limited, so its icon shows as such. */
    public boolean mLimitedStart;

    /** Whether the last morph icon load for an extended span failed. */
    public boolean mMorphIconLoadError;

    /**
     * Private and read or written only through isMorphIconNetWorkError and
     * setMorphIconNetWorkError, unlike the public mMorphIconLoadError.
     */
    private boolean mMorphIconNetWorkError;

    /**
     * Icons drawn for other spans, keyed by {@link IconUtils#switchInfo2IconSpe(int, int)}: the
     * morphed bitmaps, the cluster icons of a container, and the fancy drawables.
     */
    public final ConcurrentHashMap<Integer, BitmapInfo> mMorphIconCache = new ConcurrentHashMap<>();
    /**
     * Keyed like the morph cache; updateClusterIconCache reports whether an update actually
     * changed the entry for a span.
     */
    public final ConcurrentHashMap<Integer, AdaptiveIconDrawable> mClusterIconIconCache =
            new ConcurrentHashMap<>();
    /**
     * Entries that leave this map through updateFancyMorphIconCache go to its onReplaced callback,
     * and clearUpAllFancyIcon passes each one to IconUtils.updateFancyIconState; non-fancy
     * Drawables stored here get neither.
     */
    public final ConcurrentHashMap<Integer, Drawable> mFancyMorphIconCache = new ConcurrentHashMap<>();

    /**
     * Leaves every field at its declared default: the low-res bitmap, zero status flags and three
     * empty caches.
     */
    protected ItemInfoWithIcon() {
    }

    /**
     * Copies references, so both items share the same BitmapInfo, recommendation, layer info and
     * color pair objects. The three icon caches are not copied and this item starts with empty
     * maps; copyIconCache is how they are taken over. mIsNewUpdated, mMorphIconLoadError and the
     * network error flag also keep their defaults.
     */
    protected ItemInfoWithIcon(ItemInfoWithIcon info) {
        super(info);
        bitmap = info.bitmap;
        runtimeStatusFlags = info.runtimeStatusFlags;
        mIconPath = info.mIconPath;
        mMarketRecommendAppInfo = info.mMarketRecommendAppInfo;
        mInstallProgress = info.mInstallProgress;
        mIsFancyIcon = info.mIsFancyIcon;
        mInstallSource = info.mInstallSource;
        mOriginShortcutBitmap = info.mOriginShortcutBitmap;
        drawableType = info.drawableType;
        mIsIconEdited = info.mIsIconEdited;
        mIsLabelEdited = info.mIsLabelEdited;
        mLayerDrawableInfo = info.mLayerDrawableInfo;
        mContainerColorPair = info.mContainerColorPair;
        mLimitedStart = info.mLimitedStart;
    }

    /** The item is an ordinary app again, no longer a recommendation. */
    public void resetMarketRecommendAppInfo() {
        mMarketRecommendAppInfo = null;
    }

    /** Whether the app is being downloaded as an expansion package from the app store. */
    public boolean isOplusExpansionDownloadingApp() {
        return mInstallState.isOplusExpansionsType();
    }

    /** Whether the item still shows the low-resolution placeholder (or no icon). */
    public boolean usingLowResIcon() {
        // The null check runs first, so a null bitmap counts as low-res instead of throwing.
        return bitmap == null || bitmap.isNullOrLowRes();
    }

    public BitmapInfo loadFromMorphIconCache(int spanX, int spanY) {
        // Returns null when no icon is cached under that span key.
        return mMorphIconCache.get(IconUtils.switchInfo2IconSpe(spanX, spanY));
    }

    /** A null bitmap drops the cached one. */
    public void updateMorphIconCache(int spanX, int spanY, BitmapInfo bitmapInfo) {
        int key = IconUtils.switchInfo2IconSpe(spanX, spanY);
        if (bitmapInfo == null) {
            // ConcurrentHashMap rejects null values, so a null bitmap has to become a remove
            // rather than a put.
            mMorphIconCache.remove(key);
        } else {
            mMorphIconCache.put(key, bitmapInfo);
        }
    }

    public Drawable loadFromFancyMorphIconCache(int spanX, int spanY) {
        return mFancyMorphIconCache.get(IconUtils.switchInfo2IconSpe(spanX, spanY));
    }

    /**
     * Caches the fancy drawable for the span; a different fancy drawable it replaces goes to
     * onReplaced (when given) so that it can be cleaned up.
     */
    public void updateFancyMorphIconCache(int spanX, int spanY, Drawable drawable,
            Consumer<IconFancyDrawable> onReplaced) {
        int key = IconUtils.switchInfo2IconSpe(spanX, spanY);
        // Both put and remove return the previous value, so old is whatever sat under the key
        // before, or null.
        Drawable old = drawable == null ? mFancyMorphIconCache.remove(key)
                : mFancyMorphIconCache.put(key, drawable);
        // The identity check skips cleanup when the same drawable is stored again: putting D over
        // D returns D, and D must not be handed off while it is still cached. Removing with a null
        // drawable returns the old one, which is then passed on.
        if (onReplaced != null && old != drawable && old instanceof IconFancyDrawable) {
            onReplaced.accept((IconFancyDrawable) old);
        }
    }

    /** The fancy drawable of the span resumes; the other cached ones pause. */
    public void updateFancyMorphIconStateInCache(int spanX, int spanY) {
        int key = IconUtils.switchInfo2IconSpe(spanX, spanY);
        for (Map.Entry<Integer, Drawable> entry : mFancyMorphIconCache.entrySet()) {
            if (entry.getValue() instanceof IconFancyDrawable) {
                // getKey() is an Integer compared with the int key, so it unboxes and compares by
                // value; exactly one entry, the one for this span, gets 1 and all others get 2.
                // Drawables that are not IconFancyDrawable are skipped.
                IconUtils.updateFancyIconState(entry.getKey() == key ? 1 : 2,
                        (IconFancyDrawable) entry.getValue());
            }
        }
    }

    public AdaptiveIconDrawable loadClusterIconFromCache(int spanX, int spanY) {
        return mClusterIconIconCache.get(IconUtils.switchInfo2IconSpe(spanX, spanY));
    }

    /** Returns whether the cached cluster icon of the span changed. */
    public boolean updateClusterIconCache(int spanX, int spanY, AdaptiveIconDrawable drawable) {
        int key = IconUtils.switchInfo2IconSpe(spanX, spanY);
        // Same null rule as the morph cache, since the map cannot hold a null value.
        Drawable old = drawable == null ? mClusterIconIconCache.remove(key)
                : mClusterIconIconCache.put(key, drawable);
        // Storing the drawable that is already cached returns that same drawable, so the result is
        // false. Removing from an empty slot gives null != null, also false. Any other put, or
        // removing an existing icon, gives true.
        return old != drawable;
    }

    /** Drops the morph icons of every span but the given key. */
    public void clearMorphIconCacheExceptSelf(int key) {
        // k is an Integer and key an int, so != unboxes and compares values; with keys 1, 2 and 3
        // and key 2, only the entry under 2 stays.
        mMorphIconCache.keySet().removeIf(k -> k != key);
    }

    public void clearUpAllMorphIcon() {
        mMorphIconCache.clear();
    }

    /** Fancy drawables are cleaned up as they leave the cache. */
    public void clearUpAllFancyIcon() {
        for (Drawable drawable : mFancyMorphIconCache.values()) {
            if (drawable instanceof IconFancyDrawable) {
                // The state call runs before clear(), while each drawable is still reached through
                // the map.
                IconUtils.updateFancyIconState(3, (IconFancyDrawable) drawable);
            }
        }
        mFancyMorphIconCache.clear();
    }

    public void clearUpAllClusterIcon() {
        mClusterIconIconCache.clear();
    }

    /**
     * Takes the cached icons of another item (morph, cluster and fancy), its fancy flag, and with
     * copyBitmap its current icon too.
     */
    public void copyIconCache(ItemInfoWithIcon from, boolean copyBitmap) {
        // A null source has nothing to give, and copying from itself would change nothing, so both
        // return early.
        if (from == null || from == this) {
            return;
        }
        if (copyBitmap) {
            bitmap = from.bitmap;
        }
        mIsFancyIcon = from.mIsFancyIcon;
        // putAll merges: spans cached here but absent in from stay, and spans present in both take
        // from's entry. The same bitmap and drawable objects then sit in both items' caches.
        mMorphIconCache.putAll(from.mMorphIconCache);
        mClusterIconIconCache.putAll(from.mClusterIconIconCache);
        mFancyMorphIconCache.putAll(from.mFancyMorphIconCache);
    }

    public boolean isMorphIconNetWorkError() {
        return mMorphIconNetWorkError;
    }

    public void setMorphIconNetWorkError(boolean error) {
        mMorphIconNetWorkError = error;
    }

    public int getInstallProgress() {
        return mInstallProgress;
    }

    public void setInstallProgress(int progress) {
        mInstallProgress = progress;
    }

    /** The download/install progress level, 0 to 100. */
    public int getProgressLevel() {
        // Reads the same field as getInstallProgress, so the two getters always agree.
        return mInstallProgress;
    }

    /**
     * Sets the progress level reported for the given install status (a PackageInstallInfo
     * status: installing, or installed and still downloading).
     */
    public void setProgressLevel(int progressLevel, int status) {
        mInstallProgress = progressLevel;
    }

    public boolean isDisabled() {
        // With runtimeStatusFlags set to FLAG_DISABLED_SUSPENDED (4), 4 & 63 = 4, so the item is
        // disabled; bits outside the mask never count.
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


    /** The user changed the icon of this item. */
    public boolean mIsIconEdited;

    /** The user changed the label of this item. */
    public boolean mIsLabelEdited;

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
        // bitmap starts as BitmapInfo.LOW_RES_INFO, so this works before a real icon loads, but it
        // throws if bitmap was set to null.
        return bitmap.newIcon(context);
    }

    public com.android.launcher3.icons.FastBitmapDrawable newIcon(android.content.Context context,
            int creationFlags) {
        return bitmap.newIcon(context, creationFlags);
    }

    /** The intent that opens the page of the item's app in the app market. */
    public android.content.Intent getMarketIntent(android.content.Context context) {
        // A new PackageManagerHelper is built on every call, and the intent targets
        // getTargetPackage().
        return new com.android.launcher3.util.PackageManagerHelper(context)
                .getMarketIntent(getTargetPackage());
    }
}
