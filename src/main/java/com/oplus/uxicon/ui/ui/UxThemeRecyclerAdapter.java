/*
 * Shows a row of theme previews, each pairing a drawable with a name, and tracks which one is
 * highlighted. The constructor builds, but does not display, a dialog whose positive button tries
 * a theme store action first and falls back to a default theme-settings action. Binding wires each
 * item's click to the ThemeSelectListener and moves the highlight and text color from the
 * previously chosen holder to the clicked one. setThemePos sets the chosen index from outside and
 * rebinds so the highlight is reapplied. When setShowMore(true) makes the last item a "more"
 * entry, clicking it only reports a jump request.
 */
package com.oplus.uxicon.ui.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.ui.ThemeSelection.ThemeSelectListener;
import com.oplus.uxicon.ui.util.UxThemeStoreHelper;

import java.util.ArrayList;

public class UxThemeRecyclerAdapter extends RecyclerView.Adapter<UxThemeRecyclerAdapter.ThemeViewHolder> {
    private static final String TAG = "UxThemeRecyclerAdapter";
    /**
     * Divisor for item width when the row scrolls: 5.5 leaves five full items and half of a sixth
     * visible.
     */
    public static final float SHOWN_GRIDS = 5.5f;
    /**
     * Above this many items, onCreateViewHolder narrows each item so the row scrolls; at this
     * count or fewer the layout's own width is kept.
     */
    public static final int DEFAULT_THEMES = 4;
    /**
     * Fallback intent action, used only when launching the theme store throws.
     */
    static final String ACTION_UX_THEME_DEFAULT_ACTIVITY = "com.oplus.uxdesign.ThemeSettingActivity";
    private ArrayList<Drawable> mThemeDrawable = new ArrayList<>();
    private ArrayList<String> mThemeName;
    /**
     * Icon currently drawn as selected; shared across holders so the next click can clear it.
     */
    private UxSelectableView mIvTheme;
    private TextView mTvTheme;
    /**
     * Icon deselected by the previous click; its appear and disappear animations are cancelled on
     * the next click.
     */
    private UxSelectableView mPreTheme = null;
    private AlertDialog mAlertDialog;

    /**
     * 记录选择的icon下标
     **/
    private int mSelectPosition = -1;
    private ThemeSelectListener mListener;

    private Context mContext;
    /**
     * When true, the last item acts as a "more" entry instead of a selectable theme.
     */
    private boolean mShowMore = false;
    /**
     * Selects the edit-mode horizontal margin when sizing scrolling items.
     */
    private boolean mIsFromWallpapersEdit = false;

    /**
     * The lists are stored as given, so later changes to them show up on the next bind; mContext
     * is set before the dialog is built because the builder needs it.
     */
    public UxThemeRecyclerAdapter(Context context, ArrayList<Drawable> list, ArrayList<String> arrayList, boolean isFromWallpapersEdit) {
        super();
        mContext = context;
        mThemeDrawable = list;
        mThemeName = arrayList;
        mIsFromWallpapersEdit = isFromWallpapersEdit;
        showNotSupportUxIconDialog();
    }

    @Override
    public int getItemCount() {
        // The shorter list decides the count so a position always indexes both, e.g. 6 drawables
        // and 5 names give 5 items.
        return Math.min(mThemeDrawable.size(), mThemeName.size());

    }

    /**
     * Clears only the drawn highlight; mSelectPosition is kept, so a later rebind highlights that
     * item again.
     */
    public void removeOutline() {
        if (mIvTheme != null) {
            mIvTheme.setSelected(false);
            mIvTheme.invalidate();
        }
    }

    public void setOnThemeSelectListener(ThemeSelectListener listener) {
        mListener = listener;
    }

    public void setShowMore(boolean bool) {
        mShowMore = bool;
    }

    /**
     * 设置选中的主题下标并刷新列表
     **/
    public void setThemePos(int position) {
        mSelectPosition = position;
        // A full rebind is needed because onBindViewHolder finds the highlighted holder by
        // comparing each position with mSelectPosition.
        notifyDataSetChanged();
    }

    /**
     * Replaces mAlertDialog on each call; the dialog is only built here, not shown.
     */
    public void showNotSupportUxIconDialog() {
        mAlertDialog = new COUIAlertDialogBuilder(mContext)
                .setTitle(R.string.icon_park_theme_dialog_title)
                .setMessage(R.string.icon_park_theme_dialog_message)
                .setPositiveButton(R.string.icon_park_theme_dialog_positive, (dialog, which) -> {
                    // The flag lets the fallback run only when the first launch threw.
                    boolean startThemeStoreSuccess = false;
                    try {
                        UxThemeStoreHelper.startThemeStoreActivity(mContext, "com.nearme.themespace.SET_THEME");
                        startThemeStoreSuccess = true;
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        Log.e(TAG, "showNotSupportUxIconDialog ActivityNotFoundException:" + activityNotFoundException.getMessage());
                    }
// Fallback opens the default theme-setting screen by its action; a failure here is only logged.
if (!startThemeStoreSuccess) {
                        try {
                            Intent intent = new Intent(ACTION_UX_THEME_DEFAULT_ACTIVITY);
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            Log.e(TAG, "showNotSupportUxIconDialog ActivityNotFoundException:" + activityNotFoundException.getMessage());
                        }
                        }
                    // Runs whether or not either launch succeeded.
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.icon_park_theme_dialog_negative, (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss())
                .create();
        // Touching outside does not close the dialog; the user must press a button.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        // Holders are never recycled, so each click lambda and its captured position stay tied to
        // one item.
        holder.setIsRecyclable(false);
        holder.itemView.setTag(position);
        Drawable drawable = mThemeDrawable.get(position);
        holder.themeIcon.setDrawable(drawable);
        holder.themeText.setText(mThemeName.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The last item with mShowMore set is the "more" entry: it reports jump type 1 and
            // leaves the selection unchanged.
            if ((position == getItemCount() - 1) && mShowMore) {
                if (mListener != null) {
                    mListener.onThemeJumpType(1);
                }
                return;
            }
            // Every item except the last reports a system theme change; the last item, when not a
            // "more" entry, is only selected.
            if (position != getItemCount() - 1) {
                mListener.onSystemThemeChange(true, position);
            }

            mListener.onThemeSelect(position);

            // Stops animations on the icon deselected by the previous click before mPreTheme is
            // overwritten.
            if (null != mPreTheme) {
                mPreTheme.cancelAppearAnimation();
                mPreTheme.cancelDisappearAnimation();
            }

            // The old icon is deselected and kept as mPreTheme, then the clicked icon is selected;
            // invalidate redraws each.
            if (mIvTheme != null) {
                mIvTheme.setSelected(false);
                mPreTheme = mIvTheme;
                mPreTheme.invalidate();
            }

            mIvTheme = holder.themeIcon;
            mIvTheme.setSelected(true);
            mIvTheme.invalidate();

            //根据文字背景透明度来设置点击效果
            if (mTvTheme != null) {
                // The previous label is dimmed and the new one is set to full black, so only one
                // label stands out.
                mTvTheme.setTextColor(mContext.getColor(R.color.ux_text_black_alpha_50));
            }
            mTvTheme = holder.themeText;
            mTvTheme.setTextColor(mContext.getColor(R.color.ux_txt_black));

            /** 记录选择的icon下标**/
            mSelectPosition = position;
        });
        // Reapplies the highlight when the chosen item is rebound, e.g. after setThemePos; -1
        // means nothing is chosen.
        if (mSelectPosition != -1 && mSelectPosition == position) {
            mIvTheme = holder.themeIcon;
            mIvTheme.setSelected(true);
            mIvTheme.invalidate();
            mTvTheme = holder.themeText;
            mTvTheme.setTextColor(mContext.getColor(R.color.ux_txt_black));
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建视图
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ux_item_recycler, parent, false);
        ThemeViewHolder viewHolder = new ThemeViewHolder(itemView);
        // 如果滑动，item宽度按可见的5.5格自适应
        if (getItemCount() > DEFAULT_THEMES) {
            int width = 0;
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ux_panel_margin_horizontal);
            if (mIsFromWallpapersEdit) {
                margin = mContext.getResources().getDimensionPixelSize(R.dimen.ux_panel_margin_horizontal_in_edit_mode);
            }
            // RecyclerView横向滑动时 margin也要考虑在内
            width = parent.getWidth() - 2 * margin;
            viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams((int) (width / SHOWN_GRIDS), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return viewHolder;
    }

    /**
     * Static helper with the DialogInterface.OnClickListener signature that only dismisses the
     * dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Lets the inner holder read the adapter's current context, which onCreateViewHolder refreshes
     * from the parent.
     */
    public static Context getAdapterContext(UxThemeRecyclerAdapter adapter) {
        return adapter.mContext;
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public UxSelectableView themeIcon;
        public TextView themeText;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            themeIcon = itemView.findViewById(R.id.iv_theme);
            themeText = itemView.findViewById(R.id.tv_theme);

            //根据字体缩放比例设置主题文字大小
            float normalSize = getAdapterContext(UxThemeRecyclerAdapter.this).getResources().getDimension(R.dimen.list_text_size_small);
            float fontScale = getAdapterContext(UxThemeRecyclerAdapter.this).getResources().getConfiguration().fontScale;
            // Passes the base size, the current font scale and 4 to COUIChangeTextUtil.d and
            // applies the result in pixels.
            themeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, COUIChangeTextUtil.d(normalSize, fontScale, 4));
        }
    }
}
