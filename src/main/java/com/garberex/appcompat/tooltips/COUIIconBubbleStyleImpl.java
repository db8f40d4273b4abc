/*
 * Icon tooltip bubble with an icon, a title, scrolling content and a text dismiss button. Each
 * text part keeps a resource id and a raw string; bindViews applies the id when non-zero,
 * otherwise non-empty raw text. refreshText reloads only the id-backed parts and the icon. bind
 * records the action and context but ignores the style argument, and getStyleAttrs fills the same
 * attribute and style every time. Both must run before bindViews, which reads the styled
 * attributes through that context.
 */
package com.garberex.appcompat.tooltips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.support.tips.R;

public class COUIIconBubbleStyleImpl implements COUIIBubbleStyle {
    public int iconRes;
    public TextView titleView;
    public TextView contentView;
    public TextView dismissView;
    public ImageView iconView;
    public CharSequence contentText;
    public int contentTextRes;
    public int titleRes;
    public String titleText;
    public int dismissRes;
    public String dismissText;
    public int[] styleAttrs;
    public Context context;
    public IToolTipsAction action;

    @Override
    public void setTitleResId(int resId) {
        titleRes = resId;
        // Text is shown at once only when the title view and context exist; otherwise bindViews or
        // refreshText applies the stored id later.
        if (titleView != null && context != null && resId != 0) {
            titleView.setText(context.getString(resId));
        }
    }

    @Override
    public void setContentTextColor(ColorStateList utils) {
        if (contentView != null) {
            contentView.setTextColor(utils);
        }

    }

    @Override
    public void setContentResId(int resId) {
        contentTextRes = resId;
        if (contentView != null && context != null && resId != 0) {
            contentView.setText(context.getString(resId));
        }
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    @Override
    public void setDismissResId(int resId) {
        dismissRes = resId;
        // As with the title, a zero id or an unbound view only records the value for bindViews and
        // refreshText.
        if (dismissView != null && context != null && resId != 0) {
            dismissView.setText(context.getString(resId));
        }
    }

    public static class Builder {
        public int iconRes;
        public String titleText;
        public String contentText;
        public String dismissText;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void bind(IToolTipsAction action, Context context, int style) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void setMaxWidth(int maxWidth, ViewGroup popContainer) {
        // All three views must already be bound. The casts rely on the layout: title and content
        // sit in a RelativeLayout and the dismiss text in a LinearLayout. Each view gets maxWidth
        // minus the container's horizontal padding and its own start and end margins; maxWidth
        // 600, paddings 16 each and margins 12 and 8 leave 548.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        int contentParamWidth = maxWidth - popContainer.getPaddingLeft() - popContainer.getPaddingRight() - contentParams.getMarginStart() - contentParams.getMarginEnd();
        contentView.setMaxWidth(contentParamWidth);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        int titleParamWidth = maxWidth - popContainer.getPaddingLeft() - popContainer.getPaddingRight() - titleParams.getMarginStart() - titleParams.getMarginEnd();
        titleView.setMaxWidth(titleParamWidth);

        LinearLayout.LayoutParams dismissParams = (LinearLayout.LayoutParams) dismissView.getLayoutParams();
        int dismissParamWidth = maxWidth - popContainer.getPaddingLeft() - popContainer.getPaddingRight() - dismissParams.getMarginStart() - dismissParams.getMarginEnd();
        dismissView.setMaxWidth(dismissParamWidth);
    }

    @Override
    public int getMaxWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.tool_tips_max_width);
    }

    public ScrollView scrollView;

    @Override
    public void bindViews(ViewGroup popContainer) {
        // Only the content text color is read from the style, and the TypedArray is recycled right
        // after.
        TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.COUIToolTips,
                styleAttrs[0],
                styleAttrs[1]);
        ColorStateList contentTextColor = a.getColorStateList(R.styleable.COUIToolTips_couiToolTipsContentTextColor);
        a.recycle();
        iconView = popContainer.findViewById(R.id.iv_icon);
        titleView = popContainer.findViewById(R.id.tv_title);
        scrollView = popContainer.findViewById(R.id.scrollView);
        contentView = popContainer.findViewById(R.id.contentTv);
        dismissView = popContainer.findViewById(R.id.tv_dismiss);
        // A zero icon id keeps the layout's own drawable.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        // For title, content and dismiss alike, a resource id wins over raw text, and empty raw
        // text leaves the layout's text.
        if (titleRes != 0) {
            titleView.setText(context.getString(titleRes));
        } else if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        // LinkMovementMethod lets link spans in the content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        if (contentTextColor != null) {
            contentView.setTextColor(contentTextColor);
        }
        if (contentTextRes != 0) {
            contentView.setText(context.getString(contentTextRes));
        } else if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
        if (dismissRes != 0) {
            dismissView.setText(context.getString(dismissRes));
        } else if (!TextUtils.isEmpty(dismissText)) {
            dismissView.setText(dismissText);
        }
        // The tap goes to the action stored by bind, so bind must have run before the user can
        // tap.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.dismiss();
            }
        });
        COUITextViewCompatUtil.applyCompatStyle(dismissView);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.coui_tool_tips_icon_style_layout;
    }

    @Override
    public int measureWidth(int maxWidth, ViewGroup popContainer) {
        return Math.min(popContainer.getMeasuredWidth(), maxWidth);
    }

    @Override
    public void applyTextColor(ColorStateList borderColor) {
        // Only the content takes the given color; title and dismiss use theme colors resolved from
        // the context, primary label for the title and theme label for dismiss.
        if (contentView != null && borderColor != null) {
            contentView.setTextColor(borderColor);
        }
        if (titleView != null && context != null) {
            int titleTextColor = COUIContextUtil.getAttrColor(context, com.support.appcompat.R.attr.couiColorLabelPrimary);
            titleView.setTextColor(titleTextColor);
        }
        if (dismissView != null && context != null) {
            int dismissTextColor = COUIContextUtil.getAttrColor(context, com.support.appcompat.R.attr.couiColorLabelTheme);
            dismissView.setTextColor(dismissTextColor);
        }
    }

    @Override
    public void setCustomView(View customView) {
        // Before bindViews, scrollView is null and the custom view is not added.
        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView.addView(customView);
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
        // Without a context no resources can be loaded, so nothing is refreshed; raw-text parts
        // are never touched, only id-backed text and the icon.
        if (context == null) {
            return;
        }
        if (titleRes != 0) {
            if (titleView != null) {
                titleView.setText(context.getString(titleRes));
            }
        }
        if (contentTextRes != 0) {
            if (contentView != null) {
                contentView.setText(context.getString(contentTextRes));
            }
        }
        if (dismissRes != 0) {
            if (dismissView != null) {
                dismissView.setText(context.getString(dismissRes));
            }
        }
        if (iconView != null) {
            if (iconRes != 0) {
                iconView.setImageResource(iconRes);
            }
        }
    }

    @Override
    public int[] getStyleAttrs() {
        // Unlike the default style, there is no day or night switch; the same attribute and style
        // are written into the existing array each time.
        styleAttrs[0] = R.attr.couiToolTipsIconStyle;
        styleAttrs[1] = R.style.COUIToolTips_Icon;
        return styleAttrs;
    }
}
