/*
 * Implements the card UI contract. Fallback views are delegated to FallbackViewFactory with a
 * fixed kind code. The anomaly card is inflated from a layout and wired to the caller's callbacks.
 * The maintenance prompt is built with the COUI alert dialog builder, and is either returned
 * unshown or shown at once in a bottom dialog style.
 */
package garsatia.content

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import cardconfig.AbnormalCardConfigInfo

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

import fallback.FallbackViewFactory

import garsatia.card_ui.R

class CardUIManagerImpl : CardUIManager {
    override fun getDeviceNotSupportedFallbackView(
        context: Context,
        cardSize: Int,
        clickCallback: () -> Unit,
    ): ViewGroup =
        // 2: device not supported
        FallbackViewFactory.createFallbackView(context,
            2,
            cardSize,
            clickCallback)


    override fun getNoNetworkFallbackView(
        context: Context,
        cardSize: Int,
        clickCallback: () -> Unit,
    ): ViewGroup =
        // 1: no network
        FallbackViewFactory.createFallbackView(context,
            1,
            cardSize,
            clickCallback)

    override fun getAnomalyView(
        context: Context,
        abnormalCardConfigInfo: AbnormalCardConfigInfo,
        removeBtnCallback: () -> Unit,
        logoViewCallback: ((ImageView) -> Unit)
    ): ViewGroup {
        // This inflates with no parent, so the root's XML layout params are not applied. The
        // layout root must be a ViewGroup, or the cast at the return throws.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.garsatia_anomaly_card_layout,
                null, false) as View
        // Missing views are skipped silently. The logo callback and the remove listener run only
        // when their ids are found in the inflated layout.
        view.findViewById<ImageView>(R.id.iv_app_logo)?.let {
            logoViewCallback.invoke(it)
        }
        view.findViewById<ImageButton>(R.id.iv_remove)?.setOnClickListener {
            removeBtnCallback()
        }
        return view as ViewGroup
    }

    /**
     * The dialog is created but not shown, so the caller decides when to show it. Tapping the
     * positive button runs btnCallback.
     */
    override fun getAnomalyTipAlertDialog(
        context: Context,
        abnormalCardConfigInfo: AbnormalCardConfigInfo,
        btnCallback: () -> Unit
    ): Dialog {
        return COUIAlertDialogBuilder(context)
            .setTitle(R.string.card_ui_service_maintenance)
            .setPositiveButton(R.string.card_ui_i_know) {
                    _, _ -> btnCallback()
            }
            .create()
    }

    override fun showAnomalyTipAlertDialog(
        context: Context,
        abnormalCardConfigInfo: AbnormalCardConfigInfo,
        btnCallback: () -> Unit
    ) {
        // This uses an explicit main theme plus a bottom dialog style. Those give a different look
        // from the default-themed dialog that getAnomalyTipAlertDialog builds.
        COUIAlertDialogBuilder(context, com.support.appcompat.R.style.Theme_COUI_Main,
            com.support.dialog.R.style.COUIAlertDialog_Bottom)
            .setTitle(R.string.card_ui_service_maintenance)
            .setPositiveButton(R.string.card_ui_i_know) {
                _, _ -> btnCallback()
            }
            .show()
    }

}
