/*
 * Builds the rows of a popup task menu from a list of PopupListItem entries, turning each entry
 * into either a group-divider row or an item row with an icon, a title and a bottom divider. The
 * constructor reads dimensions, the font scale and colors from resources and the theme once, and
 * setIcon and setTitle reuse them whenever getView fills an item row. getView hides an item's own
 * bottom divider when the item is the last row or when the next entry is a group divider. On
 * tablets with accessibility turned off, item rows also get a hover highlight.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.config.ConfigLogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.R;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;

import util.StatusBarBitmapLogRunnable;

import java.util.List;

public class OplusTaskMenuAdapter extends BaseAdapter {
    private static final String TAG = "OplusTaskMenuAdapter";
    private static final float TEXT_SIZE_DP = 16.0f;
    /**
     * When true, getView passes each new title view to COUIChangeTextUtil.b with 4; the
     * constructor starts it as false.
     */
    private boolean mAdapterFontSize;
    private View.AccessibilityDelegate mAccessibilityDelegate;
    private Context mContext;
    /**
     * When true, titles use a fixed 16 dp size; when false, they use the pixel size in mTextSize
     * scaled with mTextScale.
     */
    private boolean mIsFixedFontSize;
    private List<PopupListItem> mItemList;
    private ColorStateList mItemTextColor;
    /**
     * Zero or less leaves the title's line limit as inflated; a positive value caps the title at
     * that many lines.
     */
    private int mMaxLine;
    private int mMinWidthWithCheckbox;
    private int mPopupListItemMinHeight;
    private int mPopupListItemPaddingVertical;
    private int mPopupListPaddingVertical;
    private int mSelectedTextColor;
    private ColorStateList mTextColor;
    /**
     * The font scale is captured once here, so later changes to the configuration do not reach an
     * adapter that already exists.
     */
    private float mTextScale;
    private float mTextSize;
    private int mTitleMarginStart;

    /**
     * Stored as the view tag of each row; divider rows get a holder whose three fields all stay
     * null.
     */
    public static class ViewHolder {
        LinearLayout mContent;
        ImageView mIcon;
        TextView mTitle;
    }

    public OplusTaskMenuAdapter(Context context, List<PopupListItem> list) {
        this.mAdapterFontSize = false;
        this.mMaxLine = 0;
        this.mIsFixedFontSize = false;
        this.mContext = context;
        this.mItemList = list;
        Resources resources = context.getResources();
        this.mPopupListPaddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical);
        this.mPopupListItemPaddingVertical = resources.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        this.mPopupListItemMinHeight = resources.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_min_height);
        this.mMinWidthWithCheckbox = resources.getDimensionPixelOffset(com.support.poplist.R.dimen.coui_popup_list_window_content_min_width_with_checkbox);
        this.mTitleMarginStart = resources.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_title_margin_left);
        this.mTextSize = (float) resources.getDimensionPixelSize(com.support.poplist.R.dimen.coui_popup_list_window_item_title_text_size);
        this.mTextScale = resources.getConfiguration().fontScale;
        this.mAccessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Reports an empty class name, so accessibility services get no widget type for
                // views that use this delegate.
                accessibilityNodeInfo.setClassName("");
            }
        };
        TypedArray popupAttrs = this.mContext.obtainStyledAttributes(new int[]{R.attr.couiPopupListWindowTextColor, R.attr.couiColorPrimaryTextOnPopup});
        this.mTextColor = StatusBarBitmapLogRunnable.getColorStateList(R.color.coui_popup_list_window_text_color_light, this.mContext);
        // Index 1 is the second requested attribute; when the theme lacks it, the color resource
        // is the fallback.
        this.mSelectedTextColor = popupAttrs.getColor(1, this.mContext.getResources().getColor(R.color.coui_popup_list_selected_text_color));
        // Recycling has to come after every read from the TypedArray, because a recycled array
        // must not be used again.
        popupAttrs.recycle();
    }

    /**
     * Attaches the listener only when the device is a tablet, accessibility is off, the view is
     * non-null and it contains a sub_container child; otherwise it does nothing.
     */
    private void setHoverListenerForTablet(View view) {
        if (AppFeatureUtils.isTablet() && !AccessibilityManagerCompat.isAccessibilityEnabled(this.mContext) && view != null) {
            View subContainer = view.findViewById(R.id.sub_container);
            if (subContainer != null) {
                subContainer.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View view, MotionEvent motionEvent) {
                        // Accessibility is checked again when each event arrives, because it can
                        // be turned on after the listener was attached, and the event is then left
                        // unhandled.
                        if (motionEvent == null || view == null || AccessibilityManagerCompat.isAccessibilityEnabled(OplusTaskMenuAdapter.this.mContext)) {
                            return false;
                        }
                        int action = motionEvent.getAction();
                        // Hover enter applies the hover background and hover exit restores
                        // transparency; any other action, such as a hover move, keeps the color
                        // but still returns true and consumes the event.
                        if (action != MotionEvent.ACTION_HOVER_ENTER) {
                            if (action == MotionEvent.ACTION_HOVER_EXIT) {
                                view.setBackgroundColor(OplusTaskMenuAdapter.this.mContext.getColor(R.color.coui_transparence));
                            }
                        } else {
                            view.setBackgroundColor(OplusTaskMenuAdapter.this.mContext.getColor(R.color.recent_task_menu_item_hover_bg));
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The icon is hidden when h is 0 and i is null; otherwise i is shown, and if i is null the
     * drawable is loaded from resource h.
     */
    private void setIcon(ImageView imageView, TextView textView, PopupListItem popupListItem, boolean dividerItem) {
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) textView.getLayoutParams();
        if (popupListItem.h == 0 && popupListItem.i == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The start margin is set only when an icon is visible; a row without an icon keeps
            // the margin from its layout.
            layoutParams.setMarginStart(this.mTitleMarginStart);
            Drawable drawable = popupListItem.i;
            if (drawable == null) {
                drawable = this.mContext.getResources().getDrawable(popupListItem.h);
            }
            imageView.setImageDrawable(drawable);
        }
        // The layout params are written back in both branches so that a margin change takes
        // effect.
        textView.setLayoutParams(layoutParams);
    }

    private void setTitle(TextView textView, PopupListItem popupListItem, boolean enabled) {
        textView.setEnabled(enabled);
        textView.setTextAppearance(com.support.appcompat.R.style.couiTextAppearanceBodyL);
        // The content description joins k, a space and a localized suffix, so screen readers
        // announce more than the bare title.
        textView.setText(popupListItem.k);
        textView.setTextColor(this.mTextColor);
        StringBuilder sb = new StringBuilder();
        sb.append(popupListItem.k);
        sb.append(" ");
        sb.append(textView.getContext().getText(R.string.talkbar_memu_boutton));
        textView.setContentDescription(sb.toString());
        // Color precedence: a color passed to setItemTextColor wins over the entry's l, and l wins
        // over the default mTextColor set just above.
        ColorStateList colorStateList = this.mItemTextColor;
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        } else if (popupListItem.l != null) {
            textView.setTextColor(popupListItem.l);
        }
        if (this.mIsFixedFontSize) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; the other branch uses unit 0,
            // COMPLEX_UNIT_PX, because mTextSize holds a pixel size.
            textView.setTextSize(1, TEXT_SIZE_DP);
        } else {
            textView.setTextSize(0, COUIChangeTextUtil.d(this.mTextSize, this.mTextScale, 5));
        }
    }

    @Override
    public int getCount() {
        return this.mItemList.size();
    }

    @Override
    public Object getItem(int index) {
        return this.mItemList.get(index);
    }

    @Override
    public long getItemId(int itemIndex) {
        // The id is just the position, so ids follow the list order and are not bound to
        // particular items.
        return (long) itemIndex;
    }

    /**
     * A new view is inflated on each call. For the entries [A, B, divider, C], B at index 1 loses
     * its bottom divider because index 2 is a group divider, C at index 3 loses its divider
     * because it is last, and A keeps its divider.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isGroupDivider = this.mItemList.get(position).o;
        if (isGroupDivider) {
            View dividerView = LayoutInflater.from(this.mContext).inflate(R.layout.oplus_task_menu_group_divider, parent, false);
            dividerView.setTag(new ViewHolder());
            return dividerView;
        }
        ViewHolder viewHolder = new ViewHolder();
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.oplus_task_menu_item, parent, false);
        viewHolder.mIcon = (ImageView) itemView.findViewById(R.id.popup_list_window_item_icon);
        viewHolder.mTitle = (TextView) itemView.findViewById(R.id.popup_list_window_item_title);
        int maxLine = this.mMaxLine;
        if (maxLine > 0) {
            viewHolder.mTitle.setMaxLines(maxLine);
        }
        viewHolder.mContent = (LinearLayout) itemView.findViewById(R.id.content);
        if (this.mAdapterFontSize) {
            COUIChangeTextUtil.b(viewHolder.mTitle, 4);
        }
        itemView.setTag(viewHolder);
        if (position == getCount() - 1) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.divider);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                // Logs the position when the layout of the last row has no divider view.
                ConfigLogUtils.logIntValue(position, "divider is null, position = ", TAG);
            }
        }
        // The row is always enabled here, so the value setTitle receives from isEnabled is always
        // true.
        itemView.setEnabled(true);
        setIcon(viewHolder.mIcon, viewHolder.mTitle, this.mItemList.get(position), isGroupDivider);
        setTitle(viewHolder.mTitle, this.mItemList.get(position), itemView.isEnabled());
        // Comparing with size minus 1 keeps get(position + 1) inside the list when the row is the
        // last one.
        if (position < this.mItemList.size() - 1 && this.mItemList.get(position + 1).o) {
            itemView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        }
        setHoverListenerForTablet(itemView);
        return itemView;
    }

    /**
     * A null argument is ignored, so a color set here cannot be cleared; it applies only to rows
     * that getView builds after the call.
     */
    public void setItemTextColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            this.mItemTextColor = colorStateList;
        }
    }
}
