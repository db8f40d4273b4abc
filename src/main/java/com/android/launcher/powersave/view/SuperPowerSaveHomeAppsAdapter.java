/*
 * Adapts a caller-owned list of power-save items to a RecyclerView with two view types: app icons
 * and an add tile. onCreateViewHolder builds the add tile's icon and label once. Binding applies
 * app data and wires click listeners. A click toggles selection in edit mode, launches the app
 * outside edit mode, or opens app selection for the tile's cell. A long click enters edit mode
 * through a callback and selects the app. The edit flag comes only from setEditMode, and selection
 * changes are reported through the other callback.
 */
package com.android.launcher.powersave.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.ConfigLogUtils;
import com.android.common.util.DisplayDensityLogger;
import com.android.launcher.powersave.SuperPowerSaveModeLauncher;
import com.android.launcher.powersave.model.SuperPowerSaveItemInfo;
import com.android.launcher3.R;
import com.android.launcher3.icons.FastBitmapDrawable;

import java.util.List;

public class SuperPowerSaveHomeAppsAdapter extends RecyclerView.Adapter<SuperPowerSaveHomeAppsAdapter.ViewHolder> {
    private static final String TAG = "SuperPowerSaveAppsGridAdapter";
    public static final int VIEW_TYPE_APP_ICON = 0;
    public static final int VIEW_TYPE_TIP_ICON = 1;
    /**
     * The caller's list is kept as given; adapter positions index it directly.
     */
    private final List<SuperPowerSaveItemInfo> mAppInfoList;
    private EnterEditModeCallback mEnterEditModeCallback = null;
    private final SuperPowerSaveModeLauncher mLauncher;
    private final LayoutInflater mLayoutInflater;
    private boolean mEditMode;
    private RemoveSelectedAppCallback mRemoveSelectedAppCallback = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface EnterEditModeCallback {
        void enterEditMode();
    }

    public interface RemoveSelectedAppCallback {
        void addSelectedApp(SuperPowerSaveItemInfo superPowerSaveItemInfo);
    }

    public SuperPowerSaveHomeAppsAdapter(SuperPowerSaveModeLauncher superPowerSaveModeLauncher,
                                         List<SuperPowerSaveItemInfo> list,
                                         RemoveSelectedAppCallback removeSelectedAppCallback,
                                         EnterEditModeCallback enterEditModeCallback) {
        this.mAppInfoList = list;
        this.mLauncher = superPowerSaveModeLauncher;
        this.mLayoutInflater = (LayoutInflater) superPowerSaveModeLauncher.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mRemoveSelectedAppCallback = removeSelectedAppCallback;
        this.mEnterEditModeCallback = enterEditModeCallback;
    }

    /**
     * Static bridges that the listener lambdas call with the bound item and view.
     */
    public static boolean onItemLongClick(View view, SuperPowerSaveItemInfo info,
                                          SuperPowerSaveBubbleTextView itemView,
                                          SuperPowerSaveHomeAppsAdapter adapter) {
        return adapter.handleItemLongClick(itemView, info, view);
    }

    public static void onItemClick(View view, SuperPowerSaveItemInfo info,
                                   SuperPowerSaveBubbleTextView itemView,
                                   SuperPowerSaveHomeAppsAdapter adapter) {
        adapter.handleItemClick(info, itemView, view);
    }

    private void initItemView(ViewHolder viewHolder, int pos) {
        ConfigLogUtils.logInt(pos, "initItemView  position = ", TAG);
        // A null holder is logged and skipped, leaving the view unbound.
        if (viewHolder == null) {
            DisplayDensityLogger.logInt(pos,
                    "initItemView holder is null, position = ",
                    TAG);
            return;
        }

        SuperPowerSaveBubbleTextView itemView = (SuperPowerSaveBubbleTextView) viewHolder.itemView;
        itemView.setForceDarkAllowed(false);
        itemView.setTextColor(itemView.getContext().getResources().getColor(
                R.color.launcher_super_power_save_apps_icon_text_color, null));
        itemView.forSetIconSize(this.mLauncher.getResources().getDimensionPixelSize(R.dimen
                .super_power_bubble_text_view_icon_size));
        SuperPowerSaveItemInfo info = this.mAppInfoList.get(pos);
        // Only app items are bound with data; the add tile keeps the icon and label set when it
        // was created.
        if (info.getViewType() == VIEW_TYPE_APP_ICON) {
            itemView.applyFromApplicationInfo(info, false);
            itemView.mOPlusBtvExtV2.applySelectedState(this.mEditMode, 0, false);
            // Selection shows the item's stored flag, so recycled views reflect the list and not
            // their previous item.
            itemView.setSelected(info.isSelected());
        }

        // Listeners capture the item bound at this position; a rebind replaces them with the new
        // item.
        itemView.setOnClickListener(view -> onItemClick(view, info, itemView, this));
        itemView.setOnLongClickListener(
                view -> onItemLongClick(view, info, itemView, this));
    }

    private void handleItemClick(SuperPowerSaveItemInfo superPowerSaveItemInfo, SuperPowerSaveBubbleTextView
            superPowerSaveBubbleTextView, View view) {
        // Selection is toggled on both the view and the item, e.g. a selected item becomes
        // unselected, and the callback is called for both directions.
        boolean isSelected = superPowerSaveItemInfo.isSelected();
        if (superPowerSaveItemInfo.getViewType() == VIEW_TYPE_APP_ICON) {
            if (this.mEditMode) {
                if (isSelected) {
                    isSelected = false;
                    superPowerSaveBubbleTextView.setSelected(false);
                } else {
                    isSelected = true;
                    superPowerSaveBubbleTextView.setSelected(true);
                }
                superPowerSaveItemInfo.setSelected(isSelected);
                this.mRemoveSelectedAppCallback.addSelectedApp(superPowerSaveItemInfo);
                return;
            }
            // Outside edit mode, an app click launches the item's intent.
            this.mLauncher.startActivitySafe(superPowerSaveItemInfo.intent, superPowerSaveItemInfo);
        } else if (superPowerSaveItemInfo.getViewType() == VIEW_TYPE_TIP_ICON) {
            // The add tile passes its cell coordinates to the app selection screen.
            this.mLauncher.startSelectAppActivity(superPowerSaveItemInfo.getCellX(),
                    superPowerSaveItemInfo.getCellY());
        }
    }

    /**
     * A long click enters edit mode and then selects an app item, since entering edit mode clears
     * every selection; returning true consumes it so no click is delivered afterwards.
     */
    private boolean handleItemLongClick(SuperPowerSaveBubbleTextView superPowerSaveBubbleTextView, SuperPowerSaveItemInfo superPowerSaveItemInfo, View view) {
        this.mEnterEditModeCallback.enterEditMode();
        if (superPowerSaveItemInfo.getViewType() == VIEW_TYPE_APP_ICON) {
            superPowerSaveBubbleTextView.setSelected(true);
            superPowerSaveItemInfo.setSelected(true);
            this.mRemoveSelectedAppCallback.addSelectedApp(superPowerSaveItemInfo);
        }
        return true;
    }

    public int getItemCount() {
        // The count follows the shared list, so the caller must notify the adapter after changing
        // it.
        return this.mAppInfoList.size();
    }

    public int getItemViewType(int pos) {
        // The item's own view type decides which branch onCreateViewHolder takes.
        return this.mAppInfoList.get(pos).getViewType();
    }

    public void setEditMode(boolean isEdit) {
        // No notify happens here; bound views show the new mode only after they are bound again.
        mEditMode = isEdit;
    }

    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        initItemView(viewHolder, pos);
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewId) {
        View view;
        // Any type other than the app type builds the add tile; both kinds inflate the same layout
        // with no parent.
        if (viewId != VIEW_TYPE_APP_ICON) {
            SuperPowerSaveBubbleTextView addTipView = (SuperPowerSaveBubbleTextView) this.mLayoutInflater.inflate(R.layout
                    .super_power_save_app_icon, null);
            Bitmap addIconBitmap = BitmapFactory.decodeResource(this.mLauncher.getResources(), R.drawable
                    .super_power_mode_add);
            addTipView.applyIcon(new FastBitmapDrawable(addIconBitmap),
                    this.mLauncher.getString(R.string.super_power_save_not_add));
            view = addTipView;
        } else {
            view = (SuperPowerSaveBubbleTextView) this.mLayoutInflater.inflate(R.layout.super_power_save_app_icon,
                    null);
        }
        return new ViewHolder(view);
    }
}
