package com.android.launcher3.allapps;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the category pages of all apps.
 */
public class CategoryPageItemAnimator extends DefaultItemAnimator {
}
