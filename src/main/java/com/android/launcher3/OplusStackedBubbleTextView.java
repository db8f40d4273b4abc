/*
 * Shows a group of apps as one stacked icon. applyFromStackedApplicationInfo tags the view with
 * the lone AppInfo or with the whole list, builds the stacked drawable, then applies the dot
 * state. Each app's icon comes from the icon cache's fancy icon when one loads, otherwise from the
 * app's own icon, and is wrapped in a limited-start drawable when that app is limited. A single
 * app fills the whole icon; two or more are shrunk into a two-by-two grid of at most four,
 * mirrored in RTL. The tag set first also decides which focus radius getItemFocusOrHoverRadius
 * returns.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.common.util.IconUtils;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher3.allapps.appcategory.AppCategoryType;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.FastBitmapUtils;
import com.android.launcher3.icons.IIconCacheExt;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

import java.util.ArrayList;

public class OplusStackedBubbleTextView extends OplusBubbleTextView {
    private static final String TAG = "OplusStackedBubbleTextView";
    /**
     * Focus and hover radius used whenever the tag is not a single AppInfo; it is read once from
     * the dimension resource in the constructor.
     */
    private float mFocusFrameRadius = 0.0f;

    public OplusStackedBubbleTextView(Context context) {
        this(context, null);
    }

    public OplusStackedBubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusStackedBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        this.mFocusFrameRadius = resources.getDimension(R.dimen.focus_view_shadow_radius);
    }

    @Override
    public void applyDotState(ArrayList<AppInfo> list, boolean animate) {
        // The extension handles the dot state entirely; the superclass version is not called.
        mOPlusBtvExtV2.overrideApplyDotStateWithoutSuper(list, animate);
    }

    @Override
    public void applyFromStackedApplicationInfo(ArrayList<AppInfo> list, String category) {
        // An empty list also lands in the else branch and is stored as the tag, but
        // applyStackedIconAndLabel then returns without touching the icon.
        if (list.size() == 1) {
            setTag(list.get(0));
        } else {
            setTag(list);
        }
        // The tag is set before the icon and the dots, so both steps see the final tag.
        applyStackedIconAndLabel(list, category);
        applyDotState(list, false);
    }

    /**
     * Returns the icon for one app, ready for the stacked layout; a fancy drawable is converted to
     * a FastBitmapDrawable so both branches yield the same type.
     */
    private FastBitmapDrawable getIconDrawableFromInfo(AppInfo shortcutInfo) {
        FastBitmapDrawable drawable;
        Drawable loadFromFancyMorphIconCache = getFancyDrawable(shortcutInfo);
        if (loadFromFancyMorphIconCache != null) {
            if (loadFromFancyMorphIconCache instanceof IconFancyDrawable) {
                // Fancy drawables get their state updated on the current thread before conversion,
                // so the converted bitmap reflects that state.
                IconUtils.updateFancyIconStateInCurrentThread(
                        (IconFancyDrawable) loadFromFancyMorphIconCache, 1, "Location : allapp ");
            }
            drawable = FastBitmapUtils.newIconFromFancyDrawable(loadFromFancyMorphIconCache);
        } else {
            drawable = shortcutInfo.newIcon(this.mContext, 0);
        }
        // The limited-start wrapper is applied only when the target package is known and either
        // the manager reports it limited or the app's own mLimitedStart flag is set.
        if (shortcutInfo.getTargetPackage() != null && (AppLimitedStartUpManager.getInstance(this.mContext).isAppLimited(
                shortcutInfo.getTargetPackage()) || shortcutInfo.mLimitedStart)) {
            return AppLimitedStartUpManager.getInstance(this.mContext).getLimitedDrawable(shortcutInfo, drawable);
        }
        return drawable;
    }

    /**
     * Returns null when there is no activity, no target component or no icon cache; otherwise it
     * returns whatever the extension loads for the package at mIconSize square, which may itself
     * be null.
     */
    private Drawable getFancyDrawable(AppInfo appInfo) {
        Drawable loadFancyIcon;
        if (mActivity == null) {
            return null;
        }
        if (appInfo == null || appInfo.getTargetComponent() == null) {
            return null;
        }
        IconCache iconCa = LauncherAppState.getInstance(mContext).getIconCache();
        if ( iconCa == null){
            return null;
        }
        IIconCacheExt iconCacheExt = iconCa.sOPlusIconCacheExtV2;
        loadFancyIcon = iconCacheExt
                .loadFancyIcon(appInfo.getTargetComponent().getPackageName(),
                        this.mIconSize,
                        this.mIconSize);
        if (loadFancyIcon instanceof IconFancyDrawable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "loadFromFancyMorphIconCache successfully !!");
            }
        }
        return loadFancyIcon;
    }

    private boolean isUseThemeOnOther() {
        int display = this.mDisplay;
        return (display == 1 || display == 9 || display == 11 || display == 12);
    }

    private boolean isUseThemeOnWorkspace() {
        int display = this.mDisplay;
        return display == 0 || display == 2 || display == 5 || display == 8;
    }

    @Override
    public float getItemFocusOrHoverRadius() {
        // A single-app tag keeps the superclass radius; a list tag uses the stacked radius.
        if (getTag() instanceof AppInfo) {
            return super.getItemFocusOrHoverRadius();
        }
        return this.mFocusFrameRadius;
    }

    private void applyStackedIconAndLabel(ArrayList<AppInfo> apps, String category) {
        // On null or empty input the previous icon and content description stay in place.
        if (apps == null || apps.size() == 0) {
            LogUtils.d(TAG, "stackedItemInfoList is empty");
            return;
        }
        // The outer params cover the full icon square, so each child's translation is measured
        // from its top-left corner.
        BFPreviewItemDrawingParams previewItemDrawingParams = new BFPreviewItemDrawingParams(-1, 0.0f, 0.0f,
                0.0f);
        previewItemDrawingParams.setMStackedWidth(this.mIconSize);
        previewItemDrawingParams.setMStackedHeight(this.mIconSize);
        previewItemDrawingParams.setMStackedRealSize(this.mIconSize);
        ArrayList<PreviewItemDrawingParams> stackedParamsList = new ArrayList<>();
        // A lone app is drawn at full size with no translation, and unlike the grid branch it gets
        // no workspace item.
        if (apps.size() == 1) {
            FastBitmapDrawable iconDrawableFromInfo = getIconDrawableFromInfo(apps.get(0));
            iconDrawableFromInfo.setBounds(0, 0, this.mIconSize, this.mIconSize);
            PreviewItemDrawingParams singleItemParams = new PreviewItemDrawingParams(0, 0.0f, 0.0f, 0.0f);
            singleItemParams.drawable = iconDrawableFromInfo;
            singleItemParams.hidden = false;
            singleItemParams.scale = 1.0f;
            singleItemParams.transX = 0.0f;
            singleItemParams.transY = 0.0f;
            singleItemParams.baseScale = 1.0f;
            singleItemParams.baseTransX = 0.0f;
            singleItemParams.baseTransY = 0.0f;
            stackedParamsList.add(singleItemParams);
        } else {
            // at most four items, laid out in a two-by-two grid
            int itemCount = Math.min(apps.size(), 4);
            for (int i = 0; i < itemCount; i++) {
                AppInfo shortcutInfo = apps.get(i);
                FastBitmapDrawable itemDrawable = getIconDrawableFromInfo(shortcutInfo);
                itemDrawable.setBounds(0, 0, this.mIconSize, this.mIconSize);
                PreviewItemDrawingParams itemParams = new PreviewItemDrawingParams(i, 0.0f, 0.0f, 0.0f);
                // Each grid entry carries its own workspace item alongside the drawable.
                itemParams.item = shortcutInfo.makeWorkspaceItem(getContext());
                itemParams.drawable = itemDrawable;
                itemParams.hidden = false;
                int iconSize = this.mIconSize;
                // Each cell is two fifths of the icon. For mIconSize 100: itemSize 40, padding
                // (100-80)/4 = 5, step 50, so items 0 to 3 land at (5,5), (55,5), (5,55) and
                // (55,55).
                float itemSize = iconSize * 2 / 5.0f;
                // equal padding on both sides of each of the two items in a row
                float padding = (iconSize - itemSize * 2.0f) / 4.0f;
                // Scale is always 0.4, whatever the icon size.
                itemParams.scale = itemSize / iconSize;
                int column = i % 2;
                if (this.mIsRTL) {
                    // In RTL the columns swap, so with mIconSize 100 item 0 moves to (55,5) and
                    // item 1 moves to (5,5).
                    column = 1 - column;
                }
                int row = i / 2;
                float step = 2.0f * padding + itemSize;
                itemParams.transX = (column * step) + padding;
                itemParams.transY = (row * step) + padding;
                // The base values start equal to the laid-out values, so the preview begins in its
                // resting layout.
                itemParams.baseScale = itemParams.scale;
                itemParams.baseTransX = itemParams.transX;
                itemParams.baseTransY = itemParams.transY;
                stackedParamsList.add(itemParams);
            }
        }
        // The child params must be attached before the StackedDrawable is built from them; setIcon
        // then replaces any previous icon.
        previewItemDrawingParams.setCurrentStackedParams(stackedParamsList);
        StackedDrawable bigFolderStackedIconDrawable = new StackedDrawable(null, previewItemDrawingParams,
                BitmapInfo.LOW_RES_INFO);
        bigFolderStackedIconDrawable.setType(1);
        setIcon(bigFolderStackedIconDrawable);
        // The content description is only updated for a non-empty category; otherwise the old one
        // remains.
        if (!TextUtils.isEmpty(category)) {
            String categoryTitle = AppCategoryType.getCategoryTitle(getContext(), category);
            setContentDescription(getContext().getString(R.string.category_stacked_app_label, categoryTitle));
        }
    }
}
