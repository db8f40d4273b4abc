/*
 * A paged view that scrolls to a page when focus moves into it from outside touch mode and that
 * page is not visible.
 */
package com.android.launcher3.allapps

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.android.launcher3.workprofile.PersonalWorkPagedView

class OplusAllAppsPagedView : PersonalWorkPagedView {

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?) : this(context, null)

    override fun requestChildFocus(child: View?, focused: View?) {
        superRequestChildFocus(child, focused)
        val page = indexOfChild(child)
        // indexOfChild gives -1 for a view that is not a direct child, which skips the snap.
        if (page >= 0 && !isVisible(page) && !isInTouchMode) {
            snapToPage(page)
        }
    }
}
