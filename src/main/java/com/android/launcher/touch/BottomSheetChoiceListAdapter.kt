/*
 * Backs a bottom-sheet choice list in a RecyclerView, where each row shows a title, an optional
 * summary and either a radio button or a checkbox. The constructor takes parallel arrays of titles
 * and summaries plus the index checked at first. onBindViewHolder fills rows from those arrays by
 * position and installs a click handler on each row. In single-choice mode the handler moves
 * mCheckedItem and asks the old row to rebind. In multi-choice mode it keeps a set of checked
 * positions. Either way it reports to the listener set through setOnItemClickListener, and
 * getShelfDialogValueForCheckedItem turns the final index into a numeric code.
 */
package com.android.launcher.touch

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.R
import com.android.overlay.OverlayUtils
import com.garberex.appcompat.checkbox.COUICheckBox
import com.support.appcompat.R as AppcompatR
import com.support.dialog.R as DialogR

class BottomSheetChoiceListAdapter(
    private val mContext: Context,
    resource: Int,
    items: Array<CharSequence>?,
    summaries: Array<CharSequence>?,
    checkedItem: Int,
    supportGlobalSearch: Boolean
) : RecyclerView.Adapter<BottomSheetChoiceListAdapter.ViewHolder>() {
    private val mLayoutResId: Int
    private val mItems: Array<CharSequence>? // 数据
    private val mSummaries: Array<CharSequence>? // 数据
    private var isMultiChoice = false
    /**
     * Fixed at construction from isMultiChoice; it decides which control ViewHolder looks up and
     * which branch binding and clicks take, so all three rely on the same value for their !!
     * accesses.
     */
    private val mIsMultiChoice: Boolean = isMultiChoice
    /**
     * Index of the selected row in single-choice mode, with -1 as the starting value; callers can
     * read it after a choice.
     */
    var mCheckedItem = -1
    /**
     * Positions checked in multi-choice mode; being a set, adding a position twice has no extra
     * effect.
     */
    private val mCheckBoxStates = HashSet<Int>()
    var mSupportGlobalSearch: Boolean
    private var mOnItemClickListener: OnItemClickListener? = null

    var checkboxStates: BooleanArray? = null

    init {
        mLayoutResId = resource
        mItems = items
        this.mSummaries = summaries
        mCheckedItem = checkedItem
        mSupportGlobalSearch = supportGlobalSearch
        if (checkboxStates != null) {
            initCheckboxStates(checkboxStates!!)
        }
    }

    private fun initCheckboxStates(checkboxStates: BooleanArray) {
        val N = checkboxStates.size
        for (i in 0..<N) {
            if (checkboxStates[i]) {
                mCheckBoxStates.add(i)
            }
        }
    }

    override fun getItemCount(): Int {
        return mItems?.size ?: 0
    }

    fun getItem(position: Int): CharSequence? {
        // A null array or a position at or past the end yields null instead of throwing.
        return if (mItems != null && position < mItems.size) {
            mItems[position]
        } else {
            null
        }
    }

    fun getSummary(position: Int): CharSequence? {
        // Summaries may be fewer than titles; a missing one comes back null, and the row then
        // hides its summary view.
        return if (mSummaries != null && position < mSummaries.size) {
            mSummaries[position]
        } else {
            null
        }
    }

    // 4 = shelf, 5 = global search, 6 = status bar
    fun getShelfDialogValueForCheckedItem(): Int {
        // The mapping follows the option order the content classes build: with global search and
        // the shelf entry shown, indices 0, 1, 2 give 4, 5, 6; with the shelf entry hidden, index
        // 0 is global search and gives 5; without global search, 0 gives 4 and any other index
        // gives 6.
        return if (mSupportGlobalSearch) {
            if (!OverlayUtils.shouldShowSwipeDownShelfItem()) {
                if (mCheckedItem == 0) 5 else 6
            } else {
                if (mCheckedItem == 0) 4 else if (mCheckedItem == 1) 5 else 6
            }
        } else {
            if (mCheckedItem == 0) 4 else 6
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves, so they stay stable only while the item arrays do not
        // change.
        return position.toLong()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(this.mLayoutResId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Checkbox states: 2 = checked, 0 = unchecked
        if (mIsMultiChoice) {
            val checkBoxState =
                if (mCheckBoxStates.contains(position)) 2 else 0
            holder.checkBox!!.state = checkBoxState
        } else {
            holder.radioButton!!.isChecked = mCheckedItem == position
        }
        val itemText = getItem(position)
        val summaryText = getSummary(position)
        holder.itemText.text = itemText
        // An empty or null summary hides the summary view and adds a RelativeLayout rule to the
        // title so it lays out alone; the cast assumes the title's parent is a RelativeLayout.
        if (TextUtils.isEmpty(summaryText)) {
            holder.summaryText.visibility = View.GONE
            var layoutParams = holder.itemText.layoutParams
            layoutParams = layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(15)
            holder.itemText.layoutParams = layoutParams
        } else {
            holder.summaryText.visibility = View.VISIBLE
            holder.summaryText.text = summaryText
        }

        holder.mLayout.setOnClickListener { v: View? ->
            var checked: Int
            if (mIsMultiChoice) {
                // The handler flips between 2 and 0 based on what the checkbox shows now and
                // records that in mCheckBoxStates. It then reads the set back, so the view always
                // matches the stored state.
                checked =
                    if (holder.checkBox!!.state != 2) 2 else 0
                if (checked == 2) {
                    mCheckBoxStates.add(position)
                } else {
                    mCheckBoxStates.remove(position)
                }
                checked =
                    if (mCheckBoxStates.contains(position)) 2 else 0
                holder.checkBox!!.state = checked
            } else {
                // Tapping the row that is already selected changes nothing, but the listener is
                // still told, with state 0.
                if (position == mCheckedItem) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener!!.onItemClick(v, position, 0)
                    }
                    return@setOnClickListener
                }
                // The tapped row is not the selected one, so its radio is normally off and xor 1
                // turns it on. For example, with row 0 selected, tapping row 2 sets checked to 1
                // and checks row 2. Row 0 is then told to rebind, mCheckedItem becomes 2, and the
                // listener gets (view, 2, 1).
                checked = if (holder.radioButton!!.isChecked) 1 else 0
                checked = checked xor 1
                holder.radioButton!!.isChecked = checked != 0
                // This call must run before mCheckedItem is reassigned so that it targets the
                // previously selected row; that row's later rebind sees the new index and clears
                // its radio.
                notifyItemChanged(mCheckedItem)
                mCheckedItem = position
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(v, position, checked)
            }
        }
    }


    fun isMultiChoice(): Boolean {
        return isMultiChoice
    }

    /**
     * It is an inner class so it can read mIsMultiChoice and mContext; only the control for the
     * current mode is looked up, and the other one stays null.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemText: TextView
        var summaryText: TextView
        var radioButton: RadioButton? = null
        var checkBox: COUICheckBox? = null
        var mLayout: View

        init {
            itemText = itemView.findViewById(R.id.list_text)
            summaryText = itemView.findViewById(R.id.summary_text2)
            if (mIsMultiChoice) {
                checkBox = itemView.findViewById(
                    DialogR.id.checkbox
                )
            } else {
                radioButton = itemView.findViewById(R.id.radio_button)
            }
            itemView.background =
                mContext.getDrawable(AppcompatR.drawable.coui_list_selector_background)
            mLayout = itemView
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        /**
         * state is 2 or 0 for a checkbox, 1 for a newly chosen radio row, and 0 for a tap on the
         * row already chosen.
         */
        fun onItemClick(view: View?, position: Int, state: Int)
    }
}
