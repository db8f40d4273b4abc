package com.android.launcher3.stack.view

import android.widget.Toast

import com.android.common.util.ToastUtils
import com.android.launcher3.R

/**
 * Returns the result of toastSingle for the no-sliding string, or null when context is null, in
 * which case no toast is shown.
 */
fun StackGroupView.slideLimitToast(): Toast? {
    return context?.let {
        ToastUtils.toastSingle(
            it,
            context.getString(R.string.stack_widget_possible_no_sliding)
        )
    }
}
