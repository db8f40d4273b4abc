/*
 * Draws an app item for power-save mode, optionally with a rounded background behind the icon that
 * is painted before the normal view drawing. It sets up app items with icon, label and padding
 * from resources, and fixed icons with a label.
 */
package com.android.launcher.powersave.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.common.LauncherApplication;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.data.AppInfo;

public class SuperPowerSaveBubbleTextView extends OplusBubbleTextView {
    /**
     * Built from the icon bounds on the first background draw and then reused; later bound changes
     * do not resize it.
     */
    private RectF mRectF;
    private final Paint mPaint = new Paint(1);
    private boolean mForceNoShowBg = false;
    private float mRountRadius;

    public SuperPowerSaveBubbleTextView(Context context) {
        this(context, null);
    }

    /**
     * Routes the one-argument call to the inherited application binding.
     */
    @Override
    public void applyFromApplicationInfo(AppInfo appInfo) {
        applyFromApplicationInfo(appInfo, true);
    }

    /**
     * Disables the icon background and sets the icon size before the icon is set, then applies the
     * same top and bottom padding used for app items.
     */
    public void applyIcon(FastBitmapDrawable fastBitmapDrawable, CharSequence charSequence) {
        setForceNoShowBg(true);
        forSetIconSize(LauncherApplication.getAppContext().getResources().getDimensionPixelSize(
                R.dimen.super_power_bubble_text_view_icon_size));
        setIcon(fastBitmapDrawable);
        setIconVisible(true);
        setText(charSequence);
        int iconPadding = LauncherApplication.getAppContext().getResources().getDimensionPixelSize(
                R.dimen.super_power_bubble_text_view_icon_padding);
        setPadding(getPaddingStart(), iconPadding, getPaddingEnd(), iconPadding);
    }

    public void applyIconBg(Canvas canvas) {
        // Draws only when it is not disabled, the power mode manager reports both the mode and its
        // bright-background setting, and an icon is present.
        if (!this.mForceNoShowBg
                && SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()
                && SuperPowerModeManager.getInstance(mContext).isIsIconBrightBackground()
                && this.mIcon != null) {
            if (this.mRectF == null) {
                Rect rect = new Rect();
                getIconBounds(rect);
                this.mRectF = new RectF(rect);
            }
            if (canvas != null) {
                RectF rectF = this.mRectF;
                float radius = this.mRountRadius;
                canvas.drawRoundRect(rectF, radius, radius, this.mPaint);
            }
        }
    }

    public void forSetIconSize(int iconSize) {
        this.mIconSize = iconSize;
    }

    public void onDraw(Canvas canvas) {
        // The background is painted first so that the icon and label draw over it.
        applyIconBg(canvas);
        super.onDraw(canvas);
    }

    public void setForceNoShowBg(boolean forceNoShowBg) {
        this.mForceNoShowBg = forceNoShowBg;
    }

    public SuperPowerSaveBubbleTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void applyFromApplicationInfo(AppInfo appInfo, boolean z) {
        // True keeps the inherited binding; false sets only icon, label and dot state, and
        // replaces the top and bottom padding with the icon padding.
        if (z) {
            super.applyFromApplicationInfo(appInfo);
            return;
        }
        applyIconAndLabel(appInfo);
        applyDotState(appInfo, false);
        setPadding(getPaddingStart(), getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_padding), getPaddingEnd(), getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_padding));
    }

    public SuperPowerSaveBubbleTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The background color and corner radius are read once, at construction.
        this.mPaint.setColor(getResources().getColor(R.color.white, null));
        this.mRountRadius = getResources().getDimension(R.dimen.super_power_common_icon_bg_border_radius);
    }
}
