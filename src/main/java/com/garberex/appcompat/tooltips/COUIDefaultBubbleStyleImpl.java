/*
 * Standard tooltip bubble. bind records the action, context and style type; getStyleAttrs then
 * picks the theme attribute and style for that type and for day or night mode; bindViews reads
 * those attributes and wires the inflated container. Content set before bindViews is kept in
 * contentTextRes or contentText and applied once views exist, while later changes go straight to
 * the TextView. Style type 0 shows a dismiss icon and uses the tooltip text size; any other type
 * hides the icon and uses the detail floating size.
 */
package com.garberex.appcompat.tooltips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.ViewGroupUtils;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.support.tips.R;

public class COUIDefaultBubbleStyleImpl implements COUIIBubbleStyle {
    public TextView contentView;
    public CharSequence contentText;
    public ImageView dismissView;
    public int[] styleAttrs;
    public Context context;
    public IToolTipsAction action;
    public int contentTextRes;
    public int styleType;

    @Override
    public void setContentTextColor(ColorStateList color) {
        if (contentView != null) {
            contentView.setTextColor(color);
        }
    }

    @Override
    public void setContentResId(int resId) {
        contentTextRes = resId;
        // Text is shown at once only when the view and context exist; otherwise bindViews or
        // refreshText applies the stored id later, and a zero id is recorded but never shown.
        if (contentView != null && context != null && resId != 0) {
            contentView.setText(context.getString(resId));
        }
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    @Override
    public void hideDismissIcon() {
        if (dismissView != null) {
            dismissView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {

    }

    public static class Builder {

    }

    @Override
    public void bind(IToolTipsAction action, Context context, int style) {
        this.action = action;
        this.context = context;
        styleType = style;
    }

    @Override
    public void setMaxWidth(int maxWidth, ViewGroup container) {
        // Needs bindViews to have run, since scrollView and contentView are set there. Example:
        // maxWidth 600, paddings 20 and 20, margins 10 and 10 give a text max width of 540.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        contentView.setMaxWidth(maxWidth - container.getPaddingLeft() - container.getPaddingRight() - params.leftMargin - params.rightMargin);
    }

    @Override
    public int getMaxWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.tool_tips_max_width);
    }

    @Override
    public ImageView getDismissView() {
        return dismissView;
    }

    public ScrollView scrollView;

    @Override
    public void bindViews(ViewGroup container) {
        // styleAttrs must already hold the attribute and style chosen by getStyleAttrs; the
        // TypedArray is recycled as soon as the values are read, so nothing may read it afterward.
        TypedArray ta = this.context.obtainStyledAttributes(null, R.styleable.COUIToolTips,
                styleAttrs[0],
                styleAttrs[1]);
        int layoutGravity = ta.getInt(R.styleable.COUIToolTips_couiToolTipsContainerLayoutGravity, 0);
        int marginStart = ta.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginStart, 0);
        int marginTop = ta.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginTop, 0);
        int marginEnd = ta.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginEnd, 0);
        int marginBottom = ta.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginBottom, 0);
        ColorStateList contentColor = ta.getColorStateList(R.styleable.COUIToolTips_couiToolTipsContentTextColor);
        ta.recycle();
        contentView = container.findViewById(R.id.contentTv);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView = container.findViewById(R.id.scrollView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.gravity = layoutGravity;
        layoutParams.setMargins(marginStart, marginTop, marginEnd, marginBottom);
        // setMargins stores start and end as left and right; the relative setters then record them
        // as start and end so right-to-left layouts mirror them.
        layoutParams.setMarginStart(marginStart);
        layoutParams.setMarginEnd(marginEnd);
        scrollView.setLayoutParams(layoutParams);
        float fontScale = this.context.getResources().getConfiguration().fontScale;
        int sizeRes = styleType == 0 ? R.dimen.tool_tips_content_text_size : R.dimen.detail_floating_content_text_size;
        int originSize = this.context.getResources().getDimensionPixelSize(sizeRes);
        int maxAllowedResult = 4;
        // The base dimension, system font scale and 4 as the limit argument go to
        // COUIChangeTextUtil; the result is truncated to whole pixels and set in px units.
        int contentTextSize = (int) COUIChangeTextUtil.getSuitableFontSize(originSize, fontScale, maxAllowedResult);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        if (contentColor != null) {
            contentView.setTextColor(contentColor);
        }
        // A resource id wins over stored raw text; empty raw text leaves the layout's own text in
        // place.
        if (contentTextRes != 0) {
            contentView.setText(this.context.getString(contentTextRes));
        } else if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
        dismissView = container.findViewById(R.id.dismissIv);
        if (styleType == 0) {
            dismissView.setVisibility(View.VISIBLE);
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    action.dismiss();
                }
            });
        } else {
            dismissView.setVisibility(View.GONE);
        }
        int minTouchSize = this.context.getResources().getDimensionPixelOffset(R.dimen.couiToolTipsCancelButtonInsects);
        // Posted so it runs after layout, when the icon's bounds inside the container are known.
        // The rect grows by minTouchSize on each side: a 24px icon with a 12px inset gets a 48px
        // square touch area.
        dismissView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                ViewGroupUtils.getDescendantRect(container, dismissView, rect);
                rect.inset(-minTouchSize, -minTouchSize);
                container.setTouchDelegate(new TouchDelegate(rect, dismissView));
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.coui_tool_tips_layout;
    }

    @Override
    public int measureWidth(int maxWidth, ViewGroup container) {
        // The bubble is never wider than the container's measured width or maxWidth.
        return Math.min(container.getMeasuredWidth(), maxWidth);
    }

    @Override
    public void applyTextColor(ColorStateList color) {
        if (contentView != null && color != null) {
            contentView.setTextColor(color);
        }
    }

    @Override
    public void setCustomView(View view) {
        // Before bindViews, scrollView is null and the custom view is not added.
        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView.addView(view);
        }
    }

    @Override
    public void setContentText(CharSequence text) {
        // Clearing the id stops bindViews and refreshText from replacing this text with a resource
        // string.
        contentTextRes = 0;
        if (contentView != null) {
            contentView.setText(text);
        } else {
            contentText = text;
        }
    }

    @Override
    public void refreshText() {
        if (context == null) {
            return;
        }
        // Only resource-backed text is reloaded, so it follows the context's current resources;
        // raw text set through setContentText stays as it is.
        if (contentTextRes != 0) {
            if (contentView != null) {
                contentView.setText(context.getString(contentTextRes));
            }
        }

    }

    @Override
    public int[] getStyleAttrs() {
        // Fills the existing styleAttrs array in place and reads night mode from the bound
        // context, so bind must come first.
        if (styleType == 0) {
            styleAttrs[0] = R.attr.couiToolTipsStyle;
            styleAttrs[1] = COUIContextUtil.isNightMode(context) ? R.style.COUIToolTips_Dark : R.style.COUIToolTips;
        } else {
            styleAttrs[0] = R.attr.couiToolTipsDetailFloatingStyle;
            styleAttrs[1] = COUIContextUtil.isNightMode(context) ? R.style.COUIToolTips_DetailFloating_Dark : R.style.COUIToolTips_DetailFloating;
        }
        return styleAttrs;
    }
}
