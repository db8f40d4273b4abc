/*
 * Supplies each query hint's query as its label text in a BranchLabelsView; the view and index are
 * ignored.
 */
package com.android.launcher3.allapps.branch

import android.widget.TextView

import io.branch.search.BranchQueryHint

class BranchHintLabelTextProvider : BranchLabelsView.LabelTextProvider<BranchQueryHint>{
    override fun getLabelText(view: TextView?, index: Int, data: BranchQueryHint): CharSequence {
        return data.query
    }
}
