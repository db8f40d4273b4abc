/*
 * Builds a press-feedback ripple for a view. The ripple colour comes from a theme attribute, which
 * is picked by SDK level. The content layer is transparent, so nothing shows at rest. A rounded
 * mask drawable clips the ripple to the given corner radius.
 */
package com.garberex.appcompat.rippleutil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.NonNull;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.statelistutil.COUIStateListUtil;
import com.support.appcompat.R;

/**
 * Ripple drawable with a transparent content layer and a rounded press mask.
 */
public class COUIPressRippleDrawable extends RippleDrawable {
    /**
     * Fully transparent ARGB. It is used both as the second colour of the ripple list and as the
     * resting content colour.
     */
    public static final int transparentColor = Color.parseColor("#00000000");

    public COUIPressRippleDrawable(@NonNull Context context, int cornerRadius) {
        // Every argument is built inline or by a static helper because nothing may run before the
        // super call. On SDK 34 and above the press background attribute is used, and below it the
        // ripple press attribute.
        super(
                COUIStateListUtil.createColorStateList(COUIContextUtil.getAttrColor(context, Build.VERSION.SDK_INT >= 34 ? R.attr.couiColorPressBackground : R.attr.couiColorRipplePressBackground), transparentColor),
                new ColorDrawable(transparentColor),
                createMaskDrawable(cornerRadius)
        );
    }
    
    /**
     * The radius is stored on the field, not in the drawable state. The mask's draw copies it into
     * the state each time it draws.
     */
    private static @NonNull COUIPressMaskDrawable createMaskDrawable(int cornerRadius) {
        COUIPressMaskDrawable maskDrawable = new COUIPressMaskDrawable();
        maskDrawable.cornerRadius = cornerRadius;
        return maskDrawable;
    }
}
