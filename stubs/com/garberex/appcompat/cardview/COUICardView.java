// Stand-in for the phone maker's UI widget library (not served): the card frame, which keeps its
// background, radius and elevation in the card implementations of the first commit.
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUICardView extends FrameLayout {
    private static final CardViewImpl IMPL = new CardViewApi21Impl();

    private final Rect mShadowBounds = new Rect();
    private boolean mCompatPadding;
    private boolean mPreventCornerOverlap = true;
    private Drawable mCardBackground;

    private final CardViewDelegate mDelegate = new CardViewDelegate() {
        @Override
        public COUICardView getCardView() {
            return COUICardView.this;
        }

        @Override
        public void setCardBackground(Drawable drawable) {
            mCardBackground = drawable;
            setBackground(drawable);
        }

        @Override
        public Drawable getCardBackground() {
            return mCardBackground;
        }

        @Override
        public boolean getUseCompatPadding() {
            return mCompatPadding;
        }

        @Override
        public boolean getPreventCornerOverlap() {
            return mPreventCornerOverlap;
        }

        @Override
        public void setShadowPadding(int left, int top, int right, int bottom) {
            mShadowBounds.set(left, top, right, bottom);
            COUICardView.super.setPadding(left, top, right, bottom);
        }

        @Override
        public void setMinWidthHeight(int minWidth, int minHeight) {
            setMinimumWidth(minWidth);
            setMinimumHeight(minHeight);
        }
    };

    public COUICardView(Context context) {
        this(context, null);
    }

    public COUICardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The card's colour, radius and elevations are fixed here at transparent and zero, and
        // attrs and defStyleAttr are not read for them, unlike the library's card view, which
        // takes these values from its XML attributes.
        IMPL.initialize(mDelegate, context, ColorStateList.valueOf(0), 0f, 0f, 0f, 0f, 0f);
    }

    public void setCardBackgroundColor(int color) {
        IMPL.setBackgroundColor(mDelegate, ColorStateList.valueOf(color));
    }

    public void setRadius(float radius) {
        IMPL.setRadius(mDelegate, radius);
    }

    public float getRadius() {
        return IMPL.getRadius(mDelegate);
    }
}
