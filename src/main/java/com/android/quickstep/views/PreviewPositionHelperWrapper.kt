/*
 * Declares PreviewPositionHelperWrapper, an empty class with no members or behavior.
 */
package com.android.quickstep.views

class PreviewPositionHelperWrapper
