/*
 * Shows launcher alert dialogs built with the COUI dialog builder and pairs each one with a
 * PopupNoBlurView. When a dialog is shown, the view is handed that dialog and a blur animation is
 * started with true. When the dialog is dismissed, the animation is started with false. The
 * multi-choice and multi-message dialogs go through showBottomDialog, which allows only one such
 * dialog at a time, using a weak reference in the companion object that all instances share.
 * Rename and single-choice dialogs skip that guard and set their own dismiss listeners. Renames
 * are written to AppEditDBManager and the AppEditModelLoader cache, and the on-screen views are
 * updated to match.
 */
package com.android.launcher3.popup

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.os.Debug
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.UxConfigUtils
import com.android.launcher.Launcher
import com.android.launcher.db.DbTracker
import com.android.launcher.layout.WrapCardViewContainerBase
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.WrapWidgetViewContainer
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.appedit.AppEditDBManager
import com.android.launcher3.appedit.AppEditInfo
import com.android.launcher3.appedit.AppEditModelLoader
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.model.OplusPackageUpdatedTask
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.quickstep.RecentsModel
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter
import com.garberex.appcompat.edittext.COUIEditText
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays

/**
 * One instance holds the dialog it showed last in mBottomAlertDialog, so changeTitle,
 * changeMessage and changesPositiveButtonState act on that dialog.
 */
class OplusAlertPopup(val launcher: Launcher) {

    /**
     * Assigned once in init from the drag layer, and reused for every dialog this instance shows.
     */
    private val mPopupNoBlurView: PopupNoBlurView
    private val container = launcher.dragLayer as ViewGroup
    /**
     * Replaced by each create method. The change* helpers and createDismissListener read it at
     * call time, not at the time a dialog was built.
     */
    private var mBottomAlertDialog: AlertDialog? = null
    /**
     * Keeps the builder of the most recent dialog. Within this class it is only ever written.
     */
    private var mBottomAlertDialogBuilder: COUIAlertDialogBuilder? = null

    init {
        mPopupNoBlurView = PopupNoBlurView.getPopNoBlurView(
            launcher,
            container
        )
    }

    /**
     * Both buttons share onClickListener, so the caller tells them apart by the which argument it
     * receives.
     */
    fun createMultiChoiceBottomDialog(
        title: String,
        message: String,
        positiveButtonTitle: String,
        negativeButtonTitle: String,
        baseAdapter: BaseAdapter,
        onDismissListener: DialogInterface.OnDismissListener?,
        onClickListener: DialogInterface.OnClickListener
    ) {
        val themeContext: Context = themeContext
        // Returns false without building anything if another bottom dialog is still showing. The
        // builder is only created inside the lambda, so a blocked call has no side effects.
        val dialogShown = showBottomDialog(onDismissListener) {
            COUIAlertDialogBuilder(
                themeContext,
                com.support.dialog.R.style.COUIAlertDialog_BottomAssignment
            )
                .apply {
                    setTitle(title)
                    // A blank or whitespace-only message is left out, so the dialog has no message
                    // area instead of an empty one.
                    message.takeIf { it.isNotBlank() }?.let { setMessage(it) }
                    setAdapter(baseAdapter, null)
                    setPositiveButton(positiveButtonTitle, onClickListener)
                    setNegativeButton(negativeButtonTitle, onClickListener)
                    setBlurBackgroundDrawable(true)
                    mBottomAlertDialogBuilder = this
                }.show()
        }
        // Stops here when the dialog was blocked or not created. This keeps the blur animation
        // from starting without a dialog attached.
        if (!dialogShown) return
        // 强制将AlertDialog对话框的按钮文字颜色改为指定颜色
        val positiveButton =
            mBottomAlertDialog?.findViewById<TextView>(android.R.id.button1)
        positiveButton?.setTextColor(
            launcher.getColorStateList(R.color.alert_popup_button_text_color)
        )
        // The dialog must be handed to the blur view before the animation starts. The dismiss
        // listener from showBottomDialog starts the matching animation with false.
        mPopupNoBlurView.setDialog(mBottomAlertDialog)
        mPopupNoBlurView.createBlurAnim(true).start()
    }

    // 卡片和小部件重命名弹框
    fun createRenameCardAndWidgetDialog(
        context: Context, itemInfo: ItemInfo, pressedView: View
    ) {
        // Inflated without a parent, so the layout becomes the dialog's custom view through
        // setView further down.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val container = inflater.inflate(R.layout.oplus_combination_rename_dialog, null)
        val editText = container.findViewById<COUIEditText>(R.id.edit_splitscreen_rename)
        if (editText != null) {
            // After every edit, the positive button is enabled only while the field is non-empty.
            // The button is found through mBottomAlertDialog at the time of the edit.
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?, start: Int, count: Int, after: Int
                ) {
                    // do nothing
                }

                override fun onTextChanged(
                    charSequence: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // do nothing
                }

                override fun afterTextChanged(editable: Editable?) {
                    changesPositiveButtonState(!TextUtils.isEmpty(editable))
                }
            })
            // The customised title is preferred only when it is non-null, is not the literal text
            // "null", and differs from the trimmed current title. In every other case the trimmed
            // current title is used.
            val cardOrWidgetTitle = AppCustomizerManager.getInstance()
                .getCardOrWidgetTitle(itemInfo, context)
            val curTitle = itemInfo.title?.toString()?.trim() ?: ""
            //  此处代码用于更新当前卡片或小部件名称，会优先采用设置中更新过的最新名称，若无则采用原始名称
            if (cardOrWidgetTitle != null && "null" != cardOrWidgetTitle && cardOrWidgetTitle != curTitle) {
                editText.setText(cardOrWidgetTitle)
            } else {
                editText.setText(curTitle)
            }
        }

        val curTitle: CharSequence? = itemInfo.title
        val finalEditText: COUIEditText? = editText
        val popup = this
        // Used for both buttons. The positive button saves the rename. Any other button dismisses
        // the dialog.
        val confirmClickListener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val editText2 = finalEditText
                val newTitle =
                    editText2?.text.toString()
                // Compares against the untrimmed original title. For example, if the original is
                // "Clock " and the field holds "Clock", the texts differ and a rename is saved.
                if (!TextUtils.isEmpty(newTitle) && !TextUtils.equals(
                        curTitle,
                        newTitle
                    )
                ) {
                    itemInfo.title = newTitle
                    // The key is built from the item itself, or from the stack's visible child.
                    // The same key is used for the database row and the cache entry, so later
                    // lookups by key find the new title.
                    val componentName = popup.getComponentNameFromCardOrWidget(pressedView, itemInfo)
                    DbTracker.i(OplusAlertPopup.TAG, DbTracker.getDbUpdateReason("RenameCardOrWidget", Debug.getCallers(10)))
                    AppEditDBManager.dbUpdate(
                        context,
                        componentName,
                        itemInfo.title.toString(),
                        0,
                        1
                    )
                    AppEditModelLoader.putCacheInfo(
                        componentName,
                        AppEditInfo(
                            -1,
                            componentName,
                            "",
                            0,
                            0,
                            itemInfo.title.toString(),
                            0,
                            1
                        )
                    )
                    // Runs after the model writes, so the view shows the title just stored in
                    // itemInfo.
                    popup.updateCardOrWidgetTitle(pressedView, itemInfo)
                }
            } else {
                dialog.dismiss()
            }
        }
        // Dismissing again from inside the dismiss callback only works if a repeat dismiss of an
        // already dismissed dialog does nothing.
        val lifeListener = DialogInterface.OnDismissListener { dialog -> dialog.dismiss() }

        var renameCombinationDialog =
            COUIAlertDialogBuilder(launcher, com.support.dialog.R.style.COUIAlertDialog_SingleEdit)
        renameCombinationDialog.setTitle(R.string.big_small_folder_rename_shortcut)
        renameCombinationDialog.setView(container)
        renameCombinationDialog.setPositiveButton(
            R.string.save_rename, confirmClickListener
        )
        renameCombinationDialog.setNegativeButton(
            R.string.recommend_dialog_cancel, confirmClickListener
        )
        renameCombinationDialog.setBlurBackgroundDrawable(true)
        mBottomAlertDialog = renameCombinationDialog.show()
        mBottomAlertDialogBuilder = renameCombinationDialog
        // 当调用dialog.dismiss的时候就会调用到onDismiss
        mBottomAlertDialog?.setOnDismissListener(createDismissListener(lifeListener))
        // Same blur hand-off as the bottom dialogs. These dialogs are not registered, so
        // isCoUiBottomDialogShowing does not count them.
        mPopupNoBlurView.setDialog(mBottomAlertDialog)
        mPopupNoBlurView.createBlurAnim(true).start()
    }

    /**
     * Builds the rename key by data type first, then falls back to the view. For example, a card
     * of type 5 with id 12 gives "cardType:5,cardId:12". An item that matches no case gives an
     * empty string.
     */
    private fun getComponentNameFromCardOrWidget(
        pressedView: View, itemInfo: ItemInfo
    ): String {
        return if (itemInfo is LauncherCardInfo) {
            // 卡片以cardType和cardId作为标识
            "cardType:${itemInfo.mCardType},cardId:${itemInfo.mCardId}"
        } // 小部件以providerName和appWidgetId作为标识
        else if (itemInfo is LauncherAppWidgetInfo) {
            "widgetProvider:${itemInfo.providerName.flattenToShortString()},widgetId:${itemInfo.appWidgetId}"
        } // 如果我是小部件堆叠组件
        else if (pressedView is StackGroupView) {
            // 根据当前可见的卡片或小部件生成标识
            val visibleView = pressedView.getCurrentVisibleView(false)
            // The safe casts turn a visible child of the wrong type into null, so at most one of
            // cardInfo or widgetInfo is used, with the card checked first.
            val cardInfo = (visibleView as? LauncherCardView)?.tag as? LauncherCardInfo
            val widgetInfo = (visibleView as? CustomLauncherAppWidgetHostView)?.itemInfo as? LauncherAppWidgetInfo
            if (
                cardInfo != null
            ) {
                "cardType:${cardInfo.mCardType},cardId:${cardInfo.mCardId}"
            } else if (
                widgetInfo != null
            ) {
                "widgetProvider:${widgetInfo.providerName.flattenToShortString()},widgetId:${widgetInfo.appWidgetId}"
            } else {
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Only the first view type that matches is updated. A wrapper container passes the title on to
     * its current inner card or widget view.
     */
    private fun updateCardOrWidgetTitle(pressedView: View, itemInfo: ItemInfo) {
        if (pressedView is LauncherCardView) {
            pressedView.setCardName(itemInfo.title.toString())
        } else if (pressedView is WrapCardViewContainerBase) {
            val cardView =
                pressedView.curCardView()
            cardView.setCardName(itemInfo.title.toString())
        } else if (pressedView is CustomLauncherAppWidgetHostView) {
            pressedView.widgetNameHelper.updateTitle(itemInfo.title.toString(), pressedView.itemInfo)
        } else if (pressedView is WrapWidgetViewContainer) {
            val widgetView = pressedView.curWidgetView()
            widgetView.widgetNameHelper.updateTitle(itemInfo.title.toString(), widgetView.itemInfo)
        } // 如果是小部件堆叠,走另一个流程
        else if (pressedView is StackGroupView) {
            val view = pressedView.getCurrentVisibleView(
                false
            )
            if (view is LauncherCardView) {
                view.setCardName(itemInfo.title.toString())
            } else if (view is CustomLauncherAppWidgetHostView) {
                view.widgetNameHelper.updateTitle(itemInfo.title.toString(), view.itemInfo)
            }
        } // 如果是堆栈中的item，需同步更新堆栈的标题
        // This runs for every view type, so a renamed item inside a stack also updates its stack's
        // title, when that stack view is found.
        if (itemInfo.mIsStackItem) {
            val stackGroupView = StackUtils.Views.getStackGroupView(
                launcher, itemInfo
            )
            if (stackGroupView != null) {
                stackGroupView.onTitleChanged(itemInfo)
            }
        }
    }

    /**
     * Runs on the model executor, so the database writes happen off the calling thread.
     */
    private fun updateCombinationTitle(context: Context, item: ItemInfo) {
        OplusExecutors.MODEL_EXECUTOR.execute {
            val updateTitleOps = ArrayList<ContentProviderOperation>()
            // update self
            val whereArgs = arrayOf(item.id.toString())
            // Each LauncherMode has its own content URI, and each gets an update of the title for
            // the row whose _id matches the item.
            for (mode in LauncherMode.values()) {
                val contentUri = LauncherModeManager.getItemContentUri(context, mode)
                val update = ContentValues()
                update.put("title", item.title.toString())
                updateTitleOps.add(
                    ContentProviderOperation.newUpdate(contentUri)
                        .withSelection("_id = ?", whereArgs)
                        .withValues(update).build()
                )
                // The batch is applied inside the loop, so each applyBatch call gets the whole
                // list built so far.
                if (!updateTitleOps.isEmpty()) {
                    OplusLauncherDbUtils.applyBatch(context, updateTitleOps)
                }
            }
        }
    }

    // 分屏重命名弹框
    fun createRenameSplitScreen(
        context: Context, itemInfo: WorkspaceItemInfo
    ) {
        // Same layout and text-watcher setup as the card and widget rename. The field is filled
        // with the trimmed title only, with no customised name.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val container = inflater.inflate(R.layout.oplus_combination_rename_dialog, null)
        val editText = container.findViewById<COUIEditText>(R.id.edit_splitscreen_rename)
        if (editText != null) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?, start: Int, count: Int, after: Int
                ) {
                    // do nothing
                }

                override fun onTextChanged(
                    charSequence: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // do nothing
                }

                override fun afterTextChanged(editable: Editable?) {
                    changesPositiveButtonState(!TextUtils.isEmpty(editable))
                }
            })
            // 此处代码用于更新当前分屏名称，采用原始名称
            editText.setText(itemInfo.title?.toString()?.trim() ?: "")
        }

        // Kept before any edit, so the positive-button check compares the typed text against the
        // title the dialog opened with.
        val curTitle: CharSequence? = itemInfo.title
        val finalEditText: COUIEditText? = editText
        val confirmClickListener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val newTitle = finalEditText?.text.toString()
                if (!TextUtils.isEmpty(newTitle) && !TextUtils.equals(
                        curTitle,
                        newTitle
                    )
                ) {
                    itemInfo.title = newTitle
                    // These arrays are read from the shortcut extras. Either one may be null if
                    // the shortcut info or the key is missing.
                    val pkgNames = itemInfo.shortcutInfo?.extras?.getStringArray("pkgNames")
                    val userIds = itemInfo.shortcutInfo?.extras?.getIntArray("userIds")
                    // Arrays.toString renders a null array as "null". For example, packages
                    // ["a","b"] with ids [0,0] give "pks:[a, b],ids[0, 0]".
                    val componentNam =
                        "pks:" + Arrays.toString(pkgNames) + ",ids" + Arrays.toString(
                            userIds
                        )
                    AppEditDBManager.dbUpdate(
                        context,
                        componentNam,
                        itemInfo.title.toString(),
                        0,
                        1
                    )
                    AppEditModelLoader.putCacheInfo(
                        componentNam,
                        AppEditInfo(
                            -1,
                            componentNam,
                            "",
                            0,
                            0,
                            itemInfo.title.toString(),
                            0,
                            1
                        )
                    )
                    // The recents icon cache gets the new title for the target package and user,
                    // alongside the app-edit storage.
                    RecentsModel.INSTANCE.get(context)
                        .iconCache
                        .updateCache(
                            itemInfo.targetComponent?.packageName,
                            itemInfo.user.identifier,
                            itemInfo.title.toString()
                        )
                    // Queues an OplusPackageUpdatedTask for the target package and user. The safe
                    // call skips this when the model is null.
                    val launcherModel = LauncherAppState.getInstance(context).model
                    launcherModel?.enqueueModelUpdateTask(
                        OplusPackageUpdatedTask(
                            2, itemInfo.user,
                            itemInfo.targetComponent?.packageName
                        )
                    )
                }
            } else {
                dialog.dismiss()
            }
        }
        // Same self-dismissing listener as the card rename, wrapped by createDismissListener so
        // the blur is hidden first.
        val lifeListener = DialogInterface.OnDismissListener { dialog -> dialog.dismiss() }

        val renameCombinationDialog =
            COUIAlertDialogBuilder(launcher, com.support.dialog.R.style.COUIAlertDialog_SingleEdit)
        renameCombinationDialog.setTitle(R.string.combination_rename)
        renameCombinationDialog.setView(container)
        renameCombinationDialog.setPositiveButton(
            R.string.save_rename, confirmClickListener
        )
        renameCombinationDialog.setNegativeButton(
            R.string.recommend_dialog_cancel, confirmClickListener
        )
        renameCombinationDialog.setBlurBackgroundDrawable(true)
        mBottomAlertDialog = renameCombinationDialog.show()
        mBottomAlertDialogBuilder = renameCombinationDialog
        // 当调用dialog.dismiss的时候就会调用到onDismiss
        mBottomAlertDialog?.setOnDismissListener(createDismissListener(lifeListener))
        mPopupNoBlurView.setDialog(mBottomAlertDialog)
        mPopupNoBlurView.createBlurAnim(true).start()
    }

    /**
     * Only buttonTitle[0] is used, so the array must have at least one entry. The caller's
     * listener gets the selected row index, not the button id.
     */
    fun createSingleChoiceDialog(
        title: Int,
        message: Int,
        singleChoiceListAdapter: ChoiceListAdapter,
        buttonTitle: kotlin.Array<String>,
        selectedIndex: Int,
        onClickListener: DialogInterface.OnClickListener
    ) {
        val themeContext: Context = themeContext
        // Captured and updated by the list callback, so the confirm listener reports the last row
        // tapped. If no row is tapped, it reports selectedIndex.
        var currentSelectedIndex = selectedIndex
        val confirmClickListener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            onClickListener.onClick(
                dialog, currentSelectedIndex
            )
        }
        val dialogBuilder = COUIAlertDialogBuilder(themeContext).apply {
            setTitle(title)
            setMessage(message)
            // Selecting a row only records its index. Nothing is reported to the caller until the
            // positive button is pressed.
            setSingleChoiceItems(singleChoiceListAdapter, selectedIndex) { _, element ->
                currentSelectedIndex = element
            }
            setPositiveButton(
                buttonTitle[0], confirmClickListener
            )
            setCancelable(true)
            if (LauncherAnimConfig.isLevelAOrAPlus) {
                setBlurBackgroundDrawable(true)
            }
        }.also {
            mBottomAlertDialogBuilder = it
        }
        mBottomAlertDialog = dialogBuilder.show()
        // The message view can only be looked up after show(), because before that the dialog's
        // views do not exist yet.
        val mMessageView =
            mBottomAlertDialog?.findViewById<View>(android.R.id.message) as TextView?
        mMessageView?.gravity = Gravity.CENTER_HORIZONTAL
        mMessageView?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // The value returned here is applied as the message text color below.
        val color = COUIContextUtil.b(
            themeContext, R.attr.couiColorLabelSecondary, 0
        )
        mMessageView?.setTextColor(color)
        mPopupNoBlurView.setDialog(mBottomAlertDialog)
        // The blur animation and its dismiss listener are only used on devices where
        // isLevelAOrAPlus is true. Otherwise dismissing the dialog just calls finish on the
        // no-blur view.
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            mBottomAlertDialog?.setOnDismissListener(
                createDismissListener(
                    null
                )
            )
            mPopupNoBlurView.createBlurAnim(true).start()
        } else {
            mBottomAlertDialog?.setOnDismissListener { dialog: DialogInterface -> mPopupNoBlurView.finish() }
        }
    }

    /**
     * Uses the defaults of the full overload: no checkbox, and the default positive-button color.
     */
    fun createMultiMessageDialog(
        title: String, message: String, positiveButtonTitle: String, negativeButtonTitle: String,
        onDismissListener: DialogInterface.OnDismissListener?, onClickListener: DialogInterface.OnClickListener
    ) {
        createMultiMessageDialog(
            title, message, arrayOf(positiveButtonTitle, negativeButtonTitle),
            onDismissListener, onClickListener, null, true
        )
    }

    /**
     * buttonTitle needs at least two entries to get any buttons. Index 0 becomes the positive
     * button and index 1 the negative one, and any further entries are ignored.
     */
    fun createMultiMessageDialog(
        title: String, message: String, buttonTitle: kotlin.Array<String>,
        onDismissListener: DialogInterface.OnDismissListener?, onClickListener: DialogInterface.OnClickListener,
        chkBoxTipsId: Int? = null, useDefaultButtonColor: Boolean = true
    ) {
        val lifeListener = onDismissListener
        val context: Context = this.themeContext
        val buttons = buttonTitle
        // The lambda returns the shown dialog, so showBottomDialog can register it and attach its
        // dismiss listener. A null result counts as not shown.
        val dialogShown = this.showBottomDialog(lifeListener) {
            var builder = COUIAlertDialogBuilder(context).apply {
                setTitle(title)
                message.takeIf { it.isNotBlank() }?.let { setMessage(it) }
                if (buttons.size >= 2) {
                    setPositiveButton(buttons[0], onClickListener)
                    setNegativeButton(buttons[1], onClickListener)
                }
                setBlurBackgroundDrawable(true)
            }
            this.mBottomAlertDialogBuilder = builder
            this.mBottomAlertDialogBuilder?.show()
        }

        // Nothing is styled or given a blur if the guard blocked the dialog.
        if (!dialogShown) {
            return
        } else {
            val btnPositive = mBottomAlertDialog?.findViewById<Button>(android.R.id.button1)
            if (useDefaultButtonColor && btnPositive != null) {
                btnPositive.setTextColor(
                    launcher.getColorStateList(R.color.alert_popup_button_text_color)
                )
            }
            // Adds a checkbox row to the content panel. The positive button stays disabled until
            // the box is checked, and is disabled again if the box is unchecked.
            if (chkBoxTipsId != null) {
                btnPositive?.isEnabled = false

                val container = mBottomAlertDialog?.findViewById<LinearLayout?>(R.id.contentPanel)
                val creator = LayoutInflater.from(context)
                val layout = creator.inflate(R.layout.addon_checkbox_hint, container, false)
                layout.findViewById<TextView?>(R.id.tips)?.setText(chkBoxTipsId)
                val box = layout.findViewById<COUICheckBox?>(R.id.agree)
                // Checking the box enables the positive button, and unchecking it disables the
                // button again.
                box?.setOnStateChangeListener { checkBox, _ ->
                    btnPositive?.isEnabled = checkBox.isChecked
                }
                container?.addView(layout)
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(OplusAlertPopup.TAG, "createMultiMessageDialog success")
            }
            mPopupNoBlurView.setDialog(mBottomAlertDialog)
            mPopupNoBlurView.createBlurAnim(true).start()
        }
    }

    /**
     * Re-applies the UX theme to the tracked created activity and prefers that activity as the
     * context. If no activity is tracked, the launcher passed to the constructor is used.
     */
    private val themeContext: Context
        get() {
            val activity: BaseActivity? = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()
            UxConfigUtils.reapplyTheme(activity)
            val context = activity ?: launcher
            return context
        }

    /**
     * Starts the blur animation with false. Every dismiss listener in this class calls this before
     * forwarding the event.
     */
    private fun hiedPopupNoBlurView() {
        mPopupNoBlurView.createBlurAnim(false).start()
    }

    /**
     * Has no effect when no dialog has been shown yet. Otherwise it changes the message of the
     * dialog shown last, even if that dialog is already gone.
     */
    fun changeMessage(message: String) {
        if (mBottomAlertDialog != null) {
            mBottomAlertDialog?.setMessage(message)
        }
    }

    fun changeTitle(title: String) {
        mBottomAlertDialog?.setTitle(title)
    }

    /**
     * The return inside apply leaves the whole function, so the button is left alone when it
     * already has the requested state. A missing button is also skipped.
     */
    fun changesPositiveButtonState(isEnable: Boolean) {
        val positiveButton = mBottomAlertDialog?.findViewById<Button>(android.R.id.button1)
        positiveButton?.apply {
            if (this.isEnabled == isEnable) {
                return
            }
            positiveButton.isEnabled = isEnable
        }
    }

    /**
     * Captures mBottomAlertDialog as it is now, so showBottomDialog must assign the new dialog
     * before calling this. Otherwise the previous dialog would be unregistered and passed to the
     * caller.
     */
    private fun createBottomDialogDismissListener(
        onDismissListener: DialogInterface.OnDismissListener?
    ): DialogInterface.OnDismissListener {
        val dialog = mBottomAlertDialog
        // Order on dismiss: clear the active-dialog guard, then start the reverse blur, then call
        // the caller's listener with the captured dialog.
        return DialogInterface.OnDismissListener { _ ->
            unregisterActiveBottomDialog(dialog)
            hiedPopupNoBlurView()
            onDismissListener?.onDismiss(dialog)
        }
    }

    /**
     * Used by the dialogs that skip the guard. Unlike the bottom-dialog version, it leaves the
     * active-dialog reference as it is.
     */
    private fun createDismissListener(
        onDismissListener: DialogInterface.OnDismissListener?
    ): DialogInterface.OnDismissListener {
        return DialogInterface.OnDismissListener { _ ->
            hiedPopupNoBlurView()
            // Reads mBottomAlertDialog when the dismiss happens. If another dialog has been shown
            // since, that newer dialog is passed on.
            onDismissListener?.onDismiss(mBottomAlertDialog)
        }
    }

    /**
     * Returns true only when no registered dialog is showing and the lambda produced a dialog. In
     * that case the dialog is stored, given the guard-clearing dismiss listener, and registered.
     */
    private fun showBottomDialog(
        onDismissListener: DialogInterface.OnDismissListener?,
        show: () -> AlertDialog?
    ): Boolean {
        // The check is on the companion's weak reference, so a bottom dialog shown by any instance
        // blocks a new one here.
        if (isCoUiBottomDialogShowing) {
            LogUtils.i(TAG, "showBottomDialog: dialog already showing")
            return false
        }
        val dialog = show() ?: return false
        mBottomAlertDialog = dialog
        dialog.setOnDismissListener(
            createBottomDialogDismissListener(onDismissListener)
        )
        // Registered after the listener is attached, so the dismiss that clears the reference is
        // always wired up.
        registerActiveBottomDialog(dialog)
        return true
    }

    /**
     * State here is static, so it is shared by every OplusAlertPopup instance in the process.
     */
    companion object {
        private const val TAG = "OplusAlertPopup"

        /**
         * Weak, so the reference does not keep a dismissed dialog alive. A dialog that has been
         * garbage-collected counts as not showing.
         */
        private var sActiveBottomDialogRef: WeakReference<AlertDialog>? = null

        /**
         * True only while the registered dialog still exists and reports isShowing. A dialog that
         * was dismissed but not yet unregistered counts as not showing.
         */
        @JvmStatic
        val isCoUiBottomDialogShowing: Boolean
            get() = sActiveBottomDialogRef?.get()?.isShowing == true

        private fun registerActiveBottomDialog(dialog: AlertDialog) {
            sActiveBottomDialogRef = WeakReference(dialog)
        }

        /**
         * A null dialog clears the reference in any case. Otherwise it is cleared only if the
         * given dialog is the registered one, so dismissing an older dialog cannot clear a newer
         * one's registration.
         */
        private fun unregisterActiveBottomDialog(dialog: AlertDialog?) {
            val activeDialog: AlertDialog? = sActiveBottomDialogRef?.get()
            if (dialog == null || activeDialog === dialog) {
                sActiveBottomDialogRef = null
            }
        }
    }

}
