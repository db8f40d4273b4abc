/*
 * Defines the operations a card view delegates to a platform-specific helper, each taking the
 * CardViewDelegate that owns the background drawable and receives padding and minimum sizes.
 * Implementations keep their state in that background drawable, so initialize must come first. Two
 * default methods let CardViewBaseImpl skip max-elevation support, while CardViewApi21Impl
 * overrides both.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

interface CardViewImpl {

    void initialize(CardViewDelegate cardView, Context context, ColorStateList backgroundColor,
                    float radius, float elevation, float maxElevation, float xRadius, float xElevation);

    void setMaxElevation(CardViewDelegate cardView, float maxElevation);

    /**
     * Implementations that do not override this report 0.
     */
    default float getMaxElevation(CardViewDelegate cardView) {
        // 默认实现
        return 0.0f;
    }

    float getMinWidth(CardViewDelegate cardView);

    float getMinHeight(CardViewDelegate cardView);

    float getElevationValue(CardViewDelegate cardView);

    void updatePadding(CardViewDelegate cardView);

    void onCompatPaddingChanged(CardViewDelegate cardView);

    void onPreventCornerOverlapChanged(CardViewDelegate cardView);

    void setBackgroundColor(CardViewDelegate cardView, ColorStateList color);

    ColorStateList getBackgroundColor(CardViewDelegate cardView);

    float getRadius(CardViewDelegate cardView);

    void setRadius(CardViewDelegate cardView, float radius);

    void setElevation2(CardViewDelegate cardView, float elevation);


    /**
     * Implementations that do not override this ignore the call.
     */
    default void setMaxElevationValue(CardViewDelegate cardView, float elevation) {
        // 默认实现
    }


    float getElevation2(CardViewDelegate cardView);

    void setShadowSize(CardViewDelegate cardView, float elevation);

    float getShadowSize(CardViewDelegate cardView);
}
