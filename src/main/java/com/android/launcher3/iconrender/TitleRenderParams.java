package com.android.launcher3.iconrender;

import com.android.launcher3.model.data.ItemInfoWithIcon;

public class TitleRenderParams {
    /**
     * model object hold label info we want to apply
     */
    public ItemInfoWithIcon mItemInfo;

    /**
     * whether the title should be treated as invisible
     */
    public boolean mIsInvisible;

    /* whether the title text should be visible; if not, rendering yields an empty title */
    public boolean mShouldTextBeVisible;

    /**
     * force the render result not to intercept applying the label
     */
    public boolean mForceNotInterceptApplyLabel;
    public boolean needDownloadAnimation;

    /**
     * The other flags start out false, so without further setup a title renders as invisible text,
     * which gives an empty result.
     */
    public TitleRenderParams(ItemInfoWithIcon itemInfo) {
        mItemInfo = itemInfo;
    }

    /**
     * Every call allocates a new instance; nothing is pooled or reused.
     */
    public static TitleRenderParams obtain(ItemInfoWithIcon itemInfo) {
        return new TitleRenderParams(itemInfo);
    }
}
