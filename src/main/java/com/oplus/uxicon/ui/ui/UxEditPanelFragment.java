/*
 * Edits the label and icon of one app entry from inside a bottom-sheet panel. The fragment hides
 * its own content and, once shown, opens an alert dialog holding an icon preview, a name field, a
 * save button and a reset button. Save either deletes the stored edited drawable (after a reset)
 * or writes the preview drawable on a FileSavedTask, then broadcasts the result and dismisses the
 * parent sheet. The change-icon button cancels the dialog with mFragmentShouldDismiss cleared, so
 * the dismiss listener swaps this panel for a UxChangeIconPanelFragment, whose listener feeds the
 * chosen drawable back into mPreviewDrawable and mLastIconChooseResult. Background threads fill
 * mAppInfoList with icon packs and preload the first pack's drawables into mCacheDrawableList.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.edittext.COUIInputView;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.panel.COUIPanelFragment;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.os.OplusBuild;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.util.IconPackDrawables;
import com.oplus.uxicon.ui.util.IconPackDrawables.IconKey;
import com.oplus.uxicon.ui.util.UxFileUtils;
import com.oplus.uxicon.ui.util.UxIconPackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class UxEditPanelFragment extends COUIPanelFragment {
    private static final String TAG = "UxEditPanelFragment";

    /**
     * User id compared with mCurrentPackageUserId; a match takes the same multi-app alias path as
     * ids the multi-app manager reports as multi-app users.
     */
    private static final int CLONE_APP_UID = 999;

    /**
     * Action of the intent sendBroadcast emits after a save, carrying the keys below inside one
     * nested bundle.
     */
    private static final String BROADCAST_ACTION = "com.oplus.uxdesign.action.SAVE_CHOOSE_ICON";

    /**
     * Key of the nested bundle; the USER_* keys that follow are the entries put inside it.
     */
    private static final String BUNDLE_KEY = "choose_icon_key";
    private static final String USER_SET_TEXT_KEY = "user_set_name";
    private static final String USER_SET_ITEM_PACKAGE = "use_choose_package";
    private static final String USER_SET_ITEM_COMPONENT = "use_choose_item_component";
    private static final String USER_SET_ITEM_USERID = "use_choose_package_userid";
    private static final String USER_MODIFY_TYPE_KEY = "user_modify_type";
    private static final String USER_RESET_KEY = "user_reset_type";

    /**
     * Zero, so the height animator in startToChangeIconPanelAnim reaches its end, and thus the
     * panel swap, without visible frames.
     */
    private static final int PANEL_ANIM_DURATION = 0;

    private static final String COM_ANDROID_CONTACTS = "com.android.contacts";

    /**
     * Prefix put before the package name when the edited icon belongs to the dialer,
     * so that it is kept apart from the contacts icon.
     */
    private static final String DIALER_PREFIX = "dialer_";

    /**
     * Argument keys written by newInstance and read back in onViewCreated; both sides must use the
     * same keys.
     */
    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name_key";
    private static final String BUNDLE_KEY_PACKAGE_LABEL = "package_label_key";
    private static final String BUNDLE_KEY_COMPONENT_NAME = "component_name_key";
    private static final String BUNDLE_KEY_USERID = "userid_key";
    private static final String BUNDLE_KEY_IS_FROM_CHOOSE = "is_from_choose_dialog_key";

    private static final int DEFAULT_USER_ID = 0;
    private static final int NONE_EDIT_VALUE = 0;
    private static final int LABEL_EDIT_VALUE = 1;
    /**
     * Shift binds tighter than |, so this is 1 | 16 = 17, the same bits sendBroadcast builds as
     * LABEL_EDIT_VALUE | DRAWABLE_EDIT_VALUE.
     */
    private static final int ALL_EDIT_VALUE = LABEL_EDIT_VALUE | 1 << 4;
    private static final int DRAWABLE_EDIT_VALUE = 1 << 4;

    /**
     * Icon that save writes to disk; set from the loaded icon on reset or from a chosen icon, and
     * null until one of those happens.
     */
    private Drawable mPreviewDrawable;
    private ImageView mPreviewImage;
    private String mOriginPackageName;
    private String mOriginAppName;
    private String mOriginComponentName;
    private String mOriginLabel;

    private COUIInputView mCardSingleInputView;

    /**
     * Icon-pack apps found on the device; the change-icon click only opens the choose panel when
     * this is non-empty, and the choose panel may hand back its own list to replace it.
     */
    private CopyOnWriteArrayList<ApplicationInfo> mAppInfoList = new CopyOnWriteArrayList<>();
    /**
     * Drawables of the first icon pack, filled by mOnFetchIcons and passed to the choose panel as
     * preloaded drawables.
     */
    private Map<IconKey, Drawable> mCacheDrawableList = new HashMap<>();

    private int mCurrentPackageUserId = DEFAULT_USER_ID;
    /**
     * Set by reset and cleared when a new icon is chosen or a delete finishes; when set, save
     * deletes the stored edited drawable instead of writing one.
     */
    private AtomicBoolean mNeedRemoveFile = new AtomicBoolean(false);
    private COUIEditText mEditText;

    /**
     * True when the component is the dialer entry inside the contacts package (see isContact); it
     * adds DIALER_PREFIX to the file key on save and delete.
     */
    private boolean mIsContact = false;

    /**
     * Set by saveAndDismiss so the dialog's dismiss listener does not restore the multi-app alias
     * that a reset cleared.
     */
    private boolean mIsFromSaveDismiss = false;

    /**
     * When true, getFirstPageIcons skips loading the icon-pack list.
     */
    private boolean mIsFromChoose;

    private DialogInterface.OnClickListener mSaveButtonClickListener;
    private FileSavedTask mTask;

    private COUIAlertDialogBuilder mBottomAlertDialogBuilder = null;

    private AlertDialog mDialogView = null;

    /**
     * Name the reset button restores: the loaded label, or the multi-app alias for clone users.
     */
    private String mFinalAppName = "";

    /**
     * Icon loaded without the user's edit, kept so reset can put it back in the preview.
     */
    private Drawable mDr = null;

    /**
     * Height of the draggable layout just before the jump, handed to the choose panel.
     */
    private int mEditPanelHeight = 0;

    private OnFileSavedListener mOnFileSavedListener;
    /**
     * Multi-app alias captured on the first reset, before the alias is cleared; the dismiss
     * listener writes it back when the dialog closes without saving.
     */
    private String mMultiAppOriginName;

    public interface OnFileSavedListener {
        void onFileSaved();
    }

    /**
     * True means closing the dialog closes the whole sheet; the change-icon animation clears it so
     * the close instead swaps in the choose panel, and the swap sets it back.
     */
    private boolean mFragmentShouldDismiss = true;

    private View.OnClickListener mChangeIconClickListener;
    /**
     * Stores the fetched map as the preload cache; the position argument is ignored.
     */
    private final FetchIconsTask.FetchIconsCallback mOnFetchIcons = new FetchIconsTask.FetchIconsCallback() {
        @Override
        public void onIconsFetched(Map iconKeyDrawableMap, int position) {
            mCacheDrawableList = iconKeyDrawableMap;
        }
    };

    /**
     * Message 0, sent by mRunnable once the icon-pack list is filled, starts fetching the first
     * pack's drawables on a new single-thread executor; the callback returns true only when it
     * acted, that is for message 0 with a non-empty list and an attached context.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                if (mAppInfoList != null && mAppInfoList.size() != 0 && getContext() != null) {
                    Executors.newSingleThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // requireContext throws IllegalStateException if the fragment
                                // detaches after the check above; the catch logs it and drops the
                                // fetch.
                                String key = mAppInfoList.get(0).packageName;
                                ArrayList<IconKey> iconPackItems = UxIconPackHelper.getIconPackItems(requireContext(), mAppInfoList.get(0).packageName);
                                new FetchIconsTask(requireContext(), key, mOnFetchIcons, iconPackItems, 0).execute(0);
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "getIconPackItems context not attached:" + e.getMessage());
                            }
                        }
                    });
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * Loads the icon-pack list on a worker thread (via getFirstPageIcons), clearing the old list
     * first so repeated runs do not add duplicates, then always signals the handler, which ignores
     * an empty list.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) {
                return;
            }
            mAppInfoList.clear();
            ArrayList<ApplicationInfo> iconPackList = UxIconPackHelper.getIconPackList(getContext());
            if (iconPackList != null && !iconPackList.isEmpty()) {
                IconPackDrawables.prepareIconPackList(mOriginPackageName, iconPackList);
                mAppInfoList.addAll(iconPackList);
            }
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Appends icon packs without clearing, so a second run would add duplicates.
     */
    private final Runnable mJumpRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) {
                return;
            }
            ArrayList<ApplicationInfo> iconPackList = UxIconPackHelper.getIconPackList(getContext());
            if (iconPackList != null) {
                mAppInfoList.addAll(iconPackList);
            }
        }
    };

    private final UxChangeIconPanelFragment.PanelHideListener mOnChoosePanelHideListener = new UxChangeIconPanelFragment.PanelHideListener() {
        // Updates the preview with the chosen drawable and clears any pending reset, so a later
        // save writes this icon instead of deleting the stored one.
        @Override
        public void onIconChosen(IconKey iconKey, Drawable drawable, CopyOnWriteArrayList appInfoList, int currentPage) {
            if (drawable != null) {
                mPreviewDrawable = drawable;
                View view = mPreviewImage;
                if (view != null) {
                    view.setBackground(drawable);
                }
            }
            if (drawable != null) {
                mNeedRemoveFile.compareAndSet(true, false);
            }
            if (appInfoList != null) {
                mAppInfoList = appInfoList;
            }
        }

        // Records the chosen drawable name and its icon-pack package into mLastIconChooseResult
        // for save; if either is empty the previous choice stays in the bundle.
        @Override
        public void onEditPanelOpening(IconKey iconKey, Drawable drawable, CopyOnWriteArrayList appInfoList, int appInfoIndex) {
            if (drawable == null) {
                Log.e(TAG, "onChoosePanelHideStart. previewDrawable is NULL!");
                return;
            }
            String chooseDrawableName = iconKey != null ? iconKey.drawableName : null;
            // The index is range-checked so an out-of-range or null entry yields a null package
            // name rather than an exception.
            String choosePackageName = (appInfoList != null &&
                    appInfoIndex >= 0 &&
                    appInfoIndex < appInfoList.size() &&
                    appInfoList.get(appInfoIndex) != null)
                    ? ((ApplicationInfo) appInfoList.get(appInfoIndex)).packageName : null;
            Log.i(TAG, "onChoosePanelHideStart. chooseDrawableName:" + chooseDrawableName +
                    ", choosePackageName:" + choosePackageName + ", appInfoIndex:" + appInfoIndex);

            if (!TextUtils.isEmpty(chooseDrawableName) && !TextUtils.isEmpty(choosePackageName)) {
                UxEditPanelFragment.buildChooseResult(mLastIconChooseResult, chooseDrawableName, choosePackageName);
            }
        }
    };

    /**
     * Holds the last icon choice under the keys buildChooseResult writes; the listener above reads
     * it only at callback time, after this field is initialised.
     */
    private final Bundle mLastIconChooseResult = new Bundle();

    /**
     * Packs the target app data into the arguments that onViewCreated reads.
     */
    public static UxEditPanelFragment newInstance(String packageName, String label, String component, int userId, boolean isFromChoose){
        UxEditPanelFragment fragment = new UxEditPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PACKAGE_NAME, packageName);
        bundle.putString(BUNDLE_KEY_PACKAGE_LABEL, label);
        bundle.putString(BUNDLE_KEY_COMPONENT_NAME, component);
        bundle.putInt(BUNDLE_KEY_USERID, userId);
        bundle.putBoolean(BUNDLE_KEY_IS_FROM_CHOOSE, isFromChoose);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Returns empty extras rather than ones built from the fragment's arguments.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
    /**
     * Makes the parent sheet's panel background transparent, since the visible UI is the alert
     * dialog, not this panel.
     */
    @Override
    public void initView(View view) {
        super.initView(view);

        DialogFragment dialogFragment = (COUIBottomSheetDialogFragment)this.getParentFragment();
        if (dialogFragment != null) {
            COUIBottomSheetDialog bottomSheetDialog = (COUIBottomSheetDialog)dialogFragment.getDialog();
            if (bottomSheetDialog != null) {
                bottomSheetDialog.setPanelBackgroundTintColor(this.getContext().getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * A configuration change closes both the parent sheet and the edit dialog rather than
     * rebuilding them.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        COUIBottomSheetDialogFragment parentFragment = (COUIBottomSheetDialogFragment) this.getParentFragment();
        if (parentFragment != null){
            parentFragment.dismiss();
        }

        if (mDialogView != null && mDialogView.isShowing()) {
            mDialogView.dismiss();
        }
    }

    /**
     * Dismisses a still-showing dialog so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mDialogView != null && mDialogView.isShowing()) {
            mDialogView.dismiss();
            mDialogView = null;
        }
    }

    /**
     * Builds the dialog when the sheet appears, skipping when the activity is gone, the fragment
     * is detached, or a dialog is already showing, so a second show does not stack another dialog.
     */
    @Override
    public void onShow(Boolean isDragShow) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded()) {
            return;
        }
        DialogFragment userGuideFragment = (COUIBottomSheetDialogFragment) this.getParentFragment();
        if (userGuideFragment != null) {
            COUIBottomSheetDialog bottomSheetDialog = (COUIBottomSheetDialog) userGuideFragment.getDialog();
            if (bottomSheetDialog != null) {
                bottomSheetDialog.setPanelBackgroundTintColor(getContext().getResources().getColor(android.R.color.transparent));
                View outPanel = bottomSheetDialog.findViewById(com.support.panel.R.id.panel_outside);
                if (outPanel != null) {
                    outPanel.setBackgroundColor(0);
                }
            }
        }
        if (mDialogView != null && mDialogView.isShowing()) {
            return;
        }

        // Posting defers dialog creation to a later pass of the view's message queue.
        if (getView() != null) {
            getView().post(() -> editPanelInit());
        }
    }

    /**
     * Reads the target app data, preferring a non-null saved state over the arguments; both are
     * read with the same keys.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = this.getArguments();
        }
        if (savedInstanceState != null) {
            mOriginPackageName = savedInstanceState.getString(BUNDLE_KEY_PACKAGE_NAME);
            this.mOriginAppName = savedInstanceState.getString(BUNDLE_KEY_PACKAGE_LABEL);

            if (!TextUtils.isEmpty(mOriginAppName)) {
                mOriginAppName = mOriginAppName.trim();
            }
            mOriginComponentName = savedInstanceState.getString(BUNDLE_KEY_COMPONENT_NAME);
            mCurrentPackageUserId = savedInstanceState.getInt(BUNDLE_KEY_USERID, DEFAULT_USER_ID);
            mIsFromChoose = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FROM_CHOOSE);
        }

        // Drops a dialog left from an earlier view so editPanelInit starts fresh.
        if (mDialogView != null) {
            mDialogView.cancel();
            mDialogView = null;
        }
        // The panel's own content stays hidden; all interaction happens in the alert dialog.
        this.getContentView().setVisibility(View.GONE);
    }

    /**
     * Starts the icon-pack load only when the panel was not opened from the choose flow.
     */
    private void getFirstPageIcons(@NonNull Runnable run) {
        if (!mIsFromChoose) {
            Executors.newSingleThreadExecutor().execute(run);
        }
    }

    /**
     * Loads icons and labels for the target app, filling the preview, the name field, mDr,
     * mOriginLabel and mFinalAppName; any lookup failure is logged and leaves the later fields
     * unset.
     */
    private void initAppinfo(View view) {
        Drawable previewIcon;
        Drawable prefDrawable;
        String appName = null;
        PackageManager packageManager = requireContext().getPackageManager();
        try {
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(mOriginPackageName, 0);
            previewIcon = UxIconPackHelper.getIconWithoutEdit(packageInfo, packageInfo, true, view.getContext());
            prefDrawable = packageInfo.loadIcon(packageManager);
            appName = packageInfo.loadLabel(packageManager).toString().trim();
            if (mOriginPackageName != null && mOriginComponentName != null) {
                ComponentName componentName = new ComponentName(mOriginPackageName, mOriginComponentName);
                ActivityInfo componentInfo = packageManager.getActivityInfo(componentName, 0);
                mIsContact = this.isContact(packageInfo, componentInfo);
                // For the dialer entry and two named packages the component's own icon and label
                // replace the package ones; for other packages only the component label is used,
                // and the package icons stay.
                if (!mIsContact && !"com.oplus.safecenter".equals(mOriginPackageName) && !"com.oplus.games".equals(mOriginPackageName)) {
                    appName = componentInfo.loadLabel(packageManager).toString().trim();
                } else {
                    prefDrawable = componentInfo.loadIcon(packageManager);
                    previewIcon = UxIconPackHelper.getIconWithoutEdit(componentInfo, packageInfo, true, view.getContext());
                    appName = componentInfo.loadLabel(packageManager).toString().trim();
                }
            }
            // Captured before any multi-app alias, so sendBroadcast compares the typed name
            // against the plain label.
            mOriginLabel = appName;
            // The field shows the label passed in, not the one loaded here.
            mEditText.setText(mOriginAppName);
            if (mPreviewDrawable != null) {
                mPreviewImage.setBackground(mPreviewDrawable);
            } else{
                if (prefDrawable != null) {
                    mPreviewImage.setBackground(prefDrawable);
                }
                mEditText.setText(mOriginAppName);
            }
            // Kept for reset; it is the icon fetched without the user's edit, not the one shown.
            mDr = previewIcon;
            // For clone or multi-app users, the alias registered for this package and user
            // replaces the label in mFinalAppName, using the per-user API when the platform SDK
            // version is at least 38.
            if (mCurrentPackageUserId == CLONE_APP_UID ||
                    OplusMultiAppManager.getInstance().isMultiAppUserId(mCurrentPackageUserId)) {
                List<String> list;
                if (OplusBuild.VERSION.SDK_VERSION >= 38) {
                    list = OplusMultiAppManager.getInstance().getMultiAppList(0, mCurrentPackageUserId);
                    if (list != null && list.contains(mOriginPackageName)) {
                        appName = OplusMultiAppManager.getInstance().getMultiAppAlias(mOriginPackageName, mCurrentPackageUserId);
                    }
                } else {
                    List<String> multiAppList = OplusMultiAppManager.getInstance().getMultiAppList(0);
                    if (multiAppList != null && multiAppList.contains(mOriginPackageName)) {
                        appName = OplusMultiAppManager.getInstance().getMultiAppAlias(mOriginPackageName);
                    }
                }

                Log.d(TAG, "current pkg has multi app, pkg is " + mOriginPackageName +
                        " appName: " + appName + " mCurrentPackageUserId: " + mCurrentPackageUserId);
            }
            mFinalAppName = appName;
            Log.d(TAG, "init views original app name is: " + mFinalAppName);
        } catch (Exception e) {
            Log.e(TAG, "initInteract: packageName: " + mOriginPackageName
                    + " componentName: " + mOriginComponentName
                    + " exception: " + e.getMessage());
        }
    }

    /**
     * Inflates the dialog layout, wires listeners and app data, and returns a builder with save
     * and reset buttons, or null when the fragment has no context.
     */
    private COUIAlertDialogBuilder initInteract() {
        //bind views
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_edit_panel_layout, null, false);
        mPreviewImage = (ImageView) dialogView.findViewById(R.id.preview_change_icon);
        mCardSingleInputView = (COUIInputView) dialogView.findViewById(R.id.edit_app_name);
        FrameLayout editIcon = (FrameLayout) dialogView.findViewById(R.id.edit_icon);
        ImageView editIconButton = (ImageView) editIcon.findViewById(R.id.edit_icon_button);
        // init view listeners
        this.initListener();

        if (this.getContext() == null) {
            return null;
        }
        // Caps the name field at 30.
        mCardSingleInputView.setMaxCount(30);
        mEditText = mCardSingleInputView.getEditText();
        if (mEditText == null) {
            mEditText = new COUIEditText(this.getContext());
        }

        this.initAppinfo(dialogView);
        // Fills mAppInfoList in the background so the change-icon click can find the icon packs.
        this.getFirstPageIcons(mRunnable);
        // The edit button starts hidden and inert; the worker below enables it only if at least
        // one icon pack exists.
        editIconButton.setVisibility(View.INVISIBLE);
        editIcon.setOnClickListener(null);
        editIconButton.setOnClickListener(null);
        // the edit button is only shown once icon packs are found
        Executors.newSingleThreadExecutor().execute(()-> {
            ArrayList<ApplicationInfo> appIconPacks = UxIconPackHelper.getIconPackList(this.getContext());
            IconPackDrawables.prepareIconPackList(mOriginPackageName, appIconPacks);
            // The list is queried on a worker thread, then the visibility and listener changes are
            // posted back to the button's thread.
            editIconButton.post(()-> {
                if (appIconPacks != null && !appIconPacks.isEmpty()) {
                    editIconButton.setVisibility(View.VISIBLE);
                    editIcon.setOnClickListener(mChangeIconClickListener);
                    editIconButton.setOnClickListener(mChangeIconClickListener);
                } else{
                    editIconButton.setVisibility(View.INVISIBLE);
                }
            });
        });

        mBottomAlertDialogBuilder = new COUIAlertDialogBuilder(getContext());
        mBottomAlertDialogBuilder.setTitle(R.string.ux_edit_panel_title);
        mBottomAlertDialogBuilder.setView(dialogView);
        mBottomAlertDialogBuilder.setPositiveButton(R.string.ux_panel_save, mSaveButtonClickListener);
        // No listener here; editPanelInit replaces the reset button's click handling after the
        // dialog is shown.
        mBottomAlertDialogBuilder.setNegativeButton(R.string.ux_panel_reset, null);

        return mBottomAlertDialogBuilder;
    }

    /**
     * Creates the save handler, the saved callback and the change-icon handler that initInteract
     * and editPanelInit wire up.
     */
    private void initListener() {
        mSaveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After a reset, save deletes the stored edited drawable under the same key used
                // for writing, for example dialer_com.android.contacts for the dialer entry.
                if(mNeedRemoveFile.get()) {
                    String packageName = mOriginPackageName;
                    if(UxEditPanelFragment.this.mIsContact) {
                        packageName = DIALER_PREFIX + mOriginPackageName;
                    }
                    UxFileUtils.deleteEditDrawable(packageName);
                    // Runs before the flag is cleared, so the broadcast still reports the reset
                    // and leaves the drawable bit out of the change type.
                    mOnFileSavedListener.onFileSaved();
                    mNeedRemoveFile.compareAndSet(true, false);
                    Log.d(TAG, "save button clicked -- do delete file");
                    return;
                }
                // Otherwise the preview is written along with the last chosen icon-pack package
                // and drawable name, each defaulting to an empty string when nothing was chosen.
                UxFileUtils.checkChooseIconsRootPath();
                if (mPreviewDrawable != null) {
                    mTask = new FileSavedTask();
                    String chooseIconPackPkg = mLastIconChooseResult.getString("chosse_icon_pack_name", "");
                    String chooseDrawableResName = mLastIconChooseResult.getString("choose_drawable_res_name", "");

                    Log.i(TAG, "SaveButtonClick.OriginPackageName:" + mOriginPackageName + ", chooseIconPackPkg:" + chooseIconPackPkg + ", chooseDrawableResName:" + chooseDrawableResName);
                    mTask.execute(new SaveParams(mPreviewDrawable, mOriginPackageName, chooseIconPackPkg, chooseDrawableResName));
                } else{
                    Log.e(TAG, "SaveButtonClick:previewDrawable is null.");
                }
                // Called right after the task is queued, not when it finishes, so the broadcast
                // and dismissal go ahead while the file may still be writing.
                mOnFileSavedListener.onFileSaved();

                Log.d(TAG, "save button clicked -- do save file");
            }
        };
        // Saving marks the close as a save, broadcasts the edit, then closes the sheet.
        this.mOnFileSavedListener = () -> {
            saveAndDismiss();
        };

        // Opens the choose panel when icon packs are loaded; otherwise a toast tells the user none
        // were found.
        mChangeIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyOnWriteArrayList<ApplicationInfo> copyOnWriteArrayList = mAppInfoList;
                if (copyOnWriteArrayList != null && !copyOnWriteArrayList.isEmpty() || getContext() == null) {
                    jumpToChangeIconPanel();
                } else{
                    Toast.makeText(requireContext(), getResources().getString(R.string.no_icon_pack_toast), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Treats a component as the dialer entry when it belongs to the contacts package and its icon
     * resource differs from the package icon.
     */
    private boolean isContact(ApplicationInfo appInfo, ActivityInfo componentInfo) {
        boolean result = false;
        if (componentInfo != null && appInfo != null) {
            if (appInfo.packageName.equals("com.android.contacts")
                    && componentInfo.getIconResource() != appInfo.icon) {
                result = true;
                Log.d(TAG, "isContacts dialer: " + result);
            }
        }
        return result;
    }

    /**
     * Enables save only while the trimmed name is non-empty and keeps mOriginAppName in step with
     * the untrimmed text, which is later passed to the choose panel.
     */
    private void judgeSaveBtnDisable(COUIButton mSaveButton) {
        if (mEditText.getText() != null) {
            mSaveButton.setEnabled(!TextUtils.isEmpty(mEditText.getText().toString().trim()));
        }else {
            mSaveButton.setEnabled(false);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSaveButton != null) {
                    mSaveButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                    mOriginAppName = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    /**
     * Hides the panel chrome, shows the edit dialog and wires its buttons and close listeners.
     */
    private void editPanelInit() {
        getToolbar().setVisibility(View.GONE);
        getDragView().setVisibility(View.GONE);
        COUIAlertDialogBuilder builder = this.initInteract();
        if (builder != null){
            mDialogView = builder.show();
            if (mDialogView != null){
                Window window = mDialogView.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Adds flag bit 2 to the window and sets the dim amount: 0.6 when the masked
                    // uiMode bits (mask 48) equal 32, otherwise 0.2.
                    lp.flags = lp.flags | 2;
                    boolean isNight = ((mDialogView.getContext().getResources().getConfiguration().uiMode & 48) == 32);
                    lp.dimAmount = isNight ? 0.6f : 0.2f;
                    window.setAttributes(lp);
                }

                // button1 is the dialog's positive (save) button; it gets the non-empty-name
                // check.
                COUIButton btnDialogButton2 = (COUIButton) mDialogView.findViewById(android.R.id.button1);
                if (btnDialogButton2 != null) {
                    this.judgeSaveBtnDisable(btnDialogButton2);
                }

                // button2 is the negative (reset) button; the handler below replaces the one the
                // dialog installed.
                COUIButton btnDialogButton3 = (COUIButton) mDialogView.findViewById(android.R.id.button2);

                if (btnDialogButton3 != null) {
                    btnDialogButton3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reset puts back the icon loaded without the user's edit and makes it
                            // the drawable that save would write.
                            if (mDr != null){
                                mPreviewImage.setBackground(mDr);
                                mPreviewDrawable = mDr;
                            }


                            // For clone or multi-app users, the first reset remembers the current
                            // alias, clears the alias, then reads back the default name into
                            // mFinalAppName.
                            if (mCurrentPackageUserId == CLONE_APP_UID ||
                                    OplusMultiAppManager.getInstance().isMultiAppUserId(mCurrentPackageUserId)) {
                                if (mMultiAppOriginName == null) {
                                    mMultiAppOriginName = mFinalAppName;
                                }
                                if (OplusBuild.VERSION.SDK_VERSION >= 38) {
                                    OplusMultiAppManager.getInstance().setMultiAppAlias(mOriginPackageName, null, mCurrentPackageUserId);
                                    String appName2 = OplusMultiAppManager.getInstance().getMultiAppAlias(mOriginPackageName, mCurrentPackageUserId);
                                    if (!TextUtils.isEmpty(appName2)) {
                                        mFinalAppName = appName2.trim();
                                        Log.d(TAG, "reset button click to " + mFinalAppName);
                                    }
                                }else{
                                    OplusMultiAppManager.getInstance().setMultiAppAlias(mOriginPackageName, null);
                                    String appName2 = OplusMultiAppManager.getInstance().getMultiAppAlias(mOriginPackageName);
                                    if (!TextUtils.isEmpty(appName2)) {
                                        mFinalAppName = appName2.trim();
                                        Log.d(TAG, "reset button click to " + mFinalAppName);
                                    }
                                }

                            }

                            // Restores the name; compareAndSet leaves the flag set when reset is
                            // pressed twice.
                            mEditText.setText(mFinalAppName);
                            mNeedRemoveFile.compareAndSet(false, true);
                        }


                    });
                }
                // Canceling also dismisses the dialog, so with the flag cleared the sheet stays
                // open for the dismiss listener to swap panels.
                mDialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mFragmentShouldDismiss) {
                            UxEditPanelFragment.this.dismissPanel();
                        }
                    }
                });
                // Runs on every close; the save path sets mIsFromSaveDismiss first so this
                // listener does not undo the alias a reset cleared.
                mDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        COUIBottomSheetDialogFragment panelFragment = (COUIBottomSheetDialogFragment) UxEditPanelFragment.this.getParentFragment();
                        if (panelFragment != null) {
                            // Closing without save after a reset writes the remembered alias back,
                            // undoing the reset's alias change.
                            if (!mIsFromSaveDismiss && (mCurrentPackageUserId == CLONE_APP_UID || OplusMultiAppManager.getInstance().isMultiAppUserId(mCurrentPackageUserId))) {
                                if(!TextUtils.isEmpty(mMultiAppOriginName)) {
                                    if (OplusBuild.VERSION.SDK_VERSION >= 38) {
                                        OplusMultiAppManager.getInstance().setMultiAppAlias(mOriginPackageName, mMultiAppOriginName, mCurrentPackageUserId);
                                    } else {
                                        OplusMultiAppManager.getInstance().setMultiAppAlias(mOriginPackageName, mMultiAppOriginName);
                                    }
                                }
                            }
                            if (mFragmentShouldDismiss) {
                                panelFragment.dismiss();
                                return;
                            }
                            //jump to change panel
                            UxChangeIconPanelFragment newPanelFragment = UxChangeIconPanelFragment.newInstance(mAppInfoList, mOriginPackageName, mOriginAppName, mOriginComponentName, mCurrentPackageUserId, mEditPanelHeight);
                            newPanelFragment.setPreloadDrawables(mCacheDrawableList);
                            newPanelFragment.setOnChoosePanelHideListener(mOnChoosePanelHideListener);
                            panelFragment.replacePanelFragment(newPanelFragment);
                            // Re-armed so the next close of a dialog closes the sheet again.
                            mFragmentShouldDismiss = true;

                        }
                    }
                });
            }
        }
    }

    /**
     * Locks the sheet against cancel while the panel changes, then starts the height animation.
     */
    private void jumpToChangeIconPanel() {
        COUIBottomSheetDialogFragment panelFragment = (COUIBottomSheetDialogFragment) this.getParentFragment();
        if (panelFragment != null) {
            panelFragment.setCancelable(false);
            this.startToChangeIconPanelAnim(panelFragment);
        }
    }
    private void startToChangeIconPanelAnim(COUIBottomSheetDialogFragment panelFragment) {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        View draggableLayout = this.getDraggableLinearLayout();
        int panelHeight = 0;
        if (draggableLayout != null) {
            panelHeight = draggableLayout.getHeight();
        }
        // The measured height, or 0 when the layout is missing.
        mEditPanelHeight = panelHeight;
        Log.d(TAG, "startToChangeIconPanelAnim height:" + mEditPanelHeight);
        Resources res = requireContext().getResources();
        int newHeight = res.getDimensionPixelSize(R.dimen.change_panel_height);
        // Animates the sheet height from the current height to the choose panel's dimension.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{mEditPanelHeight, newHeight});
        animator.setDuration(PANEL_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            int currentHeight = (int) animation.getAnimatedValue();
            panelFragment.setHeight(currentHeight);
        });
        // At the end the dismiss flag is cleared before canceling, so the dismiss listener
        // replaces this panel with the choose panel rather than closing the sheet.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Dialog mDialog = mDialogView;
                if (mDialog != null) {
                    mFragmentShouldDismiss = false;
                    mDialog.cancel();
                }
            }
        });

        animator.start();
    }

    private void saveAndDismiss() {
        mIsFromSaveDismiss = true;
        this.sendBroadcast();
        this.dismissPanel();
    }

    /**
     * Closes the parent sheet, which also removes this child fragment.
     */
    private void dismissPanel() {
        if (this.getParentFragment() != null) {
            ((COUIBottomSheetDialogFragment)this.getParentFragment()).dismiss();
        }
    }

    /**
     * Broadcasts the entered name, the target package, component, user id, change type and reset
     * flag.
     */
    private void sendBroadcast() {
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(USER_SET_TEXT_KEY, String.valueOf(mEditText.getText()));
        bundle.putString(USER_SET_ITEM_PACKAGE, mOriginPackageName);
        bundle.putString(USER_SET_ITEM_COMPONENT, mOriginComponentName);
        bundle.putInt(USER_SET_ITEM_USERID, mCurrentPackageUserId);
        // Example: label changed with a preview and no pending reset gives 1 | 16 = 17; same label
        // after a reset gives 0; label changed after a reset gives 1.
        final int type;
        if (mEditText.getText() != null && mOriginLabel != null && !mOriginLabel.equals(mEditText.getText().toString())) {
            type = (mPreviewDrawable != null && !mNeedRemoveFile.get()) ? (LABEL_EDIT_VALUE | DRAWABLE_EDIT_VALUE) : LABEL_EDIT_VALUE;
        } else {
            type = (mPreviewDrawable != null && !mNeedRemoveFile.get()) ? DRAWABLE_EDIT_VALUE : NONE_EDIT_VALUE;
        }
        bundle.putInt(USER_MODIFY_TYPE_KEY, type);
        // Reports whether this save deleted the edited drawable; the delete path clears the flag
        // only after this runs.
        bundle.putBoolean(USER_RESET_KEY, mNeedRemoveFile.get());
        intent.putExtra(BUNDLE_KEY, bundle);
        this.requireContext().sendBroadcast(intent);
        Log.d(TAG, "sendBroadcast text is : " + mEditText.getText() + " packageName: " + mOriginPackageName + " userChangeType: " + type + " hasReset: " + mNeedRemoveFile.get());
    }

    /**
     * Writes the chosen drawable name and icon-pack package under the keys the save handler reads,
     * creating a bundle when given null.
     */
    public static Bundle buildChooseResult(Bundle bundle, String chooseDrawableResName, String chooseIconPackPkg) {
        if (bundle == null) {
           bundle = new Bundle();
        }
        bundle.putString("choose_drawable_res_name", chooseDrawableResName);
        bundle.putString("chosse_icon_pack_name", chooseIconPackPkg);

        return bundle;
    }


    /**
     * Arguments for FileSavedTask: the drawable to store, the target package, and the icon-pack
     * package and drawable name it came from.
     */
    public static final class SaveParams {
        public Drawable drawable;
        public String packageName;
        public String iconPackName;
        public String resName;

        public SaveParams(Drawable drawable, String pkg, String iconPack, String resName) {
            this.drawable = drawable;
            packageName = pkg;
            iconPackName = iconPack;
            this.resName = resName;
        }
    }

    /**
     * Writes the chosen drawable to disk on a background thread; the result is only logged.
     */
    public class FileSavedTask extends AsyncTask<SaveParams, Void, Boolean> {
        @Override
        public Boolean doInBackground(SaveParams... params) {
            // Only the first parameter set is used.
            String pkg = params[0].packageName;
            String iconPackPkg = params[0].iconPackName;
            String resName = params[0].resName;
            // mIsContact is read when the task runs; the prefix keeps the dialer icon file apart
            // from the contacts one, matching the delete path's key.
            if (mIsContact) {
                pkg = DIALER_PREFIX + pkg;
            }
            boolean bSaved = UxFileUtils.saveEditDrawableToDir(params[0].drawable, pkg, iconPackPkg, resName);
            Log.d(TAG, "UxFileSavedTask save resName is:" + resName + " pkg:" + iconPackPkg);
            return bSaved;
        }

        /**
         * Logs success only; a failed save is not reported to the user.
         */
        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Log.d(TAG, "onPostExecute file saved --");
            }
        }
    }

}
