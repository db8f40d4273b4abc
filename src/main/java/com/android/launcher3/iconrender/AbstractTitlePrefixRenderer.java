/*
 * Renders an item title with a drawable prefix and caches both the prefix drawable and the built
 * spannable between render calls. renderInner creates the drawable when shouldRebuildDrawable asks
 * for it. It rebuilds the spannable only when the cached text no longer matches the item title,
 * then tells the caller whether applying the label can be skipped. onViewReset drops both caches,
 * so the next render starts over.
 */
package com.android.launcher3.iconrender;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.icons.span.SpannableStringWithPrefix;
import com.android.launcher3.model.data.ItemInfo;

public abstract class AbstractTitlePrefixRenderer extends AbstractTitleRenderer
        implements ITitleRenderer ,IRenderTitlePrefix{


    private static final String TAG = "AbstractTitlePrefixRenderer";
    private static final int MAX_ALPHA = 255;
    private SpannableStringWithPrefix mSpannableStringWithPrefix;
    private Drawable mDrawable;

    public AbstractTitlePrefixRenderer(Context context, RenderManager renderManager) {
        super(context, renderManager);
    }

    public AbstractTitlePrefixRenderer(Context context) {
        super(context);
    }

    public abstract Drawable createPrefixDrawable(Context context, TitleRenderParams titleRenderParams);

    public boolean shouldRebuildDrawable(TitleRenderParams titleRenderParams) {
        return mDrawable == null;
    }

    public boolean fitTextSize() {
        return false;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public SpannableStringWithPrefix getSpannableStringWithPrefix() {
        return mSpannableStringWithPrefix;
    }

    /**
     * Applying the label is skipped only when all three hold: the cached spannable's source text
     * is non-empty, that text equals the item title, and the host already shows text equal to the
     * cached spannable.
     */
    public boolean onInterceptApplyLabel(TextView host,TitleRenderParams titleRenderParams) {
        return getSpannableStringWithPrefix() != null &&
                !TextUtils.isEmpty(getSpannableStringWithPrefix().getOriginText())
                && TextUtils.equals(getSpannableStringWithPrefix().getOriginText()
                ,titleRenderParams.mItemInfo.title)

                &&!TextUtils.isEmpty(host.getText())
                && getSpannableStringWithPrefix()
                .equals(host.getText());

    }

    @Override
    public void onTextAlphaChange(float alpha) {
        super.onTextAlphaChange(alpha);
        if(mDrawable!=null) {
            // Text alpha in 0..1 is scaled to the drawable range 0..255. For example, 0.5 gives
            // 127.5, which the int cast truncates to 127.
            mDrawable.setAlpha((int) (alpha * MAX_ALPHA));
        }
    }

    /**
     * Rebuild when the item title differs from the text the cached spannable was built from, or
     * when nothing is cached yet. A null item info falls through to the cache check.
     */
    public boolean shouldRebuildRenderCache(TitleRenderParams titleRenderParams) {

        ItemInfo itemInfo = titleRenderParams.mItemInfo;

        if (itemInfo != null && getSpannableStringWithPrefix() != null
                && !TextUtils.equals(itemInfo.title,
                getSpannableStringWithPrefix().getOriginText())) {
            return true;
        }
        return mSpannableStringWithPrefix == null;
    }

    @Override
    public void onViewReset(BubbleTextView view) {
        super.onViewReset(view);
        // Clearing both caches makes the next renderInner recreate the drawable under the default
        // rule, and rebuild the spannable.
        mDrawable = null;
        mSpannableStringWithPrefix = null;
    }

    @Override
    public void renderInner(TitleRenderResult result,TextView host, CharSequence title,TitleRenderParams titleRenderParams) {
        if (shouldRebuildDrawable(titleRenderParams)) {
            mDrawable = createPrefixDrawable(getContext(), titleRenderParams);
        }
        // Without a drawable the result is marked unavailable, so the base class render returns
        // null.
        if (mDrawable == null) {
            RenderManager.log(TAG, "drawable is null");
            result.mResult = null;
            //inavailable result
            return;
        }
        // A null title is only logged; the rebuild step below treats it as empty.
        if (title == null) {
            RenderManager.log(TAG, "title is null");
        }
        boolean rebuilt = false;
        if (shouldRebuildRenderCache(titleRenderParams)) {
            // An empty or null title leaves no spannable, so the result is null and render returns
            // null.
            if (!TextUtils.isEmpty(title)) {
                mSpannableStringWithPrefix =
                        SpannableStringWithPrefix.build(title, mDrawable, host, fitTextSize());
            } else {
                mSpannableStringWithPrefix = null;
            }
            rebuilt = true;
        }
        result.mResult = mSpannableStringWithPrefix;
        // A freshly rebuilt spannable always has to be applied. Otherwise the caller may skip it
        // when the host already shows it.
        result.interceptApplyLabel = !rebuilt && onInterceptApplyLabel(host,titleRenderParams);

    }




}
