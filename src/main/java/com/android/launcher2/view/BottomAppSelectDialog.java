/*
 * Lets the user choose and order the apps shown on the launcher's bottom bar. loadBottomApp reads
 * the saved class names from default SharedPreferences, or a built-in list if reading fails, and
 * splits allApps into a selected list and a not-selected list. It also fills
 * launcher.bottomAppsList and reports both lists to OnBottomAppListener. While the dialog is open,
 * tapping an item moves it between the horizontal strip and the five-column grid, and a long-press
 * drag reorders the strip. Confirm saves the order and rebuilds the bar; cancel drops unsaved
 * additions and reloads the saved state.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.launcher2.ApplicationInfo;
import com.android.launcher2.Launcher;
import com.android.launcher2.adapter.NotSelectAppsAdapter;
import com.android.launcher2.adapter.SelectAppsAdapter;
import com.android.launcher2.theme.LauncherThemeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomAppSelectDialog extends Dialog implements NotSelectAppsAdapter.OnNotSelectItemClickListener, SelectAppsAdapter.OnSelectItemClickListener {
    private static final String TAG = "BottomAppSelectDialog";
    /**
     * Current selection in bar order; the same list object backs SelectAppsAdapter and the saved
     * JSON, so it is mutated in place rather than replaced.
     */
    private ArrayList<ApplicationInfo> mSelectAppsList = new ArrayList<>();
    /**
     * Apps in allApps that are not selected; backs the grid adapter and is rebuilt by
     * getNotSelectApp.
     */
    private ArrayList<ApplicationInfo> mNotSelectAppsList = new ArrayList<>();
    /**
     * Apps added to the selection since the last confirm or dismiss, so dismissDialog can take
     * them out again.
     */
    private ArrayList<ApplicationInfo> mTempAppsList = new ArrayList<>();

    /**
     * Full app list from the last loadBottomApp call; cancel reuses it to reload.
     */
    private ArrayList<ApplicationInfo> allApps = new ArrayList<>();


    private Launcher launcher;
    private RecyclerView mSelected_RecyclerView, mNot_Selected_RecyclerView;
    private SelectAppsAdapter mSelectAppsAdapter;
    private NotSelectAppsAdapter mNotSelectAppsAdapter;
    private Button mConfirm, mCancel;
    private LauncherThemeInfo launcherThemeInfo;

    private OnBottomAppListener onBottomAppListener;

    /**
     * Callbacks to the owner: bottomAppLoad gets the two lists after each load,
     * onBottomAppDialogDismiss fires after every dismissDialog.
     */
    public interface OnBottomAppListener {
        void bottomAppLoad(List<ApplicationInfo> selectAppList, List<ApplicationInfo> notSelectAppList);

        void onBottomAppDialogDismiss();
    }


    public BottomAppSelectDialog(Launcher launcher, OnBottomAppListener onBottomAppListener) {
        super(launcher, R.style.GainDialog);
        this.launcher = launcher;
        this.onBottomAppListener = onBottomAppListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apps_dialog);
        // Outside taps and the back key cannot close the dialog, so it closes only through confirm
        // or cancel, which both run dismissDialog's rollback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        // Must follow initView, which creates the adapters and finds the buttons this step wires
        // up.
        initData();
    }

    private void initView() {
        mSelected_RecyclerView = findViewById(R.id.selected_app);
        mNot_Selected_RecyclerView = findViewById(R.id.not_selected_app);
        mConfirm = findViewById(R.id.confirm);
        mCancel = findViewById(R.id.cancel);
        mSelectAppsAdapter = new SelectAppsAdapter(getContext(), mSelectAppsList);
        mSelectAppsAdapter.setOnSelectItemClickListener(this);
        mNotSelectAppsAdapter = new NotSelectAppsAdapter(getContext(), mNotSelectAppsList);
        mNotSelectAppsAdapter.setOnNotSelectItemClickListener(this);

        // Applies a theme only if onThemeSwitch stored one before the dialog was first created.
        if (launcherThemeInfo != null) {
            findViewById(R.id.ll_dialog_custom_app).setBackground(launcherThemeInfo.customAppViewPlugin.dialogBackground);
            mConfirm.setBackground(launcherThemeInfo.customAppViewPlugin.btnConfirmBackground);
            mCancel.setBackground(launcherThemeInfo.customAppViewPlugin.btnCancelBackground);
            mSelectAppsAdapter.onThemeSwitch(launcherThemeInfo);
        }
    }

    private void initData() {
        mConfirm.setOnClickListener(mConfirm_onclick);
        mCancel.setOnClickListener(mCancel_onclick);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelected_RecyclerView.setLayoutManager(linearLayoutManager);
        mSelected_RecyclerView.setAdapter(mSelectAppsAdapter);
        // Drag reordering is attached only to the selected strip; the grid has no touch helper.
        helper.attachToRecyclerView(mSelected_RecyclerView);

        // Grid of 5 columns where every item takes one span.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mNot_Selected_RecyclerView.setLayoutManager(gridLayoutManager);
        mNot_Selected_RecyclerView.setAdapter(mNotSelectAppsAdapter);
    }

    @Override
    public void onNotSelectItemClick(int position) {
        // Records the addition in mTempAppsList so it can be undone if the dialog is cancelled.
        mTempAppsList.add(mNotSelectAppsList.get(position));
        mSelectAppsList.add(mNotSelectAppsList.get(position));
        mSelectAppsAdapter.notifyDataSetChanged();
        mSelected_RecyclerView.smoothScrollToPosition(mSelectAppsList.size());
        // Removed only after both adds, because get(position) still needs the item at that index.
        mNotSelectAppsList.remove(position);
        mNotSelectAppsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onSelectItemClickListener(int position) {
        // Moves a selected app back to the grid; removals are not recorded in mTempAppsList,
        // because cancel restores them by reloading.
        mNotSelectAppsList.add(mSelectAppsList.get(position));
        mNot_Selected_RecyclerView.smoothScrollToPosition(mNotSelectAppsList.size());
        mNotSelectAppsAdapter.notifyDataSetChanged();
        mSelectAppsList.remove(position);
        mSelectAppsAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the selection as a JSON array of objects holding only each app's class name, under
     * key "Select_App", and returns commit's result.
     */
    private boolean saveBottomApp(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEdit1 = sp.edit();
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < mSelectAppsList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("componentName",
                        mSelectAppsList.get(i).getComponentName().getClassName());
                jsonArray.put(jsonObject);
            }
            Log.d(TAG, "saveBottomApp: jsonArray:" + jsonArray.toString());
        } catch (Exception e) {
            Log.e(TAG, "saveBottomApp: " + e.getMessage());
        }

        // Runs even after an exception, so whatever entries were added before it are still saved.
        mEdit1.putString("Select_App", jsonArray.toString());
        return mEdit1.commit();
    }

    /**
     * Rebuilds mSelectAppsList and launcher.bottomAppsList from the saved class names, then
     * derives the not-selected list and notifies the listener.
     */
    public void loadBottomApp(Context mContext, ArrayList<ApplicationInfo> allApps) {
        this.allApps = allApps;
        SharedPreferences mSharedPreference1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (mSelectAppsList != null) {
            mSelectAppsList.clear();
        }
        if (launcher.bottomAppsList != null) {
            launcher.bottomAppsList.clear();
        }
        // With nothing saved the default is an empty string, which JSONArray rejects with
        // JSONException, so the first load takes the default list.
        String data = mSharedPreference1.getString("Select_App", "");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String componentName = jsonObject.optString("componentName");
                // Matches on class name only and keeps the first app in allApps that matches;
                // saved names with no installed match are skipped.
                for (int k = 0; k < allApps.size(); k++) {
                    String name = allApps.get(k).getComponentName().getClassName();
                    if (TextUtils.equals(name, componentName)) {
                        mSelectAppsList.add(allApps.get(k));
                        launcher.bottomAppsList.add(allApps.get(k));
                        break;
                    }
                }
            }
            // an empty entry at the end of the taskbar shows the add button
            ComponentName componentName = new ComponentName("", "");
            ApplicationInfo applicationInfo1 = new ApplicationInfo(componentName, launcher.getDrawable(R.drawable.btn_add_app));
            launcher.bottomAppsList.add(applicationInfo1);
        } catch (JSONException e) {
            // Fills both lists from the built-in defaults and notifies the listener itself; the
            // lines after this block then derive the grid again and notify a second time.
            loadDefaultBottomApps();
        }

        getNotSelectApp();
        Log.d(TAG, "loadBottomApp: " + mSelectAppsList.size());
        if (onBottomAppListener != null) {
            onBottomAppListener.bottomAppLoad(mSelectAppsList, mNotSelectAppsList);
        }
    }

    /**
     * Grid contents are allApps minus the current selection, in allApps order.
     */
    private void getNotSelectApp() {
        mNotSelectAppsList.clear();
        mNotSelectAppsList.addAll(allApps);
        // removeAll relies on ApplicationInfo.equals to drop the selected entries.
        mNotSelectAppsList.removeAll(mSelectAppsList);
    }


    /**
     * Same matching as loadBottomApp, applied to a fixed list of four class names; ones not in
     * allApps are skipped.
     */
    private void loadDefaultBottomApps() {
        String appInfo = "[{\"componentName\":\"com.tw.radio.RadioActivity\"},"
                + "{\"componentName\":\"com.tw.music.MusicActivity\"},"
                + "{\"componentName\":\"com.tw.bt.ATBluetoothActivity\"},"
                + "{\"componentName\":\"com.tw.video.VideoActivity\"}]";
        try {
            JSONArray jsonArray = new JSONArray(appInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String componentName = jsonObject.optString("componentName");
                for (int k = 0; k < allApps.size(); k++) {
                    String name = allApps.get(k).getComponentName().getClassName();
                    if (TextUtils.equals(name, componentName)) {
                        mSelectAppsList.add(allApps.get(k));
                        launcher.bottomAppsList.add(allApps.get(k));
                        break;
                    }
                }
            }
            // an empty entry at the end of the taskbar shows the add button
            ComponentName componentName = new ComponentName("", "");
            ApplicationInfo applicationInfo1 = new ApplicationInfo(componentName, launcher.getDrawable(R.drawable.btn_add_app));
            launcher.bottomAppsList.add(applicationInfo1);
            Log.d(TAG, "loadBottomApp: " + mSelectAppsList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNotSelectApp();
        if (onBottomAppListener != null) {
            onBottomAppListener.bottomAppLoad(mSelectAppsList, mNotSelectAppsList);
        }
    }

    /**
     * Drag-to-reorder for the selected strip: long press starts a horizontal drag and swipe is
     * disabled.
     */
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFrlg = 0;
            // The strip uses a LinearLayoutManager, so its items can be dragged left and right.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                dragFrlg = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFrlg, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Shifts the dragged item one step at a time so the others keep their order; from 0 to
            // 2 on [A,B,C] gives [B,A,C], then [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectAppsList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectAppsList, i, i - 1);
                }
            }
            // Updates the view only; the order reaches the bar and storage on confirm.
            mSelectAppsAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Highlights the item while it is dragged; clearView resets it to transparent.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundResource(R.drawable.adjust_bg);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Full refresh after the drop so every row matches the reordered list.
            mSelectAppsAdapter.notifyDataSetChanged();
        }

    });


    View.OnClickListener mConfirm_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves before mTempAppsList is cleared, so the new additions are kept rather than
            // rolled back by dismissDialog.
            saveBottomApp(getContext());
            mTempAppsList.clear();
            // rebuild the taskbar from the selection, followed by the add button
            launcher.bottomAppsList.clear();
            launcher.bottomAppsList.addAll(mSelectAppsList);
            ComponentName componentName = new ComponentName("", "");
            ApplicationInfo applicationInfo = new ApplicationInfo(componentName, launcher.getDrawable(R.drawable.btn_add_app));
            launcher.bottomAppsList.add(applicationInfo);
            // Hands the rebuilt list, which ends with the add-button entry, to the bar's adapter.
            launcher.bottomAppAdapter.updateList(launcher.bottomAppsList);
            dismissDialog();
        }
    };
    View.OnClickListener mCancel_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();
            // back to the saved selection: removed apps return to it, added apps to the grid
            loadBottomApp(getContext(), allApps);
            mSelectAppsAdapter.notifyDataSetChanged();
            mNotSelectAppsAdapter.notifyDataSetChanged();
        }
    };

    private void dismissDialog() {
        // Undoes additions that confirm has not saved; cancel then reloads the saved selection
        // into both lists.
        mSelectAppsList.removeAll(mTempAppsList);
        mTempAppsList.clear();
        dismiss();
        if (onBottomAppListener != null) {
            onBottomAppListener.onBottomAppDialogDismiss();
        }
    }

    /**
     * Stores the theme for the next initView and restyles the views now; exceptions, such as views
     * not yet created, are only logged.
     */
    public void onThemeSwitch(LauncherThemeInfo launcherThemeInfo) {
        try {
            this.launcherThemeInfo = launcherThemeInfo;
            findViewById(R.id.ll_dialog_custom_app).setBackground(launcherThemeInfo.customAppViewPlugin.dialogBackground);
            mConfirm.setBackground(launcherThemeInfo.customAppViewPlugin.btnConfirmBackground);
            mCancel.setBackground(launcherThemeInfo.customAppViewPlugin.btnCancelBackground);
            mSelectAppsAdapter.onThemeSwitch(launcherThemeInfo);
        } catch (Exception e) {
            Log.e(TAG, "onThemeSwitch: " + e.getMessage());
        }
    }

}
