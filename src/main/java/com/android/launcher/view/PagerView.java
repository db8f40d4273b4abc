/*
 * Shows one page of apps as a grid and handles taps on it: a plain tap opens an installed app
 * through its launch intent, a tap on the system tools entry opens a popup grid of system apps,
 * and a long press asks the user to confirm before uninstalling. setInfos has to be called before
 * anything else, because it creates the item adapter and inflates the popup content that
 * showFolder, the click listener and setDowningList depend on. The system app list is read from
 * DataManager when the view is built.
 */
package com.android.launcher.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.launcher.R;
import com.android.launcher.adapter.PageViewAdapter;
import com.android.launcher.adapter.SystemAppAdapter;
import com.android.launcher.manager.DataManager;
import com.android.launcher.model.AppInfo;
import com.android.launcher.model.GameInfo;
import com.android.launcher.model.RecommendInfo;
import com.android.launcher.util.Constant;
import com.cyjh.util.PackageUtil;
import com.cyjh.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PagerView extends GridView {
    private PageViewAdapter mItemAdapter;
    private Context mContext;
    private List<ResolveInfo> folder_list;//系统应用

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //启动广播
    private static final String BROADCAST_ACTION = "TianTian.StartpackageName.Broadcast";
    private ViewGroup popView;
    private PopupWindow mPop;

    public PagerView(Context context) {
        super(context);
        try {
            folder_list = DataManager.getInstance().getSystem_apps();
            mContext = context;
            // With 18 apps per page, 6 columns give 3 rows in landscape and 3 columns give 6 rows
            // otherwise; Constant.isVertical forces the 3-column layout even in landscape.
            if (ScreenUtil.isOrientationLandscape(context) && !Constant.isVertical) {
                setNumColumns(6);
                setVerticalSpacing(30);
                setHorizontalSpacing(10);
            } else {
                setVerticalSpacing(30);
                setHorizontalSpacing(10);
                setNumColumns(3);
            }
            setGravity(Gravity.CENTER);
        } catch (Exception e) {

        }
    }

    public void showFolder() {
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black));
        // The popup is built once from popView, so setSystemAdapter must have inflated popView
        // before the first call; later calls reuse it.
        if (mPop == null) {
            mPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setBackgroundDrawable(dw);
            mPop.setOutsideTouchable(true);
        }
        //判断是否显示
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    public void setInfos(List<AppInfo> infos) {
        // Only the first call has any effect; later calls keep the first list, so updated pages
        // come from new PagerViews rather than reused ones.
        if (mItemAdapter == null) {
            setSystemAdapter();
            mItemAdapter = new PageViewAdapter(getContext(), infos);
            setAdapter(mItemAdapter);
            // The fully transparent selector hides the grid's default press highlight.
            setSelector(new ColorDrawable(0x00000000));
            setOnItemLongClickListener(mItemLongClickDialog);
            setOnItemClickListener(mItemOnClick);
        }
    }

    private void setSystemAdapter() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = (ViewGroup) inflater.inflate(R.layout.popup_folder, null, true);
        GridView gv = (GridView) popView.findViewById(R.id.grid_systemApp_list);
        SystemAppAdapter systemAppAdapter = new SystemAppAdapter(mContext, folder_list);
        gv.setAdapter(systemAppAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes folder_list directly, which matches the order given to
                // SystemAppAdapter.
                startApk(folder_list.get(position));
                mPop.dismiss();
            }
        });
    }

    private AdapterView.OnItemLongClickListener mItemLongClickDialog = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                final AppInfo info = mItemAdapter.getData().get(position);
                // Only entries of type 0 get the dialog, and the system tools entry plus a fixed
                // set of package names are excluded, so they cannot be uninstalled from here.
                if (info.getType() == 0 && !mContext.getString(R.string.system_tools).equals(info.getPackageName()) && !"com.kaopu.android.assistant".equals(info.getPackageName()) && !"com.android.browser".equals(info.getPackageName()) && !"com.android.vending".equals(info.getPackageName()) && !"com.kpzs.helpercenter".equals(info.getPackageName())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getString(R.string.submit_del));
                    builder.setPositiveButton(mContext.getString(R.string.submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package name is passed to PackageUtil.uninstallPackage only
                            // after the user presses the confirm button.
                            if (info.getType() == 0) {
                                PackageUtil.uninstallPackage(info.getPackageName());
                            }
                        }
                    });
                    builder.setNegativeButton(mContext.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception e) {

            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            return true;
        }
    };
    private AdapterView.OnItemClickListener mItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                AppInfo info = mItemAdapter.getData().get(position);
                if (info.getPackageName().equals(mContext.getString(R.string.system_tools))) {
                    showFolder();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The y offset subtracts the popup's height from the item's top edge on
                    // screen, so the popup opens above the tapped item.
                    mPop.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - mPop.getHeight());
                } else {
                    // Entries of other types, or packages that are no longer installed, are
                    // ignored on a tap.
                    if (info.getType() == 0 && PackageUtil.isPackageInstalled(mContext, info.getPackageName())) {
                        Intent intent = new Intent();
                        PackageManager packageManager = mContext.getPackageManager();
                        intent = packageManager.getLaunchIntentForPackage(info.getPackageName());
                        mContext.startActivity(intent);
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * 启动一个app
     */
    private void startApk(ResolveInfo info) {
        try {
            String pkg = info.activityInfo.packageName;
            String cls = info.activityInfo.name;
            Log.d("zyl", "pkg:" + pkg);
            ComponentName componet = new ComponentName(pkg, cls);
            // 启动广播
            Intent pkginfo = new Intent();
            pkginfo.setAction(BROADCAST_ACTION);
            pkginfo.putExtra("packageName", pkg);
            // The broadcast goes out before the launch and does not wait for receivers, so the app
            // is started whether or not anyone handles it.
            mContext.sendOrderedBroadcast(pkginfo, null);

            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = new Intent();
            intent = packageManager.getLaunchIntentForPackage(pkg);
            // Packages without a launcher activity return a null intent, so they are skipped.
            if (intent != null) {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a recommendation entry into a GameInfo marked with type 2, which the tap and
     * long-press handlers do not treat as a launchable or removable app; the size becomes a string
     * through concatenation.
     */
    private AppInfo advInfoToLauncherInfo(RecommendInfo.AppData appData) {
        GameInfo game = new GameInfo();
        game.setIconUrl(appData.AppPicUrl);
        game.setDownPath(appData.DownLoadUrl);
        game.setPackageName(appData.PackageName);
        game.setGameSize(appData.AppSize + "");
        game.setIndex(appData.SortIndex);
        game.setType(2);
        return game;
    }

    public void setDowningList(ArrayList<Integer> downingList) {
        // Depends on setInfos having already created mItemAdapter, which is the order addPageView
        // uses.
        mItemAdapter.setDowningList(downingList);
    }
}
