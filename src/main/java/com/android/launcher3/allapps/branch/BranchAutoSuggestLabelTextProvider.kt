/*
 * Supplies each auto-suggestion's query as its label text in a BranchLabelsView; the view and
 * index are ignored.
 */
package com.android.launcher3.allapps.branch

import android.widget.TextView

import io.branch.search.BranchAutoSuggestion

class BranchAutoSuggestLabelTextProvider: BranchLabelsView.LabelTextProvider<BranchAutoSuggestion> {
    override fun getLabelText(view: TextView?, index: Int, data: BranchAutoSuggestion): CharSequence {
        return data.query
    }
}
