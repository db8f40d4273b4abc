/*
 * Fills a vertical list with one row per disbanded recommendation folder, each row showing a type
 * icon and a message built from the folder title. bindData stores the current recommendation id
 * first and then builds the rows, because getMessageItemView compares each folder against that id
 * to mark the current row as selected.
 */
package com.android.launcher.folder.recommend.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.android.launcher3.R
import com.android.launcher3.model.data.FolderInfo

class RecommendSecondDialogMessageView : LinearLayout {

    private var mCurrentRecommendId = 0

    constructor(context: Context) : super(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Existing child views are kept, so each call appends rows. Folders whose mRecommendId falls
     * outside 1 to 6 match no branch and get no row.
     */
    fun bindData(disbandRecommendFolders: MutableList<FolderInfo>, currentRecommendId: Int) {
        mCurrentRecommendId = currentRecommendId
        disbandRecommendFolders.forEach {
            // Pick the item icon by recommendation type
            when (it.mRecommendId) {
                // Ids 1 and 3 share one icon, 2 and 4 share another, and 5 and 6 each have their
                // own.
                1, 3 -> {
                    addView(
                        getMessageItemView(
                            R.drawable.folder_ic_top_app,
                            it
                        )
                    )
                }
                2, 4 -> {
                    addView(
                        getMessageItemView(
                            R.drawable.folder_ic_popular_app,
                            it
                        )
                    )
                }
                5 -> {
                    addView(
                        getMessageItemView(
                            R.drawable.folder_ic_recommend_all,
                            it
                        )
                    )
                }
                6 -> {
                    addView(
                        getMessageItemView(
                            R.drawable.folder_ic_must_play,
                            it
                        )
                    )
                }
            }
        }
    }

    private fun getMessageItemView(
        @DrawableRes recommendIcon: Int,
        folder: FolderInfo
    ): View {
        // Inflating with a null parent means the layout params are not applied, so the row's
        // params are built and set below.
        val dialogItemView = LayoutInflater.from(context).inflate(
            R.layout.oplus_item_floder_recommend_second_dialog,
            null,
            false
        )
        val lp = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin =
            context.resources.getDimensionPixelSize(R.dimen.folder_recommend_panel_margin)
        lp.bottomMargin =
            context.resources.getDimensionPixelSize(R.dimen.folder_recommend_panel_margin)
        val imageView = dialogItemView.findViewById<ImageView>(R.id.ic_recommend)
        val textView = dialogItemView.findViewById<TextView>(R.id.tv_message)
        val currentView = dialogItemView.findViewById<TextView>(R.id.tv_current)
        // Only the row whose folder id equals the stored current id shows the tv_current label and
        // is marked selected.
        if (folder.mRecommendId == mCurrentRecommendId) {
            // Selection is deferred through the view's message queue rather than set during
            // inflation.
            currentView?.post { dialogItemView.isSelected = true }
            currentView?.visibility = View.VISIBLE
        }
        // The folder title fills the placeholder in the recommend_folder_name string.
        textView?.text = dialogItemView.context.getString(
            R.string.recommend_folder_name, folder.title
        )
        imageView?.setImageDrawable(
            dialogItemView.context.getDrawable(
                recommendIcon
            )
        )
        dialogItemView.layoutParams = lp
        return dialogItemView
    }

}
