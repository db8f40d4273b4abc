/*
 * Implements the launcher's open-folder panel on top of Folder. The panel holds a header with an
 * editable name, a paged content area, a page indicator, a recommendation footer and a settings
 * button, and it is placed near the bottom of the drag layer. Drag and batch-drag callbacks move
 * items out of and back into the folder's FolderInfo, put the folder icon back on the workspace
 * when it was removed, and replace the folder with its last item once it runs low. Opening runs
 * animateOpen and later onFolderOpenAnimationEnd. Closing goes through handleClose, which may
 * defer or refuse, and then closeComplete. Touches outside the panel, the back key and the rename
 * field all lead into these same close and rename paths, and launcher state changes are observed
 * between onAttachedToWindow and onDetachedFromWindow.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Looper;
import android.os.Trace;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FolderNameHelper;
import com.android.common.util.FolerUtils;
import com.android.common.util.FontManager;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StateSwitchUtils;
import com.android.launcher.OplusDeleteDropTarget;
import com.android.launcher.batchdrag.BatchDragView;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.batchdrag.BatchIconReloadAnimationHelper;
import com.android.launcher.batchdrag.OplusBatchDragSource;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.ReportController;
import com.android.launcher.folder.recommend.DialogDismissCallback;
import com.android.launcher.folder.recommend.FolderRecommendHelper;
import com.android.launcher.folder.recommend.FooterController;
import com.android.launcher.folder.recommend.RecommendSettingDialogHelper;
import com.android.launcher.folder.recommend.RecommendUtils;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher.folder.recommend.view.RecommendContainer;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.guide.GuidePageManager;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.pagepreview.PagePreviewRoot;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Alarm;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.anim.light.FolderAnimUtil;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.PopupBlurHelper;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.stack.utils.StackViewHelper;
import com.android.launcher3.stack.view.edit.StackEditAnimationSet;
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.OplusIconFallenAnimationManager;
import com.android.launcher3.views.BaseDragLayer;
import com.android.statistics.BadgeStatisticsRecorder;
import com.android.statistics.FolderStatisticsManager;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.screenshot.OplusLongshotUnsupported;

import asyncinflater.AsyncFolderInflater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusFolder extends Folder implements Insettable, OplusBatchDragSource, OplusLongshotUnsupported,
        StateManager.StateListener<LauncherState>, DialogDismissCallback {

    private static final String TAG = "OplusFolder";
    /**
     * Keys of boolean flags written by simpleGuidHasShownLeft and simpleGuidHasShownRight into the
     * launcher shared preferences; both are only ever set to true.
     */
    private static final String PREF_KEY_SIMPLE_FOLDER_GUID_LEFT = "sp_key_simple_folder_guid_left";
    private static final String PREF_KEY_SIMPLE_FOLDER_GUID_RIGHT = "sp_key_simple_folder_guid_right";

    /**
     * Delay in milliseconds that onFolderOpenAnimationEnd waits, through postDelayed on this view,
     * before it shows the footer recommendation and runs the work-profile guide check.
     */
    private static final long SHOW_RECOMMEND_DELAY = 16;

    /**
     * Delay in milliseconds of the alarm that reloads the folder icon drawable after animateOpen.
     */
    private static final int DELAY_1000 = 1000;
    /**
     * Alarm on the main looper that shows the move toast for a dragged recommended item 200 ms
     * after it leaves the folder. Its listener is prepared in onDragStart and consumed once by
     * onDragExit or onDragOver.
     */
    private final Alarm mOnExitToastAlarm = new Alarm(true, Looper.getMainLooper());
    /**
     * Set when the long-press gesture was handled by ToggleBarUtils. While it is true, close()
     * does nothing. Each ACTION_DOWN in onControllerInterceptTouchEvent clears it.
     */
    protected boolean mIsLongPressEventOccur = false;
    protected final Launcher mLauncher;
    /**
     * Bottom margin last given to the page indicator by centerAboutIcon or onFinishInflate. On
     * large displays it is derived from the measured bare area under the cells.
     */
    protected int mIndicatorActualMarginBottom = 0;
    /**
     * One-shot toast listener, created in onDragStart only for recommended items. It is set back
     * to null as soon as it is handed to mOnExitToastAlarm, so one drag shows the toast at most
     * once.
     */
    private OnAlarmListener mOnExitToastListener = null;
    /**
     * Drag objects whose drop failed in onDropOneItemCompleted. onBatchDragCompleted(false) adds
     * them back to the folder and then empties the list.
     */
    private ArrayList<DropTarget.DragObject> mDragItemPendingAddBack = new ArrayList<>();
    private ConstraintLayout mFolderHeader;
    /**
     * Header height from the last onMeasure. getTargetRank subtracts it from the drag y so that
     * ranks are found relative to the content area.
     */
    private int mFolderHeaderHeight;
    private OplusPageIndicator mIndicator;
    /**
     * Created lazily, the first time checkFolderIconExist plays the appear animation;
     * onDetachedFromWindow destroys it.
     */
    private BatchIconReloadAnimationHelper mIconReloadAnimationHelper;
    private COUISwitch mCOUISwitch;
    private LinearLayout mSwitchLinearLayout;
    private static final int SPAN_X_ONE = 1;
    private static final int SPAN_Y_ONE = 1;
    /**
     * True once a drag has been inside the valid drag area. onDragOver arms the exit alarm only
     * while this is set, and handleClose and resetMoveInValidAera clear it.
     */
    private boolean mMoveInValidAera = false;
    /**
     * Run once by closeComplete and then cleared, but only when the close animation actually
     * ended.
     */
    private Runnable mCloseCompleteRunnable;
    /**
     * Set once an ACTION_MOVE strays past the touch slop from mActionDownPoint, so the following
     * ACTION_UP is not taken as a tap that closes the folder.
     */
    private boolean mIsTouchMoveEvent = false;
    /**
     * Allows the gesture detector's long press. Each ACTION_DOWN recomputes it: true only outside
     * the name and content, and only while not renaming.
     */
    private boolean mLongPressEnable = false;
    private PointF mActionDownPoint = new PointF();
    public ImageView mFolderRecommendSetting;
    /**
     * Vertical limit, from the folder's top, within which onDragOver treats a drag as inside the
     * folder. onMeasure sets it to the measured folder height minus the indicator's bottom margin.
     */
    private int mValidDragHeight;
    private boolean mIsGuidShown = false;
    private FooterController mFooterController;
    private RecommendSettingDialogHelper mRecommendSettingDialogHelper;

    /**
     * Delay in milliseconds for retrying handleClose in OVERVIEW and for the exit alarm that
     * handleClose arms instead of closing at once.
     */
    private static final int DELAYED_CLOSE_FOLDER_TIME = 50;

    /**
     * Value passed to playTogether for the folder icon appear animation when the compact
     * arrangement is off.
     */
    private static final int DELAYED_SHOW_FOLDER_ICON_DEFAULT = 150;

    /**
     * Value passed to playTogether for the same appear animation when the compact arrangement is
     * on.
     */
    private static final int DELAYED_SHOW_FOLDER_ICON_COMPACT_ARRANGEMENT = 250;

    public ImageView mContentBackground;

    public ImageView mContentAnimationBackground;

    public FrameLayout mFolderContentRoot;

    private ImageView mFolderNameClear;

    /**
     * Launcher shared preferences, used only to store the two guide flags.
     */
    private SharedPreferences mSharePf;

    /**
     * Receives every event seen by onControllerInterceptTouchEvent, so that onLongPress can fire
     * on the empty space of the panel.
     */
    private GestureDetector mGestureDetector;

    private View.OnClickListener mRecommendSettingOnClickListener;

    /**
     * Sorts drag objects or bubble text views by the rank in their ItemInfo, lowest first. The
     * type of the first argument decides how both arguments are read, so a list must hold only one
     * kind; any other type compares as equal.
     */
    public static class FolderItemComparator implements Comparator<Object> {
        @Override
        public int compare(Object a, Object b) {
            int aRank = 0;
            int bRank = 0;
            if (a instanceof DropTarget.DragObject) {
                final ItemInfo ai = ((DragObject) a).dragInfo;
                final ItemInfo bi = ((DragObject) b).dragInfo;
                aRank = ai.rank;
                bRank = bi.rank;
            } else if (a instanceof BubbleTextView) {
                final ItemInfo ai = (ItemInfo) ((BubbleTextView) a).getTag();
                final ItemInfo bi = (ItemInfo) ((BubbleTextView) b).getTag();
                aRank = ai.rank;
                bRank = bi.rank;
            } else {
                return 0;
            }
            // Example: ranks 5 and 2 give 3, so the item with rank 2 sorts first.
            return aRank - bRank;
        }
    }

    /**
     * @param context The context the view is running in
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public OplusFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resolved once from the context. Many methods later cast it to the subclass launcher
        // without checking the type again.
        mLauncher = Launcher.getLauncher(context);
        // The red debug background is drawn only when the log controller asks for backgrounds to
        // be drawn.
        if (ProviderLogController.getDrawBackground()) {
            setBackgroundResource(R.drawable.debug_draw_background_red);
        }
        // The detector uses the main executor's handler for its timing messages, so onLongPress
        // runs on the UI thread.
        mGestureDetector = new GestureDetector(context, mGestureListener, Executors.MAIN_EXECUTOR.getHandler());
        mSharePf = LauncherSharedPrefs.getLauncherPrefs(mContext.getApplicationContext());
        // disable the default focus highlight
        setDefaultFocusHighlightEnabled(false);
    }

    /**
     * Handles a long press on the panel outside the name and the content, as gated by
     * mLongPressEnable. The press is ignored while the icon-fallen state or the floating icon
     * animation is still running, and in split screen or while the launcher is paused. Otherwise
     * the folder is handed to the toggle bar.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent event) {
            if (OplusIconFallenAnimationManager.getInstance(mLauncher).isHandingIconFallenState()) {
                return;
            }

            if (mLauncher instanceof com.android.launcher.Launcher) {
                if (!((com.android.launcher.Launcher) mLauncher).getFloatingIconContainer().isFinished()) {
                    LogUtils.d(TAG, "onLongPress, floating animate is not finish, not responding long press");
                    return;
                }
            }

            if (mLongPressEnable && mLauncher instanceof com.android.launcher.Launcher
                    && !mLauncher.isInSplitScreenMode() && !mLauncher.isPaused()) {
                // The result is kept so that close() skips closing for the long press that was
                // just consumed.
                mIsLongPressEventOccur = ToggleBarUtils.handleToToggleBarForFolder(getLauncher(), OplusFolder.this);
            }
        }
    };

    /**
     * Keeps the folder name no wider than folder_name_width pixels by deleting text after each
     * edit, with the cursor and selection as the guide.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {

        private int mEditStart;

        private int mEditEnd;

        private int mCh;

        private int mDelNums = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches itself while it edits s; otherwise each delete would call
            // afterTextChanged again. It is re-added at the end.
            mFolderName.removeTextChangedListener(mTextWatcher);

            int w = getContext().getResources().getDimensionPixelSize(R.dimen.folder_name_width);

            // The first crop removes in one step whatever overflows before the selection end. If
            // the text is still too wide, each pass removes the character before the cursor, or
            // two for a surrogate half, until the text fits or the cursor reaches the start.
            while (cropEditableAndReturnWidth(s, w) > w) {
                mEditStart = mFolderName.getSelectionStart();
                mEditEnd = mFolderName.getSelectionEnd();
                int measureWidth = (int) mFolderName.getPaint().measureText(s.toString());

                if (measureWidth <= w) {
                    break;
                }
                // The loop stops when nothing is left before the cursor or the selection is
                // reversed, so it can't spin forever or delete out of range.
                if (mEditStart <= 0 || mEditEnd < mEditStart) {
                    LogUtils.i(TAG, "afterTextChanged  editStart = " + mEditStart
                            + ", editEnd = " + mEditEnd + ", s = " + s);
                    break;
                }

                mCh = s.toString().charAt(mEditStart - 1);
                // a surrogate pair is deleted as a whole
                if (mCh >= 0xD800 && mCh <= 0xDFFF) {
                    mDelNums = 2;
                } else {
                    mDelNums = 1;
                }
                // Deletes from one or two characters before the cursor up to the selection end,
                // which also removes any selected text. Example: for "abcd" with the cursor at 4
                // and no selection, index 3 is deleted and "abc" remains.
                s.delete(mEditStart - mDelNums, mEditEnd);
            }
            mFolderName.addTextChangedListener(mTextWatcher);
        }

        // Measures s with the name field's paint. When the text is wider than maxWidth, the span
        // from the first index that overflows up to the selection end is deleted, because that
        // part is taken to be what was just typed. Returns the width after any crop, or the
        // original width when nothing was deleted.
        private int cropEditableAndReturnWidth(Editable s, int maxWidth) {
            int measureWidth;

            measureWidth = (int) mFolderName.getPaint().measureText(s.toString());
            if (measureWidth > maxWidth) {
                // breakText counts how many characters from the start fit in maxWidth, so
                // mEditStart becomes the first index that no longer fits.
                mEditStart = mFolderName.getPaint().breakText(s.toString(), true, maxWidth, null);
                mEditEnd = mFolderName.getSelectionEnd();
                if (mEditStart >= 0 && mEditEnd > mEditStart) {
                    s.delete(mEditStart, mEditEnd);
                    measureWidth = (int) mFolderName.getPaint().measureText(s.toString());
                    LogUtils.d(TAG, "cropEditableString  editStart = " + mEditStart
                            + ", editEnd = " + mEditEnd + ", s = " + s + " , measureWidth = " + measureWidth);
                }
            }

            return measureWidth;
        }
    };

    /**
     * Inflates the folder asynchronously while the workspace is loading, otherwise synchronously.
     */
    public static void fromXml(Launcher launcher, InflateCallback callback, boolean syncInflate) {
        // Inflates off the main thread only while the workspace is loading and syncInflate is
        // false. In every other case, and after any exception, it falls back to the synchronous
        // overload.
        if (launcher == null) {
            LogUtils.d(TAG, "fromXml, launcher == null, return null");
            return;
        }
        try {
            if (launcher.isWorkspaceLoading() && !syncInflate) {
                // The launcher mode is captured at the start so that a result arriving after a
                // mode change is dropped and never delivered.
                LauncherMode startMode = LauncherModeManager.getInstance().getCurLauncherMode();
                new AsyncFolderInflater(launcher).inflate(R.layout.oplus_user_folder_icon_normalized,
                        (view, resId, parent) -> {
                            LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
                            if (startMode != curLauncherMode) {
                                LogUtils.i(TAG, "folder async inflate finish in " + curLauncherMode
                                        + ", but start in " + startMode);
                                return;
                            }
                            // If the inflated root is not a Folder, the folder is inflated again
                            // synchronously and that result goes to the callback.
                            if (view instanceof Folder) {
                                callback.afterInflateFolder(launcher, (Folder) view);
                            } else {
                                LogUtils.i(TAG, "folder xml file async inflate error this:" + callback);
                                fromXml(launcher, callback);
                            }
                        });
            } else {
                fromXml(launcher, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fromXml(launcher, callback);
        }
    }

    /** Inflates a folder at once; null when there is no launcher or the inflation fails. */
    public static Folder fromXml(Launcher launcher) {
        if (launcher == null) {
            return null;
        }
        try {
            return (Folder) launcher.getLayoutInflater().inflate(R.layout.oplus_user_folder_icon_normalized, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inflates synchronously and hands the folder to callback. If the inflation throws, the
     * callback is never called.
     */
    public static void fromXml(Launcher launcher, InflateCallback callback) {
        if (launcher == null) {
            LogUtils.d(TAG, "fromXml, launcher == null, return null");
            return;
        }
        try {
            callback.afterInflateFolder(launcher,
                    (Folder) launcher.getLayoutInflater().inflate(R.layout.oplus_user_folder_icon_normalized, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the folder without animation.
     */
    public void close() {
        // Ends the drag-out state without an animation by flushing reorder animations and
        // completing the drag exit. Nothing happens right after a handled long press or for the
        // protected-apps folder.
        LogUtils.d(TAG, "closeFolder");
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "closeFolder");
        if (!mIsLongPressEventOccur && !DeepProtectedAppsManager.getInstance(mContext).isProtectAppsFolder(this)) {
            if (LogUtilsConfig.DEBUG_FOLDER) {
                LogUtils.d(TAG, "close folder on touch the out side of folder");
            }
            // Cancelling a pending exit alarm keeps a second drag exit from firing after this one.
            if (mOnExitAlarm.alarmPending()) {
                mOnExitAlarm.cancelAlarm();
            }
            updateAllReorderWithoutAnimator();
            completeDragExit();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Ends renaming. A changed, non-empty name is saved to the FolderInfo, the folder icon and the
     * database, and an emptied field gets the old display name back. The footer padding and the
     * settings button are then restored for the current launcher state.
     */
    private void finishRenameOnBack() {
        mFolderNameClear.setVisibility(View.INVISIBLE);
        mFolderName.setCursorVisible(false);
        mFolderHeader.setBackground(null);
        setIsOpenForRename(false);

        float alphaValue = mFolderHeader.getAlpha();
        // Header alpha is restored to full unless getState() is 1.
        if (alphaValue != 1.0f && getState() != 1) {
            mFolderHeader.setAlpha(1.0f);
        }

        if (isEditingName()) {
            String folderName = FolderNameHelper.getDisplayName(mContext, mInfo.title);

            CharSequence newCs = mFolderName.getText();

            // An empty field is never saved; the previous display name is written back into it.
            if (TextUtils.isEmpty(newCs)) {
                mFolderName.setText(folderName);
            } else {
                if (!TextUtils.equals(folderName, newCs)) {
                    String newTitle = newCs.toString();
                    mInfo.title = newTitle;
                    mFolderIcon.onTitleChanged(newTitle);
                    getLauncher().getModelWriter().updateItemInDatabase(mInfo);
                    mFolderName.setText(newTitle);
                    AccessibilityManagerCompat.sendCustomAccessibilityEvent(this, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                            getContext().getString(R.string.folder_renamed, newTitle));
                }
            }
            // The rename statistic is recorded whenever the field differs from the old display
            // name, including when the field was emptied and nothing was saved.
            if (!TextUtils.equals(folderName, newCs)) {
                FolderStatisticsManager.getInstance().statsRenameFolder(newCs.toString());
            }
        }

        mFolderName.clearFocus();

        // force to hint the cursor on the first character
        Selection.setSelection(mFolderName.getText(), 0, 0);
        // Cleared after the focus is dropped, so isEditingName() stays true throughout the save
        // above.
        mIsEditingName = false;

        // The footer padding and the settings button come back only outside TOGGLE_BAR and
        // OVERVIEW (and, for the button, outside PAGE_PREVIEW); startEditingFolderName hid the
        // button.
        if (supportFooterRecommend()
                && !mLauncher.isInState(LauncherState.TOGGLE_BAR)
                && !mLauncher.isInState(LauncherState.OVERVIEW)) {
            if (mFooterController != null) {
                mFooterController.updatePadding(getLauncher(), mContent.mGridCountY >= 4);
            }
        }

        LogUtils.d(TAG, "onBackKey: launcherState = " + mLauncher.getStateManager().getState());
        if (isSupportRecommendSetting() && !mLauncher.isInState(LauncherState.TOGGLE_BAR)
                && !mLauncher.isInState(LauncherState.OVERVIEW) && !mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            if (mFolderRecommendSetting != null) {
                mFolderRecommendSetting.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always returns true, so the back key is consumed here while the rename finish runs later.
     */
    @Override
    public boolean onBackKey() {
        // Finish renaming on the next frame.
        post(this::finishRenameOnBack);
        return true;
    }

    /**
     * Switches the name field into edit mode on a posted runnable: the width watcher is installed,
     * all text is selected, and the edit background is picked by wallpaper brightness.
     */
    @Override
    public void startEditingFolderName() {
        post(() -> {
            LogUtils.d("Folder", TAG, "startEditingFolderName() exec");
            // Because & binds tighter than |, the mask clears only the auto-correct flag, and
            // no-suggestions and capitalised words are then added.
            mFolderName.setInputType(mFolderName.getInputType()
                    & ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            mFolderName.addTextChangedListener(mTextWatcher);
            mFolderNameClear.setVisibility(View.VISIBLE);
            mFolderName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            mFolderName.setHint("");
            mFolderName.setCursorVisible(true);
            mFolderName.selectAll();
            // Force dark is turned off so the chosen bright or dark edit background is drawn
            // exactly as given.
            mFolderHeader.setForceDarkAllowed(false);
            Drawable backGround = WallpaperResolver.isWorkspaceWpBright()
                    ? LauncherApplication.getAppContext().getDrawable(R.drawable.folder_rename_edittext_background_bright)
                    : LauncherApplication.getAppContext().getDrawable(R.drawable.folder_rename_edittext_background);
            mFolderHeader.setBackground(backGround);
            // From here isEditingName() is true, which blocks long press and makes taps outside
            // the name end the rename in onControllerInterceptTouchEvent.
            mIsEditingName = true;
            if (isSupportRecommendSetting()) {
                if (mFolderRecommendSetting != null) {
                    mFolderRecommendSetting.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * After the base starts the external drag, the footer recommendation is opened, the settings
     * button is hidden when no recommendation is supported, and in TOGGLE_BAR or PAGE_PREVIEW the
     * folder state change is applied while a drag is really running.
     */
    @Override
    public void beginExternalDrag() {
        super.beginExternalDrag();

        // open the folder footer recommend
        if (mFooterController != null) {
            mFooterController.folderOpenOrClose(true, false, isSupportFooterRecommend());
        }

        if (!isSupportRecommendSetting()) {
            if (mFolderRecommendSetting != null) {
                mFolderRecommendSetting.setVisibility(View.GONE);
            }
        }
        GuidePageManager.setSlideSlipSettings(getContext(), true);
        if (getLauncher().isInState(LauncherState.TOGGLE_BAR)
                || getLauncher().isInState(LauncherState.PAGE_PREVIEW)) {
            if (mDragController.isDragging()) {
                StateSwitchUtils.applyStateChangeForFolder(false, 0, false, mContent);
            }
        }
    }

    /**
     * Marks the drag as inside the valid area and updates the toggle bar count. A recommended item
     * also gets a one-shot toast listener for the moment it leaves the folder.
     */
    @Override
    public void onDragStart(DragObject dragObj, DragOptions options) {
        super.onDragStart(dragObj, options);
        mMoveInValidAera = true;
        applyDragState(true);

        ItemInfo info = dragObj.dragInfo;
        if (info instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo item = (WorkspaceItemInfo) info;
            if (FolderRecommendUtils.isRecommendItemInfo(item)) {
                mOnExitToastListener = new OnAlarmListener() {
                    @Override
                    public void onAlarm(Alarm alarm) {
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.recommend_app_move_toast),
                                Toast.LENGTH_LONG).show();
                    }
                };
            }
        }
    }

    /**
     * Acts only while the folder is open and the launcher is in TOGGLE_BAR or PAGE_PREVIEW. While
     * a drag is inside the folder, the toolbar's secondary title shows 1 and the folder count is
     * hidden; on exit the title shows the batch selection count and the folder count returns.
     */
    private void applyDragState(boolean isEnter) {
        if (!mIsOpen) {
            return;
        }
        if (getLauncher().isInState(LauncherState.TOGGLE_BAR)
                || getLauncher().isInState(LauncherState.PAGE_PREVIEW)) {
            int count = ((com.android.launcher.Launcher) getLauncher()).getBatchDragViewManager()
                    .getSelectedViewCount();
            ((com.android.launcher.Launcher) getLauncher()).getToggleBarManager().getToggleToolbar()
                    .setSecondaryTitle(isEnter ? 1 : count, false);
            // exit folder showing number
            ((com.android.launcher.Launcher) getLauncher()).getBatchDragViewManager().isShowFolderNumber(!isEnter);
        }
    }

    /**
     * Updates the toggle bar for a drag that has ended, then clears the outline that onDragOver
     * drew with visualizeDropLocation.
     */
    @Override
    public void onDragEnd() {
        super.onDragEnd();
        applyDragState(false);

        if (mContent != null && mContent.getCurrentCellLayout() != null) {
            mContent.getCurrentCellLayout().clearDragOutlines();
        }

    }

    /**
     * Finishes a batch drag started from this folder. On success, an empty folder in the compact
     * arrangement first has the gap in its workspace cell layout filled. The folder is then
     * replaced by its final item when itemStartBatchDrag flagged it, or else its item positions
     * are saved. On failure the pending items are put back.
     */
    public void onBatchDragCompleted(boolean success) {
        LogUtils.d("Folder", TAG, "onBatchDragCompleted -- success = " + success
                + ", mDeleteFolderOnDropCompleted = " + mDeleteFolderOnDropCompleted);

        if (success) {
            if (mInfo.contents.size() == 0 && LayoutUtilsManager.isCompactArrangement()) {
                OplusCellLayout cellLayout = (OplusCellLayout) getLauncher().getWorkspace().getScreenWithId(mInfo.screenId);
                if (cellLayout != null) {
                    int screenId = getLauncher().getWorkspace().getScreenIdForPageIndex(getLauncher().getWorkspace().getCurrentPage());
                    // The fill is animated only when the cell layout is the page currently shown,
                    // which is found by comparing its screen id with the current page's id.
                    cellLayout.fillUpEmptyCell(cellLayout.findFirstEmptyCell(false), null,
                            cellLayout.getScreenId() == screenId, false);
                }
                if (mDeleteFolderOnDropCompleted) {
                    replaceFolderWithFinalItem();
                }
            } else {
                if (mDeleteFolderOnDropCompleted) {
                    replaceFolderWithFinalItem();
                } else {
                    updateItemLocationsInDatabaseBatch(false);
                }
            }
        } else {
            // the drop failed, put the pending items back into the folder
            itemsAddedBackViaIcon(mDragItemPendingAddBack);
            // Clearing the flag keeps a later completion from deleting the restored folder, and
            // emptying the list keeps the items from being restored twice.
            mDeleteFolderOnDropCompleted = false;
            mDragItemPendingAddBack.clear();
        }
    }

    /**
     * Clears the flag set by itemStartBatchDrag, so onBatchDragCompleted keeps the folder instead
     * of replacing it.
     */
    public void notifyBatchDrop() {
        mDeleteFolderOnDropCompleted = false;
    }

    /**
     * Adds the items of a failed batch drop back to the folder.
     *
     * @param pendingItems the drag objects to add back
     */
    public void itemsAddedBackViaIcon(ArrayList<DropTarget.DragObject> pendingItems) {
        // Items are appended after the views already in the folder, the whole list is laid out
        // again, and each item is then passed through the folder icon's drop handling at its own
        // rank.
        LogUtils.d("Folder", TAG, "itemsAddedBackViaIcon -- mInfo = " + mInfo.id + ", pendingItems.size = " + pendingItems.size());

        // Sorting by rank first means the appended views keep their earlier relative order.
        // Example: pending ranks 4 and 1 are appended as rank 1 and then rank 4.
        Collections.sort(pendingItems, new FolderItemComparator());
        ArrayList<View> tempItemsInReadingOrder = getIconsInReadingOrder();

        for (DragObject d : pendingItems) {
            final WorkspaceItemInfo itemInfo = (WorkspaceItemInfo) d.dragInfo;
            BatchDragView dragView = (BatchDragView) d.dragView;
            // The original icon view is reused when the batch drag view still holds it; otherwise
            // a new view is created from the item.
            View view = (dragView != null) ? dragView.getOriginalView() :
                    mContent.createNewView(itemInfo);
            tempItemsInReadingOrder.add(view);
        }
        mContent.arrangeChildren(tempItemsInReadingOrder);
        mFolderIcon.getPreviewItemManager().updatePreviewItems(false);
        for (DragObject d : pendingItems) {
            // Each item is handed to the folder icon at its stored rank with scale 1, inside its
            // own SuppressInfoChanges block that is closed before the next item.
            try (SuppressInfoChanges s = new SuppressInfoChanges()) {
                final WorkspaceItemInfo itemInfo = (WorkspaceItemInfo) d.dragInfo;
                mFolderIcon.onDropImpl(null, itemInfo, null, d, null, 1f, itemInfo.rank, false, null);
            }
        }
    }

    /**
     * Called once for each item of a batch drop. A failed item first makes sure the folder icon is
     * back on the workspace, with its cell found again and no appear animation. The item is then
     * queued for onBatchDragCompleted(false).
     */
    @Override
    public void onDropOneItemCompleted(View target, DragObject d, BatchDragView dragView, boolean success, boolean droppedOnOtherCell) {
        LogUtils.d("Folder", TAG, "onDropOneItemCompleted -- success = " + success + ", d.dragInfo = " + d.dragInfo);

        if (!success) {
            checkFolderIconExist(true, false);
            mDragItemPendingAddBack.add(d);
            mItemsInvalidated = true;
        }
    }

    /**
     * Swaps the clear icon and the rename background to suit the wallpaper brightness. The header
     * background is replaced only when one is already set, which happens only while renaming, so
     * an idle header stays without a background.
     */
    @Override
    public void onWallpaperBrightnessChanged() {
        mFolderNameClear.setImageResource(WallpaperResolver.isWorkspaceWpBright() ? R.drawable.folder_name_clear_bright : R.drawable.folder_name_clear);
        Drawable backGround = WallpaperResolver.isWorkspaceWpBright() ?
                LauncherApplication.getAppContext().getDrawable(R.drawable.folder_rename_edittext_background_bright) :
                LauncherApplication.getAppContext().getDrawable(R.drawable.folder_rename_edittext_background);
        if (mFolderHeader.getBackground() != null && mFolderHeader.getBackground() != backGround) {
            mFolderHeader.setBackground(backGround);
        }
    }

    /**
     * Puts the folder icon back on its workspace screen when the icon has no parent. It throws
     * when no cell layout exists for the folder's screen id. After the icon is added, both this
     * folder and the icon are registered as listeners of the info again.
     */
    private void checkFolderIconExist(boolean reFindCellXY, boolean showFolderAnim) {

        if (mFolderIcon.getParent() == null) {
            LogUtils.d("Folder", TAG, "checkFolderIconExist -- need re-add the folder icon");

            OplusWorkspace workspace = getLauncher().getWorkspace();
            CellLayout layout = workspace.getScreenWithId(mInfo.screenId);
            if (layout == null) {
                throw new RuntimeException("can not find parent layout for folder icon: " + mFolderIcon
                        + ", screenId = " + mInfo.screenId);
            }

            if (reFindCellXY) {
                // In the compact arrangement the layout's temporary reorder state is reverted
                // first, so the occupancy check sees the real positions.
                if (LayoutUtilsManager.isCompactArrangement() && layout instanceof OplusCellLayout) {
                    ((OplusCellLayout) layout).revertTempStateCompletely();
                }

                // When the old cell is taken, the icon moves to the cell found by findCellForSpan
                // for its span. The new position is written to the info, the icon's tag, its
                // layout params and the database.
                if (layout.isOccupied(mInfo.getCellX(), mInfo.getCellY())) {
                    int[] pos = new int[2];
                    layout.findCellForSpan(pos, mInfo.getSpanX(), mInfo.getSpanY());
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Folder", TAG, "checkFolderIconExist cell:[" + mInfo.getCellX() + "," + mInfo.getCellY() + "] --> " + Arrays.toString(pos));
                    }
                    mInfo.setCellXY(pos[0], pos[1]);
                    mFolderIcon.setTag(mInfo);
                    final CellLayoutLayoutParams lp = (CellLayoutLayoutParams) mFolderIcon.getLayoutParams();
                    lp.setCellXY(mInfo.getCellX(), mInfo.getCellY());

                    getLauncher().getModelWriter().updateItemInDatabase(mInfo);
                }
            }

            workspace.addInScreen(mFolderIcon, mInfo);

            CellLayout parent = workspace.getParentCellLayoutForView(mFolderIcon);
            // Measuring and laying out the icon at once gives it a real size before the appear
            // animation scales it.
            if (parent != null) {
                parent.getShortcutsAndWidgets().measureChild(mFolderIcon);
                parent.getShortcutsAndWidgets().layoutChild(mFolderIcon);
            }

            // The icon starts invisible and grows from scale 0.5 and alpha 0 to full size and
            // opacity.
            if (showFolderAnim) {
                mFolderIcon.setAlpha(0f);

                StackEditAnimationSet folderIconAppearSet = new StackEditAnimationSet();
                ArrayList<StackEditAnimationWrapper> animationSet = new ArrayList<>();

                if (mIconReloadAnimationHelper == null) {
                    mIconReloadAnimationHelper = new BatchIconReloadAnimationHelper();
                }

                StackEditAnimationWrapper folderIconAppearScaleWrapper = mIconReloadAnimationHelper.getScaleAnimationWrapper(mFolderIcon, 0.5f, 1f);
                StackEditAnimationWrapper folderIconAppearAlphaWrapper = mIconReloadAnimationHelper.getAlphaAnimationWrapper(mFolderIcon, 0f, 1f);

                animationSet.add(folderIconAppearScaleWrapper);
                animationSet.add(folderIconAppearAlphaWrapper);
                if (LayoutUtilsManager.isCompactArrangement()) {
                    folderIconAppearSet.playTogether(DELAYED_SHOW_FOLDER_ICON_COMPACT_ARRANGEMENT, animationSet);
                } else {
                    folderIconAppearSet.playTogether(DELAYED_SHOW_FOLDER_ICON_DEFAULT, animationSet);
                }
                mIconReloadAnimationHelper.playSet(folderIconAppearSet, null);
            }

            // This folder is registered again as a listener of the info, next to the icon below.
            mInfo.addListener(this);
            // when the folder icon was removed, it will not receiver the onAdd/onRemoved/itemsChanged
            // so, when it re-add to the workspace and call the addInScreen, refresh the icon content
            mInfo.addListener(mFolderIcon);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        // Only a drag that leaves before completing counts. A recommended item then schedules the
        // one-time toast 200 ms later, and the base exit handling runs in every case.
        if (!d.dragComplete) {
            ItemInfo info = d.dragInfo;
            if (info instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo item = (WorkspaceItemInfo) info;
                if (FolderRecommendUtils.isRecommendItemInfo(item)) {
                    if (mOnExitToastListener != null) {
                        mOnExitToastAlarm.setOnAlarmListener(mOnExitToastListener);
                        mOnExitToastAlarm.setAlarm(200L);
                        mOnExitToastListener = null;
                    }
                }
            }
        }
        super.onDragExit(d);
    }

    @Override
    public void onDragOver(DragObject d) {
        // While the open animation runs, drag-over is ignored entirely.
        if (sOPlusFolderExtV2.isAnimating()) {     // folder animate opening
            return;
        }

        // Draws the drop outline at the target rank when the empty cell is on the current page.
        // Example: with 9 items per page and 3 columns, target rank 13 gives position 4, drawn at
        // x 1, y 1.
        if (mContent != null && mContent.rankOnCurrentPage(mEmptyCellRank)) {
            int position = mTargetRank % getContent().mOrganizer.getMaxItemsPerPage();

            int x = position % mContent.mGridCountX;
            int y = position / mContent.mGridCountX;

            if (mContent.getCurrentCellLayout() != null) {
                mContent.getCurrentCellLayout().visualizeDropLocation(x, y, 1, 1, d);
            }
        }

        // Within the valid height the drag counts as inside, and the base handles reordering.
        // Above the top or below the limit (the indicator's margin), the folder may start its
        // exit.
        if (d.y >= 0 && d.y <= mValidDragHeight) {
            mMoveInValidAera = true;
            super.onDragOver(d);
            return;
        }

        // The exit is armed only for a drag that had been inside, that has not completed, and
        // while no exit alarm is pending. A recommended item never arms the exit alarm; it only
        // gets the toast, once.
        if (!d.dragComplete && mMoveInValidAera && !mOnExitAlarm.alarmPending()) {
            ItemInfo info = d.dragInfo;
            if (info instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo item = (WorkspaceItemInfo) info;
                if (FolderRecommendUtils.isRecommendItemInfo(item)) {
                    if (mOnExitToastListener != null) {
                        mOnExitToastAlarm.setOnAlarmListener(mOnExitToastListener);
                        mOnExitToastAlarm.setAlarm(200L);
                        mOnExitToastListener = null;
                    }
                    return;
                }
            }

            // While the folder pages are scrolling the exit is not armed, so the page change can
            // finish first.
            if (mContent != null && mContent.isPageInTransition()) {
                LogUtils.i(TAG, "onDragOver return, folder page in transition");
                return;
            }

            mOnExitAlarm.setOnAlarmListener(mOnExitAlarmListener);
            mOnExitAlarm.setAlarm(200L);
            if (LogUtilsConfig.DEBUG_FOLDER) {
                LogUtils.d(TAG, "mOnExitAlarm,onDragOver,delay=200");
            }
        }
    }

    /**
     * Once an item has been dragged/clicked on, this does the animations to show the two content areas.
     */
    @Override
    public void animateOpen() {

        // Resets the position, guides and icon blur, rebuilds all folders if a fold configuration
        // change is pending, and updates the footer before the base open starts. Afterwards it
        // arms 1000 ms exposure and badge reports for the current page, shows or hides the
        // settings button, and may schedule a reload of the icon drawable.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "animateOpen");
        FolerUtils.notifyORMSAnimation();

        resetFolderPos();

        DrawerGuideManager.INSTANCE.cancelAllAnim();
        if (mLauncher instanceof com.android.launcher.Launcher) {
            com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) mLauncher;
            launcher.getWorkspaceScrim().resetIconBlur();
            if (launcher.isInState(LauncherState.TOGGLE_BAR) && (launcher.getToggleBarManager() != null)
                    && (launcher.getToggleBarManager().getToggleToolbar() != null)) {
                launcher.getToggleBarManager().getToggleToolbar().hideSecondaryTitleContainerForStack(false);
            }
        }

        LogUtils.d(TAG, "animateOpen: getMFolderConfigurationChange = " + OplusFoldStateHelper.Companion.getMFolderConfigurationChange()
                + ", isFoldScreen = " + AppFeatureUtils.isFoldScreen()
                + ", isTablet" + AppFeatureUtils.isTablet());
        // On fold screens and tablets, a pending configuration change rebuilds every workspace
        // folder once, and the flag is then cleared so later opens skip this.
        if (OplusFoldStateHelper.Companion.getMFolderConfigurationChange() && (AppFeatureUtils.isFoldScreen()
                || AppFeatureUtils.isTablet())) {
            if (getLauncher() != null && getLauncher().getWorkspace() != null) {
                OplusFolderUtil.updateAllFolders((getLauncher().getWorkspace()));
                OplusFoldStateHelper.Companion.setMFolderConfigurationChange(false);
            }
        }

        if (mFooterController != null) {
            boolean isShow = isSupportFooterRecommend();
            mFooterController.updateFolderFooterRecommend(isShow);
        }

        super.animateOpen();
        initWorkBtn();
        // A recommendation folder (mRecommendId above 0) cancels any pending report and arms a new
        // one that reports the items on the current page 1000 ms later.
        if (mInfo.mRecommendId > 0 && mFolderIcon instanceof FlexibleFolderIcon) {
            if (FolderRecommendUtils.isDomesticTablet()) {
                fitRecommendedSettingBtn();
            }
            FlexibleFolderIcon flexFolderIcon = (FlexibleFolderIcon) mFolderIcon;
            if (flexFolderIcon.getMReportAlarm().alarmPending()) {
                flexFolderIcon.getMReportAlarm().cancelAlarm();
            }
            flexFolderIcon.getMReportAlarm().setOnAlarmListener(alarm -> {
                LogUtils.d(TAG, "folderOpen: folder exposed ");
                ArrayList<WorkspaceItemInfo> item = ReportController.Companion.getSInstance().findCurrentPageItems(this);
                if (FolderRecommendUtils.isSupportFolderContentRecommend()) {
                    ReportController.Companion.getSInstance().reportAppsExposed(mContent.getCurrentPage(), item);
                }
                FolderStatisticsManager.getInstance().statLocalAppsExposureInRecommendFolder(item, mInfo.mRecommendId);
                CopyOnWriteArrayList<WorkspaceItemInfo> folderContentsItemInfo = mInfo.contents;
                ReportController.Companion.getSInstance().reportFolderExposed(mInfo.mRecommendId, mInfo.id,
                        FolderRecommendUtils.isSupportFolderContentRecommend(),
                        isFooterRecommendSwitchOpen(), folderContentsItemInfo, getFooterResCount());
            });
            flexFolderIcon.getMReportAlarm().setAlarm(1000L);
        }
        if (mFolderIcon instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexFolderIcon = (FlexibleFolderIcon) mFolderIcon;
            flexFolderIcon.getMBadgeAlarm().setOnAlarmListener(alarm -> {
                LogUtils.d(TAG, "folderOpen: badge exposed ");
                ArrayList<WorkspaceItemInfo> items = ReportController.Companion.getSInstance().findCurrentPageItems(this);
                BadgeStatisticsRecorder.INSTANCE.get().recordBadgeExposeList(items);
            });
            flexFolderIcon.getMBadgeAlarm().setAlarm(1000L);
        }
        GuidePageManager.setSlideSlipSettings(getContext(), true);
        ((com.android.launcher.Launcher) getLauncher()).getToggleBarManager().showOrDismissMainUIControllerToolTips(false);
        if (mFooterController != null) {
            mFooterController.folderOpenOrClose(true, false, isSupportFooterRecommend());
        }
        // The settings button shows at full alpha only when a recommendation is supported and the
        // launcher is in neither TOGGLE_BAR nor PAGE_PREVIEW; otherwise it is removed from the
        // layout.
        if (mFolderRecommendSetting != null) {
            if (isSupportRecommendSetting()
                    && !mLauncher.isInState(LauncherState.TOGGLE_BAR)
                    && !mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                mFolderRecommendSetting.setAlpha(1f);
                mFolderRecommendSetting.setVisibility(View.VISIBLE);
                updateRecommendImageViewColor();
            } else {
                mFolderRecommendSetting.setVisibility(View.GONE);
            }
        }
        // A leftover drop animation view on the drag layer is cleared, so it is not drawn over the
        // opened panel.
        if (getLauncher().getDragLayer().getAnimatedView() != null) {
            getLauncher().getDragLayer().clearAnimatedView();
        }

        StackViewHelper.clearSurfaceViewWhenStackCreate(getLauncher());

        // Only recommendation id 6 records this extra open statistic.
        if (mInfo.mRecommendId == 6) {
            FolderStatisticsManager.getInstance().statOpenMustPlay();
        }
        // Without extended grids, a folder icon drawable that is missing, or for which
        // containFancyDrawable is true, is loaded again 1000 ms after opening.
        if (!mFolderIcon.mInfo.hasExtendedGrids()
                && mFolderIcon instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) mFolderIcon;
            if (folderIcon.getFolderIconDrawable() == null || folderIcon.containFancyDrawable()) {
                FlexibleFolderIcon folderIconForDelay = (FlexibleFolderIcon) mFolderIcon;
                folderIconForDelay.getMDelayLoadFolderIconDrawableAlarm().setAlarm(DELAY_1000);
                folderIconForDelay.getMDelayLoadFolderIconDrawableAlarm().setOnAlarmListener(
                        alarm -> folderIconForDelay.loadFolderIconDrawable());
            }
        }

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * When a footer exists and the app-store preference is on, the footer's post-animation show
     * and the work-profile guide wait SHOW_RECOMMEND_DELAY ms; otherwise the guide check runs at
     * once. A folder opened for renaming gets the keyboard here, after the animation.
     */
    public void onFolderOpenAnimationEnd(boolean animationEnded) {
        if (mFooterController != null && SwitchManageHelper.getInstance(mContext).isAppStorePreEnable()) {
            postDelayed(() -> {
                mFooterController.folderOpenOrClose(true, true, isSupportFooterRecommend());
                if (!isSupportRecommendSetting()) {
                    if (mFolderRecommendSetting != null) {
                        mFolderRecommendSetting.setVisibility(View.GONE);
                    }
                }
                ProvisionManager.getInstance().showWorkProfileGuideIfNeeded(getLauncher(), this, animationEnded);
            }, SHOW_RECOMMEND_DELAY);
        } else {
            ProvisionManager.getInstance().showWorkProfileGuideIfNeeded(getLauncher(), this, animationEnded);
        }

        if (mIsOpenForRename) {
            setIsOpenForRename(false);
            mFolderName.showKeyboard();
        }
        resetPivot();
    }

    /**
     * A pinned-shortcut drag from a popup whose shortcut already exists is refused with a toast,
     * and the drag state is reset. Any other drag is accepted only for applications, deep
     * shortcuts, shortcuts and the item types 101 and 225, and only while the folder is not full.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        final int itemType = d.dragInfo.itemType;
        if (d.dragSource instanceof PopupContainerWithArrow &&
                getLauncher().getModel().isShortcutExist(d.dragInfo)) {
            LogUtils.d("Drag", TAG, "acceptDrop -- the drag is attempt to pin a shortcut but the shortcut has already pinned!");
            Toast.makeText(getLauncher(),
                    getLauncher().getResources().getString(R.string.shortcut_already_exist),
                    Toast.LENGTH_LONG).show();

            mDragInProgress = false;
            rearrangeChildren();
            return false;
        }

        return
                ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
                        || (itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT)
                        || (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
                        || (itemType == 101)
                        || (itemType == 225))
                && !isFull();
    }

    /**
     * Shifts the drag y up by the header height so it is relative to the content area, then finds
     * the nearest cell. d.y is changed in place, so the caller's drag object keeps the shifted
     * value. Example: header 120 and drag y 400 search at y 280 minus the top padding.
     */
    @Override
    public int getTargetRank(DragObject d, float[] recycle) {
        d.y -= mFolderHeaderHeight;
        final float[] r = d.getVisualCenter(recycle);
        return mContent.findNearestArea(
                (int) r[0] - getPaddingLeft(),
                (int) r[1] - getPaddingTop());
    }

    @Override
    public FolderPagedView getContent() {
        return mContent;
    }

    /**
     * The upper limit is the available height minus the top and bottom insets and the footer
     * height, with the navigation bar height added back on large displays. The content's desired
     * height is used when it is smaller, and the result is never below 5 px. Example: available
     * 2000, insets 100 and 50, footer 200 give 1650; a desired height of 900 gives 900.
     */
    @Override
    public int getContentAreaHeight() {
        DeviceProfile grid = getLauncher().getDeviceProfile();
        Rect insets = grid.config().getInsets();
        int maxContentAreaHeight;
        if (ScreenUtils.isLargeDisplayDevice()) {
            maxContentAreaHeight = grid.config().getAvailableHeightPx() + grid.config().getNavBarHeight()
                    - insets.top - insets.bottom - mFooterHeight;
        } else {
            maxContentAreaHeight = grid.config().getAvailableHeightPx() - insets.top - insets.bottom - mFooterHeight;
        }
        if (mContent != null) {
            int contentHeight = Math.min(maxContentAreaHeight, mContent.getDesiredHeight());
            if (mOpenLog) {
                LogUtils.d(TAG, "getContentAreaHeight: insets = " + insets
                        + ", grid.config().getAvailableHeightPx() = " + grid.config().getAvailableHeightPx()
                        + ", maxContentAreaHeight =" + maxContentAreaHeight
                        + ", getDesiredHeight = " + mContent.getDesiredHeight());
            }
            maxContentAreaHeight = contentHeight;
        }
        return Math.max(maxContentAreaHeight, 5);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header, content and content root are measured to fixed sizes. The folder's size is the
        // padding plus the content width, and the padding plus the content height, the header
        // height and the content wrapper's top margin.
        int contentWidth = getContentAreaWidth();
        int contentHeight = getContentAreaHeight();
        int headerWidth;
        if (mContent != null && mContent.getCurrentCellLayout() != null) {
            // The header is narrowed to the cell area: the content width minus twice the folder's
            // side padding and twice the cell layout's start padding. Example: 1000 - 2*24 - 2*16
            // = 920.
            headerWidth = contentWidth - mLauncher.getDeviceProfile().folder().getFolderContentPaddingLeftRight() * 2
                    - mContent.getCurrentCellLayout().getPaddingStart() * 2;
        } else {
            LogUtils.d("Folder", TAG, "onMeasure: mContent.getCurrentCellLayout() is null ");
            headerWidth = contentWidth;
        }
        int headerWidthSpec = MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY);
        int headerHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);
        mFolderHeader.measure(headerWidthSpec, headerHeightSpec);
        mFolderHeaderHeight = mFolderHeader.getMeasuredHeight();

        int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.setFixedSize(contentWidth, contentHeight);
            mContent.measure(contentWidthSpec, contentHeightSpec);
        }

        int rootWidth = contentWidth + mFolderContentRoot.getPaddingLeft() + mFolderContentRoot.getPaddingRight();
        int rootHeight = contentHeight + mFolderContentRoot.getPaddingTop() + mFolderContentRoot.getPaddingBottom();
        // A footer recommendation makes the content root taller by a fixed uplift; that extra
        // height is not part of the folder's own measured height.
        if (supportFooterRecommend()) {
            LogUtils.d("Folder", TAG, "onMeasure: supportFooterRecommend");
            rootHeight += getResources().getDimensionPixelOffset(R.dimen.folder_recommend_uplift_height);
        }
        int rootWidthSpec = MeasureSpec.makeMeasureSpec(rootWidth, MeasureSpec.EXACTLY);
        int rootHeightSpec = MeasureSpec.makeMeasureSpec(rootHeight, MeasureSpec.EXACTLY);
        // A failing root measure is logged and the rest of onMeasure still runs, so the folder
        // size below is still set.
        try {
            mFolderContentRoot.measure(rootWidthSpec, rootHeightSpec);
        } catch (Exception e) {
            LogUtils.w(TAG, "mFolderContentRoot.measure err:" + e.getMessage());
        }

        int folderWidth = getPaddingLeft() + getPaddingRight() + contentWidth;
        int folderHeight = getPaddingTop() + getPaddingBottom() + contentHeight + mFolderHeader.getMeasuredHeight()
                + mContext.getResources().getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top);
        setMeasuredDimension(folderWidth, folderHeight);
        if (mOpenLog) {
            LogUtils.d("Folder", TAG, "onMeasure: header width = " + mFolderHeader.getMeasuredWidth()
                    + ", header height = " + mFolderHeader.getMeasuredHeight()
                    + ",contentWidth = " + contentWidth
                    + ", contentHeight = " + contentHeight
                    + ", folderWidth = " + folderWidth
                    + ", folderHeight = " + folderHeight);
        }
        // The cast requires the indicator to sit in a FrameLayout. The result is read by
        // onDragOver.
        mValidDragHeight = folderHeight - ((FrameLayout.LayoutParams) mIndicator.getLayoutParams()).bottomMargin;
    }

    /**
     * A recommendation folder left with no items is replaced and, if open, closed. Otherwise, once
     * views are bound, each recommended item in the contents gets a new view inserted at its list
     * index among the current icons, and everything is arranged and placed again.
     */
    @Override
    public void onRecommendContentChanged() {
        boolean empty = getItemCount() == 0;
        if (mInfo.mRecommendId > 0 && empty) {
            replaceFolderWithFinalItem(empty, true);
            if (mIsOpen) {
                close(true);
            }
            return;
        }
        if (!mContent.areViewsBound()) {
            return;
        }

        List<WorkspaceItemInfo> newItems = mInfo.contents;
        ArrayList<View> views = new ArrayList<>(getIconsInReadingOrder());
        for (int i = 0; i < newItems.size(); i++) {
            WorkspaceItemInfo item = newItems.get(i);
            if (FolderRecommendUtils.isRecommendItemInfo(item)) {
                // An index past the end of the current view list appends instead. Example: with 3
                // views, a recommended item at index 5 goes to the end.
                if (i < views.size()) {
                    views.add(i, mContent.createNewView(item));
                } else {
                    views.add(mContent.createNewView(item));
                }
            }
        }
        mContent.sOPlusFolderPagedViewExtV2.arrangeChildren(views, true);
        centerAboutIconForRecommend();
        mItemsInvalidated = true;
    }

    public void centerAboutIconForRecommend() {
        centerAboutIcon();
    }

    /**
     * Sizes and positions itself correctly around the folder icon.
     */
    @Override
    public void centerAboutIcon() {
        // Sets the folder's size and x so that it is centred horizontally, and its y so that its
        // bottom sits on the drag layer's bottom inset, with variants for tablets, fold screens,
        // the navigation bar and the footer. Indicator and background margins are then brought
        // into line with the chosen layout.
        BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) getLayoutParams();
        DragLayer dragLayer = (DragLayer) getLauncher().findViewById(R.id.drag_layer);

        // The footer uplift applies only to folders with at least 4 rows that support a footer
        // recommendation; in that case the content's top padding is removed.
        boolean updateFooterPadding = supportFooterRecommend()
                && (mContent.mGridCountY >= 4);
        final int footerPaddingUplift = updateFooterPadding ? 1 : 0;
        int gridPaddingTop = mLauncher.getDeviceProfile().folder().getFolderContentPaddingTop();
        if (footerPaddingUplift != 0) {
            gridPaddingTop = 0;
            mContent.setPadding(mContent.getPaddingLeft(), gridPaddingTop, mContent.getPaddingRight(),
                    mContent.getPaddingBottom());
        } else {
            if (mContent.getPaddingTop() != gridPaddingTop) {
                mContent.setPadding(mContent.getPaddingLeft(), gridPaddingTop, mContent.getPaddingRight(),
                        mContent.getPaddingBottom());
            }
        }

        // With the uplift, the size comes from getFolderWidth and getFolderHeight instead of the
        // last measurement.
        int width = (footerPaddingUplift != 0) ? getFolderWidth() : getMeasuredWidth();
        int height = (footerPaddingUplift != 0) ? getFolderHeight() : getMeasuredHeight();
        // Example: a drag layer of 1080x2400 with a bottom inset of 100 and a 900x1200 panel gives
        // x 90 and a top of 1100.
        int centerLeft = (dragLayer.getWidth() - width) / 2;
        int centerTop = dragLayer.getHeight() - dragLayer.getInsets().bottom - height;
        lp.width = width;
        lp.height = height;
        lp.x = centerLeft;

        // Tablets use the bottom-aligned top only in portrait and a fixed top margin otherwise.
        // Phones without a navigation bar are raised by a fixed offset.
        if (AppFeatureUtils.isTablet()) {
            final int screenOrientation = ScreenUtils.scapeByRotation(mContext);
            int margin = getResources().getDimensionPixelOffset(R.dimen.folder_recommend_margin_top);
            lp.y = (screenOrientation == Configuration.ORIENTATION_PORTRAIT) ? centerTop : margin;
        } else if (AppFeatureUtils.isFoldScreen()) {
            lp.y = centerTop;
        } else if (DisplayController.hasNavigationBar()) {
            lp.y = centerTop;
        } else {
            lp.y = centerTop - getResources().getDimensionPixelOffset(R.dimen.folder_recommend_margin_top_no_navbar);
        }

        //the folder footer recommend height dynamically change
        if (supportFooterRecommend()) {
            LogUtils.d("Folder", TAG, "centerAboutIcon: mContent.mGridCountY = " + mContent.mGridCountY);

            boolean isLargeFolder = mContent.mGridCountY >= 4;

            // A large folder grows upward by 65% of the footer's desired height, scaled by about
            // 0.857 for an icon size of 4800 or more. The navigation bar height is then
            // subtracted, never going below 0.
            if (isLargeFolder) {
                int footerHeight = 0;
                if (mFooterController != null) {
                    footerHeight = (int) (mFooterController.getDesiredHeight() * 0.65f);
                }

                if (LauncherIconConfig.getInstance().getIconSizeUx() >= 4800) {
                    footerHeight = (int) (footerHeight * 0.85714287f);
                }

                //If there are navigation buttons on the screen, subtract the height of the buttons
                if (DisplayController.hasNavigationBar()) {
                    footerHeight = Math.max(
                            footerHeight - ScreenInfo.getNavigationBarHeight(mContext, true),
                            0);
                }
                int statusBarHeight = ScreenInfo.getStatusBarHeight(mContext);
                int titleHeightOffset = mFolderName.getPaddingTop();
                //Ensure that only the footer can be extended upward if there is enough space,
                //so that the title bar will not overlap with the status bar.
                if (centerTop - footerHeight + titleHeightOffset < statusBarHeight) {
                    footerHeight = centerTop - statusBarHeight + titleHeightOffset;
                }
                lp.height = height + footerHeight;
                lp.y = centerTop - footerHeight;
            }

            // With a footer and more than one page, the indicator gets the fixed
            // folder_indict_margin_bottom.
            if (mContent.getPageCount() > 1) {
                FrameLayout.LayoutParams paragmeters = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                paragmeters.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.folder_indict_margin_bottom);

                mIndicator.setLayoutParams(paragmeters);
            }
        } else {
            if (mContent.getPageCount() > 0) {
                // On large displays outside multi-window, the background's bottom margin and the
                // indicator margin come from the real content root height. Example: root 1000,
                // cells 700, cell padding 20 and content padding 30 give 740, then 800, so the
                // bare area is 200; a 40 px indicator then gets a margin of 160.
                if (ScreenUtils.isLargeDisplayDevice() && !mLauncher.getDeviceProfile().config().isMultiWindowMode()) {
                    CellLayout firstLayout = mContent.getCurrentCellLayout();
                    if (firstLayout != null) {
                        int rootHeight = mFolderContentRoot.getHeight();
                        int cellLayoutHeight = firstLayout.getShortcutsAndWidgets().getHeight();
                        int cellHeight = cellLayoutHeight + firstLayout.getPaddingTop() * 2;
                        int paddingFolder = cellHeight + mContent.getPaddingTop() * 2;
                        //calculate to obtain the exact margin bottom of the background image
                        int bareAreaHeight = rootHeight - paddingFolder;
                        if (mContentBackground != null) {
                            ViewGroup.LayoutParams layoutParams = mContentBackground.getLayoutParams();
                            if (layoutParams instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                                if (mLayoutParams.bottomMargin != bareAreaHeight) {
                                    mLayoutParams.bottomMargin = bareAreaHeight;
                                    mContentBackground.setLayoutParams(mLayoutParams);
                                }
                            }
                        }

                        final FrameLayout.LayoutParams indtMparams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                        int indicatorHeight = mIndicator.getHeight();
                        // fall back to the default height while the indicator is not measured yet
                        if (indicatorHeight == 0) {
                            indicatorHeight = getResources().getDimensionPixelSize(R.dimen.workspace_page_indicator_height);
                        }
                        mIndicatorActualMarginBottom = bareAreaHeight - indicatorHeight;

                        // The new margin is applied on a post to the indicator, so it is set after
                        // the current layout pass.
                        mIndicator.post(() -> {
                            if (indtMparams.bottomMargin != mIndicatorActualMarginBottom) {
                                indtMparams.bottomMargin = mIndicatorActualMarginBottom;
                                mIndicator.setLayoutParams(indtMparams);
                            }
                        });
                    }
                } else {
                    // Other devices take the indicator margin from the device profile and set the
                    // params only when it changed.
                    final FrameLayout.LayoutParams indtMparams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                    mIndicatorActualMarginBottom = mLauncher.getDeviceProfile().folder().getMIndicatorActualMarginBottom();
                    if (indtMparams.bottomMargin != mIndicatorActualMarginBottom) {
                        indtMparams.bottomMargin = mIndicatorActualMarginBottom;
                        mIndicator.setLayoutParams(indtMparams);
                    }
                }
            }
        }

        updateFolderContentRootTopMargin();

        if (supportFooterRecommend()) {
            if (mFooterController != null) {
                mFooterController.updatePadding(getLauncher(), mContent.mGridCountY >= 4);
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("centerAboutIcon: supportFooterRecommend = ").append(supportFooterRecommend())
                .append(", ltwh = [").append(centerLeft).append(", ").append(centerTop)
                .append(", ").append(width).append(", ").append(height).append("]")
                .append(", parent.WH = [").append(dragLayer.getWidth()).append(", ")
                .append(dragLayer.getHeight()).append("], inset = ").append(dragLayer.getInsets());
        LogUtils.i("Folder", TAG, msg.toString());
    }

    /**
     * Tints the settings button with recommend_color_filter over bright wallpapers and removes the
     * tint over dark ones.
     */
    private void updateRecommendImageViewColor() {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                mContext.getColor(R.color.recommend_color_filter),
                PorterDuff.Mode.SRC_ATOP);
        if (mFolderRecommendSetting != null) {
            if (WallpaperResolver.isWorkspaceWpBright()) {
                mFolderRecommendSetting.setColorFilter(colorFilter);
            } else {
                mFolderRecommendSetting.clearColorFilter();
            }
        }
    }

    /**
     * The fold and multi-window top margin is used for a folded screen in portrait multi-window,
     * when FeatureOption.isRLMDevice is set, and for an expanded fold screen in landscape; all
     * other cases get the default. The params are set only when the value changes, which avoids
     * needless layout requests.
     */
    private void updateFolderContentRootTopMargin() {
        if (mFolderContentRoot == null) {
            return;
        }

        DeviceProfile grid = mLauncher.getDeviceProfile();
        LinearLayout.LayoutParams laf = (LinearLayout.LayoutParams) mFolderContentRoot.getLayoutParams();
        int topMargin;
        if (ScreenUtils.isFoldScreenFolded()
                && grid.config().isMultiWindowMode()
                && !grid.config().isLandscape()) {
            topMargin = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top_multiWindow_foldscreen);
        } else if (FeatureOption.isRLMDevice) {
            topMargin = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top_multiWindow_foldscreen);
        } else if (ScreenUtils.isFoldScreenExpanded()
                && ScreenUtils.scapeByRotation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            topMargin = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top_multiWindow_foldscreen);
        } else {
            topMargin = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top);
        }

        if (laf.topMargin != topMargin) {
            laf.topMargin = topMargin;
            mFolderContentRoot.setLayoutParams(laf);
        }
    }

    @Override
    public void handleClose(boolean animate) {
        // Runs a chain of gates before the base close, and each gate returns without closing. The
        // gates are: not open, the icon-fallen state, being held open for the work-profile guide,
        // an icon-fallen touch on the folder, being held open for the footer, opening not
        // finished, running reorder animations, and a drop on the delete target in SPRING_LOADED.
        // The finally block ends the trace on every return.
        try {
            LogUtils.d(TAG, "handleCloseFolder");
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "handleCloseFolder");
            if (!isOpen()) {
                LogUtils.i("Folder", TAG, "handleClose return, because is not open!");
                return;
            }

            if (getLauncher().isInState(LauncherState.ICON_FALLEN_DOWN)
                    && !FolderAnimUtil.isLightFolderAnim() && !OplusAnimManager.getAnimController().isOpeningAnim()) {
                LogUtils.i("Folder", TAG, "handleClose return, because is in IconFallen state!");
                return;
            }

            PopupBlurHelper.executePopupDeferredImmediately(getLauncher());

            // The work-profile hold is consumed here, so the next close request goes ahead.
            if (((com.android.launcher.Launcher) getLauncher()).isHoldFolderOpenForWorkEdu()) {
                ((com.android.launcher.Launcher) getLauncher()).setHoldFolderOpenForWorkEdu(false);
                LogUtils.i("Folder", TAG, "handleClose return, because work edu show!");
                return;
            }

            if (((com.android.launcher.Launcher) getLauncher()).getIconFallenStatesTouchController()
                    .getIconFallenAnimationManager()
                    .isIconFallenTouchUpOnFolderFlag() && !getLauncher().isInState(LauncherState.OVERVIEW)) {
                LogUtils.i("Folder", TAG, "handleClose return, because icon fallen touch on folder");
                return;
            }
            // When the launcher holds the folder open for the footer, the hold is consumed and the
            // close is skipped. On FolderRecommendUtils.isDomesticTablet() this happens only while
            // no fold configuration change is pending. Otherwise the footer is told that the
            // folder closes.
            if (supportFooterRecommend()) {
                boolean isFolderOpen = getLauncher().
                        isHoldFolderOpen() && (!FolderRecommendUtils.isDomesticTablet() || !OplusFoldStateHelper.Companion.getMFolderConfigurationChange());

                if (isFolderOpen) {
                    ((com.android.launcher.Launcher) getLauncher()).setHoldFolderOpen(false);
                    LogUtils.i("Folder", TAG, "handleClose return, because recommend folder need to be opened");
                    return;
                } else {
                    if (mFooterController != null) {
                        mFooterController.folderOpenOrClose(false, false, isSupportFooterRecommend());
                    }
                }
            }

            // If opening has not finished: in OVERVIEW the whole close is retried every 50 ms
            // until it can go on. Elsewhere, one check 200 ms later calls the base close directly
            // if the folder is opened by then, skipping every gate below.
            if (!sOPlusFolderExtV2.isFolderRealOpened()) {
                if (getLauncher().getStateManager().getState() == LauncherState.OVERVIEW) {
                    postDelayed(() -> handleClose(animate), DELAYED_CLOSE_FOLDER_TIME);
                    LogUtils.d("Folder", TAG, " handleClose folder not really opened,can be closed again in the OVERVIEW");
                    return;
                }
                getLauncher().getMainThreadHandler().postDelayed(() -> {
                    if (sOPlusFolderExtV2.isFolderRealOpened()) {
                        LogUtils.d("Folder", TAG, "super.handleClose still execute to make sure close");
                        super.handleClose(animate);
                    }
                }, 200L);
                LogUtils.d("Folder", TAG, " handleClose folder not really opened, return");
                return;
            }
            // Running reorder animations are flushed, and the close is left to the exit alarm 50
            // ms later.
            if (animate && hasReorderAnimatorRunning()) {
                updateAllReorderWithoutAnimator();
                mOnExitAlarm.cancelAlarm();
                mOnExitAlarm.setOnAlarmListener(mOnExitAlarmListener);
                mOnExitAlarm.setAlarm(DELAYED_CLOSE_FOLDER_TIME);
                LogUtils.i(TAG, "handleClose with animate,hasReorderAnimatorRunning delay= " + DELAYED_CLOSE_FOLDER_TIME);
                return;
            }

            if (!FolderAnimUtil.isLightOrSuperLightFolderAnim() &&
                    getLauncher().getDragController().mLastDropTarget instanceof OplusDeleteDropTarget &&
                    !getLauncher().getDragController().isDragging() && getLauncher().isInState(LauncherState.SPRING_LOADED)) {
                mOnExitAlarm.cancelAlarm();
                mOnExitAlarm.setOnAlarmListener(mOnExitAlarmListener);
                mOnExitAlarm.setAlarm(DELAYED_CLOSE_FOLDER_TIME);
                return;
            }

            // no close animation in overview-like states
            final boolean originalAnimateState = animate & !getLauncher().getStateManager().getState().overviewUi;
            if (originalAnimateState) {
                DragLayer dragLayer = getLauncher().getDragLayer();
                // A leftover drop animation view is cleared, unless a drag or an external drag may
                // still be using it.
                if (!getLauncher().getDragController().isDragging() &&
                        dragLayer.getAnimatedView() != null &&
                        !isExternalDragInProgress()) {
                    dragLayer.clearAnimatedView();
                }
            }

            mReorderAlarm.cancelAlarm();

            // A settings dialog still showing is dismissed before the folder closes.
            if (mRecommendSettingDialogHelper != null) {
                mRecommendSettingDialogHelper.dismissDialog();
            }

            mMoveInValidAera = false;
            Launcher launcher = getLauncher();
            if (launcher instanceof com.android.launcher.Launcher) {
                com.android.launcher.Launcher oplusLauncher = (com.android.launcher.Launcher) launcher;
                if (oplusLauncher.isInState(LauncherState.TOGGLE_BAR)
                        && oplusLauncher.getToggleBarManager() != null) {
                    oplusLauncher.getToggleBarManager().getToggleToolbar().hideSecondaryTitleContainerForStack(true);
                }
            }

            super.handleClose(originalAnimateState);
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    @Override
    public void onRemove(List<ItemInfo> items) {
        // A recommendation folder goes through dispatchRecommendOnRemove. Otherwise the views of
        // the removed items are dropped, and rearranging waits for the close while mState is 1. A
        // folder left with one item or none is replaced (hidden folders excepted): when open, at
        // once and then closed; when closed, through replaceFolderWithFinalItem().
        if (items == null) {
            LogUtils.d(TAG, "onRemove, items == null; return");
            return;
        }
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInfo.mRecommendId > 0) {
            dispatchRecommendOnRemove(items);
            return;
        }
        mItemsInvalidated = true;
        items.stream().map(this::getViewForInfo).forEach(mContent::removeItem);
        mItemsInvalidated = true;
        if (mState == 1) {
            mRearrangeOnClose = true;
        } else {
            rearrangeChildren();
        }

        if (getItemCount() <= 1 && !(this instanceof AppHiddenFolder)) {
            if (mIsOpen) {
                replaceFolderWithFinalItem(getItemCount() == 0, true);
                close(true);
            } else {
                replaceFolderWithFinalItem();
            }
        }
    }

    /**
     * A recommendation folder is dissolved only when it becomes completely empty; one remaining
     * item keeps it, unlike the threshold of one in onRemove.
     */
    private void dispatchRecommendOnRemove(List<ItemInfo> items) {
        if (getItemCount() != 0) {
            mItemsInvalidated = true;
            items.stream().map(this::getViewForInfo).forEach(mContent::removeItem);
            mItemsInvalidated = true;
            if (mState == 1) {
                mRearrangeOnClose = true;
            } else {
                rearrangeChildren();
            }
        }


        if (getItemCount() == 0) {
            if (this.mIsOpen) {
                replaceFolderWithFinalItem(getItemCount() == 0, true);
                close(true);
            } else {
                replaceFolderWithFinalItem(getItemCount() == 0, true);
            }
        }
    }

    /**
     * The protected-apps folder is never dissolved, and neither is a recommendation folder that
     * still has items.
     */
    @Override
    public void replaceFolderWithFinalItem() {
        if (DeepProtectedAppsManager.getInstance(mContext).isProtectAppsFolder(this)) {
            return;
        }
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInfo.mRecommendId > 0
                && getItemCount() > 0) {
            // 判断当前文件夹是否支持内容推荐，并且文件夹是否含有应用，含有应用则不进行replace操作
            return;
        }
        super.replaceFolderWithFinalItem();
    }

    /**
     * Replaces the folder with its last remaining item, if any.
     *
     * @param relayout           passed on to the launcher when removing the folder icon
     * @param onCompleteRunnable whether to replace at once instead of after the destroy animation
     */
    public void replaceFolderWithFinalItem(boolean relayout, boolean onCompleteRunnable) {
        // The same guard as the overload without arguments: a recommendation folder with items is
        // left alone.
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInfo.mRecommendId > 0
                && getItemCount() > 0) {
            return;
        }
        // Acts only when at most one item is left. A single item becomes a shortcut in the
        // folder's cell and is saved there. Then the folder icon is removed from the launcher and
        // from the drop targets.
        Runnable onCompleteRunnableWrap = new Runnable() {
            @Override
            public void run() {
                int size = mInfo.contents.size();
                if (size <= 1) {
                    CellLayout cellLayout = null;
                    View newIcon = null;
                    if (size == 1) {
                        cellLayout = getLauncher().getCellLayout(mInfo.container, mInfo.screenId);

                        // Create a view and remove the folder
                        WorkspaceItemInfo finalItem = mInfo.contents.remove(0);
                        newIcon = getLauncher().createShortcut(cellLayout, finalItem);

                        // The folder's alternate cell position carries over to the item.
                        finalItem.setAnotherCellXY(mInfo.getAnotherCellX(), mInfo.getAnotherCellY());
                        // Add the new object to the end of the cell layout
                        getLauncher().getModelWriter().addOrMoveItemInDatabase(
                                finalItem, mInfo.container, mInfo.screenId, mInfo.getCellX(), mInfo.getCellY());
                    }

                    ((com.android.launcher.Launcher) getLauncher()).removeItem(mFolderIcon, mInfo, true, relayout,
                            false, null, Debug.getCallers(5));

                    if (mFolderIcon instanceof DropTarget) {
                        DropTarget immediateParent = (DropTarget) mFolderIcon;
                        mDragController.removeDropTarget(immediateParent);
                    }

                    // re order big folder
                    boolean isCompactArrangement = false;
                    // For a big folder, mInfo is reset to a 1x1 span before addInScreenFromBind
                    // places newIcon at mInfo's position and span.
                    if (newIcon != null) {
                        if (FolderManager.isBigFolderInfo(mInfo)) {
                            mInfo.setSpanXY(SPAN_X_ONE, SPAN_Y_ONE);
                            mInfo.minSpanX = SPAN_X_ONE;
                            mInfo.minSpanY = SPAN_Y_ONE;
                            // in compact arrangement, fill the gap so the new icon doesn't cover others
                            if (LayoutUtilsManager.isCompactArrangement() && !mLauncher.getDragController().isDragging()) {
                                isCompactArrangement = true;
                            }
                        }
                        getLauncher().getWorkspace().addInScreenFromBind(newIcon, mInfo);
                        newIcon.requestFocus();
                        if (isCompactArrangement) {
                            cellLayout.fillUpEmptyCell(cellLayout.findFirstEmptyCell(false), null, true, false);
                        }
                    }

                    // The hotseat is told which folder icon turned into which new icon.
                    if (cellLayout instanceof OplusHotseat && mFolderIcon instanceof FlexibleFolderIcon) {
                        ((OplusHotseat) cellLayout).onRemoveFolderCreateIcon((FlexibleFolderIcon) mFolderIcon, newIcon);
                    }
                }
            }
        };

        // When the content still has a last item view: with onCompleteRunnable true, the
        // replacement runs first and the destroy animation then plays with no callback; with
        // false, the replacement waits until the animation ends. With no last item view, the
        // replacement runs at once.
        if (mContent.getLastItem() != null) {
            if (onCompleteRunnable) {
                onCompleteRunnableWrap.run();
                mFolderIcon.performDestroyAnimation(null);
            } else {
                mFolderIcon.performDestroyAnimation(onCompleteRunnableWrap);
            }
        } else {
            onCompleteRunnableWrap.run();
        }
    }

    /**
     * Removes a child's view and its item from this folder inside SuppressInfoChanges. No deletion
     * check is made here.
     */
    public void prepareGenerateNewFolder(View child) {
        if (child == null) {
            LogUtils.d(TAG, "prepareGenerateNewFolder, view == null, return");
            return;
        }

        mContent.removeItem(child);
        WorkspaceItemInfo item = (WorkspaceItemInfo) child.getTag();

        mItemsInvalidated = true;

        try (SuppressInfoChanges s = new SuppressInfoChanges()) {
            mInfo.remove(item, false);
        }
    }

    /**
     * Removes a child picked up by a batch drag. Both listeners are detached during the info
     * removal, so the icon is told about it directly. With one item or none left, the folder is
     * marked for deletion when the drop completes, and folder deletion is suppressed meanwhile.
     */
    public void itemStartBatchDrag(View child) {
        if (child == null) {
            LogUtils.d(TAG, "itemStartBatchDrag, view == null, return");
            return;
        }

        mContent.removeItem(child);
        WorkspaceItemInfo item = (WorkspaceItemInfo) child.getTag();

        mItemsInvalidated = true;
        try (SuppressAllInfoChanges s = new SuppressAllInfoChanges()) {
            mInfo.remove(item, false);
        }

        mFolderIcon.onRemove(Collections.singletonList(item));
        if (mInfo.contents.size() <= 1) {
            mDeleteFolderOnDropCompleted = true;
        }
        setmSuppressFolderDeletion(true);
    }

    public void itemsReturnOnBatchDragCanceled(List<ISelectable<View>> viewList, boolean showFolderIconStore) {
        // recover folder icon for drag failed
        this.checkFolderIconExist(!showFolderIconStore, showFolderIconStore);

        // Sorting by rank keeps the returned items in their earlier relative order when appended.
        Collections.sort(viewList, new FolderItemComparator());
        ArrayList<View> tempItemsInReadingOrder = getIconsInReadingOrder();
        ArrayList<WorkspaceItemInfo> needShowRollbackItems = new ArrayList<>();
        for (ISelectable<View> s : viewList) {
            // Only BubbleTextViews are restored; other selectable views are skipped.
            if (!(s instanceof BubbleTextView)) {
                LogUtils.d("Folder", TAG, "itemsReturnOnBatchDragCanceled -- view is not BubbleTextView : " + s);
                continue;
            }

            // A view already in the folder is skipped, so an item is never added twice.
            if (tempItemsInReadingOrder.contains(s)) {
                LogUtils.d("Folder", TAG, "itemsReturnOnBatchDragCanceled -- view is still in the folder: " + s);
                continue;
            }

            WorkspaceItemInfo info = (WorkspaceItemInfo) s.getTag();
            tempItemsInReadingOrder.add(s.getOriginalView());
            try (SuppressInfoChanges s2 = new SuppressInfoChanges()) {
                mInfo.add(info, info.rank, false);
            }
            needShowRollbackItems.add(info);
        }
        mDeleteFolderOnDropCompleted = false;
        // During a close animation the arranged list and the items to reveal are stored for the
        // rearrange after the close. Otherwise they are arranged and revealed now.
        if (isAnimateClosing()) {
            // arrange the returned items once the close animation is done
            mRearrangeOnClose = true;
            mRollbackRearrangeChildrenViews = tempItemsInReadingOrder;
            mNeedShowRollbackItems = needShowRollbackItems;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Folder", TAG, "itemsReturnOnBatchDragCanceled,arrangeChildren delay");
            }
        } else {
            mContent.arrangeChildren(tempItemsInReadingOrder);
            sOPlusFolderExtV2.showItems(needShowRollbackItems);
        }

        mFolderIcon.getPreviewItemManager().updatePreviewItems(false);
    }

    /**
     * Returning false lets alpha be applied to the children without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void onAdd(int rank, ItemInfo info) {
        // After the base handles the add, a WorkspaceItemInfo without a cached view gets one, so
        // later arranging finds a view for it.
        super.onAdd(rank, info);
        // create the view for an added item that has no cached view yet
        if (info instanceof WorkspaceItemInfo && !mContent.mBubbleTextViewCache.containsKey(info)) {
            LogUtils.d(TAG, "updatePageViews: onAdd: item = " + info + ", rank = " + rank);
            mContent.createNewView(info);
        }
    }

    /**
     * Stacks the visible children from the top padding downward, each centred between the side
     * paddings and then shifted by leftMargin minus rightMargin. Example: width 1000, paddings 20
     * and a child 400 wide give a left edge of 20 + (960 - 400) / 2 = 300.
     */
    public void layoutChildren() {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();

        final int contentWidth = getMeasuredWidth() - paddingRight - paddingLeft;

        final int count = getChildCount();
        int offsetY = paddingTop;
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int childTop = offsetY + lp.topMargin;
                final int childLeft =
                        (paddingLeft + (contentWidth - width) / 2) + lp.leftMargin - lp.rightMargin;

                child.layout(childLeft, childTop, childLeft + width, childTop + height);
                offsetY = height + lp.bottomMargin + childTop;
            }
        }
    }

    /**
     * Insets are ignored here; centerAboutIcon places the panel from the drag layer's insets
     * instead.
     */
    @Override
    public void setInsets(Rect insets) {
    }

    @Override
    public void onFinishInflate() {
        // Looks up the header, content root, indicator, settings button, backgrounds and clear
        // button, and picks drawables by wallpaper brightness. It wires the clicks (the header
        // closes the folder, the clear button empties the name, the settings button opens the
        // panel) and sets the first margins.
        super.onFinishInflate();

        FontManager.setSuitableFontSize(mFolderName, getLauncher(),
                R.dimen.folder_name_text_size, 2);

        mContentAnimationBackground = findViewById(R.id.folder_animator_background);
        mContentAnimationBackground.setForceDarkAllowed(false);

        // The animation background depends on task bar support and on wallpaper brightness.
        int googleSearchBarBottomBarResId;
        if (FeatureOption.getSIsSupportTaskBar()) {
            googleSearchBarBottomBarResId = WallpaperResolver.isWorkspaceWpBright()
                    ? R.drawable.folder_icon_bg_bright_wallpaper:R.drawable.folder_icon_bg_dark_wallpaper;
        } else {
            googleSearchBarBottomBarResId = WallpaperResolver.isWorkspaceWpBright()
                    ? R.drawable.folder_icon_bg_bright : R.drawable.folder_icon_bg;
        }
        Drawable drawable = mContext.getDrawable(googleSearchBarBottomBarResId);
        mContentAnimationBackground.setBackground(drawable);

        mFolderContentRoot = findViewById(R.id.folder_content_root);
        mFolderHeader = findViewById(R.id.folder_header);

        //setLayoutDirection RTL for mFolderHeader
        if (Utilities.isRtl(mContext.getResources())) {
            mFolderHeader.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        } else {
            mFolderHeader.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        mIndicator = findViewById(R.id.folder_page_indicator);
        mIndicator.updateContent();

        // A tap on the header closes the folder through close(), so it obeys the same long-press
        // and protected-folder gates.
        mFolderHeader.setOnClickListener(v -> close());

        mFolderRecommendSetting = findViewById(R.id.folder_recommend_setting);
        fitRecommendedSettingBtn();
        mRecommendSettingOnClickListener = this::showSettingPanelOnClick;
        mFolderRecommendSetting.setOnClickListener(mRecommendSettingOnClickListener);

        mContentBackground = findViewById(R.id.folder_content_background);
        // The content background starts fully transparent.
        mContentBackground.setAlpha(0f);

        ViewGroup.LayoutParams bgParams = mContentBackground.getLayoutParams();
        // Simple mode uses a fixed background height, and the big simple mode overrides it.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            bgParams.height = getResources().getDimensionPixelSize(R.dimen.insimplemode_folder_content_background_height);
            if (AppFeatureUtils.INSTANCE.isBigSimpleModeSupport()) {
                bgParams.height = getResources().getDimensionPixelSize(R.dimen.inBigSimplemode_folder_content_background_height);
            }
            mContentBackground.setLayoutParams(bgParams);
        }

        mFolderName.setCursorVisible(false);
        WallpaperUtil.updateTextColor(mFolderName);

        mFolderNameClear = findViewById(R.id.folder_name_clear);
        if (WallpaperResolver.isWorkspaceWpBright()) {
            mFolderNameClear.setImageResource(R.drawable.folder_name_clear_bright);
        }
        mFolderNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFolderName != null) {
                    Editable etable = mFolderName.getText();
                    if (etable != null) {
                        etable.delete(0, etable.length());
                    }
                    mFolderName.setText("");
                }
            }
        });
        // measure(0, 0) passes UNSPECIFIED specs, giving the header a size before its first real
        // layout.
        mFolderHeader.measure(0, 0);

        if (ProviderLogController.getDrawBackground()) {
            setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
        }

        updateFolderContentRootTopMargin();

        FrameLayout.LayoutParams indtparams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
        int offset = 0;
        DeviceProfile grid = mLauncher.getDeviceProfile();
        // On large displays outside multi-window, the navigation bar height is subtracted from the
        // background's bottom margin below.
        if (ScreenUtils.isLargeDisplayDevice() && !grid.config().isMultiWindowMode()) {
            offset = ScreenInfo.getNavigationBarHeight(mContext, true);
        }

        mIndicatorActualMarginBottom = grid.folder().getMIndicatorActualMarginBottom();
        if (indtparams.bottomMargin != mIndicatorActualMarginBottom) {
            indtparams.bottomMargin = mIndicatorActualMarginBottom;
            mIndicator.setLayoutParams(indtparams);
        }
        // The background's bottom margin depends on the display and the fold state; an expanded
        // fold screen also gets start and end margins.
        if (mContentBackground != null) {
            FrameLayout.LayoutParams fllp =
                    (FrameLayout.LayoutParams) mContentBackground.getLayoutParams();
            int bgBottomMargin;
            if (ScreenUtils.isLargeDisplayDevice() && !grid.config().isMultiWindowMode()) {
                bgBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.folder_content_background_margin_bottom)
                        - offset;
            } else if (
                    ScreenUtils.isFoldScreenFolded() && grid.config().isMultiWindowMode()
                            && !grid.config().isLandscape()) {
                bgBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.folder_content_background_margin_bottom_multiWindow_foldscreen);
            } else {
                bgBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.folder_content_background_margin_bottom);
            }
            if (fllp.bottomMargin != bgBottomMargin) {
                fllp.bottomMargin = bgBottomMargin;
            }
            int bgMarginStartAndEnd = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_background_margin_start_end);
            if (ScreenUtils.isFoldScreenExpanded()) {
                fllp.leftMargin = bgMarginStartAndEnd;
                fllp.rightMargin = bgMarginStartAndEnd;
            }
            if (fllp.bottomMargin != bgBottomMargin || fllp.leftMargin != bgMarginStartAndEnd) {
                mContentBackground.setLayoutParams(fllp);
            }
        }
    }

    public void setCloseCompleteRunnable(Runnable closeCompleteRunnable) {
        mCloseCompleteRunnable = closeCompleteRunnable;
    }

    @Override
    public void closeComplete(boolean animationEnded) {
        // After the close: hiding is reported, and a batch drag started here triggers one
        // rearrange. Then the base completion runs, the close runnable runs, and the scroll target
        // is unregistered. The launcher returns from PAGE_PREVIEW to TOGGLE_BAR when nothing is
        // selected or dragged. Finally the footer and the settings button are closed, the scale is
        // reset, and the 1000 ms report and badge alarms are armed again.
        if (FolderRecommendUtils.isSupportFolderContentRecommend()) {
            ReportController.Companion.getSInstance().notifyLauncherFolderHide();
        }

        BatchDragViewManager batchDragViewManager = ((com.android.launcher.Launcher) getLauncher()).getBatchDragViewManager();
        // mSourceStartBatchDrag is set by onLongClick; it is cleared here after one rearrange and
        // one change notification.
        if (mSourceStartBatchDrag) {
            rearrangeChildren();
            mInfo.notifyItemsChanged(false);
            mSourceStartBatchDrag = false;
            batchDragViewManager.fadeInIfFastDrop(true);
        }

        super.closeComplete(animationEnded);

        // The runnable runs only when the close animation ended; otherwise it stays set for a
        // later close.
        if (animationEnded && mCloseCompleteRunnable != null) {
            mCloseCompleteRunnable.run();
            mCloseCompleteRunnable = null;
        }

        if (mDragController instanceof OplusDragController) {
            ((OplusDragController) mDragController).removeDragScrollerTarget(mContent);
        }

        if (batchDragViewManager != null && batchDragViewManager.getSelectedViewCount() <= 0
                && getLauncher().isInState(LauncherState.PAGE_PREVIEW)
                && !getLauncher().getDragController().isDragging()) {
            getLauncher().getStateManager().goToState(LauncherState.TOGGLE_BAR);
        }
        if (mFooterController != null && SwitchManageHelper.getInstance(mContext).isAppStorePreEnable()) {
            mFooterController.folderOpenOrClose(false, true, isSupportFooterRecommend());
        }
        if (mFolderRecommendSetting != null) {
            mFolderRecommendSetting.setVisibility(View.INVISIBLE);
        }

        // Slide guide settings are turned off only once the launcher is in NORMAL and no folder is
        // open.
        if (getLauncher().getStateManager().getState() == LauncherState.NORMAL
                && Folder.getOpen(mActivityContext) == null) {
            GuidePageManager.setSlideSlipSettings(getContext(), false);
        }

        if (mContent.getScaleX() != 1.0f) {
            mContent.setScaleX(1.0f);
            mContent.setScaleY(1.0f);
        }

        StateSwitchUtils.applyStateChangeForFolder(true, 0, false, mContent);

        if (FolderRecommendUtils.isSupportFolderContentRecommend() && mInfo.mRecommendId > 0
                && mFolderIcon instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexFolderIcon = (FlexibleFolderIcon) mFolderIcon;
            if (flexFolderIcon.getMReportAlarm().alarmPending()) {
                flexFolderIcon.getMReportAlarm().cancelAlarm();
            }
            LogUtils.d("closeComplete: exposed");
            // After the close, the alarms use the folder icon's own listeners instead of the
            // current-page listeners set by animateOpen.
            flexFolderIcon.getMReportAlarm().setOnAlarmListener(flexFolderIcon.getMReportAlarmListener());
            flexFolderIcon.getMReportAlarm().setAlarm(1000L);
        }
        if (mFolderIcon instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexFolderIcon = (FlexibleFolderIcon) mFolderIcon;
            if (flexFolderIcon.getMBadgeAlarm().alarmPending()) {
                flexFolderIcon.getMBadgeAlarm().cancelAlarm();
            }
            LogUtils.d("closeComplete: badge exposed");
            flexFolderIcon.getMBadgeAlarm().setOnAlarmListener(flexFolderIcon.getMBadgeAlarmListener());
            flexFolderIcon.getMBadgeAlarm().setAlarm(1000L);
        }

        if (mRecommendSettingDialogHelper != null) {
            mRecommendSettingDialogHelper.dismissDialog();
        }
        sOPlusFolderExtV2.clearChildTempState();
    }

    /**
     * When notified through DialogDismissCallback, scrolling of the footer's list is turned on
     * again.
     */
    @Override
    public void dismiss() {
        if (getFooterController().getRecycleView() != null) {
            getFooterController().getRecycleView().setScrollEnable(true);
        }
    }

    @Override
    public void endAppTransitionIfPossible() {
        // Closes the open floating views of type 256, or of type 8388608 when the adaptive
        // low-with-icon animation is on, without animating.
        int flag = 256;
        if (LauncherAnimConfig.INSTANCE.isAdaptiveLowWithIconAnim()) {
            flag = 8388608;
        }
        AbstractFloatingView.closeOpenViews(mLauncher, false, flag);
    }

    public void hideWorkButton() {
        if (mSwitchLinearLayout != null) {
            mSwitchLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For a work folder, the work-profile switch is placed above the bottom by a margin that
     * depends on whether the navigation bar is showing. The switch is bound to enabling the work
     * profile, hidden in TOGGLE_BAR and PAGE_PREVIEW, and set from the quiet mode state.
     */
    public void initWorkBtn() {
        if (isWorkFolder()) {
            mSwitchLinearLayout = findViewById(R.id.oplus_folder_switch_linear_layout);
            mCOUISwitch = findViewById(R.id.oplus_folder_switch_btn);
            Context context = mContext;
            if (mSwitchLinearLayout != null && mCOUISwitch != null) {
                boolean showWorkTabNavBar = ScreenInfo.isNarBarShowingInNavMode(mContext);
                int marginBottom = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_work_sur_margin_bottom);
                if (showWorkTabNavBar) {
                    marginBottom = mContent.getResources().getDimensionPixelSize(R.dimen.folder_content_work_nav_margin_bottom);
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSwitchLinearLayout.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, marginBottom);
                mSwitchLinearLayout.setLayoutParams(params);
                mCOUISwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    LogUtils.d(TAG, "work btn CLICKBUTTON b = "
                            + isChecked);
                    getLauncher().getAppsView().getWorkManager().setWorkProfileEnabled(isChecked);
                });

                LauncherState mCurState = mLauncher.getStateManager().getState();
                if (mCurState == LauncherState.TOGGLE_BAR || mCurState == LauncherState.PAGE_PREVIEW) {
                    mSwitchLinearLayout.setVisibility(View.GONE);
                } else {
                    mSwitchLinearLayout.setVisibility(View.VISIBLE);
                }

                ProvisionManager provisionManager = ProvisionManager.getInstance();
                provisionManager.init(context);
                boolean isProfileEnabled = !provisionManager.isQuietModeEnabled();
                mCOUISwitch.setChecked(isProfileEnabled);

            }
        }
    }

    /**
     * Keeps the switch in line with the quiet mode state: checked while quiet mode is off.
     */
    public void refreshButton() {
        if (mCOUISwitch != null) {
            ProvisionManager provisionManager = ProvisionManager.getInstance();
            boolean isProfileEnabled = !provisionManager.isQuietModeEnabled();
            mCOUISwitch.setChecked(isProfileEnabled);
        }
    }

    /**
     * A work folder has bit 1 of options set, the launcher in standard mode, and a managed
     * profile.
     */
    public boolean isWorkFolder() {
        return mInfo != null && ((mInfo.options & 1) != 0)
                && LauncherModeManager.getInstance().isStandardMode()
                && ProvisionManager.getInstance().isProfileManage();
    }

    /**
     * Try-with-resources scope that unregisters both this folder and its icon from the info while
     * it is open. Closing it registers both again and refreshes the name focus.
     */
    public class SuppressAllInfoChanges implements AutoCloseable {
        public SuppressAllInfoChanges() {
            mInfo.removeListener(OplusFolder.this);
            mInfo.removeListener(mFolderIcon);
        }

        @Override
        public void close() {
            mInfo.addListener(OplusFolder.this);
            mInfo.addListener(mFolderIcon);
            updateTextViewFocus();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The state listener is registered while the view is attached and removed in
        // onDetachedFromWindow.
        super.onAttachedToWindow();

        mLauncher.getStateManager().addStateListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLauncher.getStateManager().removeStateListener(this);
        if (mIconReloadAnimationHelper != null) {
            mIconReloadAnimationHelper.onDestroy();
        }
    }

    /**
     * Drops are accepted only while the folder is open.
     */
    @Override
    public boolean isDropEnabled() {
        return mIsOpen;
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        // After returning to NORMAL, the settings button is shown on a post unless the name is
        // being edited.
        if (isSupportRecommendSetting() && finalState == LauncherState.NORMAL) {
            post(() -> {
                if (mFolderRecommendSetting != null && !isEditingName()) {
                    mFolderRecommendSetting.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onStateTransitionStart(LauncherState finalState) {
        if (finalState == LauncherState.OVERVIEW) {
            mFolderName.clearFocus();
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Returns true to take over a gesture: a touch down on the footer, a tap outside while
        // renaming, or any touch up outside the panel. Every event also goes to the gesture
        // detector for long press.
        if (ev == null) {
            LogUtils.d(TAG, "onControllerInterceptTouchEvent, ev == null, return false");
            return false;
        }
        // A touch down inside the visible footer is taken over at once.
        if (checkFooterRecommendOutBoundTouch(ev)) {
            return true;
        }

        BaseDragLayer dragLayer = getLauncher().getDragLayer();

        mGestureDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mActionDownPoint.set(ev.getX(), ev.getY());
            mIsTouchMoveEvent = false;
            mIsLongPressEventOccur = false;
            boolean inFolderName = dragLayer.isEventOverView(mFolderName, ev);
            boolean inNameClear = dragLayer.isEventOverView(mFolderNameClear, ev);
            // Long press is allowed only outside the name and the content, and never while
            // renaming.
            mLongPressEnable = !inFolderName && !isEditingName() && !dragLayer.isEventOverView(mContent, ev);
            // While renaming, a touch down outside both the name and the clear button ends the
            // rename through the back key and is taken over; touches inside are left to the field.
            if (isEditingName()) {
                if (!inFolderName && !inNameClear) {
                    mFolderName.dispatchBackKey();
                    return true;
                }
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A move past the touch slop marks the gesture as a move, so the touch up will not
            // close the folder.
            if (!mIsTouchMoveEvent) {
                int touchSlop = ViewConfiguration.get(getLauncher()).getScaledTouchSlop();
                float deltaX = Math.abs(ev.getX() - mActionDownPoint.x);
                float deltaY = Math.abs(ev.getY() - mActionDownPoint.y);
                if (deltaX >= touchSlop || deltaY >= touchSlop) {
                    mIsTouchMoveEvent = true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            boolean touchOnPagePreview = isTouchOnPagePreviewOrButton(ev);
            // A touch up on the panel, the toggle bar's done or cancel button, or the page preview
            // is not taken over.
            if (dragLayer.isEventOverView(this, ev) || isTouchToggleBarDoneButton(ev) || isTouchToggleBarCancelButton(ev) || touchOnPagePreview) {
                return false;
            }
            // During an accessible drag, any touch up outside the drop target bar is taken over.
            if (getLauncher().getAccessibilityDelegate().isInAccessibleDrag()) {
                return !dragLayer.isEventOverView(getLauncher().getDropTargetBar(), ev);
            } else {
                final boolean isNotTouchMove = !mIsTouchMoveEvent;
                // A tap outside closes the folder on the next frame, after ending reorder
                // animations, but only once opening has finished. Any touch up outside is taken
                // over either way.
                if (isNotTouchMove
                        && sOPlusFolderExtV2.isFolderRealOpened()) {
                    endReorderAnimationsImmediately();
                    post(() -> close());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // When FolderRecommendUtils.isDomesticTablet() is true and the visible footer contains the
        // point, a copy of the event is sent to the footer in its own coordinates. Example: a
        // footer at screen position (100, 1800) and a touch at (150, 1850) arrive as (50, 50).
        if (FolderRecommendUtils.isDomesticTablet() && isSupportFooterRecommend()
                && mFooterController != null
                && mFooterController.getRecommendFooter() != null) {
            RecommendContainer footerRecommend = mFooterController.getRecommendFooter();
            if (footerRecommend.getVisibility() == View.VISIBLE &&
                    isPointInRecommendFooter(footerRecommend, ev.getX(), ev.getY())) {
                MotionEvent event = MotionEvent.obtain(ev);
                int[] footerPos = new int[2];
                footerRecommend.getLocationOnScreen(footerPos);
                event.offsetLocation(-footerPos[0], -footerPos[1]);
                return footerRecommend.dispatchTouchEvent(event);
            }
        }
        return super.onControllerTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            LogUtils.d(TAG, "onTouchEvent, event == null, return false");
            return false;
        }

        // A touch up closes the folder unless it is on the page preview; the base then still
        // handles the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isTouchOnPagePreviewOrButton(event)) {
                return false;
            }
            close();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        // Checks run in order before a drag starts. Each one may refuse the drag (false), take the
        // click without a drag (true), or start a batch drag.
        if (v == null) {
            LogUtils.d(TAG, "onLongClick, v == null, return false");
            return false;
        }

        // Long clicks are refused while mState is 1.
        if (mState == 1) {
            LogUtils.d(TAG, "anim running, return false");
            return false;
        }

        // In TOGGLE_BAR, a locked launcher shows a toast and refuses the drag.
        if (Launcher.getLauncher(v.getContext()).isInState(LauncherState.TOGGLE_BAR)) {
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(getLauncher())) {
                return false;
            }
        }

        // An unfinished floating icon animation or app transition is ended at once, so the drag
        // does not overlap it.
        if (getLauncher() instanceof com.android.launcher.Launcher) {
            if (!((com.android.launcher.Launcher) getLauncher()).getFloatingIconContainer().isFinished()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "folder, floating animate is not finish " + v);
                }
                ((com.android.launcher.Launcher) getLauncher()).getFloatingIconContainer().finish();
            }
        }

        if (getLauncher() instanceof com.android.launcher.Launcher) {
            if (!((com.android.launcher.Launcher) getLauncher()).getAppTransitionManager().checkAllTransitionEnded(null)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "folder, checkAllTransition is not Ended " + v);
                }
                ((com.android.launcher.Launcher) getLauncher()).getAppTransitionManager().endAppTransition(false, null);
            }
        }

        if (getLauncher() instanceof com.android.launcher.Launcher
                && !((com.android.launcher.Launcher) getLauncher()).hasBeenResumed()) {
            LogUtils.e(TAG, "Launcher has not been resumed! ignored item long click!");
            return false;
        }

        if (v instanceof OplusBubbleTextView) {
            ((OplusBubbleTextView) v).resetBadgeState(true);
        }
        // Return if global dragging is not enabled
        if (!getLauncher().isDraggingEnabled()) {
            return true;
        }

        if (getLauncher() instanceof com.android.launcher.Launcher) {
            BatchDragViewManager batchDragViewManager = ((com.android.launcher.Launcher) getLauncher()).getBatchDragViewManager();
            // In PAGE_PREVIEW, a batch drag starts when more than one view is selected, or when
            // one other view is selected.
            if (getLauncher().isInState(LauncherState.PAGE_PREVIEW) && v instanceof ISelectable) {
                ISelectable currentSelectView = (ISelectable) v;
                if (batchDragViewManager.getSelectedViewCount() > 1
                        || (batchDragViewManager.getSelectedViewCount() == 1 && !currentSelectView.isSelected())) {
                    mSourceStartBatchDrag = true;
                    batchDragViewManager.startBatchDrag((ISelectable) v, new DragOptions(), this);
                    return true;
                }
            }
            // When exactly one view is selected and it is the pressed one, selectView is called on
            // it before the single drag.
            if (batchDragViewManager != null && batchDragViewManager.getSelectedViewCount() == 1) {
                if (v instanceof ISelectable) {
                    ISelectable currentSelectView = (ISelectable) v;
                    if (currentSelectView.isSelected()) {
                        batchDragViewManager.selectView(currentSelectView);
                    }
                }
            }
        }

        // Ignore the long click while a drop animation is running
        if (getLauncher().getDragLayer().getAnimatedView() != null
                || DragSurfaceAnimHelper.INSTANCE.isSurfaceAnimRunning()) {
            LogUtils.d("Folder", TAG, "onLongClick: but DropView is animating, v = " + v);
            return true;
        }

        // An installing app shows its prompt, and the click is taken without a drag.
        if (DownloadAppsManager.getInstance(getLauncher())
                .longPressInstallingPrompts(getLauncher(), v.getTag())) {
            return true;
        }

        // Start the drag
        return startDrag(v, new DragOptions());
    }

    /**
     * Positioned on a post to the button, after it and the cell layout have been laid out and have
     * real widths.
     */
    private void fitRecommendedSettingBtn() {
        if (mFolderRecommendSetting == null) {
            return;
        }
        mFolderRecommendSetting.post(this::adjustRecommendSettingPosition);
    }

    /**
     * With FolderRecommendUtils.isDomesticTablet(), the margin is one eighth of the cell layout's
     * inner width minus half the button width; otherwise it is half the width difference between
     * the folder and the cell layout. RTL layouts set the left margin, and other layouts the right
     * one. Example: 800 wide with 40 padding per side and a 48 button gives 720 / 8 - 24 = 66.
     */
    private void adjustRecommendSettingPosition() {
        if (mContent == null) {
            return;
        }

        ConstraintLayout.LayoutParams mLayoutParams =
                (ConstraintLayout.LayoutParams) mFolderRecommendSetting.getLayoutParams();
        View currentDragView = mContent.getCurrentCellLayout();
        if (currentDragView != null) {
            int margin;
            if (FolderRecommendUtils.isDomesticTablet()) {
                int parentCenterOfX = (currentDragView.getWidth() - currentDragView.getPaddingRight() - currentDragView.getPaddingLeft()) / 8;
                margin = parentCenterOfX - mFolderRecommendSetting.getWidth() / 2;
            } else {
                margin = (getWidth() - currentDragView.getWidth()) / 2;
            }
            if (mContext != null && Utilities.isRtl(mContext.getResources())) {
                mLayoutParams.leftMargin = margin;
            } else {
                mLayoutParams.rightMargin = margin;
            }
            mFolderRecommendSetting.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Fast repeat clicks are ignored; otherwise the click is reported before the panel opens.
     */
    private void showSettingPanelOnClick(View view) {
        if (ClickUtils.isFastClick()) {
            LogUtils.d(TAG, "showSettingPanel failed because isFastClick");
            return;
        }
        ReportController.Companion.getSInstance().notifyFolderElementClicked(mInfo.mRecommendId,
                0, -1, -1);
        showSettingPanel();
    }

    /**
     * A new dialog helper is created each time. It is kept so that handleClose and closeComplete
     * can dismiss the dialog.
     */
    private void showSettingPanel() {
        mRecommendSettingDialogHelper = new RecommendSettingDialogHelper(mContext, isSupportFooterRecommend(), isSupportContentRecommend());
        mRecommendSettingDialogHelper.showRecommendSettingDialog(mInfo.mRecommendId);
    }

    /**
     * Removing the key listener stops text input; long names are cut with an ellipsis at the end.
     */
    private void setFolderNameEllipsize() {
        if (mFolderName != null) {
            mFolderName.setKeyListener(null);
            mFolderName.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void simpleGuidHasShownLeft() {
        SharedPreferences.Editor editor = mSharePf.edit();
        editor.putBoolean(PREF_KEY_SIMPLE_FOLDER_GUID_LEFT, true);
        editor.apply();
    }

    private void simpleGuidHasShownRight() {
        SharedPreferences.Editor editor = mSharePf.edit();
        editor.putBoolean(PREF_KEY_SIMPLE_FOLDER_GUID_RIGHT, true);
        editor.apply();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are dropped during the close animation, and while the launcher is paused unless
        // clickableIntercept(350L) lets them through. A pending exit alarm also drops them.
        if (!mIsAnimatingClosed && (ClickUtils.clickableIntercept(350L) || !mLauncher.isPaused())) {
            if (mOnExitAlarm.alarmPending()) {
                LogUtils.i(TAG, "OnExitAlarm alarmPending!!!");
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }

        LogUtils.d(TAG, "touchEvent on animating closed, ev = " + ev.toString());
        return false;
    }

    /**
     * In PAGE_PREVIEW, returns true for any touch over the page preview root, whether on its
     * button container or not. Returns false in other states or when the root or drag layer is
     * missing.
     */
    private boolean isTouchOnPagePreviewOrButton(MotionEvent event) {
        if (event == null) {
            return false;
        }
        StatefulActivity mActivity = getLauncher();
        if (mActivity instanceof com.android.launcher.Launcher && mActivity.isInState(LauncherState.PAGE_PREVIEW)) {
            PagePreviewRoot pagePreviewRoot =
                    ((com.android.launcher.Launcher) mActivity).getPagePreviewManager().getPagePreviewLayout();
            if (pagePreviewRoot == null) {
                return false;
            }
            final BaseDragLayer dragLayer = getLauncher().getDragLayer();
            if (dragLayer == null) {
                return false;
            }
            if (dragLayer.isEventOverView(pagePreviewRoot, event)) {
                View container = pagePreviewRoot.getButtonContainer();
                if (container != null && container.getVisibility() == VISIBLE
                        && dragLayer.isEventOverView(container, event)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "isTouchOnPagePreviewOrButton: touch on button container, don't close folder");
                    }
                    return true;
                } else {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "isTouchOnPagePreviewOrButton: touch on PagePreviewRoot but not on button, don't close folder");
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks the done button only in PAGE_PREVIEW or TOGGLE_BAR.
     */
    private boolean isTouchToggleBarDoneButton(MotionEvent event) {
        if (!getLauncher().isInState(LauncherState.PAGE_PREVIEW)
                && !getLauncher().isInState(LauncherState.TOGGLE_BAR)) {
            return false;
        }

        View doneButton = ((com.android.launcher.Launcher) getLauncher()).getToggleBarManager()
                .getToggleToolbar().getDoneButton();
        return getLauncher().getDragLayer().isEventOverView(doneButton, event);
    }

    /**
     * Checks the cancel button only in PAGE_PREVIEW.
     */
    private boolean isTouchToggleBarCancelButton(MotionEvent event) {
        if (!getLauncher().isInState(LauncherState.PAGE_PREVIEW)) {
            return false;
        }

        View cancelButton = ((com.android.launcher.Launcher) getLauncher()).getToggleBarManager()
                .getToggleToolbar().getCancelButton();
        return getLauncher().getDragLayer().isEventOverView(cancelButton, event);
    }

    /**
     * Always true, so this panel always reports long screenshots as unsupported.
     */
    public boolean isLongshotUnsupported() {
        return true;
    }

    /**
     * Clearing the flag during a drag lets the next drag-over outside the valid area arm the exit
     * alarm again.
     */
    public void resetMoveInValidAera() {
        // reset the valid area, so it will close folder when move out
        if (mDragController.isDragging()) {
            mMoveInValidAera = false;
        }
    }

    /**
     * For recommendation ids 8 and 7 and for user-defined folders, support depends on the app's
     * metadata; every other folder is supported.
     */
    private boolean supportGoogleFeatureUserDefined(FolderInfo info) {
        boolean isSupportUserDefine = true;
        if (info.mRecommendId == 8
                || info.mRecommendId == 7
                || FolderRecommendUtils.isUserDefinedFolder(info.mRecommendId)) {
            isSupportUserDefine = RecommendUtils.isSupportByMetaData(mContext, info.mRecommendId);
            LogUtils.d(TAG, "isSupportByMetaData = " + isSupportUserDefine);
        }
        return isSupportUserDefine;
    }

    /**
     * A user-defined folder is supported only outside simple mode, when it is not a work folder,
     * and when user-defined content recommendation is enabled; other folders are always supported.
     */
    private boolean supportUserDefined(FolderInfo info) {
        boolean isSupportUserDefine = true;
        if (FolderRecommendUtils.isUserDefinedFolder(info.mRecommendId)) {
            isSupportUserDefine = !LauncherModeManager.getInstance().isInSimpleMode()
                    && !ProvisionManager.getInstance().isWorkFolder(LauncherApplication.getAppContext(), info.id)
                    && FeatureOption.sIsSupportUserDefinedFolderContentRecommend();
        }
        return isSupportUserDefine;
    }

    public ConstraintLayout getFolderHeader() {
        return mFolderHeader;
    }

    public OplusPageIndicator getIndicator() {
        return mIndicator;
    }

    public LinearLayout getSwitchLinearLayout() {
        return mSwitchLinearLayout;
    }

    @Override
    public void setFolderIcon(FolderIcon icon) {
        // A new footer controller is created for every icon. It is enabled only for recommendation
        // folders whose footer recommendation is supported.
        super.setFolderIcon(icon);
        LogUtils.d(TAG, "setFolderIcon: title = " + icon.mInfo.title + ", mRecommendId = " + icon.mInfo.mRecommendId);
        mFooterController = new FooterController(getLauncher(), this,
                icon.mInfo.mRecommendId > 0 && isSupportFooterRecommend());
    }

    /**
     * Only an OplusFolderPagedView has a limit; with any other content the folder is never full.
     * Example: a limit of 16 with 16 icons in reading order makes it full.
     */
    public boolean isFull() {
        if (mContent instanceof OplusFolderPagedView) {
            return getIconsInReadingOrder().size() >= ((OplusFolderPagedView) mContent).getMaxItemsInFolder();
        }
        return false;
    }

    /**
     * Checks the point against the child's screen bounds, leaving out the actual navigation bar
     * height at the bottom. Example: a child at y 1800 that is 300 tall, with a 100 bar, accepts y
     * from 1800 to 2000.
     */
    private boolean isPointInRecommendFooter(View child, float x, float y) {
        int[] childPos = new int[2];
        child.getLocationOnScreen(childPos);
        int childLeft = childPos[0];
        int childTop = childPos[1];
        return x >= childLeft
                && x <= (childLeft + child.getWidth())
                && y >= childTop
                && y <= (childTop + child.getHeight()
                - ScreenInfo.getActuallyNavHeight(mContext));
    }

    /**
     * True only for a touch down inside the visible footer under the tablet and footer-support
     * conditions, which makes onControllerInterceptTouchEvent take over the gesture.
     */
    private boolean checkFooterRecommendOutBoundTouch(MotionEvent ev) {
        if (FolderRecommendUtils.isDomesticTablet() && isSupportFooterRecommend()
                && mFooterController != null && mFooterController.getRecommendFooter() != null) {
            boolean footerRecommendTouch = false;
            RecommendContainer footerRecommend = mFooterController.getRecommendFooter();
            if (footerRecommend.getVisibility() == View.VISIBLE && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                footerRecommendTouch = isPointInRecommendFooter(footerRecommend, ev.getX(), ev.getY());
            }
            if (footerRecommendTouch) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportContentRecommend() {
        int recommendId = mFolderIcon.mInfo.mRecommendId;
        // Requires an id above 0, the feature flag and both user-defined checks. On tablets, id 2
        // with the domestic-tablet flag follows the recommend setting, and other ids pass. When
        // FeatureOption.isExp is off or FeatureOption.isOPDevice is on, the base result holds.
        // Otherwise ids 3, 4, 6, 7, 8 and 9 follow their own setting, and other ids pass.
        boolean isRecommendContentEnable = (recommendId > 0
                && FeatureOption.getSIsSupportFolderContentRecommend()
                && supportUserDefined(mFolderIcon.mInfo)
                && supportGoogleFeatureUserDefined(mFolderIcon.mInfo));
        if (!isRecommendContentEnable) {
            return false;
        }
        if (AppFeatureUtils.isTablet()) {
            if (FeatureOption.getSIsDomesticMarketSupportRecommendOnTablet()
                    && recommendId == 2) {
                return FolderRecommendHelper.INSTANCE.isSettingRecommendEnable();
            }
            return true;
        }
        if (!FeatureOption.isExp || FeatureOption.isOPDevice) {
            return isRecommendContentEnable;
        }
        switch (recommendId) {
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                return FolderRecommendHelper.INSTANCE.getContentRecommendEnable(recommendId);
            default:
                return true;
        }
    }

    public boolean isSupportFooterRecommend() {
        // Requires an id above 0, footer ads not disabled, the app-store preference, not the
        // isGPExp case, and both user-defined checks. Tablets also need the domestic-tablet flag,
        // FeatureOption.isOPDevice off, and id 2 or 5. In the FeatureOption.isExp case without
        // FeatureOption.isOPDevice, the per-id footer setting decides.
        boolean isGPExp = FeatureOption.isExp && FeatureOption.isGProductSeries;
        int recommendId = mFolderIcon.mInfo.mRecommendId;
        boolean isRecommendFolderType = recommendId == 2 || recommendId == 5;
        boolean isRecommendFooterEnable = (recommendId > 0 && !AppFeatureUtils.INSTANCE.isDisableFolderFooterAd()
                && SwitchManageHelper.getInstance(mContext).isAppStorePreEnable() && !isGPExp
                && supportUserDefined(mFolderIcon.mInfo)
                && supportGoogleFeatureUserDefined(mFolderIcon.mInfo));
        if (!isRecommendFooterEnable) {
            return false;
        }
        if (AppFeatureUtils.isTablet()) {
            boolean isFooterDomesticSupportTablet = FeatureOption.getSIsDomesticMarketSupportRecommendOnTablet();
            return isFooterDomesticSupportTablet && isRecommendFooterEnable && !FeatureOption.isOPDevice && isRecommendFolderType;
        }
        if (!FeatureOption.isExp || FeatureOption.isOPDevice) {
            return isRecommendFooterEnable;
        }
        return FolderRecommendHelper.INSTANCE.getFootRecommendEnable(mFolderIcon.mInfo.mRecommendId);
    }

    /**
     * Unlike isSupportFooterRecommend, which checks configuration, this asks the footer controller
     * whether a footer applies now or is already showing. It is false until setFolderIcon creates
     * the controller.
     */
    public boolean supportFooterRecommend() {
        return mFooterController != null && (mFooterController.supportFooterRecommend(getLauncher())
                || mFooterController.recommendIsShowing());
    }

    public FooterController getFooterController() {
        return mFooterController;
    }

    /**
     * The settings button counts as supported only when it exists and either the footer or the
     * content recommendation is supported.
     */
    public boolean isSupportRecommendSetting() {
        return (mFolderRecommendSetting != null && (isSupportFooterRecommend()
                || isSupportContentRecommend()));
    }

    public boolean isFooterRecommendSwitchOpen() {
        return mFooterController != null && mLauncher != null
                && mFooterController.enableFooterRecommend(mLauncher);
    }

    /**
     * Returns 0 when there is no controller or no data; otherwise the number of footer entries,
     * which the folder exposure report sends.
     */
    public int getFooterResCount() {
        return mFooterController != null && mFooterController.getData() != null
                ? mFooterController.getData().size() : 0;
    }

    /**
     * Receives the folder built by fromXml, either when asynchronous inflation finishes or right
     * away on the synchronous path.
     */
    public interface InflateCallback {
        void afterInflateFolder(Launcher launcher, Folder folder);
    }
}
