/*
 * Collects a title, a message, an optional custom view, button texts, a flag for tinting the
 * positive button and a click callback through chained setters. createDialog then turns them into
 * a bottom-anchored COUI alert dialog. The setters only store values and nothing is built before
 * createDialog. Each button tap is forwarded to the callback when one has been set.
 */
package com.android.launcher.folder.recommend

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

public class RecommendDialogBuilder(context: Context) {
    val context: Context
    private var mDialogButtonClickCallback: DialogButtonClickCallback? = null
    private var message: String
    private var messageView: View? = null
    private var negativeText: String
    private var positiveText: String
    private var title: String
    /**
     * Defaults to true, so the positive text is tinted with recommend_dialog_confirm_button unless
     * setRedPositiveButton(false) is called.
     */
    private var useRedPositiveButton: Boolean
    init {

        this.context = context
        this.title = ""
        this.positiveText = ""
        this.negativeText = ""
        this.message = ""
        this.useRedPositiveButton = true
    }

    fun setTitle(title: String): RecommendDialogBuilder {
        this.title = title
        return this
    }

    fun setMessage(message: String): RecommendDialogBuilder {
        this.message = message
        return this
    }

    fun setMessageView(messageView: View): RecommendDialogBuilder {
        this.messageView = messageView
        return this
    }

    fun setPositiveText(positiveText: String): RecommendDialogBuilder {
        this.positiveText = positiveText
        return this
    }

    fun setNegativeText(negativeText: String): RecommendDialogBuilder {
        this.negativeText = negativeText
        return this
    }

    fun setRedPositiveButton(useRedPositiveButton: Boolean): RecommendDialogBuilder {
        this.useRedPositiveButton = useRedPositiveButton
        return this
    }

    fun setDialogOnClickCallback(dialogButtonClickCallback: DialogButtonClickCallback): RecommendDialogBuilder {
        mDialogButtonClickCallback = dialogButtonClickCallback
        return this
    }

    fun createDialog(): AlertDialog {
        val positive =
            SpannableString(positiveText)
        if (useRedPositiveButton) {
            // The span covers the whole positive text, from 0 to its length; with the default
            // empty text it covers nothing.
            positive.setSpan(
                ForegroundColorSpan(
                    context.getColor(
                        R.color.recommend_dialog_confirm_button
                    )
                ), 0, positiveText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        val builder = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Center)
        builder.setTitle(title)
        // messageView stays null unless setMessageView was called, and it is passed to setView
        // either way.
        builder.setView(messageView)
        // An empty message is skipped, so a dialog built with only a custom view shows no message
        // line.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        builder.setWindowGravity(Gravity.BOTTOM)
        // Tablets get the alpha animation, and other devices get the standard COUI dialog
        // animation.
        builder.setWindowAnimStyle(getBottomAlertDialogWindowAnimStyle(builder.context))
        // Both button listeners ignore their dialog and which arguments, and they do nothing when
        // no callback was set.
        builder.setPositiveButton(
            positive,
            DialogInterface.OnClickListener { dialog, which ->
                mDialogButtonClickCallback?.onPositiveButtonClick()
            })
        builder.setNegativeButton(
            negativeText,
            DialogInterface.OnClickListener { dialog, which ->
                mDialogButtonClickCallback?.onNegativeButtonClick()
            })
        builder.setBlurBackgroundDrawable(true)
        val dialog: AlertDialog = builder.create()
        val params: WindowManager.LayoutParams? = dialog.window?.attributes
        if (params != null) {
            // With bottom gravity, y moves the window up from the bottom edge by
            // folder_recommend_panel_offset, truncated to whole pixels.
            params.y = context.resources.getDimension(R.dimen.folder_recommend_panel_offset)
                .toInt()
        }
        dialog.window?.setAttributes(params)
        return dialog
    }

    private fun getBottomAlertDialogWindowAnimStyle(context: Context): Int {
        if (AppFeatureUtils.isTablet()) {
            return R.style.Animation_COUI_Dialog_Alpha
        }
        return R.style.Animation_COUI_Dialog
    }
}
