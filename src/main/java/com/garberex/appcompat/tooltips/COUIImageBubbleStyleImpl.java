/*
 * An immutable value filled through its nested Builder. Callers set the builder's fields, then
 * build copies them all into final fields through the private constructor, so later changes to the
 * builder don't reach a style already built. The same builder can build again. Fields left unset
 * keep Java defaults (null text, image id 0), except the title flag, which starts true.
 */
package com.garberex.appcompat.tooltips;

/** The look of an image tip bubble: title (shown or not), image, content and close text. */
public class COUIImageBubbleStyleImpl {
    private final boolean mShowTitle;
    private final CharSequence mTipsTitle;
    private final int mTipsImageResId;
    private final CharSequence mTipsContent;
    private final CharSequence mCloseText;

    /**
     * Private, so build is the only way to make one; it reads the builder's fields once.
     */
    private COUIImageBubbleStyleImpl(Builder builder) {
        mShowTitle = builder.mShowTitle;
        mTipsTitle = builder.mTipsTitle;
        mTipsImageResId = builder.mTipsImageResId;
        mTipsContent = builder.mTipsContent;
        mCloseText = builder.mCloseText;
    }

    public boolean isShowTitle() {
        return mShowTitle;
    }

    public CharSequence getTipsTitle() {
        return mTipsTitle;
    }

    public int getTipsImageResId() {
        return mTipsImageResId;
    }

    public CharSequence getTipsContent() {
        return mTipsContent;
    }

    public CharSequence getCloseText() {
        return mCloseText;
    }

    public static class Builder {
        /**
         * Starts true, so the title shows unless setShowTitle(false) is called.
         */
        private boolean mShowTitle = true;
        private CharSequence mTipsTitle;
        private int mTipsImageResId;
        private CharSequence mTipsContent;
        private CharSequence mCloseText;

        public boolean isShowTitle() {
            return mShowTitle;
        }

        /**
         * The setters return void, so they can't be chained.
         */
        public void setShowTitle(boolean showTitle) {
            mShowTitle = showTitle;
        }

        public CharSequence getTipsTitle() {
            return mTipsTitle;
        }

        public void setTipsTitle(CharSequence tipsTitle) {
            mTipsTitle = tipsTitle;
        }

        public int getTipsImageResId() {
            return mTipsImageResId;
        }

        public void setTipsImageResId(int tipsImageResId) {
            mTipsImageResId = tipsImageResId;
        }

        public CharSequence getTipsContent() {
            return mTipsContent;
        }

        public void setTipsContent(CharSequence tipsContent) {
            mTipsContent = tipsContent;
        }

        public CharSequence getCloseText() {
            return mCloseText;
        }

        public void setCloseText(CharSequence closeText) {
            mCloseText = closeText;
        }

        /**
         * Each call makes a new style from the builder's current values.
         */
        public COUIImageBubbleStyleImpl build() {
            return new COUIImageBubbleStyleImpl(this);
        }
    }
}
