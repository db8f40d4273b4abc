/*
 * Drives the bottom action bar shown while apps are batch-selected in page preview: a
 * create-folder button and a remove/uninstall button. Clicks go to onClick, which sends folder
 * creation to BatchDragViewManager and removal through dealAppIcons, which picks an uninstall or
 * remove path by launcher mode and ends in UninstallRemoveAppPanel. setupViews re-inflates the
 * layout, and onButtonLayoutInflateFinished then binds both buttons and sets their labels, icons,
 * margins and enabled state. Later calls adjust enablement, label text and wallpaper-dependent
 * colours. getContainerHeight estimates the bar's height from label widths, using cached strings
 * that a configuration change clears.
 */
package com.android.launcher.pagepreview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.config.DebugLog2;
import com.android.common.config.ConfigLogUtils;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PackageUtils;
import com.android.launcher.Launcher;
import com.android.launcher.UninstallRemoveAppPanel;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The container is its own click listener for both button layouts, and onClick tells them apart by
 * view id.
 */
public class PagePreviewButtonContainer extends AbstractPagePreviewButtonContainer implements View.OnClickListener {
    private static final int LEFT_MARGIN = 30;
    /**
     * Upper bound on the lines that calculateMultiLineTextHeight will estimate for a label.
     */
    private static final int MAX_LINE = 2;
    private static final String TAG = "PagePreviewButtonContainer2";
    private static final float VIEW_ENABLED_ALPHA = 1.0f;
    private static final float VIEW_UNENABLED_ALPHA = 0.3f;
    private View mAutoClassifyBtn;
    /**
     * Snapshot taken in onAttachedToWindow. onConfigurationChanged diffs each new configuration
     * against it and then overwrites it, so every change is compared with the one before.
     */
    private Configuration mCurConfiguration;
    private Launcher mLauncher;
    private View mLlFolderForm;
    private View mLlRemove;
    private RemoveBtnTextHelper mRemoveBtnTextHelper;
    private TextView mTvAutoClassifyBtn;
    private TextView mTvFolder;
    private TextView mTvRemove;
    /**
     * Both label strings are filled lazily by getContainerHeight and reset to null when a
     * configuration change re-inflates the bar, so the next height estimate reads them again.
     */
    private String mCachedGenerateFolderText = null;
    private String mCachedUninstallActionText = null;
    /**
     * Mode seen at construction. checkLauncherModeChanged compares against it so the remove label
     * is only refreshed when the mode really changes.
     */
    private LauncherMode mLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();

    /**
     * Chooses which side setItemMaxWidth writes its computed margin to.
     */
    public enum MarginType {
        START,
        END
    }

    public PagePreviewButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clipping of outline, children and padding is turned off so child content may draw outside
     * this container's bounds.
     */
    public PagePreviewButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mLauncher = (Launcher) BaseActivity.fromContext(context);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        setClipToOutline(false);
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void autoClassifySelectedApps() {
        new AutoClassifyManager(this.mLauncher, this.mLauncher.getWorkspace()).autoClassifySelectedApps();
    }

    /**
     * Caps a pixel text size at the integer resource read as sp and converted with the display
     * metrics. For example, with a cap of 14sp and a scaled density of 3, the cap is 42px, so 50px
     * becomes 42px and 36px is returned unchanged.
     */
    private float clipTextSize(Resources res, float textViewSize) {
        return Math.min(textViewSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, res.getInteger(R.integer.toggle_bar_item_max_text_size), res.getDisplayMetrics()));
    }

    /**
     * Simple and standard modes go to the uninstall path. Every other mode goes to removeApps,
     * which only takes icons off the launcher.
     */
    private void dealAppIcons() {
        if (LauncherModeManager.getInstance().isInSimpleMode() || LauncherModeManager.getInstance().isStandardMode()) {
            uninstallApps();
        } else {
            removeApps();
        }
    }

    private void generateFolder() {
        BatchDragViewManager manager = this.mLauncher.getBatchDragViewManager();
        if (manager != null) {
            manager.generateFolderIcon();
        }
    }

    /**
     * Clamps half the screen width minus a margin into [min, max]. With widthPixels 1080 and a
     * margin of 40, delta is 500: if max is 300 the result is 300, and if min is 200 and max is
     * 600 the result is 500. A delta of 150 with min 200 gives 200.
     */
    private static int getItemWidth(Resources res) {
        int leftMargin = res.getDimensionPixelSize(R.dimen.toggle_bar_item_min_width_margin_h);
        int itemWidth = res.getDimensionPixelSize(R.dimen.toggle_bar_item_max_width_dp);
        int itemWidthMin = res.getDimensionPixelSize(R.dimen.toggle_bar_item_min_width_dp);
        int deltaWidth = (res.getDisplayMetrics().widthPixels / 2) - leftMargin;
        int clampedItemWidth = itemWidth;
        if (deltaWidth < itemWidthMin) {
            clampedItemWidth = itemWidthMin;
        } else if (deltaWidth <= itemWidth) {
            clampedItemWidth = deltaWidth;
        }
        return clampedItemWidth;
    }

    /**
     * Returns 0 when the launcher has no batch-drag manager.
     */
    private int getSelectedViewCount() {
        BatchDragViewManager manager = this.mLauncher.getBatchDragViewManager();
        int selectedViewCount = 0;
        if (manager != null) {
            selectedViewCount = manager.getSelectedViewCount();
        }
        ConfigLogUtils.logWithInt(selectedViewCount, "getSelectedViewCount: ", TAG);
        return selectedViewCount;
    }

    /**
     * The list comes from DeepProtectedAppsManager, and the panel is shown only when it is
     * non-empty. It is passed as the remove list, with no uninstall list and no click listener.
     */
    private void removeApps() {
        List<ISelectable<View>> selectedAppsListForRemove = DeepProtectedAppsManager.getInstance(this.mLauncher).getSelectedAppsListForRemove(this.mLauncher);
        if (!selectedAppsListForRemove.isEmpty()) {
            new UninstallRemoveAppPanel(this.mLauncher).showConfirmPanel(null, selectedAppsListForRemove, null);
        }
    }

    /**
     * Sets both the enabled flag and the alpha, so a disabled button also looks faded at 0.3.
     */
    private void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * The margin is half the screen width minus getItemWidth. For example, 1080px wide with an
     * item width of 300 gives a margin of 240. Calling setLayoutParams again makes the new margin
     * take effect.
     */
    private void setItemMaxWidth(View targetView, MarginType type) {
        Resources res = getResources();
        int leftMargin = (res.getDisplayMetrics().widthPixels / 2) - getItemWidth(res);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        if (type == MarginType.START) {
            layoutParams.setMarginStart(leftMargin);
        } else if (type == MarginType.END) {
            layoutParams.setMarginEnd(leftMargin);
        }
        targetView.setLayoutParams(layoutParams);
    }

    /**
     * Sorts each selected item whose tag is an ItemInfoWithIcon; items with other tags are
     * skipped. A shortcut container is first replaced by its application item. Uninstallable apps
     * go to the encrypted list or the plain uninstall list. Otherwise, icons that can be deleted,
     * or whose package may add icons to the launcher, go to unAddList for removal only. Anything
     * else is ignored.
     */
    private void uninstallApps() {
        final BatchDragViewManager manager = this.mLauncher.getBatchDragViewManager();
        if (manager != null) {
            List<ISelectable<View>> itemInfoList = manager.getSelectedViewList();
            UninstallRemoveAppPanel mPanel = new UninstallRemoveAppPanel(this.mLauncher);
            ArrayList<ItemInfoWithIcon> uninstallList = new ArrayList<>();
            final List<ItemInfoWithIcon> encryptedList = new ArrayList<>();
            List<ISelectable<View>> unAddList = new ArrayList<>();
            for (ISelectable<View> v : itemInfoList) {
                Object tag = v.getTag();
                if (tag instanceof ItemInfoWithIcon) {
                    ItemInfoWithIcon info = (ItemInfoWithIcon) tag;
                    if (info instanceof ShortcutContainerInfo) {
                        info = ((ShortcutContainerInfo) info).getApplicationItem();
                    }
                    if (PackageUtils.isCanUninstall(info, this.mLauncher)) {
                        if (DeepProtectedAppsManager.isPackageUserEncrypted(this.mLauncher, info.getTargetComponent().getPackageName(), info.user)) {
                            encryptedList.add(info);
                        } else {
                            uninstallList.add(info);
                        }
                    } else if (PackageUtils.isCanDeleteIcon(info)) {
                        unAddList.add(v);
                    } else if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(info.getTargetPackage())) {
                        unAddList.add(v);
                    }
                }
            }
            // When every uninstallable app is encrypted (encrypted non-empty, uninstall empty),
            // only the encrypted hint dialog is shown, even if unAddList has entries. Otherwise
            // the confirm panel opens if anything can be uninstalled or removed, and nothing
            // happens when all lists are empty. Example: 2 encrypted, 0 plain, 3 removable leads
            // to the hint dialog.
            if (encryptedList.size() <= 0 || uninstallList.size() != 0) {
                if (uninstallList.size() != 0 || unAddList.size() != 0) {
                    // Captured as final so the listener can show the security toast after
                    // confirmation. Encrypted apps are never passed to the panel.
                    final boolean enc = encryptedList.size() > 0;
                    mPanel.showConfirmPanel(uninstallList, unAddList, new UninstallRemoveAppPanel.ButtonClickListener() {

                        @Override
                        public void onPositiveButtonClick() {
                            manager.clearSelectedViews(false);
                            if (enc) {
                                Toast.makeText(PagePreviewButtonContainer.this.mLauncher, PagePreviewButtonContainer.this.mLauncher.getString(R.string.security_toast_title_new), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }

                        @Override
                        public void onDialogOutsideClick() {
                        }
                    });
                    return;
                }
                return;
            }
            this.mLauncher.showAppEncryptedHintDialog();
        }
    }

    /**
     * Only drawer mode forces the remove label, and only once the remove layout exists. The label
     * is left as it is in other modes.
     */
    private void updateRemoveBtnText() {
        if (this.mLlRemove != null && this.mLauncherMode == LauncherMode.Drawer) {
            this.mTvRemove.setText(R.string.remove_action);
        }
    }

    @Override
    public void adaptWallpaperBrightState() {
        // Picks the bright or normal text colour list from the wallpaper state. Each button that
        // exists is invalidated and recoloured, and the null checks cover calls made before
        // inflation.
        boolean isBright = WallpaperResolver.isWorkspaceEditModeBright();
        int btnDisableColor = this.mContext.getColor(isBright ? R.color.toggle_bar_apply_btn_disabled_color_bright : R.color.toggle_bar_apply_btn_disabled_color);
        int btnEnabledColor = this.mContext.getColor(isBright ? R.color.toggle_bar_apply_btn_enabled_color_bright : R.color.toggle_bar_apply_btn_enabled_color);
        ColorStateList textColor = this.mContext.getColorStateList(isBright ? R.color.togglebar_bottom_btn_text_color_bright : R.color.togglebar_bottom_btn_text_color);
        View removeLayout = this.mLlRemove;
        if (removeLayout != null) {
            removeLayout.invalidate();
            this.mTvRemove.setTextColor(textColor);
        }
        View folderFormLayout = this.mLlFolderForm;
        if (folderFormLayout != null) {
            folderFormLayout.invalidate();
            this.mTvFolder.setTextColor(textColor);
        }
        View autoClassifyBtn = this.mAutoClassifyBtn;
        if (autoClassifyBtn != null) {
            autoClassifyBtn.invalidate();
            this.mTvAutoClassifyBtn.setTextColor(textColor);
        }
        DebugLog2.logWithBoolean(" adaptWallpaperBrightState isBright1 = ", TAG, isBright);
    }

    /**
     * The first line is measured with the full top-to-bottom extent and the second with
     * ascent-to-descent. Lines are estimated as 1 + textWidth / maxWidth, capped at two. For
     * example, 450px text in 300px gives 2 lines (the sum of both heights), 250px text gives 1
     * line, and a maxWidth of 0 or less counts as one line.
     */
    public float calculateMultiLineTextHeight(String text, float textSize, int maxWidth, Typeface typeface) {
        Paint paint = new TextPaint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineHeight = fontMetrics.bottom - fontMetrics.top;
        float secondLineHeight = fontMetrics.descent - fontMetrics.ascent;
        // Line count is estimated from the measured width and capped at MAX_LINE
        int lineCount = Math.min(MAX_LINE, maxWidth > 0 ? 1 + (int) (paint.measureText(text) / maxWidth) : 1);
        return lineCount == MAX_LINE ? lineHeight + secondLineHeight : lineHeight;
    }

    public float calculateMultiLineTextHeight(String text, float textSize, int maxWidth) {
        // Style 1 is Typeface.BOLD.
        return calculateMultiLineTextHeight(text, textSize, maxWidth, Typeface.defaultFromStyle(1));
    }

    @Override
    public void checkLauncherModeChanged() {
        // Reads the current mode on every call and updates the label only when it differs from the
        // stored one.
        LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (launcherMode != this.mLauncherMode) {
            this.mLauncherMode = launcherMode;
            updateRemoveBtnText();
        }
    }

    /**
     * Estimates the bar height before layout as the taller label height, plus the title's top
     * margin, plus the icon size. It uses the activity from ACTIVITY_TRACKER and falls back to
     * this view's current height when no activity has been created.
     */
    public float getContainerHeight() {
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.w(TAG, "getContainerHeight: launcher is null");
            return getHeight();
        }
        Resources res = launcher.getResources();
        if (this.mCachedUninstallActionText == null) {
            this.mCachedUninstallActionText = launcher.getString(R.string.uninstall_action);
        }
        if (this.mCachedGenerateFolderText == null) {
            this.mCachedGenerateFolderText = launcher.getString(R.string.generate_folder);
        }
        String generateFolderText = this.mCachedGenerateFolderText;
        String uninstallActionText = this.mCachedUninstallActionText;
        // The text size comes from the title style, falls back to a default dimension, and is then
        // capped by clipTextSize. The TypedArray is recycled only after the value has been read.
        TypedArray ta = launcher.obtainStyledAttributes(R.style.ToggleBarItemTitleTextAppearance, new int[]{android.R.attr.textSize});
        float textSize = clipTextSize(res, ta.getDimensionPixelSize(0, res.getDimensionPixelSize(R.dimen.default_text_view_text_size)));
        ta.recycle();
        // This verbose-only diagnostic looks up both button layouts and dereferences the results,
        // so it expects the buttons to be inflated already.
        if (LogUtils.isLoggableVerbose()) {
            TextView remove = (TextView) findViewById(R.id.ll_form_folder).findViewById(R.id.title);
            TextView uninstall = (TextView) findViewById(R.id.ll_remove).findViewById(R.id.title);
            float textSizeTvFolder = remove.getTextSize();
            float textViewHeight = Math.max(remove.getHeight(), uninstall.getHeight());
            LogUtils.v(TAG, "getContainerHeight-1 textViewSize=" + textSizeTvFolder + ", textSize=" + textSize + ", textViewHeight=" + textViewHeight + ", generateFolderText=" + generateFolderText + ", uninstallActionText=" + uninstallActionText);
        }
        int itemWidth = getItemWidth(res);
        // Both labels are measured at the same item width so the taller one decides the height.
        // For example, a two-line folder label beats a one-line uninstall label.
        float generateFolderTextHeight = calculateMultiLineTextHeight(generateFolderText, textSize, itemWidth);
        float uninstallActionTextHeight = calculateMultiLineTextHeight(uninstallActionText, textSize, itemWidth);
        if (LogUtils.isLoggableVerbose()) {
            StringBuilder sb = new StringBuilder();
            sb.append("getContainerHeight-2 itemWidth=");
            sb.append(itemWidth);
            sb.append(", generateFolderTextHeight=");
            sb.append(generateFolderTextHeight);
            sb.append(", uninstallActionTextHeight=");
            sb.append(uninstallActionTextHeight);
            LogUtils.v(TAG, sb.toString());
        }
        float maxTwoActionsHeight = Math.max(generateFolderTextHeight, uninstallActionTextHeight);
        float marginTop = res.getDimensionPixelSize(R.dimen.togglebar_main_ui_list_item_title_margin_top);
        float drawableHeight = res.getDimensionPixelSize(R.dimen.launcher_toggle_bar_main_ui_item_width);
        float height = maxTwoActionsHeight + marginTop + drawableHeight;
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "getContainerHeight-3 marginTop=" + marginTop + ", drawableHeight=" + drawableHeight + ", returning totalHeight=" + height);
        }
        return height;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Copies the configuration so the later setTo calls in onConfigurationChanged modify this
        // snapshot and not the resources' own object.
        this.mCurConfiguration = new Configuration(getResources().getConfiguration());
    }

    @Override
    public void onButtonLayoutInflateFinished() {
        this.mLlFolderForm = findViewById(R.id.ll_form_folder);
        this.mLlRemove = findViewById(R.id.ll_remove);
        // Posted to the message queue, so it runs after this method has set the left and right
        // margins below. The start or end margin from setItemMaxWidth is applied last.
        this.mLlFolderForm.post(new Runnable() {

            @Override
            public void run() {
                PagePreviewButtonContainer.applyItemMaxWidth(PagePreviewButtonContainer.this, PagePreviewButtonContainer.getFolderFormView(PagePreviewButtonContainer.this), MarginType.START);
            }
        });
        this.mLlRemove.post(new Runnable() {

            @Override
            public void run() {
                PagePreviewButtonContainer.applyItemMaxWidth(PagePreviewButtonContainer.this, PagePreviewButtonContainer.getRemoveView(PagePreviewButtonContainer.this), MarginType.END);
            }
        });
        this.mTvFolder = (TextView) this.mLlFolderForm.findViewById(R.id.title);
        this.mTvFolder.setText(this.mLauncher.getString(R.string.generate_folder));
        this.mTvRemove = (TextView) this.mLlRemove.findViewById(R.id.title);
        this.mRemoveBtnTextHelper = new RemoveBtnTextHelper(this);
        // Shares the remaining width equally. For example, 1088px wide gives (1088 - 88) / 5 =
        // 200px for the folder's left margin and the remove button's right margin.
        int margin = (getResources().getDisplayMetrics().widthPixels - 88) / 5;
        ViewGroup.MarginLayoutParams folderFormParams = (ViewGroup.MarginLayoutParams) this.mLlFolderForm.getLayoutParams();
        folderFormParams.leftMargin = margin;
        this.mLlFolderForm.setLayoutParams(folderFormParams);
        ViewGroup.MarginLayoutParams removeParams = (ViewGroup.MarginLayoutParams) this.mLlRemove.getLayoutParams();
        removeParams.rightMargin = margin;
        this.mLlRemove.setLayoutParams(removeParams);
        this.mTvFolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.mTvFolder.setWidth(-1);
        ViewGroup.LayoutParams layoutTvRemove = this.mTvRemove.getLayoutParams();
        layoutTvRemove.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.mTvRemove.setLayoutParams(layoutTvRemove);
        // scaledDensity turns the remove label's pixel size into sp. If that is above the cap,
        // both labels are set to the cap in sp (unit 2), so the two labels stay the same size.
        float fontScale = this.mLauncher.getResources().getDisplayMetrics().scaledDensity;
        if (Utilities.pxToSpRound(this.mTvRemove.getTextSize(), fontScale) > getResources().getInteger(R.integer.toggle_bar_item_max_text_size)) {
            this.mTvRemove.setTextSize(2, getResources().getInteger(R.integer.toggle_bar_item_max_text_size));
            this.mTvFolder.setTextSize(2, getResources().getInteger(R.integer.toggle_bar_item_max_text_size));
        }
        // Uninstall is the default label. updateRemoveBtnText at the end of this method switches
        // it in drawer mode.
        this.mTvRemove.setText(this.mLauncher.getString(R.string.uninstall_action));
        ((ImageView) this.mLlFolderForm.findViewById(R.id.item_icon)).setImageDrawable(this.mLauncher.getDrawable(R.drawable.ic_togglebar_folder));
        ((ImageView) this.mLlRemove.findViewById(R.id.item_icon)).setImageDrawable(this.mLauncher.getDrawable(R.drawable.ic_togglebar_remove));
        // The folder button needs at least two selected items. View.setEnabled is used directly
        // here, so its alpha is not changed, unlike the remove button's.
        int selCount = getSelectedViewCount();
        this.mLlRemove.setOnClickListener(this);
        Launcher appLauncher = (Launcher) BaseActivity.fromContext(getContext());
        // Whether removal is allowed comes from DeepProtectedAppsManager for the current
        // selection.
        setEnabled(this.mLlRemove, DeepProtectedAppsManager.getInstance(this.mLauncher).isRemoveEnabled(this.mLauncher));
        this.mLlFolderForm.setOnClickListener(this);
        this.mLlFolderForm.setEnabled(selCount > 1);
        updateRemoveBtnText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The diff must be taken before setTo overwrites the snapshot. Otherwise it would always
        // compare a configuration with itself and find no change.
        int diffs = this.mCurConfiguration.diff(newConfig);
        this.mCurConfiguration.setTo(newConfig);
        if ((diffs & 0x1480) != 0) {
            Launcher launcher = Launcher.getLauncher(this.mContext);
            // On a matching change the bar is re-inflated, the batch-drag manager refreshes the
            // buttons, the colours are reapplied, and the cached labels are dropped so the next
            // height estimate re-reads them.
            reInflateView();
            launcher.getBatchDragViewManager().updatePagePreviewButtonView(true, null);
            adaptWallpaperBrightState();
            this.mCachedGenerateFolderText = null;
            this.mCachedUninstallActionText = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The remove layout runs dealAppIcons and then stores entrance type "0" in shared
        // preferences. Any other clicked id creates a folder. Both actions run only when
        // ClickUtils.clickable() returns true.
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.ll_remove) {
            if (ClickUtils.clickable()) {
                dealAppIcons();
                LauncherSharedPrefs.putString(this.mContext, "key_entrance_type", "0");
                return;
            }
            return;
        }
        if (ClickUtils.clickable()) {
            generateFolder();
        }
    }

    @Override
    public void onWallpaperBrightnessChanged() {
        adaptWallpaperBrightState();
    }

    @Override
    public void resetRemoveBtnText() {
        // The helper exists only after onButtonLayoutInflateFinished, so calls made earlier do
        // nothing.
        RemoveBtnTextHelper removeBtnTextHelper = this.mRemoveBtnTextHelper;
        if (removeBtnTextHelper != null) {
            removeBtnTextHelper.resetRemoveType();
        }
    }

    @Override
    public void setAutoClassifyBtnEnable(boolean enable) {
        if (this.mAutoClassifyBtn != null) {
            // Logs only when debug logging is on and the state actually changes, so repeated calls
            // with the same value stay quiet.
            if (LogUtils.isLoggableDebug() && this.mAutoClassifyBtn.isEnabled() != enable) {
                DebugLog2.logWithBoolean("setFolderFormBtnEnable -- enable = ", TAG, enable);
            }
            setEnabled(this.mAutoClassifyBtn, enable);
        }
    }

    @Override
    public void setFolderFormBtnEnable(boolean enable) {
        if (this.mLlFolderForm != null) {
            if (LogUtils.isLoggableDebug() && this.mLlFolderForm.isEnabled() != enable) {
                DebugLog2.logWithBoolean("setFolderFormBtnEnable -- enable = ", TAG, enable);
            }
            setEnabled(this.mLlFolderForm, enable);
        }
    }

    @Override
    public void setRemoveBtnState(boolean enable) {
        if (this.mLlRemove != null) {
            if (LogUtils.isLoggableDebug() && this.mLlRemove.isEnabled() != enable) {
                DebugLog2.logWithBoolean("setRemoveBtnEnable -- enable = ", TAG, enable);
            }
            setEnabled(this.mLlRemove, enable);
        }
    }

    @Override
    public void setupCancelButtonState() {
        // Hiding the bar and telling the toggle-bar manager the drag-button state is true go
        // together. setupDefaultButtonState does the reverse.
        setVisibility(View.GONE);
        this.mLauncher.getToggleBarManager().notifyDragButtonState(true);
    }

    @Override
    public void setupDefaultButtonState() {
        setVisibility(View.VISIBLE);
        this.mLauncher.getToggleBarManager().notifyDragButtonState(false);
    }

    @Override
    public void setupViews() {
        reInflateView();
    }

    @Override
    public void updateRemoveBtnText(int selectedUninstallCount, int selectedClearCount) {
        if (this.mTvRemove != null) {
            if (selectedUninstallCount > 0 && selectedClearCount > 0) {
                this.mTvRemove.setText(R.string.both_uninstall_and_remove_action);
            } else if (selectedUninstallCount > 0) {
                this.mTvRemove.setText(R.string.uninstall_action);
            } else if (selectedClearCount > 0) {
                this.mTvRemove.setText(R.string.remove_action);
            } else if (LauncherModeManager.getInstance().isStandardMode()) {
                this.mTvRemove.setText(R.string.uninstall_action);
            }
        }
    }

    @Override
    public void updateRemoveBtnText(Launcher launcher, ISelectable<View> dragItem) {
        RemoveBtnTextHelper removeBtnTextHelper = this.mRemoveBtnTextHelper;
        if (removeBtnTextHelper != null) {
            removeBtnTextHelper.updateRemoveBtnTextForSingleItem(launcher, dragItem);
        }
    }

    @Override
    public void updateRemoveBtnText(Launcher launcher) {
        RemoveBtnTextHelper removeBtnTextHelper = this.mRemoveBtnTextHelper;
        if (removeBtnTextHelper != null) {
            removeBtnTextHelper.updateRemoveBtnTextForAllSelectedItems(launcher);
        }
    }

    /**
     * These static accessors let the posted runnables in onButtonLayoutInflateFinished reach
     * instance state and setItemMaxWidth.
     */
    public static Launcher getLauncher(PagePreviewButtonContainer instance) {
        return instance.mLauncher;
    }

    public static void applyItemMaxWidth(PagePreviewButtonContainer instance, View view, MarginType type) {
        instance.setItemMaxWidth(view, type);
    }

    public static View getFolderFormView(PagePreviewButtonContainer instance) {
        return instance.mLlFolderForm;
    }

    public static View getRemoveView(PagePreviewButtonContainer instance) {
        return instance.mLlRemove;
    }
}
